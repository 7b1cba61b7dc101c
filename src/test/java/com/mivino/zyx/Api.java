package com.mivino.zyx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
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

	/** The last SMS code the stand-in printed for this phone. */
	public static String smsCode(String phone) {
		waitFor(() -> lastCode(phone) != null);
		return lastCode(phone);
	}

	private static String lastCode(String phone) {
		Pattern pattern = Pattern.compile("SMS to " + phone + " \\(\\w+\\): (\\d{6})");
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
