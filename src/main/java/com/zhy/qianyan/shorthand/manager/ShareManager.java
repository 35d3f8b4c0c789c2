/*
 * Shares a web-page link to WeChat chat or Moments, or to QQ or Qzone. getInstance keeps one
 * instance and replaces it whenever a different Context is passed, since QQ sharing needs the
 * calling Activity. WeChat sharing sends a webpage message through the WeChat SDK. QQ sharing puts
 * the link fields in a Bundle for the Tencent SDK and shows a toast only on error.
 */
package com.zhy.qianyan.shorthand.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.blankj.utilcode.util.AppUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zhy.qianyan.shorthand.constant.ThirdPartyKey;
import com.zhy.qianyan.shorthand.utils.ToastUtil;

/**
 * 分享网页到微信、朋友圈、QQ、QQ空间
 */
public class ShareManager {
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static ShareManager sInstance;
    private final Context mContext;

    private ShareManager(Context context) {
        mContext = context;
    }

    /**
     * 分享要用到当前页面，每次取最新的context
     */
    public static ShareManager getInstance(Context context) {
        // Contexts are compared by reference, so any other Context object creates a new instance.
        // The static field then holds that Context until the next call.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new ShareManager(context);
        }
        return sInstance;
    }

    public void shareToWeChat(String url, String title, String desc, boolean timeline, int shareType,
                              String imageUrl, String objId) {
        // The SDK gets the application context; the page context is used only for toasts.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext.getApplicationContext(), ThirdPartyKey.WECHAT_APPID, true);
        api.registerApp(ThirdPartyKey.WECHAT_APPID);
        if (!api.isWXAppInstalled()) {
            ToastUtil.showShort(mContext, "您还未安装微信客户端~");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current time gives each request its own transaction string.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // true posts to Moments (timeline), false sends to a chat session.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public void shareToQQ(String url, String title, String desc, boolean qzone, int shareType,
                          String imageUrl, String objId) {
        // A non-Activity context is also turned away here, with the same not-installed toast,
        // because the Tencent share calls below cast mContext to Activity.
        if (!AppUtils.isAppInstalled("com.tencent.mobileqq") || !(mContext instanceof Activity)) {
            ToastUtil.showShort(mContext, "您还未安装QQ客户端~");
            return;
        }
        Bundle params = new Bundle();
        params.putString("targetUrl", url);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("imageUrl", imageUrl);
        // Errors are the only outcome shown to the user; completion, cancel and warnings do
        // nothing.
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(UiError error) {
                ToastUtil.showShort(mContext, "分享失败");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWarning(int code) {
            }
        };
        Tencent tencent = Tencent.createInstance(QQ_APP_ID, mContext);
        // When qzone is true the link goes to Qzone; otherwise it goes to a QQ chat.
        if (qzone) {
            tencent.shareToQzone((Activity) mContext, params, listener);
        } else {
            tencent.shareToQQ((Activity) mContext, params, listener);
        }
    }
}
