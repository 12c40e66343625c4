package cn.sharesdk.onekeyshare.theme.classic;

import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

/**
 * Stand-in for ShareSDK OneKeyShare's sample content callback; it changes nothing.
 */
public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
}
