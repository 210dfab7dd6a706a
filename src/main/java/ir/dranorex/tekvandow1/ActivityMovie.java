/*
 * Plays the video named by the VIDEO_NAME extra. Videos 1 and 2 come from raw resources named
 * video1 and video2; every other video comes from "<n>.tin" in the external-storage folder that
 * ActivityDownload fills. A MediaController gives the playback controls, and the screen stays on.
 */
package ir.dranorex.tekvandow1;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

public class ActivityMovie extends Activity {

	VideoView videoView;
	MediaController mediaController;
	DisplayMetrics displayMetrics;
	SurfaceView surfaceView;
	String videoNumber;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_movie);

		findViewById(R.id.btnBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						finish();
					}
				});

		final Bundle bundle = this.getIntent().getExtras();

		if (bundle != null) {
			if (bundle.containsKey("VIDEO_NAME")) {
				videoNumber = bundle.getString("VIDEO_NAME");
			}
		}

		videoView = findViewById(R.id.videoView1);
		mediaController = new MediaController(ActivityMovie.this);

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The screen size in pixels becomes the view's minimum size, so it fills the display.
		final int h = displayMetrics.heightPixels;
		final int w = displayMetrics.widthPixels;

		videoView.setMinimumHeight(h);
		videoView.setMinimumWidth(w);
		videoView.setMediaController(mediaController);

		// Example: "7" gives the external directory + G.PATH + "7.tin". The resource URI, e.g.
		// ".../raw/video7", is used only for 1 and 2.
		final String SDpath = Environment.getExternalStorageDirectory() + G.PATH + videoNumber + ".tin";
		final String uriPath = "android.resource://" + getPackageName()
				+ "/raw/video" + videoNumber;
		final Uri uri = Uri.parse(uriPath);

		// videos 1 and 2 are bundled as raw resources, the rest are on the sd card
		if (videoNumber.equals("1") || videoNumber.equals("2"))
			videoView.setVideoURI(uri);
		else
			videoView.setVideoPath(SDpath);
		// Started right after the source is set; VideoView begins playback once the media is
		// prepared.
		videoView.start();
	
	}

}
