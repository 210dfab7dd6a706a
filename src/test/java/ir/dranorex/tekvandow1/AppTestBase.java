/*
 * Shared base of the app's Robolectric tests, which drive the real activities through taps and
 * follow the intents they start. Before each test it resets the shared music player, points
 * external storage at a local sdcard folder and empties the video folder. It then starts a local
 * HTTP server and makes it the JVM's HTTP proxy, so every download the app asks for reaches this
 * server, whatever host it names. Helpers build on one another: startMenu, then openPayment and
 * buyPremium, then openDownload, each returning the screen that a user would reach.
 */
package ir.dranorex.tekvandow1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.farsitel.bazaar.billing.BazaarBilling;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app from its launcher and follows the screens as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Relative to the working directory, as is the external storage set in setUpHost, so both name
	 * the same folder.
	 */
	static final File FOLDER = new File("sdcard" + G.PATH);

	/**
	 * Restarted for each test on a free port and stopped in tearDownHost.
	 */
	HttpServer mirror;
	// mirror path -> body; a path missing here answers 404
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	// host + path of every request the mirror got
	final List<String> requests = new CopyOnWriteArrayList<>();
	// when set, the mirror sends half a file and waits on it
	CountDownLatch stall;

	@Before
	public void setUpHost() throws Exception {
		// Gives every data source an empty MediaInfo so the shadowed player can be created for the
		// raw music.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// The player is static and would outlive a test, so each test starts with none, as on a
		// fresh launch.
		ActivityFirst.mediaPlayer = null;
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("sdcard").toAbsolutePath());
		// listFiles gives null when the folder does not exist yet.
		File[] old = FOLDER.listFiles();
		if (old != null)
			for (File f : old)
				f.delete();

		// Port 0 lets the system pick a free port; the real one is read back for the proxy
		// setting.
		mirror = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mirror.createContext("/", exchange -> {
			// Requests come through the proxy with an absolute URI, so the host the app named is
			// visible here, for example dlt.mirror.example/tekvandow1/03.tin.
			requests.add(exchange.getRequestURI().getHost() + exchange.getRequestURI().getPath());
			byte[] body = files.get(exchange.getRequestURI().getPath());
			if (body == null) {
				// A length of -1 sends headers with no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				try {
					// Without a stall the whole body goes in the second write; with one, 200000
					// bytes become 100000 sent now and 100000 after the latch opens or 10 s pass.
					int half = stall == null ? 0 : body.length / 2;
					out.write(body, 0, half);
					// Flushed so the app receives the first half while this handler waits.
					out.flush();
					if (stall != null)
						stall.await(10, TimeUnit.SECONDS);
					out.write(body, half, body.length - half);
				} catch (Exception e) {
					// the app hung up
				}
			}
			exchange.close();
		});
		mirror.start();
		// Plain-http requests of the JVM go through this proxy, so the app's mirror hosts need no
		// name resolution.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mirror.getAddress().getPort()));
	}

	@After
	public void tearDownHost() {
		// The paid flag is static in BazaarBilling, so it is cleared for the next test.
		BazaarBilling.setPaidForTest(false);
		// Opens a latch still closed so a handler thread blocked in the stall wait can end before
		// the server stops.
		if (stall != null)
			stall.countDown();
		mirror.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	SharedPreferences pref() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Tests expect the app to answer the internet_connection_failed toast after this, without
		// asking the mirror.
		shadowOf(cm).setDefaultNetworkActive(false);
	}

	/**
	 * Registers the Bazaar package so BazaarBilling setup, which looks it up in the package
	 * manager, succeeds.
	 */
	void installBazaar() {
		PackageInfo info = new PackageInfo();
		info.packageName = BazaarBilling.BAZAAR_PACKAGE;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The launcher's splash, tapped at once: the menu it opens. */
	ActivityController<ActivityMain> startMenu() {
		// Built with the launcher's MAIN intent and taken through create, start and resume.
		Activity first = Robolectric.buildActivity(ActivityFirst.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		first.findViewById(R.id.main_layout).performClick();
		assertTrue(first.isFinishing());
		return follow(first, ActivityMain.class);
	}

	/** The screen that the given one started last, set up with the intent it got. */
	<T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so a second call on the same
		// screen gets the start after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Robolectric does not start the screen itself, so it is built here from the intent that
		// was recorded.
		return Robolectric.buildActivity(type, intent).setup();
	}

	void tapVideo(Activity menu, int number) {
		// Videos are found by a tag holding their number as text, for example "3".
		menu.getWindow().getDecorView().findViewWithTag(String.valueOf(number)).performClick();
	}

	/** The payment screen that a user who is not premium reaches with a tap on video 3. */
	ActivityPayment openPayment(ActivityController<ActivityMain> menu) {
		tapVideo(menu.get(), 3);
		return follow(menu.get(), ActivityPayment.class).get();
	}

	/** Buys premium through the payment screen, with the billing stand-in set paid by this test; back on the menu. */
	ActivityPayment buyPremium(ActivityController<ActivityMain> menu) {
		// Bazaar and the paid answer must be set before the tap, because setup and purchase answer
		// during the click.
		installBazaar();
		BazaarBilling.setPaidForTest(true);
		ActivityPayment payment = openPayment(menu);
		payment.findViewById(R.id.btnLink).performClick();
		// Pausing and resuming the menu lets it read ISPRE again, so its locks reflect the
		// purchase.
		menu.pause().resume();
		return payment;
	}

	/** The download screen of a video, reached from the menu as a premium user. */
	ActivityDownload openDownload(ActivityController<ActivityMain> menu, int number) {
		buyPremium(menu);
		tapVideo(menu.get(), number);
		return follow(menu.get(), ActivityDownload.class).get();
	}

	/** Runs the main looper until the condition holds, 10 s at the most. */
	void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Background download threads post to the main looper, so it is idled on each pass; the
		// loop sleeps 20 ms between checks and fails once 10 s have passed.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
