/*
 * Opens the app's main screen headlessly under Robolectric with native graphics, waits for its
 * first loads, and renders the whole window into a PNG under target. main runs this one test class
 * through JUnitCore, so the process exit code is 0 only when the test passed and 1 otherwise.
 */
package jsy.xxtstart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import jsy.xxtstart.ui.Main;

/**
 * The start: does the host's part. Starts the server stand-in, launches ui.Main as the launcher
 * would, lets the first loads finish and writes target/main-screen.png.
 * Run with: mvn -B test-compile exec:exec
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// setup() takes the activity through create, start, resume and visible, so the window is
		// attached and can be laid out before its size is read below.
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		settle();
		View decor = main.getWindow().getDecorView();
		// ARGB_8888 keeps full color and alpha. createBitmap throws when the width or height is
		// zero, so this step needs the decor view to have been laid out first.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen: " + png.getAbsolutePath());
	}
}
