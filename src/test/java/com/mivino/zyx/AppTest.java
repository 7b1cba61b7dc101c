package com.mivino.zyx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivino.zyx.bean.StateBean;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app started as Android starts it, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@BeforeClass
	public static void api() throws Exception {
		Api.start();
	}

	protected static ZyxApplication app() {
		return (ZyxApplication) RuntimeEnvironment.getApplication();
	}

	/** Sets the application's switches as getstate would answer them. */
	protected static void setState(String json) throws Exception {
		Field state = ZyxApplication.class.getDeclaredField("state");
		state.setAccessible(true);
		state.set(app(), StateBean.fromJson(json));
	}

	protected static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Api.settle();
		return main;
	}

	/** Logs in through the user-centre tab, as a user does. */
	protected static MainActivity login(String name, String password) {
		MainActivity main = startMain();
		click(main, R.id.id_tab_user_center);
		type(main, R.id.id_login_username, name);
		type(main, R.id.id_login_password, password);
		click(main, R.id.id_login_btn);
		Api.waitFor(() -> app().isLogin());
		return main;
	}

	/** Logs in with WeChat through the user-centre tab; the sign-in stand-in answers with unionid. */
	protected static MainActivity wxLogin(String unionid) {
		MainActivity main = startMain();
		click(main, R.id.id_tab_user_center);
		System.setProperty("umeng.weixin.unionid", unionid);
		try {
			click(main, R.id.id_login_wx);
		} finally {
			System.clearProperty("umeng.weixin.unionid");
		}
		Api.waitFor(() -> app().isLogin());
		return main;
	}

	/** Waits until the given screen is started, then builds it as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent[] started = new Intent[1];
		Api.waitFor(() -> {
			for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null;) {
				if (intent.getComponent().getClassName().equals(type.getName())) {
					started[0] = intent;
					return true;
				}
			}
			return false;
		});
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static int toasts() {
		return ShadowToast.shownToastCount();
	}

	/** Waits for a toast after the given count of toasts shown, and gives its text. */
	protected static String toastAfter(int before) {
		Api.waitFor(() -> ShadowToast.shownToastCount() > before);
		return toast();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void confirm() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
