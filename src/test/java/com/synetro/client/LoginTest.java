/*
 * Robolectric tests of LoginActivity. They cover the mobile check, the code request with its
 * 60-second countdown on the button, the login errors, and where a login leads: the agreement
 * screen, or the main screen once it has been agreed. The open helper builds the screen and
 * returns the class it started straight away, with null meaning the login form stays. The click
 * helper types into the field that belongs to the pressed button and returns the latest toast.
 */
package com.synetro.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.synetro.client.activity.AgreementActivity;
import com.synetro.client.activity.LoginActivity;
import com.synetro.client.activity.MainActivity;
import com.synetro.client.util.SharedPrefUtil;

import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	private LoginActivity a;
	private Button getCode;

	private String open() {
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		getCode = a.findViewById(R.id.tvGetPwd);
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private String click(int id, String text) {
		((EditText) a.findViewById(id == R.id.tvGetPwd ? R.id.etUserName : R.id.etPwd)).setText(text);
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Returns the drawable resource the get-code button's background was created from, which tells
	 * the ready look (ic_code) from the counting look (ic_code2).
	 */
	private int background() {
		return shadowOf(getCode.getBackground()).getCreatedFromResId();
	}

	/** Mobile check, code with 60 s countdown, no code / wrong code / no network, then login opens the agreement. */
	@Test
	public void newUserGetsCodeAndLogsIn() throws Exception {
		// nextInt(90000000) + 10000000 gives 10000000 to 99999999, so this is an eleven-digit 137
		// number and most likely a new user on each run.
		String tel = "137" + (10000000 + new Random().nextInt(90000000));
		assertNull(open());
		// Ten digits fail the mobile check. A login attempt with no code requested is refused
		// before any code is compared.
		assertEquals(a.getString(R.string.phone_number), click(R.id.tvGetPwd, "1234567890"));
		assertEquals("请输入手机号码获取验证码", click(R.id.btnLogin, "1234"));
		click(R.id.tvGetPwd, tel);
		waitForToast("验证码已发送，请注意查收");
		String code = codeSentTo(tel);
		// During the countdown the label shows the seconds left, the button uses ic_code2 and
		// ignores clicks. Sixty seconds of looper time restore the label, the ic_code background
		// and clickability.
		waitFor(() -> getCode.getText().toString().matches("获取中\\d+s"));
		assertEquals(R.drawable.ic_code2, background());
		assertFalse(getCode.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", getCode.getText().toString());
		assertEquals(R.drawable.ic_code, background());
		assertTrue(getCode.isClickable());
		// Appending "0" makes a code that cannot equal the one that was sent.
		assertEquals("验证码不正确", click(R.id.btnLogin, code + "0"));
		network(false);
		assertEquals(a.getString(R.string.NoSignalException), click(R.id.btnLogin, code));
		network(true);
		click(R.id.btnLogin, code);
		Intent next = waitFor(() -> shadowOf(a).getNextStartedActivity());
		assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
		// A successful login stores the login bean and the mobile in shared preferences, and
		// finishes the login screen.
		assertNotNull(SharedPrefUtil.getLoginBean(a));
		assertEquals(tel, SharedPrefUtil.getMobile(a));
		assertTrue(a.isFinishing());
	}

	/** A logged-in start skips login, to the agreement until it is agreed, then to the main screen. */
	@Test
	public void loggedInStartSkipsLogin() {
		logIn(MEMBER_ID, MEMBER_MOBILE);
		assertEquals(AgreementActivity.class.getName(), open());
		assertTrue(a.isFinishing());
		Robolectric.buildActivity(AgreementActivity.class).setup().get().findViewById(R.id.btnAgree).performClick();
		assertEquals(MainActivity.class.getName(), open());
	}

	/** A member who agreed before logs in straight to the main screen. */
	@Test
	public void agreedMemberLogsInToTheMainScreen() throws Exception {
		// With the agreed flag already set, a successful login skips the agreement and goes to
		// MainActivity.
		SharedPrefUtil.setFistLogined(RuntimeEnvironment.getApplication());
		open();
		click(R.id.tvGetPwd, PAGED_MEMBER_MOBILE);
		waitForToast("验证码已发送，请注意查收");
		click(R.id.btnLogin, codeSentTo(PAGED_MEMBER_MOBILE));
		Intent next = waitFor(() -> shadowOf(a).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PAGED_MEMBER_ID, SharedPrefUtil.getLoginBean(a));
	}
}
