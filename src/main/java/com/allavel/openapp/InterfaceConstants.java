/*
 * Builds every service endpoint by appending a path to one base URL, so moving the server means
 * changing a single constant.
 */
package com.allavel.openapp;

/**
 * The server's service URLs. They all stand on SERVER_URL, which points at this machine, where the
 * stand-in server in stubs/server listens.
 */
public class InterfaceConstants {
	/**
	 * The test Backend reads its port from this URL, so the app and the test server stay on the
	 * same port.
	 */
	public static final String SERVER_URL = "http://localhost:18086/";
	public static final String RANKINGSERVICEURL1 = SERVER_URL + "ranking";
	/**
	 * Ends in an open query parameter, and callers append an encoded keyword.
	 */
	public static final String SEARCHSERVICEURL = SERVER_URL + "search?keyword=";
	public static final String LOGINSERVICEURL = SERVER_URL + "login";
	public static final String FAVORITEUPDATEURL = SERVER_URL + "favorite/updates";
	public static final String MESSAGEUNREADURL = SERVER_URL + "message/unread";
	public static final String APP_DOWNLOAD_URL = SERVER_URL + "download/openapp.apk";
}
