/*
 * Downloads lesson videos named "<n>.tin" over HTTP into a folder under external storage. It
 * fetches either the single video passed in the VIDEO_NAME extra or every video from 3 to 20 that
 * is not yet complete. The button handlers run on the UI thread: they open a progress dialog and
 * start a worker thread. That thread calls downloadFile, which streams the response to disk and
 * posts progress back through runOnUiThread. The fields videoNumber, sum, err, totalSize and
 * downloadedSize are shared between the handlers, the worker and the posted runnables, so
 * showProgress must create dialog and pb before any download starts. A SharedPreferences flag
 * "DOWNLOADED<n>" is cleared before each download and set only after the whole stream is written.
 */
package ir.dranorex.tekvandow1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

public class ActivityDownload extends Activity {

	/**
	 * Unpadded video number as text, e.g. "7". It is set from the intent extra or by the Download
	 * All loop before each downloadFile call, and downloadFile and its posted runnables read it
	 * from this field rather than from a parameter.
	 */
	String videoNumber;

	ProgressBar pb;
	Dialog dialog;
	TextView txtCurentDownloaded;
	TextView txtFiles;
	Button btnCancle;
	/**
	 * Set to true when a download fails. The Download All loop checks it before each file, so one
	 * failure skips the remaining files; downloadFile resets it to false at its start.
	 */
	boolean err = false;
	// variable to store total downloadable size for your program
	int totalSize = 0; // Size of file to be downloaded
	int downloadedSize = 0;// temporary variable to store size downloaded

	String dwnload_file_path;
	/**
	 * The current stream and connection are kept in fields so that onDestroy and the Cancel button
	 * can close them from the UI thread while the worker is using them.
	 */
	FileOutputStream fileOutput;
	HttpURLConnection urlConnection;
	Hashtable<String, Double> table;
	ArrayList<Integer> array;
	int sum; // Sum of the files to be downloaded at once
	
	@Override
	protected void onDestroy() {
		try {
			if (urlConnection != null)
				urlConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake so the device does not sleep during a long download.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_download);

		table = new Hashtable<String, Double>();
		table.put("3", 4.0);
		table.put("4", 3.0);
		table.put("5", 3.0);
		table.put("6", 3.0);

		table.put("7", 7.0);
		table.put("8", 6.0);
		table.put("9", 6.0);
		table.put("10", 6.0);

		table.put("11", 3.0);
		table.put("12", 3.0);
		table.put("13", 7.0);
		table.put("14", 6.0);

		table.put("15", 6.0);
		table.put("16", 6.0);
		table.put("17", 7.0);
		table.put("18", 6.0);

		table.put("19", 6.0);
		table.put("20", 6.0);

		findViewById(R.id.btnBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						finish();
					}
				});

		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ActivityDownload.this);

		// ActivityMain.movieOnClick passes the video number under VIDEO_NAME; the single-file
		// download uses whatever this leaves in videoNumber.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("VIDEO_NAME")) {
				videoNumber = bundle.getString("VIDEO_NAME");
			}
		}

		findViewById(R.id.btnDownload).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The network work runs on a new thread because Android rejects network
						// calls on the main thread.
						if (isConnectingToInternet()) {
							Log.d("connection", "is connect");
							showProgress();
							new Thread(new Runnable() {

								@Override
								public void run() {

									// Item 0 marks single-file mode: progress shows "1 / 1", and
									// success opens ActivityMovie for this video.
									downloadFile(0);
								}
							}).start();
						} else {
							Toast.makeText(ActivityDownload.this,
									R.string.internet_connection_failed,
									Toast.LENGTH_LONG).show();
							Log.d("connection", "is not connect");
						}
					}
				});

		findViewById(R.id.btnDownloadAll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Counters and the list are reset on every click so that repeated taps do
						// not add to an earlier count.
						sum = 0;
						err = false;
						array = new ArrayList<Integer>();
						File folder = new File(Environment.getExternalStorageDirectory(), G.PATH);
						// The folder is created first so the existence checks below look in the
						// same place downloadFile writes to.
						folder.mkdirs();

						if (isConnectingToInternet()) {
							Log.d("connection", "is connect");
							array.clear();
							// collect the videos that are missing or not fully downloaded
							for (int i = 3; i < 21; i++) {
								final File file = new File(folder, i + ".tin");
								boolean check = pref.getBoolean("DOWNLOADED"
										+ String.valueOf(i), false);
								// A video counts as done only when its file exists and its flag is
								// true. Example: 5.tin exists but DOWNLOADED5 is false after an
								// interrupted download, so 5 is added and fetched again.
								if (!file.exists() || !check) {
									array.add(i);
									sum++;
								}
							}

							// Nothing is missing, so the end dialog is shown directly, without a
							// progress dialog.
							if (sum == 0) {
								showEndMessage();
								return;
							}
							showProgress();
							new Thread(new Runnable() {

								@Override
								public void run() {

									// Files are numbered 1..sum so that the last call has item ==
									// sum, which triggers the end dialog. Example: if 4, 9 and 12
									// are missing, array is [4,9,12], sum is 3, and the calls are
									// downloadFile(1..3) with videoNumber "4", "9", "12".
									for (int i = 0; i < array.size(); i++) {
										if (!err) {
											videoNumber = "";
											videoNumber += String.valueOf(array
													.get(i));
											Log.d("DEBUG", "here is right before video number "+videoNumber);
											downloadFile(i + 1);
										}
									}
									Log.d("Sum is : ", "" + sum);

								}
							}).start();

						} else {
							Toast.makeText(ActivityDownload.this,
									R.string.internet_connection_failed,
									Toast.LENGTH_LONG).show();
							Log.d("connection", "is not connect");
						}
					}
				});

	}

	/**
	 * Blocking download of the video in videoNumber, meant for a worker thread. Item 0 means
	 * single mode; 1..sum is the position in a batch. On failure it sets err, dismisses the dialog
	 * and returns without marking the video as downloaded.
	 */
	void downloadFile(final int item) {
		
	
		Log.d("Thred", Looper.myLooper() == Looper.getMainLooper() ? "we are in main thread."
				: "we are in secon thread.");
		Log.d("video number", "is : " + videoNumber);
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ActivityDownload.this);
		// The flag is cleared before the file is touched, so an interrupted download is never
		// reported as complete; commit writes synchronously.
		pref.edit().putBoolean("DOWNLOADED" + videoNumber, false).commit();
		Log.d("SHPref", "is set false for video" + videoNumber);
		// SERVERNUMBER (default 1) chooses which of the two hosts to use.
		int serverNumber = pref.getInt("SERVERNUMBER", 1);
		if (serverNumber == 1) {
			dwnload_file_path = "http://dlt.mirror.example" + G.PATH;
		} else {
			dwnload_file_path = "http://dl.mirror.example" + G.PATH;
		}
		// file names on the server are zero-padded to two digits
		if (videoNumber.length() < 2) {
			dwnload_file_path += "0";
		}
		// Example: videoNumber "7" requests "07.tin" from the server, while the local file below
		// stays "7.tin".
		dwnload_file_path += videoNumber + ".tin";
		
		Log.d("dwnload_file_path", dwnload_file_path);

		// Counters are reset so that the progress of the previous file in a batch does not carry
		// over.
		totalSize = 0;
		downloadedSize = 0;
		err=false;

		InputStream inputStream;
		try {
			URL url = new URL(dwnload_file_path);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");

			// An unreachable host makes connect throw; an HTTP error status makes getInputStream
			// throw. Both are IOExceptions and take the error branch below.
			urlConnection.connect();

			inputStream = urlConnection.getInputStream();

			File folder = new File(Environment.getExternalStorageDirectory(), G.PATH);
			folder.mkdirs();

			// Any existing copy is deleted, and FileOutputStream then creates the file again from
			// empty.
			final File file = new File(folder, videoNumber + ".tin");
			if (file.exists()) {
				file.delete();
			}
			fileOutput = new FileOutputStream(file);

			// Content-Length in bytes, or -1 when the server sends none. It becomes the progress
			// maximum and the divisor for the percentage.
			totalSize = urlConnection.getContentLength();
			
			Log.d("totalSize", "" + totalSize);

		} catch (MalformedURLException e1) {
			// err stops the batch loop; showError does its UI work on the main thread.
			err=true;
			showError();
			e1.printStackTrace();
			return;

		} catch (IOException e) {
			err=true;
			showError();
			e.printStackTrace();
			return;
		}

		// Views may only be changed on the UI thread, so the dialog update is posted there. In a
		// batch the text reads, for example, "2 / 3".
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			
				Log.d("Thred", Looper.myLooper() == Looper.getMainLooper() ? "we are in main thread."
						: "we are in secon thread.");
				Log.d("video number", "is : " + videoNumber);
				pb.setMax(totalSize);
				if (item == 0) {
					txtFiles.setText("1 / 1");
				} else {
					txtFiles.setText(item + " / " + sum);
				}
				

			}
		});

		Log.d("Thred", Looper.myLooper() == Looper.getMainLooper() ? "we are in main thread."
				: "we are in secon thread.");
		Log.d("video number", "is : " + videoNumber);
		byte[] buffer = new byte[8192];
		int bufferLength = 0; // used to store a temporary size of the buffer

		// now, read through the input buffer and write the contents to the
		// file
		try {

			// read returns -1 at end of stream, which ends the loop.
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				// add the data in the buffer to the file in the file output
				// stream (the file on the sd card
				fileOutput.write(buffer, 0, bufferLength);
				// add up the size so we know how much is downloaded
				downloadedSize += bufferLength;
				// report the progress on the UI thread
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						pb.setProgress(downloadedSize);
						// Example: 5242880 of 20971520 bytes gives 25%, 5.0MB and 20.0MB, shown as
						// "5.0MB / 20.0MB (%25)". The runnable reads the fields when it runs, so
						// it may show a later count than when it was posted.
						float per = ((float) downloadedSize / totalSize) * 100;
						float dlSizeMB = (float) (downloadedSize / 1048576.00);
						float ttSizeMB = (float) (totalSize / 1048576.00);

						String print = String.format("%.1fMB / ", dlSizeMB)+String.format("%.1fMB ", ttSizeMB) + "(%"
								+ (int) per + ")";
						txtCurentDownloaded.setText(print);

					}
				});

			}

			// close the output stream when done
			fileOutput.close();
			inputStream.close();
			// The video is marked complete only after the full stream is written and closed;
			// ActivityMain and the Download All scan both check this flag.
			pref.edit().putBoolean("DOWNLOADED" + videoNumber, true).commit();
			Log.d("SHPref", "is set true for video" + videoNumber);
			pb.setProgress(0);
			Log.d("Progress", "" + pb.getProgress());
			urlConnection.disconnect();

			// catch some possible errors...
		} catch (IOException e) {
			// This branch also handles Cancel, since writing to the stream that Cancel closed
			// throws an IOException. The flag stays false, so the video is fetched again later.
			err = true;
			try {
				fileOutput.close();
			} catch (IOException e2) {
			}
			dialog.dismiss();
			urlConnection.disconnect();
			e.printStackTrace();
			return;
		}
	

		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			
				Log.d("Thred", Looper.myLooper() == Looper.getMainLooper() ? "we are in main thread."
						: "we are in secon thread.");
				Log.d("video number", "is : " + videoNumber);
				// In single mode the movie opens and this screen finishes. In a batch only the
				// last item closes the dialog and shows the end message.
				if (item == 0) {
					dialog.dismiss();
					Intent intent = new Intent(ActivityDownload.this,
							ActivityMovie.class);
					intent.putExtra("VIDEO_NAME", videoNumber);
					startActivity(intent);
					finish();
				} else if (item == sum) {
					dialog.dismiss();
					showEndMessage();
				}

			}
		});
		

	}

	/**
	 * Called from the worker thread, so all dialog and Toast work is posted to the UI thread.
	 */
	void showError() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
				urlConnection.disconnect();
				Toast.makeText(ActivityDownload.this, R.string.download_failed,
						Toast.LENGTH_SHORT).show();
				Toast.makeText(ActivityDownload.this,
						R.string.download_failed_solu, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * Completion dialog; its OK button finishes the whole activity, not just the dialog.
	 */
	void showEndMessage() {
		final Dialog endialog = new Dialog(ActivityDownload.this);
		endialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		endialog.setContentView(R.layout.end_of_download_files);
		endialog.findViewById(R.id.btnOk).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						endialog.dismiss();

					}
				});
		endialog.show();

	}

	/**
	 * Must run on the UI thread before the worker starts, because downloadFile uses dialog, pb,
	 * txtFiles and txtCurentDownloaded. Each call replaces these fields with the views of a new
	 * dialog.
	 */
	void showProgress() {

		dialog = new Dialog(ActivityDownload.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.myprogressdialog);

		txtCurentDownloaded = dialog.findViewById(R.id.cur_pg_tv);
		txtFiles = dialog.findViewById(R.id.file);
		btnCancle = dialog.findViewById(R.id.btnCancel);
		txtCurentDownloaded.setText(R.string.waite);

		// Cancel closes the stream and the connection, which makes the worker's read or write fail
		// and take its error path.
		btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					if (fileOutput != null)
						fileOutput.close();
					if (urlConnection != null)
						urlConnection.disconnect();
					dialog.dismiss();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		});

		dialog.show();

		pb = dialog.findViewById(R.id.progress_bar);
		pb.setProgress(0);

		// set the progress bar drawable
		pb.setProgressDrawable(getResources().getDrawable(
				R.drawable.green_progress));

	}

	/**
	 * Returns true as soon as any network reports CONNECTED. It does not check that the download
	 * host can be reached.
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
