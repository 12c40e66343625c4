/*
 * Builds and shows a one-key share dialog aimed at WeChat or QQ. Each method initializes the SDK
 * and creates a new OnekeyShare in the shared static field. It then fills in title, text, image,
 * link and site from the arguments, skipping null values, sets the platform and calls show. The
 * two methods differ in platform, and QQ also receives the link as title URL.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.view.View;

import app.easy.report.R;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.theme.classic.ShareContentCustomizeDemo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareUtil {
    /**
     * Replaced on every call, so it refers only to the most recently built share.
     */
    static OnekeyShare oks;
    public static void shareWX(  Context context, View v  ,String ShareTitle ,  String ShareDescription ,String linkUrl ,  String imagePath, String objectType )
    {
        //微信分享
        ShareSDK.initSDK(context);
        oks = new OnekeyShare( );

        // A title equal to the text "null" is treated the same as a missing one.
        if(ShareTitle!=null && !ShareTitle.equals("null")){
            oks.setTitle(ShareTitle);   //分享标题
        }
        oks.setText(ShareDescription);   //分享文本
        oks.setDialogMode();
        oks.setSilent(true); //直接分享
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 分享图片
        if(imagePath  !=null){
            oks.setImagePath(imagePath);
        }
        // 分享链接
        if(linkUrl  != null) {
            oks.setUrl(linkUrl);
        }
        oks.setComment("");
        // The site name comes from the app_name string resource.
        oks.setSite(context.getString(R.string.app_name));
        //分享链接
        if(linkUrl  !=null) {
            oks.setSiteUrl(linkUrl);
        }
        oks.setPlatform(Wechat.NAME);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        oks.setDialogMode();
        // 启动分享GUI
        oks.show(context);
    }

    public static void shareQQ(  Context context, View v  ,String ShareTitle ,  String ShareDescription ,String linkUrl ,  String imagePath, String objectType )
    {
        //QQ分享
        ShareSDK.initSDK(context);
        oks = new OnekeyShare( );

        // Applies the same "null" text check as shareWX.
        if(ShareTitle!=null && !ShareTitle.equals("null")){
            oks.setTitle(ShareTitle);   //分享标题
        }
        oks.setText(ShareDescription);   //分享文本
        oks.setDialogMode();
        oks.setSilent(true); //直接分享
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 分享图片
        if(imagePath  !=null){
            oks.setImagePath(imagePath);
        }
        // 分享链接
        if(linkUrl  != null) {
            oks.setUrl(linkUrl);
        }
        oks.setComment("");
        oks.setSite(context.getString(R.string.app_name));
        //分享链接
        if(linkUrl  !=null) {
            oks.setSiteUrl(linkUrl);
            // Only the QQ path sets the title URL.
            oks.setTitleUrl(linkUrl);
        }
        oks.setPlatform(QQ.NAME);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        oks.setDialogMode();
        oks.show(context);
    }
}
