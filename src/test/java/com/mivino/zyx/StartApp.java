/*
 * Runs the app once for a look rather than to check anything: it builds MainActivity against the
 * API server, waits for the home list and two more seconds, prints the server URL and each game's
 * title and draworder, then draws the window into a PNG under target.
 */
package com.mivino.zyx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.mivino.zyx.bean.GameRenionBean;

import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: `mvn -q test -Dtest=StartApp` starts the API stand-in, launches
 * MainActivity as Android does, prints what the home tab lists and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@BeforeClass
	public static void api() throws Exception {
		Api.start();
	}

	@Test
	public void start() throws Exception {
		// setup takes the activity through create, start and resume, so its views are laid out and
		// have a size.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.id_gameregion_list);
		// Waits for at least one row rather than an exact count; settle then lets the other
		// start-up requests finish so the picture shows loaded content.
		Api.waitFor(() -> list.getCount() > 0);
		Api.settle();
		System.out.println("API stand-in: " + System.getProperty("zyx.api"));
		for (int i = 0; i < list.getCount(); i++) {
			GameRenionBean game = (GameRenionBean) list.getItemAtPosition(i);
			System.out.println("home tab: " + game.getTitle() + " (draworder " + game.getDraworder() + ")");
		}
		View root = activity.getWindow().getDecorView();
		// NATIVE graphics mode does real drawing, so the bitmap the decor view draws into holds
		// the rendered screen at its laid-out width and height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}
}
