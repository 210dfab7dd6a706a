/*
 * Splash screen. When the MUSIC preference (default true) is on, it starts looping background
 * music, then opens ActivityMain after five seconds or on a tap. The static mediaPlayer is shared
 * with ActivityMain, which pauses and resumes it.
 */
package ir.dranorex.tekvandow1;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

public class ActivityFirst extends Activity {
	LinearLayout layout;
	SharedPreferences pref;
	/**
	 * Static so that later activities can pause and resume the same player.
	 */
	public static MediaPlayer mediaPlayer;
	Thread thread;

	@Override
	protected void onDestroy() {
		if (thread.isAlive()) {
			thread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pref = PreferenceManager.getDefaultSharedPreferences(ActivityFirst.this);
		if (pref.getBoolean("MUSIC", true))
			mediaPlayer.pause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		
		pref = PreferenceManager.getDefaultSharedPreferences(ActivityFirst.this);
		if (pref.getBoolean("MUSIC", true)) {
			// Any player left from an earlier launch is released first, so only one plays at a
			// time.
			if (mediaPlayer != null)
				mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(ActivityFirst.this,
					R.raw.bg_music);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		}

		// splash delay before opening the main screen
		thread = new Thread() {

			@Override
			public void run() {
				try {
					// A tap interrupts this sleep; the resulting InterruptedException is caught
					// below, so the thread does not open ActivityMain a second time.
					sleep(5000);
					Intent i = new Intent(ActivityFirst.this,
							ActivityMain.class);
					startActivity(i);
					finish();
				} catch (Exception e) {
				}
			}
		};
		thread.start();

		layout = findViewById(R.id.main_layout);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (thread.isAlive()) {
					thread.interrupt();
				}
				Intent i = new Intent(ActivityFirst.this,
						ActivityMain.class);
				startActivity(i);
				finish();
			}
		});
	}
}
