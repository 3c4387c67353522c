/*
 * Checks the network helpers and DownloadRSS2 against WeatherServer, which is stopped after every
 * test so that no test leaves a running server to the next.
 */
package tv.welvovia.weatheraustralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import standin.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	@After
	public void stop() {
		WeatherServer.stop();
	}

	@Test
	public void checkNetFollowsTheServer() throws Exception {
		WeatherServer.start();
		// NetChecker and NetCheckerHelper follow whether WeatherServer answers: NETOK and true
		// while it runs, NONET and false once it has stopped.
		assertEquals(NetChecker.NetStatus.NETOK, NetChecker.checkNet());
		assertTrue(NetCheckerHelper.netCheckerHelper());
		WeatherServer.stop();
		assertEquals(NetChecker.NetStatus.NONET, NetChecker.checkNet());
		assertFalse(NetCheckerHelper.netCheckerHelper());
	}

	@Test
	public void getRSSParsesAndFailsWithIOException() throws Exception {
		WeatherServer.start();
		Document doc = DownloadRSS2.getRSS("http://api.forecast-service.example/top_getapi.php?wmo=94968");
		assertEquals("Launceston Airport", getData2.GetData("station", doc));
		// One URL has no page and the other does not answer with XML. Both must end in
		// IOException, the only exception type that getRSS throws.
		for (String url : new String[] { "http://weather.example/nothing-here.php", "http://weather-app.example/200.html" }) {
			try {
				DownloadRSS2.getRSS(url);
				fail("no IOException for " + url);
			} catch (IOException expected) {
			}
		}
	}
}
