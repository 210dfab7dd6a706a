/*
 * Main menu. Each video view's tag gives its number, and movieOnClick routes it: 1 and 2 always
 * play, premium users play a complete download or go to ActivityDownload, and other users go to
 * ActivityPayment when online. onResume reads ISPRE again each time, so returning from payment
 * hides the lock overlays. Background music from ActivityFirst pauses and resumes with this
 * screen.
 */
package ir.dranorex.tekvandow1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class ActivityMain extends Activity {

	String videoNumber;
	SharedPreferences pref;
	/**
	 * Mirrors the ISPRE preference; refreshed in onCreate and onResume.
	 */
	boolean isPremium = false;
	boolean isDownloaded = false;
	ImageView btnAbout, btnExit;

	@Override
	protected void onPause() {
		super.onPause();
		pref = PreferenceManager.getDefaultSharedPreferences(ActivityMain.this);
		// The null check is needed because the player exists only if MUSIC was on when the splash
		// screen ran.
		if (pref.getBoolean("MUSIC", true) && ActivityFirst.mediaPlayer != null)
		ActivityFirst.mediaPlayer.pause();
	}

	@Override
	protected void onResume() {
		pref = PreferenceManager.getDefaultSharedPreferences(ActivityMain.this);
		if (pref.getBoolean("MUSIC", true) && ActivityFirst.mediaPlayer != null)
			ActivityFirst.mediaPlayer.start();
		// Read on every resume so that a purchase made in another activity takes effect on return.
		isPremium = pref.getBoolean("ISPRE", false);
		
		// Hides both sets of lock overlays for the 18 locked videos; nothing in this class makes
		// them visible again.
		if (isPremium) {
			findViewById(R.id.lock1_1).setVisibility(View.GONE);
			findViewById(R.id.lock2_1).setVisibility(View.GONE);
			findViewById(R.id.lock3_1).setVisibility(View.GONE);
			findViewById(R.id.lock4_1).setVisibility(View.GONE);
			findViewById(R.id.lock5_1).setVisibility(View.GONE);
			findViewById(R.id.lock6_1).setVisibility(View.GONE);
			findViewById(R.id.lock7_1).setVisibility(View.GONE);
			findViewById(R.id.lock8_1).setVisibility(View.GONE);
			findViewById(R.id.lock9_1).setVisibility(View.GONE);
			findViewById(R.id.lock10_1).setVisibility(View.GONE);
			findViewById(R.id.lock11_1).setVisibility(View.GONE);
			findViewById(R.id.lock12_1).setVisibility(View.GONE);
			findViewById(R.id.lock13_1).setVisibility(View.GONE);
			findViewById(R.id.lock14_1).setVisibility(View.GONE);
			findViewById(R.id.lock15_1).setVisibility(View.GONE);
			findViewById(R.id.lock16_1).setVisibility(View.GONE);
			findViewById(R.id.lock17_1).setVisibility(View.GONE);
			findViewById(R.id.lock18_1).setVisibility(View.GONE);

			findViewById(R.id.lock1_2).setVisibility(View.GONE);
			findViewById(R.id.lock2_2).setVisibility(View.GONE);
			findViewById(R.id.lock3_2).setVisibility(View.GONE);
			findViewById(R.id.lock4_2).setVisibility(View.GONE);
			findViewById(R.id.lock5_2).setVisibility(View.GONE);
			findViewById(R.id.lock6_2).setVisibility(View.GONE);
			findViewById(R.id.lock7_2).setVisibility(View.GONE);
			findViewById(R.id.lock8_2).setVisibility(View.GONE);
			findViewById(R.id.lock9_2).setVisibility(View.GONE);
			findViewById(R.id.lock10_2).setVisibility(View.GONE);
			findViewById(R.id.lock11_2).setVisibility(View.GONE);
			findViewById(R.id.lock12_2).setVisibility(View.GONE);
			findViewById(R.id.lock13_2).setVisibility(View.GONE);
			findViewById(R.id.lock14_2).setVisibility(View.GONE);
			findViewById(R.id.lock15_2).setVisibility(View.GONE);
			findViewById(R.id.lock16_2).setVisibility(View.GONE);
			findViewById(R.id.lock17_2).setVisibility(View.GONE);
			findViewById(R.id.lock18_2).setVisibility(View.GONE);

		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		btnAbout = findViewById(R.id.btnAbout);
		btnExit = findViewById(R.id.btnExit);

		btnAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ActivityMain.this,
						ActivityAbout.class);
				startActivity(intent);
			}
		});

		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ActivityMain.this);
		isPremium = pref.getBoolean("ISPRE", false);

	}

	public void movieOnClick(View view) {

		// The tag is an unpadded number such as "7". It is reused as the file name and as the
		// preference key, so every view wired to this handler needs one.
		videoNumber = view.getTag().toString();

		// path is " PATH+videoNumber.tin "
		File extStore = Environment.getExternalStorageDirectory();
		// The same location ActivityDownload writes to.
		final File file = new File(extStore.getAbsolutePath(), G.PATH
				+ videoNumber + ".tin");

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ActivityMain.this);
		boolean check = pref.getBoolean("DOWNLOADED" + videoNumber, false);
		// Both the file and its flag are required; a partly downloaded file has the flag false.
		if (file.exists() && check) {
			isDownloaded = true;
		} else {
			isDownloaded = false;
		}

		// if video number is 1 or 2 you can watch them for free
		if (videoNumber.equals("1") || videoNumber.equals("2")) {
			Intent intent = new Intent(ActivityMain.this, ActivityMovie.class);
			intent.putExtra("VIDEO_NAME", videoNumber);
			startActivity(intent);
		} else {

			// a premium user watches a downloaded video or downloads it first
			if (isPremium) {

				if (isDownloaded) {
					Intent intent = new Intent(ActivityMain.this,
							ActivityMovie.class);
					intent.putExtra("VIDEO_NAME", videoNumber);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ActivityMain.this,
							ActivityDownload.class);
					intent.putExtra("VIDEO_NAME", videoNumber);
					startActivity(intent);
				}

			} else {
				// Payment needs the network, so connectivity is checked before opening it.
				if (isConnectingToInternet()) {
					Intent intent = new Intent(ActivityMain.this,
							ActivityPayment.class);
					startActivity(intent);
				} else {
					Toast.makeText(ActivityMain.this,
							R.string.internet_connection_failed,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}


	/**
	 * Returns true as soon as any network reports CONNECTED, the same test ActivityDownload uses.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					Log.w("INTERNET:", String.valueOf(i));
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.w("INTERNET:", "connected!");
						return true;
					}
				}
			}
		}
		return false;
	}
}
