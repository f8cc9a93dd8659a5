/*
 * Robolectric tests for online reading against a local HTTP server on a free port. Paths starting
 * with /fail get a 500 with no body, paths starting with /slow wait on a latch, and every other
 * path gets the same small two-line book. The tests cover WebDownload's address bar, in-page
 * links, back key and saved history, the history screen, the download service's toasts and saved
 * file, HttpDownloader's line joining, and the ad id fetch that InitHRReaderActivity makes through
 * a proxy. Results from the service are read from the latest toast.
 */
package com.RenraTec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	/**
	 * The body mixes a CRLF and a LF ending, so tests can check both the bytes saved and the way
	 * lines are joined.
	 */
	private static final byte[] BOOK = "第一章\r\n正文\n".getBytes(StandardCharsets.UTF_8);
	private HttpServer server;
	private String base;
	/**
	 * Holds /slow replies until a test counts it down, and the 5-second await keeps a server
	 * thread from waiting forever.
	 */
	private final CountDownLatch slow = new CountDownLatch(1);

	@Before
	public void startServer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 asks the system for a free port, and backlog 0 leaves the queue length to the
		// system.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean fail = exchange.getRequestURI().getPath().startsWith("/fail");
			if (exchange.getRequestURI().getPath().startsWith("/slow")) {
				try {
					slow.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			// A length of -1 sends a 500 with no body, and success sends the book with its exact
			// length.
			exchange.sendResponseHeaders(fail ? 500 : 200, fail ? -1 : BOOK.length);
			try (OutputStream body = exchange.getResponseBody()) {
				if (!fail) {
					body.write(BOOK);
				}
			}
		});
		server.start();
		// Every address in the tests starts with this base, taken from the port actually bound.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Stopping with no delay frees the port before the next test starts its own server.
		server.stop(0);
	}

	private static WebView webView(WebDownload web) {
		return (WebView) web.findViewById(R.id.webview);
	}

	private static void type(WebDownload web, String address) {
		((EditText) web.findViewById(R.id.url)).setText(address);
		web.findViewById(R.id.link).performClick();
	}

	@Test
	public void onlineTabLoadsAddressesGoesBackAndKeepsHistory() {
		ActivityController<WebDownload> controller = Robolectric.buildActivity(WebDownload.class).setup();
		WebDownload web = controller.get();
		type(web, base + "/one.html");
		assertEquals(base + "/one.html", shadowOf(webView(web)).getLastLoadedUrl());
		type(web, "");
		// An empty address leaves the last loaded page unchanged.
		assertEquals(base + "/one.html", shadowOf(webView(web)).getLastLoadedUrl());
		// A link followed inside the page is loaded in the same WebView.
		shadowOf(webView(web)).getWebViewClient().shouldOverrideUrlLoading(webView(web), base + "/two.html");
		assertEquals(base + "/two.html", shadowOf(webView(web)).getLastLoadedUrl());
		controller.pause().resume();
		// Pause and resume keep the current page and do not load another.
		assertEquals(base + "/two.html", shadowOf(webView(web)).getLastLoadedUrl());
		shadowOf(webView(web)).setCanGoBack(true);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView(web)).getGoBackInvocations());
		// With history available, back goes back in the WebView and does not close the activity.
		assertFalse(web.isFinishing());
		controller.pause().stop().destroy();
		ActivityController<WebDownload> again = Robolectric.buildActivity(WebDownload.class).setup();
		again.pause().resume();
		// A new activity restores both addresses in visit order after the old one is destroyed,
		// and the empty address was not stored.
		assertEquals(Arrays.asList(base + "/one.html", base + "/two.html"), again.get().mUrlList);
	}

	@Test
	public void historyScreenListsAddressesAndOpensOne() {
		WebDownload web = Robolectric.setupActivity(WebDownload.class);
		type(web, base + "/one.html");
		shadowOf(web).clickMenuItem(0);
		Intent history = shadowOf(web).getNextStartedActivity();
		HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class, history).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.history_list);
		// Only one address was typed, so the history screen has one row.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Picking a history row hands that address to an ACTION_VIEW intent.
		assertEquals(base + "/one.html", view.getDataString());
	}

	private String download(Intent intent) throws InterruptedException {
		// The toast count is taken before the service starts, so resultAfter waits for a toast
		// newer than any shown so far.
		int shown = ShadowToast.shownToastCount();
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		return resultAfter(shown);
	}

	private static String resultAfter(int shown) throws InterruptedException {
		// Waits up to five seconds for the count to change, then returns whatever toast was shown
		// last.
		Books.idleUntil(() -> ShadowToast.shownToastCount() != shown);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void txtLinkIsDownloadedOnceIntoTheStorageFolder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WebDownload web = Robolectric.setupActivity(WebDownload.class);
		// A link ending in .txt starts the download service instead of loading a page.
		shadowOf(webView(web)).getWebViewClient().shouldOverrideUrlLoading(webView(web), base + "/books/%E4%B9%A6.txt");
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(base + "/books/%E4%B9%A6.txt", service.getStringExtra("URL"));
		// The book name is the link's last path segment with its percent escapes decoded.
		assertEquals("书.txt", service.getStringExtra("eBookName"));
		assertEquals("dianzixiaoshuo", service.getStringExtra("eBookPath"));
		assertEquals(app.getString(R.string.download_success), download(service));
		// The file lands in a dianzixiaoshuo folder inside the storage folder of the same name.
		File saved = new File(Environment.getExternalStorageDirectory(), "dianzixiaoshuo/dianzixiaoshuo/书.txt");
		// Comparing bytes shows the file is saved as sent, CR included.
		assertArrayEquals(BOOK, Files.readAllBytes(saved.toPath()));
		// A second download of the same name reports that the file exists.
		assertEquals(app.getString(R.string.file_exist), download(service));
		service.putExtra("URL", base + "/fail.txt").putExtra("eBookName", "fail.txt");
		// A 500 from the server gives the failure toast.
		assertEquals(app.getString(R.string.download_failth), download(service));
		service.putExtra("URL", base + "/escape.txt").putExtra("eBookName", "../../escape.txt");
		// A name that climbs out with ../ is refused, and nothing is written two levels up.
		assertEquals(app.getString(R.string.download_failth), download(service));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "escape.txt").exists());
		// the download runs beside the main thread, which stays free while the server answers
		service.putExtra("URL", base + "/slow.txt").putExtra("eBookName", "slow.txt");
		int shown = ShadowToast.shownToastCount();
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		// No toast and no file yet, since the server is still holding the reply.
		assertEquals(shown, ShadowToast.shownToastCount());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "dianzixiaoshuo/dianzixiaoshuo/slow.txt").exists());
		slow.countDown();
		// Once the latch opens, the same download goes on to succeed.
		assertEquals(app.getString(R.string.download_success), resultAfter(shown));
		// a link whose % starts no escape is still downloaded under its own name
		shadowOf(webView(web)).getWebViewClient().shouldOverrideUrlLoading(webView(web), base + "/100%.txt");
		assertEquals("100%.txt", shadowOf(app).getNextStartedService().getStringExtra("eBookName"));
	}

	@Test
	public void downloadJoinsTheLinesOfTheBody() {
		// Each line's ending, CR and LF alike, is dropped and the lines are joined with nothing
		// between them, so "第一章\r\n正文\n" becomes "第一章正文".
		assertEquals("第一章正文", new HttpDownloader().download(base + "/lines.txt"));
	}

	@Test
	public void adIdFetchTakesTheReplyAndKeepsThePlaceholderOnFailure() throws Exception {
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// A port whose socket was just closed has nothing listening, so going through the proxy on
		// that port fails to connect.
		closed.close();
		// The http.proxyHost and http.proxyPort system properties send the fetch through a proxy
		// on this machine.
		System.setProperty("http.proxyHost", "127.0.0.1");
		try {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			// run() is called directly, so the fetch finishes before the assert.
			new InitHRReaderActivity().run();
			// After a failed fetch the id keeps its placeholder.
			assertEquals("YOUR_ADMOB_ID", BookConstVar.ADMOB_ID);
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
			new InitHRReaderActivity().run();
			// The local server, used as the proxy, answers any path with the book, and here the
			// lines are joined with \n, with the CR and the final newline dropped.
			assertEquals("第一章\n正文", BookConstVar.ADMOB_ID);
		} finally {
			// The properties and the static id are put back so later tests get direct connections
			// and the placeholder.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			BookConstVar.ADMOB_ID = "YOUR_ADMOB_ID";
		}
	}
}
