/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (an outside social-sharing SDK), with only
 * the members the app calls. It lets the project's code run without the SDK.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
