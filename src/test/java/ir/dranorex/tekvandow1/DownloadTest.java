/*
 * Checks downloading of premium videos against the local mirror that AppTestBase sets up. Each
 * test reaches ActivityDownload as a premium user, then checks the requests the mirror logged, the
 * files in FOLDER, the DOWNLOADED<n> preferences and which screen starts next. The main looper is
 * idled through waitFor, because transfers run off the main thread and report back to it. Mirror
 * paths use two-digit names such as 03.tin, while stored files have no padding, such as 3.tin.
 */
package ir.dranorex.tekvandow1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTestBase {

	/**
	 * Reads the text of one TextView inside a dialog, used for the progress and file counters.
	 */
	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void downloadOneShowsProgressStoresAndPlaysIt() throws Exception {
		// 300000 bytes with one nonzero byte, so the content comparison would catch a file of
		// zeros of the right length.
		byte[] body = new byte[300000];
		body[7] = 42;
		files.put(G.PATH + "03.tin", body);
		ActivityDownload download = openDownload(startMenu(), 3);
		download.findViewById(R.id.btnDownload).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The download ends by starting the movie screen, so its start marks completion.
		waitFor(() -> shadowOf(download).peekNextStartedActivity() != null);

		// 300000 bytes show as 0.3MB on both sides of the progress text.
		assertEquals("0.3MB / 0.3MB (%100)", text(progress, R.id.cur_pg_tv));
		assertEquals("1 / 1", text(progress, R.id.file));
		// One request, to the first server's host, because no server was picked in settings.
		assertEquals("[dlt.mirror.example" + G.PATH + "03.tin]", requests.toString());
		assertArrayEquals(body, Files.readAllBytes(new File(FOLDER, "3.tin").toPath()));
		// The video is marked only after the whole file is stored.
		assertTrue(pref().getBoolean("DOWNLOADED3", false));
		assertTrue(download.isFinishing());
		VideoView video = follow(download, ActivityMovie.class).get().findViewById(R.id.videoView1);
		assertEquals(new File(FOLDER, "3.tin").getAbsolutePath(), shadowOf(video).getVideoPath());
	}

	@Test
	public void menuPlaysOnlyVideosThatAreStoredAndMarked() throws Exception {
		FOLDER.mkdirs();
		Files.write(new File(FOLDER, "5.tin").toPath(), new byte[] { 1 });
		Files.write(new File(FOLDER, "6.tin").toPath(), new byte[] { 1 });
		// Both 5 and 6 are stored, but only 5 is marked as downloaded.
		pref().edit().putBoolean("DOWNLOADED5", true).commit();
		ActivityController<ActivityMain> menu = startMenu();
		buyPremium(menu);

		tapVideo(menu.get(), 5);
		VideoView video = follow(menu.get(), ActivityMovie.class).get().findViewById(R.id.videoView1);
		assertEquals(new File(FOLDER, "5.tin").getAbsolutePath(), shadowOf(video).getVideoPath());
		// a file that a download left unfinished is fetched again
		tapVideo(menu.get(), 6);
		follow(menu.get(), ActivityDownload.class);
	}

	@Test
	public void downloadAllFetchesWhatIsMissingThenEndDialogCloses() throws Exception {
		// Serves 03.tin to 20.tin; numbers below 10 get a leading zero, for example 7 becomes
		// 07.tin.
		for (int i = 3; i <= 20; i++)
			files.put(G.PATH + (i < 10 ? "0" : "") + i + ".tin", new byte[] { (byte) i });
		FOLDER.mkdirs();
		// Video 4 is already stored and marked, so 17 of the 18 premium videos remain to fetch.
		Files.write(new File(FOLDER, "4.tin").toPath(), new byte[] { 4 });
		pref().edit().putBoolean("DOWNLOADED4", true).commit();
		ActivityDownload download = openDownload(startMenu(), 3);

		download.findViewById(R.id.btnDownloadAll).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The end dialog replaces the progress dialog as the latest one, which marks the end of
		// the run.
		waitFor(() -> ShadowDialog.getLatestDialog() != progress);

		// The counter counts only the missing files, so it reads 17 and not 18.
		assertEquals("17 / 17", text(progress, R.id.file));
		assertEquals(17, requests.size());
		assertFalse(requests.contains("dlt.mirror.example" + G.PATH + "04.tin"));
		assertTrue(requests.contains("dlt.mirror.example" + G.PATH + "20.tin"));
		for (int i = 3; i <= 20; i++) {
			assertTrue(pref().getBoolean("DOWNLOADED" + i, false));
			assertArrayEquals(new byte[] { (byte) i }, Files.readAllBytes(new File(FOLDER, i + ".tin").toPath()));
		}
		// OK on the end dialog finishes the download screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertTrue(download.isFinishing());
	}

	@Test
	public void downloadFailuresToastAndLeaveVideoUnmarked() throws Exception {
		// The mirror holds no file here, so the request is answered with 404.
		ActivityDownload download = openDownload(startMenu(), 3);
		download.findViewById(R.id.btnDownload).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// A failure closes the progress dialog.
		waitFor(() -> !progress.isShowing());
		assertTrue(ShadowToast.showedToast(download.getString(R.string.download_failed)));
		assertTrue(ShadowToast.showedToast(download.getString(R.string.download_failed_solu)));
		assertFalse(pref().getBoolean("DOWNLOADED3", true));
		assertNull(shadowOf(download).getNextStartedActivity());

		// With no network, download all is refused before any request: the log keeps its single
		// entry and no new dialog opens.
		noNetwork();
		download.findViewById(R.id.btnDownloadAll).performClick();
		assertTrue(ShadowToast.showedToast(download.getString(R.string.internet_connection_failed)));
		assertEquals(1, requests.size());
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void cancelStopsTheTransferAndLeavesVideoUnmarked() throws Exception {
		// The mirror sends half of the 200000 bytes and then waits, so the transfer is still open
		// when cancel is tapped.
		stall = new CountDownLatch(1);
		files.put(G.PATH + "03.tin", new byte[200000]);
		ActivityDownload download = openDownload(startMenu(), 3);
		download.findViewById(R.id.btnDownload).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress text shows MB once the first half has arrived.
		waitFor(() -> text(progress, R.id.cur_pg_tv).contains("MB"));

		// the JDK's HttpURLConnection waits for the read under way before it disconnects: let the mirror go on
		Executors.newSingleThreadScheduledExecutor().schedule(stall::countDown, 300, TimeUnit.MILLISECONDS);
		progress.findViewById(R.id.btnCancel).performClick();
		// The progress dialog closes during the click, before the transfer has ended.
		assertFalse(progress.isShowing());
		// Gives the stalled transfer time to end after the latch opens at 300 ms, and then runs
		// whatever it posted, so a late success would show up below.
		Thread.sleep(500);
		shadowOf(download.getMainLooper()).idle();
		assertFalse(pref().getBoolean("DOWNLOADED3", true));
		assertNull(shadowOf(download).getNextStartedActivity());
	}
}
