/*
 * Base class that starts the weather server before every test method and stops it after, so a test
 * that stops it early leaves the next unaffected.
 */
package tv.welvovia.weatheraustralia;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WeatherServer;

/** Tests that run the app against the stand-in weather server. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServedTest {

	@Before
	public void serve() throws Exception {
		WeatherServer.start();
	}

	@After
	public void stopServing() {
		WeatherServer.stop();
	}
}
