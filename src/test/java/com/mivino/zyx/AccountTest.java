/*
 * Tests the account flows reached from the user centre tab: login and its field checks, refused
 * and banned accounts, wx login and logout, restoring or clearing a saved login at start, sign-up,
 * password reset and change, phone binding, feedback, the real-name page and app sharing. Each
 * test drives the screens through AppTest helpers and talks to a test server through Api, with
 * Api.waitFor used on asynchronous answers. Several tests also check with Api.inRequestLine that a
 * password never appears in a request line.
 */
package com.mivino.zyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.mivino.zyx.utils.Urls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AccountTest extends AppTest {
	/**
	 * Leaves out the first and last list positions, so that only menu strings remain for
	 * comparison with the string arrays; a list of 6 positions, for example, gives the items at
	 * positions 1 to 4.
	 */
	private static List<String> menu(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.id_usercenter_list);
		List<String> items = new ArrayList<String>();
		for (int i = 1; i < list.getCount() - 1; i++) {
			items.add((String) list.getItemAtPosition(i));
		}
		return items;
	}

	@Test
	public void loginChecksItsFieldsAndTheServersAnswer() {
		MainActivity main = startMain();
		click(main, R.id.id_tab_user_center);
		click(main, R.id.id_login_btn);
		// Empty fields give the username message first, and the password message only after a
		// username is typed, so both local checks run in that order before any request is sent.
		assertEquals(main.getString(R.string.null_username), toast());
		type(main, R.id.id_login_username, "player01");
		click(main, R.id.id_login_btn);
		assertEquals(main.getString(R.string.null_password), toast());
		type(main, R.id.id_login_password, "wrong-pass");
		click(main, R.id.id_login_btn);
		// Only the server's refusal gives this toast, so waiting for it also shows that the
		// request was sent.
		Api.waitFor(() -> "用户名或密码错误".equals(toast()));
		assertFalse(app().isLogin());
		// the password goes in the body, and a refused one is not kept
		assertFalse(Api.inRequestLine("wrong-pass"));
		assertNull(app().get("psssWord", (String) null));
	}

	@Test
	public void rightLoginShowsTheUserCentreWithItsMenu() {
		MainActivity main = login("player01", "pass1234");
		assertTrue(shown(main, R.id.id_usercenter));
		assertEquals("欢迎回来，player01", text(main, R.id.id_usercenter_welcome));
		// The menu for a normal login has to match the usercenter_login array entry for entry.
		assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.usercenter_login)), menu(main));
	}

	@Test
	public void bannedAccountGetsTheBanMessageAndStaysLoggedOut() {
		MainActivity main = startMain();
		click(main, R.id.id_tab_user_center);
		type(main, R.id.id_login_username, "banned01");
		type(main, R.id.id_login_password, "pass1234");
		click(main, R.id.id_login_btn);
		// Only the start of the ban message is compared, so whatever text follows it may vary.
		Api.waitFor(() -> toast() != null && toast().startsWith("该账号因违规，已被禁止登陆。"));
		assertFalse(app().isLogin());
		assertTrue(shown(main, R.id.id_login));
	}

	@Test
	public void weChatLoginShowsTheWeChatMenuAndLogoutAsksThenReloadsTheForum() {
		MainActivity main = wxLogin("wx-menu");
		assertTrue(app().getLoginInfo().isWxlogin());
		assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.usercenter_wx_login)), menu(main));
		((View) main.findViewById(R.id.id_usercenter).getParent()).findViewById(R.id.id_titlebar_logout).performClick();
		assertEquals("是否退出登录？", shadowOf(dialog()).getMessage().toString());
		confirm();
		assertFalse(app().isLogin());
		assertTrue(shown(main, R.id.id_login));
		// Logging out also reloads the forum view with the guest URL.
		assertEquals(Urls.BBS_NOT_LOGIN, shadowOf((WebView) main.findViewById(R.id.id_interactive_web)).getLastLoadedUrl());
	}

	@Test
	public void weChatSignInWithoutWeChatSaysSo() {
		MainActivity main = startMain();
		click(main, R.id.id_tab_user_center);
		click(main, R.id.id_login_wx);
		// The failure text from the wx sign-in attempt is appended to the app's own prefix.
		assertEquals("操作失败：WeChat is not installed", toast());
	}

	/** What a user login of an earlier run left saved. */
	private static void saveUserLogin(String name, String password) {
		// The saved login text carries only errid and pname and no pid, which lets
		// savedLoginIsRestoredAtStartByANewLogin tell a fresh login apart from the saved one.
		app().save("login", "{\"errid\":0,\"pname\":\"" + name + "\"}");
		app().save("loginType", "user");
		app().save("userName", name);
		app().save("psssWord", password);
	}

	/** The application created again, then MainActivity; waits for the saved login's restore. */
	private static void restart() {
		// saved is kept so that the final wait knows when the restore has written new login text.
		// Because equals is called on saved, restart is used only after a login has been stored.
		// Clearing the login state first makes onCreate start from the stored values alone.
		String saved = app().get("login", (String) null);
		app().setLogin(false);
		app().setLoginInfo(null);
		app().onCreate();
		startMain();
		Api.waitFor(() -> !saved.equals(app().get("login", (String) null)));
	}

	@Test
	public void savedLoginIsRestoredAtStartByANewLogin() {
		saveUserLogin("player01", "pass1234");
		Api.settle();
		assertTrue(app().isLogin());
		// isLogin is already true from the saved text, which has no pid, so a non-empty pid shows
		// that a fresh login answer replaced it.
		Api.waitFor(() -> !app().getLoginInfo().getPid().isEmpty());
	}

	@Test
	public void refusedSavedLoginIsCleared() {
		saveUserLogin("player01", "not-the-password");
		Api.settle();
		// A wrong saved password makes the restore fail, and both the logged-in flag and the saved
		// login text are cleared.
		Api.waitFor(() -> !app().isLogin());
		assertNull(app().get("login", (String) null));
	}

	@Test
	public void savedLoginOfABannedAccountIsRefusedAndCleared() {
		saveUserLogin("banned01", "pass1234");
		Api.settle();
		Api.waitFor(() -> toast() != null && toast().startsWith("该账号因违规，已被禁止登陆。"));
		assertFalse(app().isLogin());
		// For a banned account the stored password is removed as well.
		assertNull(app().get("psssWord", (String) null));
	}

	@Test
	public void savedWeChatLoginIsRestored() {
		// A wx login is saved with loginType wx and an openid in place of userName and psssWord.
		app().save("login", "{\"errid\":0,\"pname\":\"wx\",\"wxlogin\":true}");
		app().save("loginType", "wx");
		app().save("openid", "wx-restored");
		Api.settle();
		assertTrue(app().isLogin());
		assertTrue(app().getLoginInfo().isWxlogin());
	}

	@Test
	public void signUpChecksEachStepThenLogsTheAccountInAndIsTheLoginRestored() {
		MainActivity main = login("player01", "pass1234");
		((View) main.findViewById(R.id.id_usercenter).getParent()).findViewById(R.id.id_titlebar_logout).performClick();
		confirm();
		click(main, R.id.id_login_fast);
		FastRegisterActivity reg = next(main, FastRegisterActivity.class);
		type(reg, R.id.id_reg_phone, "12345");
		click(reg, R.id.id_reg_getcheckcode);
		// Five digits fail the phone check with a local toast, before any code is requested.
		assertEquals("请输入正确的手机号码", toast());
		String phone = Api.newPhone();
		type(reg, R.id.id_reg_phone, phone);
		click(reg, R.id.id_reg_getcheckcode);
		// Api.smsCode fetches the code sent to this phone for the reg purpose.
		String code = Api.smsCode(phone, "reg");
		Api.waitFor(() -> "验证码已经发送，请注意查收".equals(toast()));
		type(reg, R.id.id_reg_checkcode, "123");
		click(reg, R.id.id_reg_nextstep);
		// A three-digit code is refused locally, because six digits are required.
		assertEquals("请输入6位验证码", toast());
		type(reg, R.id.id_reg_checkcode, code);
		click(reg, R.id.id_reg_nextstep);
		Api.waitFor(() -> shown(reg, R.id.id_reg_step2));
		type(reg, R.id.id_reg_pwd, "123");
		click(reg, R.id.id_reg_btn);
		assertEquals("请输入6-14位密码", toast());
		// A password containing &, =, + and % checks that it reaches the server intact; a
		// different confirmation is tried first to trigger the mismatch message.
		type(reg, R.id.id_reg_pwd, "p&w=1+2%");
		type(reg, R.id.id_reg_pwd_again, "secret13");
		click(reg, R.id.id_reg_btn);
		assertEquals("确认密码和密码不一致，请检查您的输入", toast());
		type(reg, R.id.id_reg_pwd_again, "p&w=1+2%");
		click(reg, R.id.id_reg_btn);
		Api.waitFor(reg::isFinishing);
		assertEquals("注册成功", toast());
		// The register screen's result code and intent are handed to main through receiveResult,
		// and main then shows the new account as logged in.
		shadowOf(main).receiveResult(new Intent(main, FastRegisterActivity.class), shadowOf(reg).getResultCode(),
				shadowOf(reg).getResultIntent());
		assertTrue(app().isLogin());
		assertEquals("欢迎回来，" + phone, text(main, R.id.id_usercenter_welcome));
		restart();
		assertTrue(app().isLogin());
		assertEquals(phone, app().getLoginInfo().getPname());
		// restart logs in again with the saved password, and that password still never appears in
		// a request line.
		assertFalse(Api.inRequestLine("p&w=1+2%"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		String phone = Api.newAccount("oldpass1");
		MainActivity main = startMain();
		click(main, R.id.id_tab_user_center);
		click(main, R.id.id_login_forgot);
		ForgotPwdActivity forgot = next(main, ForgotPwdActivity.class);
		// A two-character user field is refused before any request is sent.
		type(forgot, R.id.id_findpwd_user, "ab");
		type(forgot, R.id.id_findpwd_phone, phone);
		click(forgot, R.id.id_findpwd_getcheckcode);
		assertEquals("用户名／手机号输入错误", toast());
		type(forgot, R.id.id_findpwd_user, "player01");
		click(forgot, R.id.id_findpwd_getcheckcode);
		// player01 exists but does not belong to this phone, so the server refuses to send a code.
		Api.waitFor(() -> "用户名与手机号不匹配".equals(toast()));
		// The phone number itself is accepted in the user field.
		type(forgot, R.id.id_findpwd_user, phone);
		click(forgot, R.id.id_findpwd_getcheckcode);
		String code = Api.smsCode(phone, "repasswd");
		type(forgot, R.id.id_findpwd_checkcode, code);
		click(forgot, R.id.id_findpwd_nextstep);
		Api.waitFor(() -> shown(forgot, R.id.id_findpwd_step2));
		type(forgot, R.id.id_findpwd_newpwd, "newpass1");
		type(forgot, R.id.id_findpwd_newpwd2, "newpass1");
		click(forgot, R.id.id_findpwd_commit);
		Api.waitFor(forgot::isFinishing);
		// The password is reset, so logging in on the main screen with the new password has to
		// succeed.
		type(main, R.id.id_login_username, phone);
		type(main, R.id.id_login_password, "newpass1");
		click(main, R.id.id_login_btn);
		Api.waitFor(() -> app().isLogin());
		assertFalse(Api.inRequestLine("newpass1"));
	}

	@Test
	public void changePasswordChecksThenChangesIt() throws Exception {
		String phone = Api.newAccount("oldpass1");
		MainActivity main = login(phone, "oldpass1");
		FavouritesTest.openMenu(main, R.string.usercenter_changepwd);
		ChangePwdActivity change = next(main, ChangePwdActivity.class);
		type(change, R.id.id_changepwd_currentpwd, "old");
		// A three-character current password is refused by the 6 to 14 character check before the
		// new passwords are compared.
		click(change, R.id.id_changepwd_commit);
		assertEquals("请输入6-14位密码", toast());
		type(change, R.id.id_changepwd_currentpwd, "wrongpass");
		type(change, R.id.id_changepwd_newpwd, "newpass1");
		type(change, R.id.id_changepwd_newpwd2, "newpass2");
		click(change, R.id.id_changepwd_commit);
		assertEquals("您的密码输入不一致，请检查输入", toast());
		type(change, R.id.id_changepwd_newpwd2, "newpass1");
		// Counting the toasts before the click lets toastAfter pick the toast that this click
		// produced.
		int before = toasts();
		click(change, R.id.id_changepwd_commit);
		assertEquals("操作失败", toastAfter(before));
		type(change, R.id.id_changepwd_currentpwd, "oldpass1");
		click(change, R.id.id_changepwd_commit);
		Api.waitFor(change::isFinishing);
		assertEquals("修改成功", toast());
		// A direct login call to the server proves that the new password is the one stored.
		assertTrue(Api.call("/api/player/login", "username=" + phone + "&password=newpass1").contains("\"errid\":0"));
		restart();
		assertTrue(app().isLogin());
		assertEquals(phone, app().getLoginInfo().getPname());
		assertFalse(Api.inRequestLine("oldpass1") || Api.inRequestLine("newpass1"));
	}

	@Test
	public void phoneIsBoundThenRebound() throws Exception {
		// A wx account with an openid made unique per run starts without a bound phone.
		MainActivity main = wxLogin("wx-bind-" + Api.newPhone());
		FavouritesTest.openMenu(main, R.string.usercenter_bind);
		BindPhoneActivity bind = next(main, BindPhoneActivity.class);
		String phone = Api.newPhone();
		type(bind, R.id.id_bindphone_phone, phone);
		click(bind, R.id.id_bindphone_getcheckcode);
		type(bind, R.id.id_bindphone_checkcode, Api.smsCode(phone, "bind"));
		click(bind, R.id.id_bindphone_nextstep);
		ReBindActivity shown = next(bind, ReBindActivity.class);
		// After binding, the rebind screen names the bound phone in its reminder text.
		assertEquals(shown.getString(R.string.isbind_des, phone), text(shown, R.id.id_rebindphone_remind));

		click(shown, R.id.id_rebindphone_btnrebind);
		BindPhoneActivity rebind = next(shown, BindPhoneActivity.class);
		type(rebind, R.id.id_bindphone_phone, phone);
		click(rebind, R.id.id_bindphone_getcheckcode);
		// Rebinding first verifies the old phone with a code sent for the rebind purpose.
		String oldCode = Api.smsCode(phone, "rebind");
		// a mistyped code for the old phone can be typed again
		type(rebind, R.id.id_bindphone_checkcode, oldCode.equals("000000") ? "111111" : "000000");
		click(rebind, R.id.id_bindphone_nextstep);
		Api.waitFor(() -> "验证码错误".equals(toast()));
		type(rebind, R.id.id_bindphone_checkcode, oldCode);
		click(rebind, R.id.id_bindphone_nextstep);
		// A correct old-phone code clears the code field, and that cleared field is what the test
		// waits for before it types the new phone.
		Api.waitFor(() -> text(rebind, R.id.id_bindphone_checkcode).isEmpty());
		String newPhone = Api.newPhone();
		type(rebind, R.id.id_bindphone_phone, newPhone);
		click(rebind, R.id.id_bindphone_getcheckcode);
		type(rebind, R.id.id_bindphone_checkcode, Api.smsCode(newPhone, "rebindnew"));
		click(rebind, R.id.id_bindphone_nextstep);
		Api.waitFor(rebind::isFinishing);
		// a single rebind screen: Android hands the new intent to the open one
		Intent again = shadowOf(rebind).getNextStartedActivity();
		// The intent sent when the rebind finishes targets a single-task activity.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, rebind.getPackageManager().getActivityInfo(again.getComponent(), 0).launchMode);
		// onNewIntent is called directly with that intent, and the open screen then shows the new
		// number.
		shown.onNewIntent(again);
		assertEquals(shown.getString(R.string.isbind_des, newPhone), text(shown, R.id.id_rebindphone_remind));
	}

	@Test
	public void feedbackCountsDownRefusesEmptyAndIsKept() {
		MainActivity main = login("player01", "pass1234");
		FavouritesTest.openMenu(main, R.string.usercenter_feedback);
		FeedBackActivity feedback = next(main, FeedBackActivity.class);
		// The counter starts at 150; the text typed below has 17 characters, so it then shows 150
		// − 17 = 133.
		assertEquals(feedback.getString(R.string.input_count, 150), text(feedback, R.id.id_feedback_count));
		click(feedback, R.id.id_feedback_affirm);
		assertEquals("必填项不能为空", toast());
		type(feedback, R.id.id_feedback_input, "加载到50%就卡住&闪退，希望修复");
		assertEquals(feedback.getString(R.string.input_count, 133), text(feedback, R.id.id_feedback_count));
		click(feedback, R.id.id_feedback_affirm);
		Api.waitFor(feedback::isFinishing);
		assertEquals("反馈成功", toast());
		// The server output has to contain the text unchanged, including the % and & characters.
		assertTrue(Api.output().contains("feedback from player01: 加载到50%就卡住&闪退，希望修复"));
	}

	@Test
	public void realNamePageIsSignedForTheAccountAndItsFormMarksIt() throws Exception {
		MainActivity main = wxLogin("wx-realname-" + Api.newPhone());
		// For a wx account, userpid is the pid that signs the real-name page.
		String pid = app().getLoginInfo().getUserpid();
		FavouritesTest.openMenu(main, R.string.usercenter_realname);
		WebActivity page = next(main, WebActivity.class);
		String url = page.getIntent().getStringExtra("url");
		assertTrue(url, url.startsWith(Urls.REALNAME + "?") && url.contains("pid=" + pid) && url.contains("sign="));
		// Removing the base taken from the zyx.api property turns the page URL into a path that
		// Api.call can fetch.
		String form = Api.call(url.substring(System.getProperty("zyx.api").length()), null);
		assertTrue(form, form.contains("<form"));
		Api.call("/api/player/realname", "pid=" + pid + "&name=test&idcard=110101199001011234");
		// Submitting the form's fields directly has to set is_realname to 1 for this pid.
		assertTrue(Api.call("/api/player/checkUserRealname?pid=" + pid, null).contains("\"is_realname\":1"));
	}

	@Test
	public void shareTheAppOpensTheBoardOnlyWithTheSwitchOn() throws Exception {
		MainActivity main = login("player01", "pass1234");
		// Sharing depends on the switches in the application state, so the test waits for that
		// state to load.
		Api.waitFor(() -> app().getState() != null);
		FavouritesTest.openMenu(main, R.string.usercenter_share);
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("分享成功", toast());
		// Choosing the second item logs the chosen platform with the app link under the
		// ShareAction tag.
		assertTrue(ShadowLog.getLogsForTag("ShareAction").toString().contains("WEIXIN_CIRCLE: http://app.gameguide.example"));

		// app_share_sw with state 0 turns sharing off, so opening the share item afterwards must
		// leave the dialog closed.
		setState("{\"comment_sw\":{},\"article_share_sw\":{},"
				+ "\"app_share_sw\":{\"state\":0},\"wxLogin_sw\":{},\"realname_sw\":{}}");
		dialog().dismiss();
		FavouritesTest.openMenu(main, R.string.usercenter_share);
		assertFalse(dialog().isShowing());
	}
}
