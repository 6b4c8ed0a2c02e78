package au.com.dalvetra.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

	@Test
	public void fetchesOnceThenServesFromCache() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] image = png.toByteArray();
		final AtomicInteger hits = new AtomicInteger();

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				hits.incrementAndGet();
				boolean found = exchange.getRequestURI().getPath().equals("/a.png");
				exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
				if (found) {
					exchange.getResponseBody().write(image);
				}
				exchange.close();
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			ImageDownloader downloader = new ImageDownloader(RuntimeEnvironment.getApplication(), "images");

			assertNotNull(downloader.downloadFileWithUrl(base + "/a.png"));
			assertEquals(4, downloader.downloadFileWithUrl(base + "/a.png").getWidth());
			assertEquals(1, hits.get());

			assertNull(downloader.downloadFileWithUrl(base + "/missing.png"));
		} finally {
			server.stop(0);
		}
	}
}
