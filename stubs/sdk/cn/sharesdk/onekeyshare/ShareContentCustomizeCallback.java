package cn.sharesdk.onekeyshare;

/**
 * Stand-in for ShareSDK OneKeyShare's per-platform content callback. The stand-in share keeps the
 * content as it was set, so the callback has nothing to do.
 */
public interface ShareContentCustomizeCallback {
}
