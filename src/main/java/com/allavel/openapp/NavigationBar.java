/*
 * Builds and drives a five-tab bottom navigation bar shared by several activities, plus a pop-up
 * grid menu and a bottom ad view. Each activity calls setup, which binds the tab views into static
 * fields, wires their click handlers, highlights the current tab through selectMainBar and
 * attaches the ad. checkUpdate asks the favorite and message services for counts, stores them in
 * the static favCount and messageCount, and posts badge updates through myViewUpdateHandler.
 * Because the counts are static, a later setup on another activity redraws the badges from the
 * last known values, and the menu adapter shows a mail icon when messages are waiting.
 */
package com.allavel.openapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.eventadapter.GmAdWhirlEventHandler;
import com.adwhirl.eventadapter.KuaishouAdapterData;
import com.allavel.R;
import com.allavel.common.Log;
import com.allavel.common.StatisticsUtil;
import com.allavel.ksfamily.KSApp;
import com.allavel.ksfamily.KSFamilyListActivity;
import com.allavel.other.KSAboutActivity;
import com.allavel.other.KSHelpActivity;
import com.allavel.other.PreferenceSettingActivity;
import com.allavel.user.UserService;
import com.allavel.user.favorite.UserFavoriteService;
import com.allavel.user.message.UserMessageService;

import java.util.ArrayList;
import java.util.HashMap;

public class NavigationBar {
	/**
	 * Reassigned on every setup call, so these always point at the views of the most recently
	 * set-up activity; selectMainBar relies on them already being assigned.
	 */
	public static TextView tv_index, tv_more, tv_favorite, tv_down, tv_rank;
	static GridView menuGrid;
	/**
	 * Index i pairs with menu_image_array[i] and with the position branch in the item click
	 * listener, so reordering one array means reordering the other and the branches.
	 */
	static String[] menu_name_array = { "用户", "设置", "搜索", "家族", "帮助", "关于", "软件推荐" };
	static int[] menu_image_array = { R.drawable.menu_user,
			R.drawable.menu_syssettings, R.drawable.menu_search,
			R.drawable.menu_inputurl, R.drawable.menu_help,
			R.drawable.menu_clearmainpagedata, R.drawable.menu_jingpin };

	/**
	 * Replaced by a fresh popup on each press of the more tab; the item and key listeners dismiss
	 * whichever popup was created last.
	 */
	static PopupWindow popupWindow = null;
	/**
	 * Last count from the message poll; stored even when it is zero or negative, while only a
	 * positive value shows the badge or swaps in the mail icon.
	 */
	private static int messageCount = 0;
    /**
     * Last favorite count; checkUpdate ignores negative counts, so the previous value is kept when
     * the check reports -1.
     */
    private static int favCount = 0;
	/**
	 * Expects msg.obj to be an Activity, msg.what to be a view id in it and msg.arg1 to be the
	 * count to show.
	 */
	static Handler myViewUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			Activity context = (Activity) msg.obj;
			TextView updateText = (TextView)context.findViewById(msg.what);
			if (updateText != null) {
				updateText.setVisibility(View.VISIBLE);
				// Counts above nine collapse to a suffix, e.g. arg1 12 shows "12+", 5 shows "5"
				// and 0 shows empty text while the view stays visible.
				if (msg.arg1 > 9){
					updateText.setText(msg.arg1 + "+");
				}
				else{
					updateText.setText(msg.arg1 == 0 ? "" : String.valueOf(msg.arg1));
				}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * The activity's layout must contain all five tab ids, both badge ids and the navigation view,
	 * or the listeners below throw a NullPointerException.
	 */
	public static void setup(final Activity context) {
		tv_index = (TextView) context.findViewById(R.id.v_bottom_index);
		tv_more = (TextView) context.findViewById(R.id.v_bottom_more);
		tv_favorite = (TextView) context.findViewById(R.id.v_bottom_favorite);
		tv_down = (TextView) context.findViewById(R.id.v_bottom_down);
		tv_rank = (TextView) context.findViewById(R.id.v_bottom_rank);
		
		TextView favText = (TextView)context.findViewById(R.id.v_update_favorite);
		// Badges are redrawn from the cached static counts, so a new screen shows results from an
		// earlier checkUpdate before its own check finishes.
		if (favCount > 0){
			favText.setVisibility(View.VISIBLE);
			if (favCount > 9){
				favText.setText(favCount + "+");
			}else{
				favText.setText(String.valueOf(favCount));
			}
		}else
			favText.setVisibility(View.GONE);
		
		TextView messageText = (TextView)context.findViewById(R.id.v_update_message);
		// The message badge only toggles visibility; it never shows a number.
		if (messageCount > 0)
			messageText.setVisibility(View.VISIBLE);
		else
			messageText.setVisibility(View.GONE);

		tv_index.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("NavigationBar", "invoking content");
				Intent intent = new Intent();
				intent.setClass(context, AssetListActivity.class);
				context.startActivity(intent);
			}

		});

		tv_favorite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("NavigationBar", "invoking favorites");
				Intent intent = new Intent();
				intent.setClass(context, MyKSActivity.class);
				// CLEAR_TOP reuses an existing MyKSActivity in the task and closes the activities
				// above it instead of stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}

		});

		tv_down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("NavigationBar", "invoking profile");
				Intent intent = new Intent();
				intent.setClass(context, DownloadServiceActivity.class);
				context.startActivity(intent);
			}

		});

		tv_rank.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("NavigationBar", "invoking ranking");
				Intent intent = new Intent();
				intent.setClass(context, RankingListActivity.class);
				intent.putExtra("listurl",
						InterfaceConstants.RANKINGSERVICEURL1);
				context.startActivity(intent);
			}

		});

		tv_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu layout is inflated again on every press, so the adapter picks up the
				// current messageCount each time.
				ViewGroup menuView = (ViewGroup) ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.gridview_pop, null, true);
				menuGrid = (GridView) menuView.findViewById(R.id.menuGridChange);

				menuGrid.setAdapter(getMenuAdapter(menu_name_array,
						menu_image_array,context));
				// 增加点击
				menuGrid.requestFocus();
				menuGrid.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						// Positions follow menu_name_array order; position 0 starts a login
						// instead of an intent, and the prepared intent is then left unused.
						if (position == 0) {
							UserService userService = UserService.getInstance();
							userService.login(context, context.getString(R.string.loginHomeActivity));

						} else if (position == 1) {
							intent.setClass(context,
									PreferenceSettingActivity.class);
							intent.putExtra("SystemConfigFilter", true);
							context.startActivity(intent);
						} else if (position == 2) {
							context.onSearchRequested();
						} else if (position == 3) {
							intent.setClass(context, KSFamilyListActivity.class);
							context.startActivity(intent);
						} else if (position == 4) {
							intent.setClass(context, KSHelpActivity.class);
							KSApp ksApp = new KSApp();
							ksApp.setAppname(context.getString(R.string.app_name));
							ksApp.setAppicon(R.drawable.ksopen);
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("ksAppInfo", ksApp); // 传递KSApp参数
							intent.putExtras(mBundle);
							context.startActivity(intent);
						}  else if (position == 5) {
							intent.setClass(context, KSAboutActivity.class);
							KSApp ksApp = new KSApp();
							ksApp.setAppname(context.getString(R.string.app_name));
							ksApp.setPartner(context.getString(R.string.partner));
							ksApp.setAppicon(context.getApplicationInfo().icon);
							ksApp.setDescription(context.getString(R.string.app_description));
							ksApp.setDownloadurl(InterfaceConstants.APP_DOWNLOAD_URL);
							try {
								// Package name and version come from the running package; if the
								// lookup fails, name and version fall back to empty strings and
								// the version code keeps its default.
								ksApp.setPackagename(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName);
								ksApp.setVersionname(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
								ksApp.setVersioncode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
							} catch (NameNotFoundException e) {
								ksApp.setPackagename("");
								ksApp.setVersionname("");
							}
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("ksAppInfo", ksApp); // 传递KSApp参数
							intent.putExtras(mBundle);
							context.startActivity(intent);
						}  else if (position == 6) {
							intent.setClass(context, ExchangeListActivity.class);
							context.startActivity(intent);
						}
						// Runs after any item, so the menu closes before or while the chosen
						// screen opens.
						popupWindow.dismiss();
					}

				});

				// 增加监听
				menuGrid.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_MENU: // 监听菜单
							if (popupWindow != null && popupWindow.isShowing()) { 
								popupWindow.dismiss();
							}
							break;
						}
						// Returning true consumes every key event reaching the grid; only MENU
						// also closes the open popup.
						return true;
					}
				});

				// The menu spans the full width. focusable=true lets the grid receive the key
				// events above.
				popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT, true);
				// A background drawable is set because PopupWindow needs one to close on an
				// outside touch or the back key.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				// Shown along the bottom edge of the window, over the navigation view's area.
				popupWindow.showAtLocation((View) context.findViewById(R.id.navigation),
						Gravity.BOTTOM, 0, 0);
				popupWindow.update();

			}

		});

		// Runs after the tab fields are bound above, which it needs.
		selectMainBar(context);
		StatisticsUtil.updateCount(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout adLayout = (RelativeLayout)context.findViewById(R.id.ADBottomLayout);
		// Activities whose layout lacks the ad container are finished instead of being shown.
		if (adLayout != null)
		{
			View adView = NavigationBar.createADView(context);
			adLayout.addView(adView, lp);
		} else {
			context.finish();
		}
	}
	
	/**
	 * The ad layout is keyed by an ID looked up from the package name, and the event handler is
	 * stored as the view's tag so it stays attached to the view.
	 */
	public static View createADView(Activity activity)
	{
		AdWhirlLayout adView = new AdWhirlLayout(activity, KuaishouAdapterData.getAdwhirlID(activity.getPackageName()));
		GmAdWhirlEventHandler eventHandler = new GmAdWhirlEventHandler(adView, null);
		adView.setTag(eventHandler);
		
		return adView;
	}

	/**
	 * Resets all five tabs to their normal drawable first so the previous highlight is cleared; an
	 * activity of any other type leaves every tab plain, and the more tab is never highlighted.
	 */
	public static void selectMainBar(Activity context) {

		tv_index.setBackgroundResource(R.drawable.bar_index);
		tv_more.setBackgroundResource(R.drawable.bar_more);
		tv_favorite.setBackgroundResource(R.drawable.bar_favorite);
		tv_down.setBackgroundResource(R.drawable.bar_down);
		tv_rank.setBackgroundResource(R.drawable.bar_rank);

		if (context instanceof AssetListActivity) {
			tv_index.setBackgroundResource(R.drawable.bar_index_h);
		} else if (context instanceof RankingListActivity) {
			tv_rank.setBackgroundResource(R.drawable.bar_rank_h);
		} else if (context instanceof DownloadServiceActivity) {
			tv_down.setBackgroundResource(R.drawable.bar_down_h);
		} else if (context instanceof MyKSActivity) {
			tv_favorite.setBackgroundResource(R.drawable.bar_favorite_h);
		}

	}

	public static void checkUpdate(final Activity context) {
        // Skipped on MyKSActivity itself, so the favorites screen never refreshes its own badge.
        if (!(context instanceof MyKSActivity)) {
            UserFavoriteService.getInstance().checkFavorite(context.getString(R.string.appcode), context,
                    new UserFavoriteService.NavBCallback() {
                        @Override
                        public void taskFinished(int count) {
                            if (count > -1)
                                favCount = count;
                            // A count of zero still updates favCount but posts no message, so a
                            // badge already shown stays until the next setup hides it.
                            if (count > 0) {
                                // Badge changes go through myViewUpdateHandler with the activity
                                // as msg.obj rather than touching the view here.
                                Message m = Message.obtain(myViewUpdateHandler);
                                m.what = R.id.v_update_favorite;
                                m.obj = context;
                                m.arg1 = count;
                                m.sendToTarget();
                            }
                        }
                    });
        }

        // 检查消息
        UserMessageService userMessageService = UserMessageService.getInstance();
        userMessageService.poll(context, new UserMessageService.NavBCallback() {
            @Override
            public void taskFinished(int count) {
                if (count > 0) {
                    // No arg1 is set, so it stays 0 and the handler shows the message badge with
                    // empty text.
                    Message m = Message.obtain(myViewUpdateHandler);
                    m.what = R.id.v_update_message;
                    m.obj = context;
                    m.sendToTarget();
                }
                messageCount = count;
            }
        });

	}

	// 生成动态数组，加入数据
	static ListAdapter getMenuAdapter(String[] menuNameArray,
			int[] menuImageArray, Activity context) {
		// Builds one map per menu name, so menuImageArray must be at least as long as
		// menuNameArray; keys itemImage and itemText bind to item_image and item_text in
		// item_menu.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Only the first cell changes: with messageCount 3 it shows the mail drawable instead
			// of its usual icon.
			if (i == 0 && messageCount > 0){
				map.put("itemImage", R.drawable.mail);
			}else
				map.put("itemImage", menuImageArray[i]);
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(context, data,
				R.layout.item_menu, new String[] { "itemImage", "itemText" },
				new int[] { R.id.item_image, R.id.item_text });
		return simpleAdapter;

	}

}
