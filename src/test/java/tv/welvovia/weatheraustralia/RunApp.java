/*
 * Lets the app be run from a plain main method. main hands this class to JUnit, prints any failure
 * traces and exits with 0 on success and 1 otherwise. The single test starts the local weather
 * server and grants a location fix. It then launches, waits for the downloads, switches tab, waits
 * again, prints the visible texts and saves a PNG. The server is stopped in finally, so a failed
 * run leaves no server behind.
 */
package tv.welvovia.weatheraustralia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.WeatherServer;

/**
 * The start: runs the app as a user would, with Robolectric as the phone and the stand-in weather
 * server answering. It opens the launcher activity (then the tab named by -Dtab), waits for the
 * downloads, prints the texts on the screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(RunApp.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		WeatherServer.start();
		try {
			// The phone's part: location permission granted and a GPS fix near Melbourne Airport.
			Phone.giveFix(-37.67, 144.83);
			WeatherAustralia main = Phone.launch();
			settle();
			Phone.tab(main, System.getProperty("tab", "overview"));
			// Switching tab can start fresh downloads, so the looper is idled again before
			// anything is read.
			settle();
			View screen = main.getWindow().getDecorView();
			for (String text : Phone.visibleTexts(screen)) {
				System.out.println(text);
			}
			// Measures and lays out the decor view at its own size so drawing fills the bitmap
			// exactly. The target folder must already exist, or FileOutputStream throws.
			screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, screen.getWidth(), screen.getHeight());
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} finally {
			WeatherServer.stop();
		}
	}

	/** Idles the main looper until the app's download threads have finished. */
	private static void settle() throws InterruptedException {
		Phone.idleUntil("the downloads", Phone::workersDone);
	}
}
