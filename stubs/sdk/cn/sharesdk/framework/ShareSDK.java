package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK). Nothing to set up: the
 * stand-in share (cn.sharesdk.onekeyshare.OnekeyShare) reaches no network.
 */
public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
