/*
 * Checks that choices submitted on the settings screen change both the stored preferences and the
 * behaviour of the running app. The music tests follow the shared ActivityFirst.mediaPlayer across
 * menu pause and resume, and the server test checks which mirror host the next download asks for.
 */
package ir.dranorex.tekvandow1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestBase {

	/** The settings screen, reached from the menu through the about screen. */
	ActivitySetting openSettings(Activity menu) {
		menu.findViewById(R.id.btnAbout).performClick();
		Activity about = follow(menu, ActivityAbout.class).get();
		about.findViewById(R.id.btnSettings).performClick();
		return follow(about, ActivitySetting.class).get();
	}

	@Test
	public void musicTurnedOffStaysPaused() {
		ActivityController<ActivityMain> menu = startMenu();
		ActivitySetting setting = openSettings(menu.get());
		// MUSIC is unset, so the box starts checked.
		assertTrue(((CheckBox) setting.findViewById(R.id.checkBox1)).isChecked());
		setting.findViewById(R.id.checkBox1).performClick();
		setting.findViewById(R.id.btnSubmit).performClick();

		assertTrue(setting.isFinishing());
		assertFalse(pref().getBoolean("MUSIC", true));
		assertFalse(ActivityFirst.mediaPlayer.isPlaying());
		// The menu's resume must not restart music that settings turned off.
		menu.pause().resume();
		assertFalse(ActivityFirst.mediaPlayer.isPlaying());
	}

	@Test
	public void musicTurnedOnAfterSilentStartPlaysWithTheMenu() {
		pref().edit().putBoolean("MUSIC", false).commit();
		ActivityController<ActivityMain> menu = startMenu();
		// With MUSIC false, the splash creates no player.
		assertNull(ActivityFirst.mediaPlayer);
		ActivitySetting setting = openSettings(menu.get());
		setting.findViewById(R.id.checkBox1).performClick();
		setting.findViewById(R.id.btnSubmit).performClick();

		// Submitting with music on creates a looping player, which then follows the menu's pause
		// and resume.
		assertTrue(ActivityFirst.mediaPlayer.isLooping());
		menu.pause();
		assertFalse(ActivityFirst.mediaPlayer.isPlaying());
		menu.resume();
		assertTrue(ActivityFirst.mediaPlayer.isPlaying());
	}

	@Test
	public void secondServerIsAskedForTheNextDownload() throws Exception {
		ActivityController<ActivityMain> menu = startMenu();
		ActivitySetting setting = openSettings(menu.get());
		setting.findViewById(R.id.radio1).performClick();
		setting.findViewById(R.id.btnSubmit).performClick();
		// radio1 is stored as server 2.
		assertEquals(2, pref().getInt("SERVERNUMBER", 1));

		Activity download = openDownload(menu, 12);
		download.findViewById(R.id.btnDownload).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		// The second server asks dl.mirror.example rather than dlt.mirror.example; the mirror
		// holds no file, so the transfer fails, but the request is still logged.
		assertEquals("[dl.mirror.example" + G.PATH + "12.tin]", requests.toString());
	}
}
