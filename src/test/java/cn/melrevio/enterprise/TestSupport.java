package cn.melrevio.enterprise;

import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import cn.melrevio.enterprise.activity.LoginActivity;
import cn.melrevio.enterprise.util.HttpUtil;

/**
 * What the tests share: waiting for the app's background threads, the codes that the stand-in's gateway logs, and a
 * user signed up and logged in through the app.
 */
public final class TestSupport {

	private static int users;

	private TestSupport() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what the app's threads post to the main looper until the condition holds (15 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The screen that the activity started last, waiting for it. */
	public static Intent nextScreen(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The last verification code that the stand-in's gateway wrote to its log for this address. */
	public static String codeFor(String address) throws Exception {
		String code = null;
		List<String> lines = Files.readAllLines(Paths.get("target/stub-server.log"), StandardCharsets.UTF_8);
		for (String line : lines) {
			String[] parts = line.split(" ");
			if (parts.length >= 3 && parts[0].equals("CODE") && parts[1].equals(address)) {
				code = parts[2];
			}
		}
		Assert.assertNotNull("no code logged for " + address, code);
		return code;
	}

	/** A new e-mail address for a test user. */
	public static String newEmail() {
		return "user" + System.nanoTime() + "_" + (++users) + "@test.cn";
	}

	/** Signs a new user up at the stand-in through the app's HttpUtil calls; returns the e-mail. */
	public static String signUp(String fullname, String password) throws Exception {
		String email = newEmail();
		Assert.assertEquals(0, HttpUtil.getEmailTicketcode(email, context()));
		Assert.assertNotNull(HttpUtil.setSignup(email, "", fullname, codeFor(email), password, context()));
		return email;
	}

	/** Logs in through LoginActivity as a user does; returns the screen that it opens. */
	public static Intent logIn(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.Address)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		return nextScreen(login);
	}

	/** A new user, logged in, working in a new enterprise of its own; returns the e-mail. */
	public static String userWithEnterprise(String enterpriseName) throws Exception {
		String email = signUp("测试用户", "pass1234");
		logIn(email, "pass1234");
		Assert.assertEquals(0, HttpUtil.createEnterprise(enterpriseName, "10", "", "1", "1", "101", "", "", "", "", "",
				context()));
		return email;
	}
}
