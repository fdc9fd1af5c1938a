/*
 * Runs the game account flow against the SDK server. init stores the app id and login key in
 * AppConfig, installs the logout hook and fetches the member id. login shows a credentials dialog
 * and runs a LoginRequestTask, pay hands the order to BillingService as JSON, and submitRoleInfo
 * posts role data. Every login and logout outcome passes through sendEvent to the one account
 * listener that init saved, so init must run before login or any logout can fire. Session state
 * lives in static AppConfig fields shared with the request tasks.
 */
package com.tellerel.gamesdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.tellerel.gamesdk.GameInfoSetting;
import com.tellerel.gamesdk.bean.info.AccountEventResultInfo;
import com.tellerel.gamesdk.bean.info.AccountEventResultInfo.PlayerInfo;
import com.tellerel.gamesdk.bean.params.GameRoleParams;
import com.tellerel.gamesdk.bean.params.PayParams;
import com.tellerel.gamesdk.listener.AccountCallBackLister;
import com.tellerel.gamesdk.listener.InitCallBackLister;
import com.tellerel.gamesdk.listener.PurchaseCallBackListener;
import com.tellerel.sdk2.AppConfig;
import com.tellerel.sdk2.ConfigRequestTask;
import com.tellerel.sdk2.LoginRequestTask;
import com.tellerel.sdk2.PushRoleInfoTask;
import com.tellerel.sdk2.TaskRunner;
import com.tellerel.sdk2.beans.UserInfo;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.NoticeListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.Map;

import billing.BillingService;

/**
 * 游戏 SDK 入口: 初始化, 登录, 支付, 提交角色
 */
public class SDKAPI {
    /**
     * Event codes carried in AccountEventResultInfo; they match the list in that class's comment.
     */
    public static final int LOGIN_SUCCESS = 1000;
    public static final int LOGIN_FAILURE = 1001;
    public static final int LOGIN_CANCEL = 1002;
    public static final int LOGOUT_SUCCESS = 1006;
    public static final int LOGOUT_FAILURE = 1007;
    /**
     * The negative codes go to the init and purchase failure callbacks, not to account events.
     */
    public static final int INIT_FAILURE = -1;
    public static final int PAY_UNPAID = -2;

    /**
     * Built eagerly, so every caller of getInstance shares the one listener field below.
     */
    private static final SDKAPI INSTANCE = new SDKAPI();
    /**
     * Set by init and replaced by any later init; read by sendEvent from dialog and request
     * callbacks.
     */
    private AccountCallBackLister accountListener;

    public static SDKAPI getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, GameInfoSetting setting, AccountCallBackLister accountListener,
                     final InitCallBackLister initListener) {
        this.accountListener = accountListener;
        // RequestUtils.getHttpSign appends this login key when signing, so it must be stored
        // before any signed request is built.
        AppConfig.appId = setting.getAppId();
        AppConfig.loginKey = setting.getLoginKey();
        // Installed before the config request, so a later logout notice first clears the stored
        // token and user and then reaches the game as LOGOUT_SUCCESS.
        KyzhLib.logoutListener = new NoticeListener() {
            @Override
            public void success() {
                KyzhLib.cleanData();
                sendEvent(LOGOUT_SUCCESS, null);
            }

            @Override
            public void error(String message) {
                sendEvent(LOGOUT_FAILURE, null);
            }
        };
        // Runs with taskId 0 and a null param; TaskRunner delivers onSuccess or error on the main
        // thread.
        TaskRunner.run(new ConfigRequestTask(new RequestListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object data) {
                // The data is cast to the map from a Config response; if member_id is absent,
                // Map.get leaves memberId null rather than empty.
                AppConfig.memberId = ((Map<String, String>) data).get("member_id");
                initListener.onSuccess();
            }

            @Override
            public void error(String message) {
                initListener.onFailure(INIT_FAILURE, message);
            }
        }), 0, null);
    }

    /** 弹出登录框, 输入用户名和密码 */
    public void login(Activity activity) {
        // The fixed ids text1 and text2 let code that holds only the dialog find the fields, as
        // the tests' Host.login does.
        final EditText name = new EditText(activity);
        name.setId(android.R.id.text1);
        name.setHint("用户名");
        final EditText password = new EditText(activity);
        password.setId(android.R.id.text2);
        password.setHint("密码");
        // Masks the password characters while they are typed.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(name);
        layout.addView(password);
        // Not cancelable, so back presses and outside taps cannot dismiss it, and only the two
        // buttons close it. The user name is trimmed but the password is sent exactly as typed, so
        // spaces around a password count.
        new AlertDialog.Builder(activity)
                .setTitle("登录")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("登录", (dialog, which) -> TaskRunner.run(new LoginRequestTask(
                        name.getText().toString().trim(), password.getText().toString(), new RequestListener() {
                    @Override
                    public void onSuccess(Object data) {
                        // userInfo and token are stored before the event, so a listener that
                        // reacts to LOGIN_SUCCESS already finds them in AppConfig.
                        AppConfig.userInfo = (UserInfo) data;
                        AppConfig.token = AppConfig.userInfo.getToken();
                        sendEvent(LOGIN_SUCCESS, AppConfig.userInfo);
                    }

                    @Override
                    public void error(String message) {
                        LogU.getInstance("SDK").e("login error: " + message);
                        sendEvent(LOGIN_FAILURE, null);
                    }
                }), 0, null))
                .setNegativeButton("取消", (dialog, which) -> sendEvent(LOGIN_CANCEL, null))
                .show();
    }

    /** 把订单交给支付服务 */
    public void pay(Activity activity, PayParams payParams, PurchaseCallBackListener listener) {
        // purchase answers synchronously. true leads to onSuccess and then onComplete; false leads
        // only to onFailure with PAY_UNPAID. This method never calls onOrderId or onCancel.
        if (BillingService.purchase(new Gson().toJson(payParams))) {
            listener.onSuccess();
            listener.onComplete();
        } else {
            listener.onFailure(PAY_UNPAID, "未支付");
        }
    }

    public void submitRoleInfo(Activity activity, GameRoleParams role) {
        // The role travels as the task param. The outcome is only logged, at error level even on
        // success, and nothing is reported back to the game.
        TaskRunner.run(new PushRoleInfoTask(new NoticeListener() {
            @Override
            public void success() {
                LogU.getInstance("SDK").e("submitRoleInfo success");
            }

            @Override
            public void error(String message) {
                LogU.getInstance("SDK").e("submitRoleInfo error: " + message);
            }
        }), 0, role);
    }

    private void sendEvent(int eventType, UserInfo user) {
        // With no user (failure, cancel and logout), every player field is an empty string rather
        // than null. For a logged-in user, the getters' values are copied as they are.
        PlayerInfo player = user == null ? new PlayerInfo("", "", "", "", "")
                : new PlayerInfo(user.getToken(), user.getUid(), user.getRealName(), user.getIdCard(), user.getPi());
        // Throws NullPointerException if init has not stored a listener.
        accountListener.onAccountEventCallBack(new AccountEventResultInfo(eventType, player));
    }
}
