/*
 * Shows the about screen, whose back button finishes it and returns to the screen that started it.
 * Its settings button starts ActivitySetting on top of it, so this screen stays in the back stack
 * and reappears when settings finishes.
 */
package ir.dranorex.tekvandow1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ActivityAbout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		findViewById(R.id.btnBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						finish();
					}
				});

		findViewById(R.id.btnSettings).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(ActivityAbout.this,
								ActivitySetting.class);
						startActivity(intent);
					}
				});
	}
}
