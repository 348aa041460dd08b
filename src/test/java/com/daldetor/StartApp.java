/*
 * One test drives the whole start: server, online mode and startApp. It then waits on the content
 * fragment and allows about a second of extra looper time before printing what is on screen and
 * drawing it to target/start-screen.png.
 */
package com.daldetor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;

import com.daldetor.views.fragments.SlidingMenuFragmentActivity;
import com.fennolin.guide.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the web-service replacement,
 * then the launcher activity as a device with a connection would, lets the splash run to its end,
 * prints the activity and fragment on screen and writes a picture of that screen, on a window of
 * the picture's size.
 */
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends GuideTestCase {

	@Test
	public void start() throws Exception {
		startServer();
		System.out.println("Web-service replacement at " + server.getBaseUrl());
		setOnline(true);
		SlidingMenuFragmentActivity main = startApp();
		Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The content fragment is taken once, straight after startApp; the wait then needs its
		// view to contain R.id.page_progress.
		waitUntil(() -> content.getView() != null && content.getView().findViewById(R.id.page_progress) != null);
		// Twenty rounds of 10 ms looper time, each followed by a 50 ms sleep, give queued and
		// background work about a second to settle before the picture is taken.
		for (int i = 0; i < 20; i++) {
			idle();
			Thread.sleep(50);
		}
		System.out.println("On screen: " + main.getClass().getName() + " showing " + content.getClass().getName());

		View screen = main.getWindow().getDecorView();
		// 480 by 800 pixels matches the qualifier's 480 by 800 dp at mdpi, where one dp is one
		// pixel; EXACTLY forces that size.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen picture: " + png);
	}
}
