/*
 * Runs an HTML5 game inside a full-screen web view and connects it to a game SDK for login,
 * payment and role reporting. onCreate clears cookies, sets up the web view and its JavaScript
 * bridges, and reads the bundled JSON config into the static sdk_p object. It then starts SDK
 * initialization. A successful init triggers login, and the login-success callback stores the
 * token in a cookie and loads the game page with the player's details in its query string. Payment
 * and role reports arrive later as pipe-delimited strings posted to the static handler under
 * do_pay or upload_info, so they need onCreate to have set mSdk_p and mActivity first.
 */
package com.example.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;

import com.tellerel.gamesdk.GameInfoSetting;
import com.tellerel.gamesdk.api.SDKAPI;
import com.tellerel.gamesdk.bean.info.AccountEventResultInfo;
import com.tellerel.gamesdk.bean.params.GameRoleParams;
import com.tellerel.gamesdk.bean.params.PayParams;
import com.tellerel.gamesdk.listener.AccountCallBackLister;
import com.tellerel.gamesdk.listener.InitCallBackLister;
import com.tellerel.gamesdk.listener.PurchaseCallBackListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Asset read in onCreate; its "sdk_p" object supplies every SDK key, the notify URL and the
     * game page id.
     */
    String config_file_name = "config_p.json";
    /**
     * Passed to synCookies, which sets its cookie on a fixed domain rather than on this value.
     */
    String url = "http://m.gamehub.example/index/h5game_jump.html?game_id=";
    private String appid;
    public X5WebView mWebView;
    private String mConfigText;
    private JSONObject mJsonObject;
    /**
     * Static so the static doPay and uploadInfo can read it; it stays null until onCreate parses
     * the config.
     */
    private static JSONObject mSdk_p;
    /**
     * Empty until a login succeeds; synCookies reads it, so it must be assigned before that call.
     */
    String mUser_token = "";
    /**
     * Static activity reference used by the handler paths and the SDK callbacks, assigned in
     * onCreate.
     */
    private static Activity mActivity;
    private int height;
    private int width;

    private void doAddLis() {
        // The outcome arrives through the account listener registered in doInit, not through a
        // return value.
        SDKAPI.getInstance().login(mActivity);
    }

    private void doH5Pager(String msg) {
        String sdk_game_id = mSdk_p.optString("game_id");
        String sdk_id = mSdk_p.optString("agent_id");
        String sdk_app_id = mSdk_p.optString("agent_app_id");
    }

    /**
     * Missing config keys become empty strings through optString. Init success chains to doLogin,
     * so login always waits for init to finish.
     */
    private void doInit() {
        String appId = mSdk_p.optString("APP_ID");
        String LOGIN_KEY = mSdk_p.optString("LOGIN_KEY");
        String PAY_KEY = mSdk_p.optString("PAY_KEY");
        GameInfoSetting setting = new GameInfoSetting(appId, LOGIN_KEY, PAY_KEY);
        SDKAPI.getInstance().init(MainActivity.this, setting, new AccountCallBackLister() {
            @Override
            public void onAccountEventCallBack(AccountEventResultInfo accountEventResultInfo) {
                Log.w("lefu","onAccountEventCallBack:"+accountEventResultInfo.toString());
                // Player fields are read before the switch for every event type, but only the
                // login-success branch uses them.
                String token=accountEventResultInfo.getPlayerInfo().getToken();
                String uid=accountEventResultInfo.getPlayerInfo().getPlayerId();
                String real_name=accountEventResultInfo.getPlayerInfo().getName();
                String id_card=accountEventResultInfo.getPlayerInfo().getIdcard();
                String pi=accountEventResultInfo.getPlayerInfo().getPi();
                switch (accountEventResultInfo.getEventType()) {
                    // 登录成功
                    case SDKAPI.LOGIN_SUCCESS:

                        Log.w("lefu", "uid :" + uid);
                        // Stored first because synCookies builds its cookie from mUser_token.
                        mUser_token = token;
                        synCookies(mActivity, url);
                        String UrlId=mSdk_p.optString("UrlId");

                        Log.w("lefu", "https://release.gamehub.example/h5game/"+UrlId+".html");
                        // Page name comes from the config's UrlId, so UrlId "abc" loads abc.html;
                        // the player values are appended unchanged as query parameters.
                        mWebView.loadUrl("https://release.gamehub.example/h5game/"+UrlId+".html?token=" + token + "&author=" + uid+ "&real_name=" + real_name+ "&id_card=" + id_card+ "&pi=" + pi);
                        
                        break;
                    case SDKAPI.LOGIN_FAILURE:
                        Log.w("lefu","LOGIN_FAILURE");
                        break;
                    case SDKAPI.LOGIN_CANCEL:
                        Log.w("lefu","LOGIN_CANCEL");

                        break;
                    //切换账号成功，需要关闭应用
                    case 1003:
                        Log.w("lefu","SWITCH_ACCOUNT_SUCCESS");
                        // Finishing and then exiting ends the whole process, so the next launch
                        // starts again with init and login.
                        mActivity.finish();
                        System.exit(0);
                        break;
                    case 1004:

                        Log.w("lefu","SWITCH_ACCOUNT_FAILURE");

                        break;
                    case 1005:

                        Log.w("lefu","SWITCH_ACCOUNT_CANCEL");

                        break;
                    case SDKAPI.LOGOUT_SUCCESS:

                        Log.w("lefu","LOGOUT_SUCCESS");
                        mActivity.finish();
                        System.exit(0);
                        //注销成功，游戏需要复原，不可以继续玩
                        break;
                    case SDKAPI.LOGOUT_FAILURE:

                        Log.w("lefu","LOGOUT_FAILURE");
                        break;
                    case 1008:

                        Log.w("lefu","LOGOUT_CANCEL");
                        break;




                }

            }
        }, new InitCallBackLister() {
            @Override
            public void onFailure(int i, String s) {
                // Failure is only logged and nothing retries, so login never starts in this case.
                String str = "初始化状态\n错误码:\n" + i + "\n错误信息:\n" + s;
                Log.w("lefu","init fail:"+str);

            }

            @Override
            public void onSuccess() {
                Log.w("lefu","init suc");

                doLogin();
            }
        });


    }

    private void doLogin() {

        doAddLis();
    }

    /**
     * Reached only through the handler with a do_pay message, after onCreate has set mSdk_p and
     * mActivity.
     */
    private static void doPay(Object obj) {

        Log.e("TYLOG", "pay begin" + obj);
        // The pipe is escaped because split takes a regex. At least 11 fields are needed in this
        // order, and split drops trailing empty fields, which shortens the array.
        String[] config = obj.toString().split("\\|");

        // Example "Hero|1|S1|r9|0|guild|10|acct|ord42|6|Gem" gives RoleName Hero, Money "6",
        // CallBackInfo "ord42" and ProductName "Gem".
        String RoleName = config[0];
        String ServerID = config[1];
        String ServerName = config[2];
        String RoleID = config[3];
        String VipLevel = config[4];
        String PartyName = config[5];
        String RoleLevel = config[6];
        String AccountName = config[7];
        String CallBackInfo = config[8];
        String Money = config[9];
        String ProductName = config[10];
        // The notify URL comes from the config, never from the message.
        String NotifyUrl = mSdk_p.optString("NotifyUrl");
        PayParams payParams = new PayParams();
        payParams.setProductName(ProductName);//游戏商品名称
        payParams.setProductDesc(ProductName);//游戏商品描述
        // ProductName fills the name, the description and the id alike.
        payParams.setProductId(ProductName);//游戏商品id
        payParams.setMoney(Money);//游戏商品价格
        payParams.setRoleID(RoleID);//游戏角色id
        payParams.setRoleName(RoleName);//游戏角色名称
        payParams.setRoleLevel(RoleLevel);//游戏角色等级
        payParams.setServerID(ServerID);//游戏服务器id
        payParams.setServerName(ServerName);//游戏服务器名称
        payParams.setNotifyUrl(NotifyUrl);//游戏支付回调地址
        payParams.setExtension(CallBackInfo);//游戏商品扩展信息




        // CallBackInfo serves as both the extension data and the game order number.
        payParams.setGorder(CallBackInfo);//游戏订单号

        // Every outcome is only logged; nothing is reported back to the page.
        SDKAPI.getInstance().pay(mActivity, payParams, new PurchaseCallBackListener() {

            @Override
            public void onSuccess() {
                String str = "支付成功";
                Log.w("lefu","pay suc :"+str);

            }

            @Override
            public void onOrderId(String orderId) {

                Log.e("lefu","onOrderId: "+orderId);
            }

            @Override
            public void onFailure(int i, String s) {
                String str = "支付失败\n:\n错误:\n" + i;
                Log.w("lefu","pay fail :"+str);

            }

            @Override
            public void onCancel() {
                String str = "支付取消\n:\n错误:\n";
                Log.w("lefu","pay onCancel :"+str);

            }

            @Override
            public void onComplete() {
                String str = "支付完成\n";
                Log.w("lefu","pay onComplete :"+str);
            }
        });

    }

    /**
     * Returns an empty string for a null context, an empty name or an IOException. Otherwise it
     * sizes one buffer from available(), reads into it once and decodes the bytes as UTF-8.
     */
    public static String readAssetsJson(Context context, String inputFileName) {
        if (context == null) {
            return "";
        }
        if (TextUtils.isEmpty(inputFileName)) {
            return "";
        }
        try {
            InputStream input = context.getAssets().open(inputFileName);
            int available = input.available();
            byte[] buffer = new byte[available];
            input.read(buffer);
            input.close();
            return new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Values of Message.what that the static handler dispatches on.
     */
    static final int do_pay = 1;
    static final int upload_info = 2;

    /**
     * Clears every stored cookie so each launch starts without login cookies from earlier
     * sessions.
     */
    private void removeCookie(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        height = getWindowManager().getDefaultDisplay().getHeight();
        width = getWindowManager().getDefaultDisplay().getWidth();
        setContentView(R.layout.main_webview);

        // Cookies are cleared before the web view is created and loads anything.
        removeCookie(this);
        mActivity = this;
        mWebView = findViewById(R.id.webview);
        // A second bridge, "tyy_web_game", is added in setWebView, so page scripts see both names.
        mWebView.addJavascriptInterface(new JSInterface(mActivity), "android");
        setWebView(mWebView);
        mConfigText = readAssetsJson(MainActivity.this, config_file_name);
        // An empty or malformed config throws here; the exception is only printed, and mJsonObject
        // is left unset.
        try {
            mJsonObject = new JSONObject(mConfigText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSdk_p = mJsonObject.optJSONObject("sdk_p");
        appid = mSdk_p.optString("AppId");
        // Called last because doInit reads the keys from mSdk_p.
        doInit();
        super.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    /**
     * Messages carry a code in what and a pipe-delimited string in obj, and each code is routed to
     * a static method. Codes other than do_pay and upload_info are ignored.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case do_pay:
                    doPay(msg.obj);
                    break;
                case upload_info:
                    uploadInfo(msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 设置回退
    // 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press shows the dialog, because a held key repeats with a count above
        // zero. Returning true consumes the event, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("确定要退出吗?")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    // Confirming sends the user to the home screen, then finishes
                                    // the activity and ends the process.
                                    Intent intent = new Intent(
                                            Intent.ACTION_MAIN);
                                    intent.addCategory(
                                            Intent.CATEGORY_HOME);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MainActivity.this.startActivity(intent);
                                    MainActivity.this
                                            .finish();
                                    System.exit(0);
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setViewGone() {
        mWebView.setVisibility(View.INVISIBLE);
    }

    void setWebView(final X5WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        String ua= webView.getSettings().getUserAgentString();
        // The marker is appended with no separator, so page scripts can detect this host from the
        // user agent.
        webView.getSettings().setUserAgentString(ua+"tyy_web_game");

        // With no cache, every load fetches fresh content from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Available only from Lollipop on; there it blocks insecure subresources on secure
            // pages.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebChromeClient(new WebChromeClient());
        WebView.setWebContentsDebuggingEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("TYYTAG", url);
                return true;
            }

        });
        webView.addJavascriptInterface(new TYJS(MainActivity.this, webView), "tyy_web_game");
    }

    /**
     * Expects at least 9 pipe fields, and the first must parse as an int or parseInt throws. For
     * "1|30|acct|Hero|7|S7|r9|guild|g1", the SDK receives role r9 named Hero at level 30 on server
     * 7 (S7).
     */
    public static void uploadInfo(Object obj) {
        Log.e("TYLOG", "upload begin" + obj);
        String[] config = obj.toString().split("\\|");

        int Flag_int = Integer.parseInt(config[0]);
        String RoleLevel = config[1];
        String AccountName = config[2];
        String RoleName = config[3];
        String ServerID = config[4];
        String ServerName = config[5];
        String RoleID = config[6];
        String PartyName = config[7];
        String PartyID = config[8];

        GameRoleParams role = new GameRoleParams();
        role.setRoleId(RoleID);
        role.setRoleName(RoleName);
        role.setRoleLevel(RoleLevel);
        // Power is always sent as the fixed string "9999", whatever the page reports.
        role.setPower("9999");
        role.setServerId(ServerID);
        role.setServerName(ServerName);
        SDKAPI.getInstance().submitRoleInfo(mActivity, role);//提交角色

    }
    /**
     * Drops session cookies, then sets one cookie on a fixed domain that carries the saved login
     * token. The final sync flushes it so the game page can read it.
     */
    public void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        String CookieUrl = ".gamehub.example";
        cookieManager.setCookie(CookieUrl, "tianyuyou_logininfo=" + mUser_token);
        CookieSyncManager.getInstance().sync();
    }
}
