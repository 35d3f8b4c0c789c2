package com.zhy.qianyan.shorthand.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zhy.qianyan.shorthand.login.thirdlogin.WeChatLogin;

/**
 * 微信回调页：WeChat starts it with its response; the response goes to WeChatLogin, which posts
 * the login code (event 2005).
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatLogin.Companion.getInstance(this).handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WeChatLogin.Companion.getInstance(this).handleIntent(intent);
        finish();
    }
}
