package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ShareSDK's OneKeyShare. Nothing is sent anywhere: show() adds this share to
 * {@link #shared}, where tests read the platform, title, text, link and image path asked for.
 */
public class OnekeyShare {

    /** Every share shown so far, oldest first. */
    public static final List<OnekeyShare> shared = new ArrayList<OnekeyShare>();

    public String platform;
    public String title;
    public String text;
    public String imagePath;
    public String url;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setSilent(boolean silent) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void show(Context context) {
        shared.add(this);
    }
}
