/*
 * Covers the splash, the menu and the screens it opens, starting from ActivityFirst as the
 * launcher does. The splash's static mediaPlayer is shared: the splash starts it, and the menu
 * pauses or resumes it with its own pause and resume. Tests check the next started screen with
 * follow, and toasts or finished screens where nothing new starts.
 */
package ir.dranorex.tekvandow1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTestBase {

	@Test
	public void splashPlaysLoopingMusicAndTapOpensMenu() {
		// setup runs create, start and resume, which is enough for the music to be playing.
		ActivityController<ActivityFirst> first = Robolectric.buildActivity(ActivityFirst.class).setup();
		assertTrue(ActivityFirst.mediaPlayer.isPlaying());
		assertTrue(ActivityFirst.mediaPlayer.isLooping());

		first.get().findViewById(R.id.main_layout).performClick();
		// Only the splash is paused here; the menu is never resumed, so the music stays stopped.
		first.pause();
		assertFalse(ActivityFirst.mediaPlayer.isPlaying());
		assertTrue(first.get().isFinishing());
		follow(first.get(), ActivityMain.class);
	}

	@Test
	public void splashOpensMenuAfterFiveSeconds() throws InterruptedException {
		Activity first = Robolectric.buildActivity(ActivityFirst.class).setup().get();
		long start = System.currentTimeMillis();
		// Nothing starts at once, so the later start comes from the splash's own timer.
		assertNull(shadowOf(first).peekNextStartedActivity());
		// the splash thread finishes right after it starts the menu
		waitFor(first::isFinishing);
		// At least 4 s must pass before the splash finishes.
		assertTrue(System.currentTimeMillis() - start >= 4000);
		follow(first, ActivityMain.class);
	}

	@Test
	public void menuLocksPremiumVideosAndFollowsTheMusic() {
		ActivityController<ActivityMain> menu = startMenu();
		// A user who has not paid sees every premium lock.
		for (int id : new int[] { R.id.lock1_1, R.id.lock18_1, R.id.lock1_2, R.id.lock18_2 })
			assertEquals(View.VISIBLE, menu.get().findViewById(id).getVisibility());

		menu.pause();
		assertFalse(ActivityFirst.mediaPlayer.isPlaying());
		menu.resume();
		assertTrue(ActivityFirst.mediaPlayer.isPlaying());
	}

	@Test
	public void menuRestoredWithoutTheSplashRunsWithNoPlayer() {
		// The menu is built without the splash, so there is no player, and its pause and resume
		// must not create one.
		Robolectric.buildActivity(ActivityMain.class).setup().pause().resume();
		assertNull(ActivityFirst.mediaPlayer);
	}

	@Test
	public void freeVideoPlaysBundledFileAndBackCloses() {
		ActivityMain menu = startMenu().get();
		tapVideo(menu, 2);
		ActivityMovie movie = follow(menu, ActivityMovie.class).get();
		VideoView video = movie.findViewById(R.id.videoView1);
		// The free video is played from the app's raw resources, not from the sd card.
		assertEquals("android.resource://ir.dranorex.tekvandow1/raw/video2",
				shadowOf(video).getVideoURIString());

		movie.findViewById(R.id.btnBack).performClick();
		assertTrue(movie.isFinishing());
	}

	@Test
	public void premiumVideoWithoutNetworkToastsAndStays() {
		noNetwork();
		ActivityMain menu = startMenu().get();
		// With no network, a tap on a premium video gives the toast even before payment is
		// offered.
		tapVideo(menu, 3);
		assertTrue(ShadowToast.showedToast(menu.getString(R.string.internet_connection_failed)));
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void aboutOpensSettingsAndBackCloses() {
		ActivityMain menu = startMenu().get();
		menu.findViewById(R.id.btnAbout).performClick();
		ActivityAbout about = follow(menu, ActivityAbout.class).get();
		about.findViewById(R.id.btnSettings).performClick();
		follow(about, ActivitySetting.class);

		about.findViewById(R.id.btnBack).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void exitClosesMenu() {
		ActivityMain menu = startMenu().get();
		menu.findViewById(R.id.btnExit).performClick();
		assertTrue(menu.isFinishing());
	}
}
