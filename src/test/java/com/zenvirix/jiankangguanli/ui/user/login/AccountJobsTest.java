/*
 * Drives the login hub, phone login, register, WeChat sign-in, profile steps, phone binding and
 * password reset screens through an AppDriver built afresh for each test, then checks each outcome
 * three ways: the screen and toast the driver reports, the values saved in UserPrefs, and the
 * account as the request classes read it back from the backend. Most tests set up their account
 * directly through those request classes and then act only on the screen under test. SMS codes are
 * never typed from a fixed value; smsCode reads the code the backend recorded once the screen has
 * asked for it. Each test uses a phone number ending in its own number, so no two tests touch the
 * same account.
 */
package com.zenvirix.jiankangguanli.ui.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.PasswordEncoder;
import com.zenvirix.jiankangguanli.MainActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.AccountRequest;
import com.zenvirix.jiankangguanli.api.DiseaseListRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.smack.ConversationListFragment;
import com.zenvirix.jiankangguanli.model.user.login.LoginModel;
import com.zenvirix.jiankangguanli.start.AppDriver;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The account jobs J8–J14 through their screens, against the backend stand-in in process. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String WECHAT_OPEN_ID = "oWx0Local0001"; // this machine's WeChat user (seed.json)
    /**
     * Built in setUp and stopped in tearDown, so each test gets its own backend and never sees
     * another test's driver.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver().startBackend();
    }

    @After
    public void tearDown() throws Exception {
        driver.stop();
    }

    /** J8: the hub opens phone login and register, and signs in a WeChat user whose account is complete. */
    @Test
    public void loginHubOpensLoginAndRegisterAndSignsInBoundWechatUser() throws Exception {
        String userId = driver.register("13800000008", "secret8");
        // Binding this machine's WeChat openid to a phone account first means the later WeChat tap
        // finds a complete account and signs in, instead of creating a new one as in J11; 100 is
        // the success code these tests check throughout.
        assertEquals(100, ResponseParser.getResponseCode(AccountRequest.bindWechat(userId, WECHAT_OPEN_ID)));
        Activity hub = driver.open(UserLoginMainActivity.class, new Intent());
        driver.tap("tv_login_main_login");
        assertTrue(driver.current() instanceof UserLoginActivity);
        // Going back returns to the hub, so the next tap finds the hub's own view.
        driver.back();
        driver.tap("tv_login_main_register");
        assertTrue(driver.current() instanceof UserRegisterActivity);
        driver.back();

        driver.tap("tv_login_main_wechat");
        // The WeChat sign-in answers asynchronously, so the test waits until the hub finishes
        // rather than asserting at once.
        driver.settleUntil(hub::isFinishing);
        assertTrue(hub.isFinishing());
        assertEquals(userId, pref("user_id"));
        assertEquals("13800000008", pref("login_name"));
        // The bind done at the start of the test shows up as is_bind "1" in the saved prefs.
        assertEquals("1", pref("is_bind"));
    }

    /** J9: from the chat tab's login gate, log in with phone and password, remembered; skip binding WeChat. */
    @Test
    public void phoneLoginFromChatTabSavesLoginAndShowsChatTab() throws Exception {
        String userId = driver.register("13800000009", "secret9");
        MainActivity main = driver.open(MainActivity.class, new Intent());
        // Taps the third label of main_array, the chat tab; without a login that tab leads to the
        // hub, whose login button is tapped next.
        driver.tap(main.getResources().getStringArray(R.array.main_array)[2]);
        driver.tap("tv_login_main_login");
        Activity login = driver.current();
        driver.type("et_login_phone", "13800000009");
        driver.type("et_login_password", "secret9");
        driver.tap("tv_login_is_remember_password");
        driver.tap("tv_login_login");
        // A successful login is followed by the offer to bind WeChat, so waiting for its "no"
        // button is also waiting for the login request to return.
        driver.settleUntil(() -> driver.find("tv_bind_wx_no") != null);
        assertEquals("登录成功", AppDriver.toast());
        driver.tap("tv_bind_wx_no");

        assertTrue(login.isFinishing());
        assertEquals(userId, pref("user_id"));
        assertEquals("secret9", pref("password"));
        // The chat password is saved as the plain password encoded twice with PasswordEncoder, not
        // as the typed text.
        assertEquals(PasswordEncoder.encode(PasswordEncoder.encode("secret9")), pref("chat_login_pwd"));
        boolean chatShown = false;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The |= keeps any earlier match, so the check passes when at least one
            // ConversationListFragment is attached and not hidden, whatever other tabs' fragments
            // exist.
            chatShown |= f instanceof ConversationListFragment && !f.isHidden();
        }
        assertTrue(chatShown);
    }

    /** J10: register with the SMS code the backend sent; the profile's first step opens for the new account. */
    @Test
    public void registerWithSmsCodeOpensProfileStepOne() throws Exception {
        driver.open(UserLoginMainActivity.class, new Intent());
        driver.tap("tv_login_main_register");
        fillRegister("13800000010", "secret10", "secret10");
        // fillRegister has already tapped send, so smsCode waits for that request and returns the
        // code the backend stored for this phone.
        driver.type("et_register_verify_code", smsCode("13800000010"));
        driver.tap("cb_register_agreement");
        driver.tap("tv_register_register");
        driver.settleUntil(() -> driver.current() instanceof UserBaseInfoStepOneActivity);

        assertEquals("注册成功", AppDriver.toast());
        Activity stepOne = driver.current();
        assertTrue(stepOne instanceof UserBaseInfoStepOneActivity);
        assertTrue(driver.texts().contains("完善资料"));
        // The register screen does not expose the new user_id, so the test logs in through the API
        // to learn it and compare it with the extra handed to step one.
        String login = DiseaseListRequest.login("13800000010", "secret10", "cid");
        assertEquals(100, ResponseParser.getResponseCode(login));
        assertEquals(ResponseParser.getJsonValue(login, "result", "user_id"), stepOne.getIntent().getStringExtra("user_id"));
        assertEquals("13800000010", stepOne.getIntent().getStringExtra("login_name"));
        // Step one receives the same double-encoded chat password that the login screen saves in
        // J9.
        assertEquals(PasswordEncoder.encode(PasswordEncoder.encode("secret10")), stepOne.getIntent().getStringExtra("chat_login_pwd"));
    }

    /** J11: a first WeChat sign-in makes the account from the WeChat profile and opens the profile steps. */
    @Test
    public void wechatSignInOfNewUserOpensProfileStepOne() throws Exception {
        driver.open(UserLoginMainActivity.class, new Intent());
        driver.tap("tv_login_main_wechat");
        driver.settleUntil(() -> driver.current() instanceof UserBaseInfoStepOneActivity);

        Activity stepOne = driver.current();
        assertTrue(stepOne instanceof UserBaseInfoStepOneActivity);
        // third_login marks that step one was reached through WeChat rather than through phone
        // registration.
        assertTrue(stepOne.getIntent().getBooleanExtra("third_login", false));
        assertTrue(driver.texts().contains("完善资料"));
        JSONObject user = userInfo(stepOne.getIntent().getStringExtra("user_id"));
        assertEquals("微信好友", user.getString("nick_name"));
        // Only the suffix is compared because the stored head URL also carries the backend's host
        // and port.
        assertTrue(user.getString("head_img").endsWith("files/wechat_head_132x132.png"));
        // A new WeChat account starts with is_identity "0" but is already bound, is_bind "1".
        assertEquals("0", user.getString("is_identity"));
        assertEquals("1", user.getString("is_bind"));
    }

    /** J12: profile steps without a photo, two diseases picked, WeChat binding skipped; the default head stays. */
    @Test
    public void profileStepsSaveNickAndDiseasesAndKeepHeadImage() throws Exception {
        // The account is made through the API, not the UI, so the test can open step one directly
        // with the extras that registration would have passed.
        DiseaseListRequest.getVerifyCode("13800000012", "1");
        String json = DiseaseListRequest.register("13800000012", smsCode("13800000012"), "secret12", "cid");
        String userId = ResponseParser.getJsonValue(json, "result", "user_id");
        // Read before the steps run, so the final check proves that saving the profile without a
        // photo left the head image unchanged.
        String defaultHead = userInfo(userId).getString("head_img");
        Intent intent = new Intent().putExtra("user_id", userId).putExtra("login_name", "13800000012")
                .putExtra("chat_login_pwd", PasswordEncoder.encode(PasswordEncoder.encode("secret12")));
        driver.open(UserBaseInfoStepOneActivity.class, intent);
        driver.type("et_base_info_one_nick_name", "小明");
        driver.tap("tv_base_info_one_next_step");
        // From step one, next leads straight to step four, the disease choice.
        assertTrue(driver.current() instanceof UserBaseInfoStepFourActivity);
        // These taps use the diseases' visible names rather than view ids.
        driver.tap("高血压");
        driver.tap("糖尿病");
        driver.tap("tv_base_info_four_next_step");
        driver.tap("tv_bind_wx_no");

        assertTrue(driver.current() instanceof MainActivity);
        JSONObject user = userInfo(userId);
        assertEquals("小明", user.getString("nick_name"));
        assertEquals(defaultHead, user.getString("head_img"));
        // No sex was chosen, so the account keeps sex "0".
        assertEquals("0", user.getString("sex"));
        // Finishing the steps turns is_identity from "0" to "1".
        assertEquals("1", user.getString("is_identity"));
        JSONArray diseases = new JSONObject(DiseaseListRequest.getDiseaseList(userId)).getJSONArray("result");
        for (int i = 0; i < diseases.length(); i++) {
            String name = diseases.getJSONObject(i).getString("disease_name");
            // Each disease must be selected exactly when it is one of the two tapped; the name is
            // the assertion message so a failure shows which disease was wrong.
            assertEquals(name, name.equals("高血压") || name.equals("糖尿病") ? "1" : "0", diseases.getJSONObject(i).getString("is_select"));
        }
        assertEquals(userId, pref("user_id"));
        assertEquals(defaultHead, pref("head_img"));
    }

    /** J13: a WeChat user binds a phone with an SMS code and enters the main page, then changes the phone. */
    @Test
    public void wechatUserBindsPhoneThenChangesIt() throws Exception {
        // Creates a WeChat account with no head image URL and no phone, then parses the answer
        // into the LoginModel the bind screen expects as an extra.
        String json = DiseaseListRequest.loginWithWechat("oWxTest0013", "微信十三", "", "cid");
        LoginModel model = JsonParser.parseModel(LoginModel.class, json);
        // The bind extra set to true opens the screen in bind mode, titled for binding, which ends
        // on MainActivity.
        driver.open(UserBindOrEditPhoneActivity.class, new Intent().putExtra("bind", true)
                .putExtra("user_id", model.getUser_id()).putExtra("loginModel", model));
        assertTrue(driver.texts().contains("绑定手机号"));
        submitPhone("13800000013");
        assertEquals("绑定成功", AppDriver.toast());
        assertTrue(driver.current() instanceof MainActivity);
        assertEquals(model.getUser_id(), pref("user_id"));
        assertEquals("1", pref("is_bind"));
        assertEquals("13800000013", userInfo(model.getUser_id()).getString("login_name"));

        // Without the bind extra the same screen opens in change mode, which finishes itself
        // instead of opening MainActivity.
        Activity change = driver.open(UserBindOrEditPhoneActivity.class, new Intent().putExtra("user_id", model.getUser_id()));
        assertTrue(driver.texts().contains("更换手机号"));
        submitPhone("13800000113");
        assertEquals("修改成功", AppDriver.toast());
        assertTrue(change.isFinishing());
        // The second submit replaces the bound number, so login_name now holds the new phone.
        assertEquals("13800000113", userInfo(model.getUser_id()).getString("login_name"));
    }

    /** J14: reset a forgotten password from the login screen; the phone comes back into the login field. */
    @Test
    public void resetPasswordRefillsLoginPhone() throws Exception {
        driver.register("13800000014", "secret14");
        driver.open(UserLoginActivity.class, new Intent());
        driver.tap("tv_login_forget_password");
        fillReset("13800000014", "newpass14", "newpass14");
        driver.type("et_forget_pwd_verify_code", smsCode("13800000014"));
        driver.tap("tv_forget_pwd_submit");
        // Waits 500 ms for the reset request to return before reading its toast.
        driver.settle(500);

        assertEquals("密码已重置，请重新登录", AppDriver.toast());
        assertTrue(driver.current() instanceof UserLoginActivity);
        // After the reset the login screen is back on top with the phone already filled in.
        assertEquals("13800000014", ((TextView) driver.find("et_login_phone")).getText().toString());
        assertEquals(100, ResponseParser.getResponseCode(DiseaseListRequest.login("13800000014", "newpass14", "cid")));
        // The old password must now be refused, proving the reset replaced it rather than adding a
        // second one.
        assertNotEquals(100, ResponseParser.getResponseCode(DiseaseListRequest.login("13800000014", "secret14", "cid")));
    }

    /** The login checks: a short phone, a short password, a wrong password; nobody is logged in. */
    @Test
    public void loginRefusesShortPhoneShortPasswordAndWrongPassword() throws Exception {
        driver.register("13800000015", "secret15");
        driver.open(UserLoginActivity.class, new Intent());
        // Ten digits, one fewer than an eleven-digit mobile number, so the phone check refuses
        // before the password is looked at.
        driver.type("et_login_phone", "1380000001");
        driver.type("et_login_password", "secret15");
        driver.tap("tv_login_login");
        assertEquals("请输入正确的手机号", AppDriver.toast());
        driver.type("et_login_phone", "13800000015");
        // Five characters, one below the six the message asks for.
        driver.type("et_login_password", "secre");
        driver.tap("tv_login_login");
        assertEquals("密码至少6位", AppDriver.toast());
        // Long enough and well formed but not the registered password, so only the backend can
        // refuse it, hence the wait below.
        driver.type("et_login_password", "secret16");
        driver.tap("tv_login_login");
        driver.settle(500);
        assertEquals("用户名或密码错误", AppDriver.toast());
        assertTrue(driver.current() instanceof UserLoginActivity);
        // With all three attempts refused, the test expects no user_id to have been saved.
        assertEquals("", pref("user_id"));
    }

    /** Register refusals: a wrong SMS code (the backend), passwords that differ, the agreement not ticked. */
    @Test
    public void registerRefusesWrongCodeDifferentPasswordsAndUntickedAgreement() throws Exception {
        driver.open(UserRegisterActivity.class, new Intent());
        fillRegister("13800000016", "secret16", "secret16");
        String code = smsCode("13800000016");
        // Types whichever of 000000 and 111111 differs from the real code, so the typed code is
        // always wrong: a code of 000000 gets 111111, anything else gets 000000.
        driver.type("et_register_verify_code", code.equals("000000") ? "111111" : "000000");
        driver.tap("cb_register_agreement");
        driver.tap("tv_register_register");
        driver.settle(500);
        assertEquals("验证码错误", AppDriver.toast());
        driver.type("et_register_verify_code", code);
        // "secret61" differs from the "secret16" typed in the password field, so the local check
        // refuses without a request.
        driver.type("et_register_confirm_password", "secret61");
        driver.tap("tv_register_register");
        assertEquals("两次输入的密码不一致", AppDriver.toast());
        driver.type("et_register_confirm_password", "secret16");
        // The agreement box was ticked before the first attempt, so this second tap unticks it.
        driver.tap("cb_register_agreement");
        driver.tap("tv_register_register");
        assertEquals("请先阅读并同意用户协议", AppDriver.toast());
        assertTrue(driver.current() instanceof UserRegisterActivity);
        // None of the three attempts may have created the account.
        assertNotEquals(100, ResponseParser.getResponseCode(DiseaseListRequest.login("13800000016", "secret16", "cid")));
    }

    /** Reset refusals: a code for an unknown phone, a wrong code, passwords that differ; the old password stays. */
    @Test
    public void resetRefusesUnknownPhoneWrongCodeAndDifferentPasswords() throws Exception {
        driver.register("13800000017", "secret17");
        driver.open(UserForgetPasswordActivity.class, new Intent());
        // 13800000018 was never registered, so asking for its code is refused.
        fillReset("13800000018", "newpass17", "newpass17");
        assertEquals("该手机号未注册", AppDriver.toast());
        fillReset("13800000017", "newpass17", "newpass17");
        String code = smsCode("13800000017");
        // Same choice as in the register test: a code guaranteed to differ from the one the
        // backend sent.
        driver.type("et_forget_pwd_verify_code", code.equals("000000") ? "111111" : "000000");
        driver.tap("tv_forget_pwd_submit");
        driver.settle(500);
        assertEquals("验证码错误", AppDriver.toast());
        driver.type("et_forget_pwd_verify_code", code);
        driver.type("et_forget_pwd_confirm_password", "newpass71");
        driver.tap("tv_forget_pwd_submit");
        assertEquals("两次输入的密码不一致", AppDriver.toast());
        assertTrue(driver.current() instanceof UserForgetPasswordActivity);
        // After all refusals the original password still logs in.
        assertEquals(100, ResponseParser.getResponseCode(DiseaseListRequest.login("13800000017", "secret17", "cid")));
    }

    /** Types the phone, asks for the register code and types both passwords. */
    private void fillRegister(String phone, String password, String confirm) throws Exception {
        // The phone is typed and its code requested before the passwords, and the 500 ms wait lets
        // that request leave before the next fields are typed.
        driver.type("et_register_phone", phone);
        driver.tap("tv_register_send_verify_code");
        driver.settle(500);
        driver.type("et_register_password", password);
        driver.type("et_register_confirm_password", confirm);
    }

    /** Types the phone, asks for the reset code and types both new passwords. */
    private void fillReset(String phone, String password, String confirm) throws Exception {
        driver.type("et_forget_pwd_phone", phone);
        driver.tap("tv_forget_pwd_send_verify_code");
        driver.settle(500);
        driver.type("et_forget_pwd_password", password);
        driver.type("et_forget_pwd_confirm_password", confirm);
    }

    /** Types the phone, asks for the bind code, types it and submits. */
    private void submitPhone(String phone) throws Exception {
        driver.type("et_bind_phone_phone", phone);
        driver.tap("tv_bind_phone_send_verify_code");
        driver.settle(500);
        // The code is read from the backend only after the send tap, which is what makes smsCode
        // return this request's code.
        driver.type("et_bind_phone_verify_code", smsCode(phone));
        driver.tap("tv_bind_phone_submit");
        driver.settle(500);
    }

    /** The SMS code the backend sent to the phone, once the app's request has reached it. */
    private String smsCode(String phone) throws Exception {
        // Polls until the backend has a code for the phone, so a call made right after tapping
        // send does not read a missing value.
        driver.settleUntil(() -> driver.backend.getSmsCode(phone) != null);
        return driver.backend.getSmsCode(phone);
    }

    private static String pref(String key) {
        // Reads the value the app saved under this key in the running test application's prefs.
        return UserPrefs.getPrefString(RuntimeEnvironment.getApplication(), key);
    }

    private static JSONObject userInfo(String userId) throws Exception {
        // Returns only the result object of the user-info answer, so callers read fields like
        // nick_name and head_img directly.
        return new JSONObject(AccountRequest.getUserInfo(userId)).getJSONObject("result");
    }
}
