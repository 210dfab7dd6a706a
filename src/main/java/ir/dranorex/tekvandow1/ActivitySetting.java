/*
 * Lets the user turn background music on or off and pick download server 1 or 2, stored as the
 * MUSIC and SERVERNUMBER preferences. onCreate fills the checkbox and radio group from the stored
 * values. Submit writes both values and then changes the shared ActivityFirst.mediaPlayer at once,
 * so the change is heard before this screen finishes.
 */
package ir.dranorex.tekvandow1;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

public class ActivitySetting extends Activity {

	SharedPreferences pref;
	CheckBox checkMusic;
	RadioGroup radioServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		pref = PreferenceManager.getDefaultSharedPreferences(ActivitySetting.this);
		checkMusic = findViewById(R.id.checkBox1);
		radioServer = findViewById(R.id.radioGroup1);

		// With nothing stored, music counts as on and the server as 1.
		checkMusic.setChecked(pref.getBoolean("MUSIC", true));
		// Any stored number other than 1 selects radio1, so for example 2 shows the second server
		// as checked.
		radioServer.check(pref.getInt("SERVERNUMBER", 1) == 1 ? R.id.radio0
				: R.id.radio1);

		findViewById(R.id.btnSubmit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						boolean music = checkMusic.isChecked();
						// Only radio1 maps to 2; radio0, or no selection (-1), maps to 1.
						int server = radioServer.getCheckedRadioButtonId() == R.id.radio1 ? 2
								: 1;
						// The preferences are written before the player is touched, so a screen
						// that reads MUSIC later agrees with what is heard now.
						pref.edit().putBoolean("MUSIC", music)
								.putInt("SERVERNUMBER", server).commit();

						// the splash makes no player when the music was off
						if (!music) {
							// The player can be null here, after a start with music off or a menu
							// opened without the splash.
							if (ActivityFirst.mediaPlayer != null)
								ActivityFirst.mediaPlayer.pause();
						} else if (ActivityFirst.mediaPlayer == null) {
							// When music is turned on and no player exists yet, one is created
							// here and loops like the splash's. An existing player is left as it
							// is.
							ActivityFirst.mediaPlayer = MediaPlayer.create(
									ActivitySetting.this, R.raw.bg_music);
							ActivityFirst.mediaPlayer.setLooping(true);
							ActivityFirst.mediaPlayer.start();
						}
						finish();
					}
				});
	}
}
