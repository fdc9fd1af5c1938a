/*
 * Bridges page JavaScript to MainActivity.handler. Each method takes one pipe-separated string and
 * queues it unchanged as a message whose what is do_pay or upload_info. The handler then splits
 * and uses the string.
 */
package com.example.h5;

import android.webkit.JavascriptInterface;

/**
 * 网页中的 "tyy_web_game" 对象: 游戏的支付和角色上报交给 MainActivity.handler
 */
public class TYJS {
    private final MainActivity activity;
    private final X5WebView webView;

    public TYJS(MainActivity activity, X5WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** 角色名|区服ID|区服名|角色ID|VIP等级|帮派|角色等级|账号|透传信息|金额|商品名 */
    @JavascriptInterface
    public void doPay(String info) {
        // Calls from the page arrive on a WebView binder thread, so the string is only queued here
        // and never parsed.
        MainActivity.handler.obtainMessage(MainActivity.do_pay, info).sendToTarget();
    }

    /** 标记|角色等级|账号|角色名|区服ID|区服名|角色ID|帮派|帮派ID */
    @JavascriptInterface
    public void uploadInfo(String info) {
        MainActivity.handler.obtainMessage(MainActivity.upload_info, info).sendToTarget();
    }
}
