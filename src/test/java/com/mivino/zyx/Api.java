package com.mivino.zyx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the API stand-in once per JVM on a free port and points the app at it. */
public class Api {
	private static final List<String> output = new ArrayList<String>();

	public static synchronized void start() throws IOException {
		if (System.getProperty("zyx.api") != null) {
			return;
		}
		final Process process = new ProcessBuilder("java", "stubs/api/ApiServer.java", "0").redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		System.setProperty("zyx.api", reader.readLine());
		Thread pump = new Thread(() -> {
			try {
				for (String line; (line = reader.readLine()) != null;) {
					synchronized (output) {
						output.add(line);
					}
				}
			} catch (IOException e) {
				// the stand-in stopped
			}
		});
		pump.setDaemon(true);
		pump.start();
	}

	/** Asks the stand-in over HTTP, as the app's server calls do; gives the answer's text. */
	public static String call(String pathAndQuery, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("zyx.api") + pathAndQuery).openConnection();
		if (form != null) {
			conn.setDoOutput(true);
			conn.getOutputStream().write(form.getBytes("UTF-8"));
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static int phones = 0;

	/** A phone number no account has. */
	public static synchronized String newPhone() {
		return String.format("1990%03d%04d", ProcessHandle.current().pid() % 1000, ++phones);
	}

	/** An account named by its new phone, made through the stand-in's sign-up. */
	public static String newAccount(String password) throws IOException {
		String phone = newPhone();
		call("/api/player/getMobileRandCode?a=reg&username=" + phone + "&mobilenum=" + phone, null);
		call("/api/player/register", "username=" + phone + "&mobile=" + phone + "&password=" + password
				+ "&code=" + smsCode(phone, "reg"));
		return phone;
	}

	/** The last SMS code the stand-in printed for this phone and purpose. */
	public static String smsCode(String phone, String purpose) {
		waitFor(() -> lastCode(phone, purpose) != null);
		return lastCode(phone, purpose);
	}

	private static String lastCode(String phone, String purpose) {
		Pattern pattern = Pattern.compile("SMS to " + phone + " \\(" + purpose + "\\): (\\d{6})");
		String code = null;
		synchronized (output) {
			for (String line : output) {
				Matcher m = pattern.matcher(line);
				if (m.matches()) {
					code = m.group(1);
				}
			}
		}
		return code;
	}

	/** Whether a request line in the stand-in's access log holds this text, as typed or encoded. */
	public static boolean inRequestLine(String text) {
		for (String line : output()) {
			if (line.startsWith("request ") && (line.contains(text) || line.contains(Uri.encode(text)))) {
				return true;
			}
		}
		return false;
	}

	public static List<String> output() {
		synchronized (output) {
			return new ArrayList<String>(output);
		}
	}

	/** Runs the main looper, its clock in step with real time, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the app's start-up requests and its delayed login restore finish. */
	public static void settle() {
		long end = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > end);
	}
}
