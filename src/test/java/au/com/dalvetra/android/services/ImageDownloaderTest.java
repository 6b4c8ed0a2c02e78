/*
 * Checks ImageDownloader against a local WikipediaStandIn server. A missing path gives null, and
 * an image 100 pixels wide is fetched. After the server stops, the same URL must still give an
 * image whose getWidth() is 100, so that second answer has to come from the downloader's own cache
 * under "images".
 */
package au.com.dalvetra.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import au.com.dalvetra.stubs.WikipediaStandIn;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

	@Test
	public void fetchesOnceThenServesFromCacheAndGivesNullForAMissingImage() throws Exception {
		WikipediaStandIn wiki = new WikipediaStandIn();
		String host = "http://" + wiki.start();
		ImageDownloader downloader = new ImageDownloader(RuntimeEnvironment.getApplication(), "images");
		assertNull(downloader.downloadFileWithUrl(host + "/missing.png"));
		String url = host + "/en/images/100px-A.png";
		assertEquals(100, downloader.downloadFileWithUrl(url).getWidth());
		wiki.stop();
		assertEquals(100, downloader.downloadFileWithUrl(url).getWidth());
	}
}
