/*
 * Shows a ranked list of assets, read as XML from the URL in the "listurl" intent extra, and opens
 * a detail screen for a tapped row. getData gives a fresh list to a background thread, which fills
 * it through getRankingItems and posts it to myViewUpdateHandler. On the UI thread the handler
 * appends it to assets, the list the adapter wraps, and switches between the loading, empty and
 * list views. latestItems marks the newest load, so an older load that finishes later is ignored.
 * Refresh clears assets before reloading, and RankingItemAdaptor draws each row, fetching images
 * through AsyncImageLoader.
 */
package com.allavel.openapp;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allavel.R;
import com.allavel.common.AsyncImageLoader;
import com.allavel.common.KSHttpClient;
import com.allavel.common.Log;
import com.allavel.common.NetworkUtil;
import com.allavel.common.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class RankingListActivity extends ListActivity{
	private static String TAG = "RankingListActivity";
	private RankingListActivity _context;
	private ProgressDialog progressDialog = null;
	/**
	 * Rows on screen. The adapter holds this same list object, so new rows appear only after the
	 * handler appends to it and notifies the adapter; it is changed only on the UI thread.
	 */
	private ArrayList<RankingItem> assets = null;	
	private AsyncImageLoader asyncImageLoader = null;
	private String listUrl = null;
	/**
	 * The list handed to the most recent getData thread; the handler compares each message's
	 * object with it by identity, not by content.
	 */
	private ArrayList<RankingItem> latestItems = null;
	
	/* Need handler for callbacks to the UI thread */
    private final int MSG_LIST = 0;
    
    /**
     * Created on the UI thread with the activity, so handleMessage runs there and may touch views
     * and assets while loads run on other threads.
     */
    Handler myViewUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LIST:
            	// Only the latest load's items reach the list, here on the UI thread. A load that a
            	// later refresh or retry replaced is dropped.
            	if(msg.obj != latestItems)
            		break;
            	// addAll appends, so rows from earlier loads stay unless a refresh cleared assets
            	// first.
            	assets.addAll(latestItems);
            	// Size zero here means this load added nothing, since a refresh empties assets
            	// first; a failed fetch also ends here because getRankingItems catches the error.
            	// The loading view stays up with its spinner hidden and its text swapped, and the
            	// retry button is shown.
            	if(assets.size() == 0){
               	   TextView emptyStatusView = (TextView)findViewById(R.id.retrieving);
      			   if(null != emptyStatusView)
      					emptyStatusView.setText(getString(R.string.network_problem));
            	   findViewById(R.id.pbstatus).setVisibility(View.GONE);
            	   // The retry button calls getData without clearing assets, which is empty
            	   // whenever this branch makes the button visible.
            	   findViewById(R.id.moreData).setVisibility(View.VISIBLE);
               }else{
            	   findViewById(R.id.loading).setVisibility(View.GONE);
            	   findViewById(R.id.moreData).setVisibility(View.GONE);
            	   findViewById(R.id.rankingList).setVisibility(View.VISIBLE);
               }
               ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
               break;
            }
            super.handleMessage(msg);
        }
    };
    
    public void onCreate(Bundle savedInstanceState) {
      	progressDialog = ProgressDialog.show(this, "Please wait...", "Retrieving data ...", true);
        super.onCreate(savedInstanceState);
        _context = this;
        asyncImageLoader = AsyncImageLoader.instance();
        
        setContentView(R.layout.rankinglist_activity);
        
        NavigationBar.setup(_context);
        
        Log.v(TAG, "onCreate");
        
        Intent i = getIntent();
        // Read later by the background thread in getData; null if the extra is absent.
        listUrl = i.getStringExtra("listurl");
        
        Button moreDataButton = (Button)findViewById(R.id.moreData);
        if(moreDataButton!=null){
        	moreDataButton.setOnClickListener(new Button.OnClickListener(){
 				@Override
 				public void onClick(View v) {
 					getData();
 				}
 			});
        }
        
        // assets must exist before getData runs. getData comes before setListAdapter, but its
        // result goes through the handler, which runs only after onCreate returns, so the adapter
        // is in place by then.
        assets = new ArrayList<RankingItem>();
        this.getData();

        setListAdapter(new RankingItemAdaptor(this,
                R.layout.rankingitemrow, assets));
        ListView lv = this.getListView();
        lv.setTextFilterEnabled(true);

        progressDialog.dismiss();
    }
    
   /**
    * Shows the loading view and hides the list, then reads the items on a background thread. The
    * handler adds them to the assets and switches the views back once MSG_LIST arrives.
    */
   protected void getData(){
  	findViewById(R.id.loading).setVisibility(View.VISIBLE);
	  	findViewById(R.id.rankingList).setVisibility(View.GONE);
	  	// A new list for each call: the thread fills only its own list, and assigning it to
	  	// latestItems makes every earlier load stale.
	  	final ArrayList<RankingItem> items = latestItems = new ArrayList<RankingItem>();

		Thread thread = new Thread(){
            @Override
            public void run() {
            	// getRankingItems catches its own exceptions, so the message is sent even when the
            	// fetch or parse fails.
            	getRankingItems(items, listUrl);
                // Done. Send message to UI thread to update itself.
                Message m = Message.obtain(myViewUpdateHandler);
                m.what = MSG_LIST;
                m.obj = items;
                m.sendToTarget();
            }
        };
        thread.start();
   }
   
   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
	   Log.v("AssetListActivity", "Starting AssetActivity at position" + position);
	   // position indexes assets directly, because the adapter draws assets in the same order.
	   RankingItem rankingItem = assets.get(position);
	   if(rankingItem!=null){
		   Intent intent = new Intent();
		   // Asset type "10" opens the episode screen; any other type, null included, opens the
		   // movie screen.
		   if("10".equals(rankingItem.assetType)){
			    intent.setClass(this, EpisodeAssetActivity.class);
		   }else{
		        intent.setClass(this, MovieAssetActivity.class);
		   }
	       // The key is the id with "_0" appended; for example, assetId 123 gives "123_0".
	       intent.putExtra("assetKey", rankingItem.assetId+"_0");
	       intent.putExtra("assetType", rankingItem.assetType);
	       startActivity(intent);
	   }else{
		   Log.v(TAG, "cannot find asset: [assetId/assetType]"+rankingItem.assetId+"/"+rankingItem.assetType);
	   }
    }
   
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.assetlistmenu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// The refresh menu item reuses the refresh listener, which ignores the view it is
			// passed.
			refreshListener.onClick(this.getListView());
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Returning true lets the menu be shown each time it is opened.
		return true;
	}
	
    private class RankingItemAdaptor extends ArrayAdapter<RankingItem>{

        /**
         * The same list object as assets, so get(position) reads the rows the handler appended.
         */
        private ArrayList<RankingItem> items;

        public RankingItemAdaptor(Context context, int textViewResourceId, ArrayList<RankingItem> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                
                // Recycled rows are reused and only new ones are inflated; the fields set below
                // overwrite what a reused row showed before.
                if (v == null) {
                    LayoutInflater vi =
                        (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.rankingitemrow, null);
                }
                RankingItem rankingItem = items.get(position);
                TextView ranking=null;
                if (rankingItem != null) {
                        ranking = (TextView) v.findViewById(R.id.ranking);
                        TextView assetName = (TextView) v.findViewById(R.id.assetName);
                        TextView hitValue = (TextView) v.findViewById(R.id.hitValue);
                        if (ranking != null)
                              ranking.setText(rankingItem.ranking+"");
                        if (assetName != null)
                              assetName.setText(rankingItem.assetName);
                        if (hitValue != null)
                              hitValue.setText(" "+rankingItem.weekHit);
                        
                        //Load image
                        String s = rankingItem.oplusphoto;
  					    ImageView image = (ImageView)v.findViewById(R.id.assetImage);
  					    if(image!=null){
  					    	// The placeholder replaces the image a reused row still holds until
  					    	// this row's bitmap arrives.
  					    	image.setImageResource(R.drawable.loading90_50);
  					        image.setTag(s);
  					    	// The URL is stored in the tag so the callback only updates
  					    	// the view that still shows this row's image
  					  	    Bitmap cachedImage = asyncImageLoader.loadBitmap(rankingItem.oplusphoto, new AsyncImageLoader.ImageCallback1() {
  					  	        public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
  					  	        	ImageView imageViewByTag = (ImageView) getListView().findViewWithTag(imageUrl);
  					  	            if (imageViewByTag != null) {
  					  	            	imageViewByTag.setImageBitmap(imageBitmap);
  					  	            }
  					  	        }
  					  	    });
  					  	    // A non-null return is a bitmap already available, shown at once;
  					  	    // otherwise the callback sets the image later.
  					  	    if (cachedImage != null) {
  					    		image.setImageBitmap(cachedImage);
  					  	    }
  					    }
                        
					    TextView bt = (TextView)v.findViewById(R.id.bottomtext);
					    TextView vtt = (TextView)v.findViewById(R.id.votetotaltext);
					    if(bt!=null){
						    String voteString = "-";
						    // vote is a fraction. At 0.6 or more it uses the good color, and from
						    // 0 up to 0.6 the bad color; for example, 0.734 gives (int) 73.4,
						    // shown as "73%". A missing vote element leaves the default 0, shown
						    // as "0%", and only a negative value shows "-".
						    if(rankingItem.vote>=0.6){
						    	voteString = (int) (rankingItem.vote*100)+"%";
						    	bt.setTextColor(getResources().getColor(R.color.good_vote_color));
						    }else if(rankingItem.vote>=0){
						    	voteString = (int) (rankingItem.vote*100)+"%";
						    	bt.setTextColor(getResources().getColor(R.color.bad_vote_color));
						    }else{
						    	bt.setTextColor(getResources().getColor(R.drawable.white));
						    }
						    bt.setText(" "+voteString);
					    }
					    if(vtt!=null){
						    vtt.setText(" / "+rankingItem.votetotal+"票");
					    }
					    
					   TextView total = (TextView)v.findViewById(R.id.assetTotal);
					   String totalStr = "";
					   // For types other than "10" the total view is made visible. Only type "15"
					   // gets text; other types get the empty string.
					   if(total!=null && !"10".equals(rankingItem.assetType)){
						   total.setVisibility(View.VISIBLE);
						   if("15".equals(rankingItem.assetType)){
							   String msg;
							   // finished 0 and 2 each pick their own string, and any other value
							   // picks the finished string. "{total}" in it is then replaced by
							   // total, so total 24 puts "24" there.
							   if (rankingItem.finished == 0)
								   msg = getString(R.string.no_finished);
							   else if (rankingItem.finished == 2)
								   msg = getString(R.string.lacked);
							   else
								   msg = getString(R.string.finished);
							   totalStr = StringUtil.replace(msg, "{total}", rankingItem.total+"");
						   }
						   total.setText(totalStr);
					   }
                }
                // This only logs; no further data is requested here.
                if (position == getCount() - 1) {
                	Log.v("AssetListActivity", "Getting more data at position  " + position);
                }
                return v;
        }
        

    }
    
    View.OnClickListener backListener = 
    	new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
    };
    View.OnClickListener refreshListener = 
    	new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The list is cleared first because the handler appends the loaded items, and
				// reloading would otherwise duplicate every row.
				assets.clear();
				getData();
			}
    };
    
    public ArrayList<RankingItem> getRankingItems(final ArrayList<RankingItem> rankingItems, String rankingServiceUrl){
  	    // Expects a DOCUMENT root with asset children. All listeners are registered before parsing
  	    // and fire as the matching elements open or close.
  	    RootElement root = new RootElement("DOCUMENT");
  	    Element asset = root.getChild("asset");
  	    asset.setStartElementListener(new StartElementListener(){
  	            public void start(Attributes attributes) {
  		                    // Each asset start appends a blank item. The child listeners below
  		                    // write into the last item, which is the one for the enclosing asset
  		                    // because they are registered only as children of asset.
  		                    rankingItems.add(new RankingItem());
  		            }
  	    });
  	    asset.setEndElementListener(new EndElementListener(){
                public void end() {
  	        	      // The rank is the item's 1-based position in document order; when the third
  	        	      // asset ends the list holds three items, so it gets 3.
  	        	      rankingItems.get(rankingItems.size()-1).ranking = rankingItems.size();
  	            }
  	    });
  	    Element assetid = asset.getChild("assetid");
  	    assetid.setEndTextElementListener(new EndTextElementListener(){
                public void end(String body) {
                		  // Missing or blank bodies are skipped, so the field keeps its default of
                		  // 0 or null; the same check guards each child below.
                		  if(body!=null && !body.trim().equals(""))
                			  rankingItems.get(rankingItems.size()-1).assetId = Long.parseLong(body);
                }
          });
          Element assetType = asset.getChild("assettype");
          assetType.setEndTextElementListener(new EndTextElementListener(){
                  public void end(String body) {
                  		  if(body!=null && !body.trim().equals(""))
                  			  rankingItems.get(rankingItems.size()-1).assetType = body;
                  }
          });
  	    Element assetName = asset.getChild("assetname");
  	    assetName.setEndTextElementListener(new EndTextElementListener(){
  	            public void end(String body) {
  	            	    if(body!=null && !body.trim().equals("")){
  	            	    	    Log.v(TAG, "found "+body);
                  			  rankingItems.get(rankingItems.size()-1).assetName = body;
  	            	    }
  	            }
  	    });
  	    
  	    Element totalHit = asset.getChild("totalhit");
  	    totalHit.setEndTextElementListener(new EndTextElementListener(){
  	            public void end(String body) {
  	            	    if(body!=null && !body.trim().equals(""))
  	            		    rankingItems.get(rankingItems.size()-1).totalHit = body;
  	            }
  	    });
  	    
  	    Element weekHit = asset.getChild("weekhit");
  	    weekHit.setEndTextElementListener(new EndTextElementListener(){
  	            public void end(String body) {
  	            	    if(body!=null && !body.trim().equals(""))
  	            		    rankingItems.get(rankingItems.size()-1).weekHit = body;
  	            }
  	    });
  	    
  	    Element oplusphoto = asset.getChild("oplusphoto");
  	    oplusphoto.setEndTextElementListener(new EndTextElementListener(){
  	            public void end(String body) {
  	            	    if(body!=null && !body.trim().equals(""))
  	            		    rankingItems.get(rankingItems.size()-1).oplusphoto = body;
  	            }
  	    });
  	    Element smallphoto = asset.getChild("smallphoto");
  	    smallphoto.setEndTextElementListener(new EndTextElementListener(){
  	            public void end(String body) {
  	            	    if(body!=null && !body.trim().equals(""))
  	            		    rankingItems.get(rankingItems.size()-1).smallphoto = body;
  	            }
  	    });
  	    Element oplusthumb = asset.getChild("oplusthumb");
  	    oplusthumb.setEndTextElementListener(new EndTextElementListener(){
  	            public void end(String body) {
  	            	    if(body!=null && !body.trim().equals(""))
  	            		    rankingItems.get(rankingItems.size()-1).oplusthumb = body;
  	            }
  	    });
        
        Element vote = asset.getChild("vote");
        vote.setEndTextElementListener(new EndTextElementListener(){
  	            public void end(String body) {
	            	    if(body!=null && !body.trim().equals(""))
  	            		    rankingItems.get(rankingItems.size()-1).vote = Double.parseDouble(body);
  	            }
        });
        
        Element votetotal = asset.getChild("votetotal");
        votetotal.setEndTextElementListener(new EndTextElementListener(){
  	            public void end(String body) {
  	            	    if(body!=null && !body.trim().equals(""))
  	            	    	    rankingItems.get(rankingItems.size()-1).votetotal = Long.parseLong(body);
  	            }
        });
        
  	    Element finished = asset.getChild("finished");
  	    finished.setEndTextElementListener(new EndTextElementListener() {
  	            public void end(String body) {
  	            	    if(body!=null && !body.trim().equals(""))
  	            	    	    rankingItems.get(rankingItems.size()-1).finished = Integer.parseInt(body);
  	            }
  	    });
  	    Element total = asset.getChild("total");
  	    total.setEndTextElementListener(new EndTextElementListener() {
  	            public void end(String body) {
  	            	    if(body!=null && !body.trim().equals(""))
  	            	    	    rankingItems.get(rankingItems.size()-1).total = Integer.parseInt(body);
  	            }
  	    });
  	    
  	    Element showTime = asset.getChild("showtime");
  	    showTime.setEndTextElementListener(new EndTextElementListener(){
  	            public void end(String body) {
  	            	    if(body!=null && !body.trim().equals(""))
  	    	    		    rankingItems.get(rankingItems.size()-1).showTime = body;
  	            }
  	    });
    	
  	    try {
  	    	Log.v(TAG, "reading rankings from "+ rankingServiceUrl);
  	            // try-with-resources closes the stream before the catch block runs.
  	            try (InputStream in = KSHttpClient.getStreamFromGet(rankingServiceUrl)) {
  	    	        Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
  	            }
  	    } catch (Exception e) {
  	    	NetworkUtil.checkNetwork(getApplication());
  	    	e.printStackTrace();
  	    }
          // Returns the same list it was given, filled in place.
          return rankingItems;
              
   }
   
   /**
    * One parsed asset. Fields absent from the XML keep the defaults here; ranking comes from
    * document position rather than from the XML, and the adapter reads vote, finished and total to
    * build the row.
    */
   public class RankingItem {
	   long assetId;
	   String assetType;
	   String assetName;
	   String totalHit;
	   String weekHit;
	   String oplusphoto;
	   String smallphoto;
	   String oplusthumb;
	   int ranking = 0;
	   double vote = 0;
	   long votetotal = 0;
	   int finished = 0;
	   int total = 0;
	   String showTime = null;
	   ArrayList<HitInfo> hitInfoList;
   }
   
   public class HitInfo {
	   String sourceName;
	   String hitValue;
   }
}
