/*
 * Downloads a URL with an 8-second connect limit and a 15-second read limit, refuses any status
 * but 200, and parses the body into a DOM Document that callers read field by field.
 */
package tv.welvovia.weatheraustralia;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Fetches a URL over HTTP and parses the answer as XML. Any failure, a status other than 200 or
 * an answer that is not XML, ends in an IOException, the only exception the callers catch.
 */
public class DownloadRSS2 {

	public static Document getRSS(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(8000);
		conn.setReadTimeout(15000);
		try {
			// getResponseCode sends the request, and the status is checked before the body is
			// opened so that an error page never reaches the XML parser.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} catch (Exception e) {
				throw new IOException("Not an XML document: " + url, e);
			} finally {
				in.close();
			}
		} finally {
			// disconnect runs on every path, including the status error, and only after the inner
			// finally has closed the stream.
			conn.disconnect();
		}
	}
}
