/*
 * Drives each SDK request task end to end against the SdkServer returned by Host.startServer,
 * which is started fresh before every test and stopped after it. Each test builds a task around an
 * Answer listener and hands it to TaskRunner through run. It then blocks until one of the
 * listener's callbacks sets done, and checks the data or error it got. Login results are written
 * into AppConfig, and later tasks in the same test read them, so the order of calls within a test
 * matters.
 */
package com.tellerel.sdk2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.example.h5.Host;
import com.tellerel.sdk2.beans.Code;
import com.tellerel.sdk2.beans.UserBallBean;
import com.tellerel.sdk2.beans.UserInfo;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.NoticeListener;
import com.tellerel.sdk2.listener.RequestListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SdkTasksTest {
    private static final String ID_CARD = "11010519491231002X";
    private SdkServer server;

    /** What a task's listener was given. */
    private static final class Answer implements RequestListener, NoticeListener {
        /**
         * Volatile because Host.await reads it through a lambda while a callback may set it on
         * another thread. Each callback writes data or error before done, so a reader that sees
         * done as true also sees them.
         */
        volatile boolean done;
        Object data;
        String error;

        @Override
        public void onSuccess(Object data) {
            this.data = data;
            done = true;
        }

        @Override
        public void success() {
            done = true;
        }

        @Override
        public void error(String message) {
            error = message;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps accounts, tokens, codes and sub-accounts from carrying over
        // between tests. The AppConfig keys are reloaded because some tests overwrite appId and
        // loginKey.
        server = Host.startServer("alice:pw1", "bob:pw2");
        JSONObject sdk = Host.sdkConfig();
        AppConfig.appId = sdk.getString("APP_ID");
        AppConfig.loginKey = sdk.getString("LOGIN_KEY");
        // Cleared because unknownTokenTakesTheLogoutPath installs its own listener, which would
        // otherwise stay in place for later tests.
        KyzhLib.logoutListener = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Any of the three callbacks ends the wait, so the caller must check data or error itself to
     * learn how the task ended.
     */
    private static Answer run(Object param, Function<Answer, RequestTask> task) {
        Answer answer = new Answer();
        TaskRunner.run(task.apply(answer), 0, param);
        Host.await(() -> answer.done);
        return answer;
    }

    private static Answer run(Function<Answer, RequestTask> task) {
        return run(null, task);
    }

    private static UserInfo login(String user, String password) {
        // A failed login leaves data null, so the next line throws instead of returning a user.
        AppConfig.userInfo = (UserInfo) run(l -> new LoginRequestTask(user, password, l)).data;
        AppConfig.token = AppConfig.userInfo.getToken();
        return AppConfig.userInfo;
    }

    @Test
    public void configGivesTheMemberIdOfAKnownApp() {
        Map<?, ?> data = (Map<?, ?>) run(ConfigRequestTask::new).data;
        // The server derives the id from the app id, so only its length of 8 is fixed.
        assertEquals(8, data.get("member_id").toString().length());
        AppConfig.appId = "9999";
        assertEquals("appid 错误", run(ConfigRequestTask::new).error);
    }

    @Test
    public void loginChecksPasswordAndSign() {
        UserInfo user = login("bob", "pw2");
        assertEquals("10002", user.getUid());
        // The token is a UUID with its four dashes removed, so it has 36 - 4 = 32 characters.
        assertEquals(32, user.getToken().length());
        assertEquals("用户名或密码错误", run(l -> new LoginRequestTask("bob", "pw1", l)).error);
        // The sign is now made with a key the server was not started with, so the request is
        // refused before the password is looked at.
        AppConfig.loginKey = "another key";
        assertEquals("签名错误", run(l -> new LoginRequestTask("bob", "pw2", l)).error);
    }

    @Test
    public void changePasswordReplacesTheOldOne() {
        // No login is needed here, because the account is found by user name and not by token.
        assertTrue(run(l -> new ChangePasswordTask("new-pw", "bob", l)).data instanceof UserInfo);
        assertEquals("用户名或密码错误", run(l -> new LoginRequestTask("bob", "pw2", l)).error);
        assertEquals("10002", login("bob", "new-pw").getUid());
    }

    @Test
    public void verifyTokenAnswersForKnownAndUnknownTokens() {
        login("alice", "pw1");
        Code known = (Code) run(VerifyTokenTask::new).data;
        assertEquals("10001", known.getData());
        AppConfig.token = "unknown";
        // An unknown token still reaches onSuccess here, as a Code whose code is 100, and not the
        // error callback.
        assertEquals(100, ((Code) run(VerifyTokenTask::new).data).getCode());
    }

    @Test
    public void refreshTokenRetiresTheOldToken() {
        String old = login("alice", "pw1").getToken();
        UserInfo fresh = (UserInfo) run(l -> new RefreshTokenTask(old, l)).data;
        assertNotEquals(old, fresh.getToken());
        // Issuing the new token dropped the old one, so a second refresh with it is refused.
        assertEquals("登录已失效, 请重新登录", run(l -> new RefreshTokenTask(old, l)).error);
    }

    @Test
    public void queryCodeIsKeptPerMember() {
        // Set directly because the code is kept per member id and no login is needed.
        AppConfig.memberId = "m1";
        String code = (String) run(QueryCodeTask::new).data;
        assertTrue(code.matches("\\d{6}"));
        assertEquals(code, run(QueryCodeTask::new).data);
    }

    @Test
    public void editIdCardNeedsTheSmsCode() {
        login("alice", "pw1");
        assertEquals("手机号错误", run(l -> new SendMsgTask("12", "edit", l)).error);
        String session = (String) run(l -> new SendMsgTask("13800000000", "edit", l)).data;
        // Picks a code that surely differs from the real one: if the server chose 000000 the wrong
        // guess is 111111, otherwise it is 000000.
        String wrong = server.smsCode(session).equals("000000") ? "111111" : "000000";
        assertEquals("验证码错误", run(l -> new EditIdCardTask("李四", ID_CARD, wrong, session, l)).error);
        // The code is read again after the failed attempt, because a wrong code leaves the session
        // and its code in place.
        assertEquals("修改成功", run(l -> new EditIdCardTask("李四", ID_CARD, server.smsCode(session), session, l)).data);
        assertEquals("李四", ((Map<?, ?>) run(IdCardInfoTask::new).data).get("name"));
    }

    @Test
    public void setIdCardOnceWithAValidNumber() {
        login("alice", "pw1");
        assertEquals("姓名或身份证号码错误", run(l -> new SetIdCardTask("张三", "123", l)).error);
        assertEquals("实名认证成功", run(l -> new SetIdCardTask("张三", ID_CARD, l)).data);
        assertEquals("已实名认证", run(l -> new SetIdCardTask("张三", ID_CARD, l)).error);
        Map<?, ?> info = (Map<?, ?>) run(IdCardInfoTask::new).data;
        assertEquals(ID_CARD, info.get("idcard"));
        // pi is only filled once an ID card is on file, and it arrives with a login, so a fresh
        // login is needed to see it.
        assertFalse(login("alice", "pw1").getPi().isEmpty());
    }

    @Test
    public void subAccountsAreAddedOnceAndListed() {
        login("alice", "pw1");
        assertEquals("添加成功", run(l -> new AddNumTask("alice-2", l)).data);
        // The same sub-account name is refused a second time, so the list below holds it once.
        assertEquals("小号已存在或为空", run(l -> new AddNumTask("alice-2", l)).error);
        assertEquals(Arrays.asList("alice-2"), run(SmallListTask::new).data);
    }

    @Test
    public void floatInfoIsDecrypted() {
        login("bob", "pw2");
        run(l -> new AddNumTask("bob-2", l));
        // The server sends these fields AES-encrypted, and the task hands back an already decoded
        // UserBallBean.
        UserBallBean ball = (UserBallBean) run(l -> new FloatInfoTask(AppConfig.token, l)).data;
        assertEquals("bob", ball.user_name);
        assertEquals(1, ball.small_num);
    }

    @Test
    public void pushRoleInfoSendsTheRole() {
        login("bob", "pw2");
        // done is also set by error, so this only shows that a callback ran. The next line checks
        // that the role actually arrived, stored as JSON and so with its quotes.
        assertTrue(run("hero", PushRoleInfoTask::new).done);
        assertEquals("\"hero\"", server.role("bob"));
    }

    @Test
    public void unknownTokenTakesTheLogoutPath() {
        Answer logout = new Answer();
        KyzhLib.logoutListener = logout;
        AppConfig.token = "unknown";
        Answer list = new Answer();
        // TaskRunner is called directly because run would wait on list, whose listener is not
        // called on this path.
        TaskRunner.run(new SmallListTask(list), 0, null);
        Host.await(() -> logout.done);
        // The task's own listener stays uncalled when the logout listener takes over.
        assertFalse(list.done);
    }

    @Test
    public void unreadableAnswerIsAnError() {
        // With nothing listening, each task must still end through its error callback, with a
        // message that starts with the parse-error prefix.
        server.stop();
        assertTrue(run(IdCardInfoTask::new).error.startsWith("解析异常"));
        assertTrue(run(l -> new SendMsgTask("13800000000", "edit", l)).error.startsWith("解析异常"));
        assertTrue(run(SmallListTask::new).error.startsWith("解析异常"));
    }
}
