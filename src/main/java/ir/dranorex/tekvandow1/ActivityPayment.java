/*
 * Sells the premium item through BazaarBilling and records a successful purchase as the boolean
 * preference ISPRE. A tap on btnLink runs the billing setup first and asks for the purchase only
 * when setup succeeds. The purchase answer arrives in purchaseListener, which either shows a toast
 * or stores the flag and shows a success dialog. Both failure and success messages go through
 * showMessage, which returns the dialog so a caller can wire its buttons.
 */
package ir.dranorex.tekvandow1;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.farsitel.bazaar.billing.BazaarBilling;

public class ActivityPayment extends Activity {

	// the premium item that unlocks videos 3 to 20
	static final String SKU_PREMIUM = "premium";

	/**
	 * Created once in onCreate and used by both the setup and the purchase, so it must exist
	 * before any tap on btnLink.
	 */
	BazaarBilling billing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);

		billing = new BazaarBilling(ActivityPayment.this);

		findViewById(R.id.btnLink).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Setup runs again on every tap, so a user who installs Bazaar after a
						// failed tap can try again from the same screen.
						billing.startSetup(new BazaarBilling.OnSetupFinishedListener() {

							@Override
							public void onSetupFinished(boolean success) {
								if (success) {
									billing.purchase(SKU_PREMIUM, purchaseListener);
								} else {
									// A failed setup never reaches purchase, so ISPRE is left
									// untouched.
									showMessage(R.layout.please_install_bazaar);
								}
							}
						});
					}
				});
	}

	BazaarBilling.OnPurchaseFinishedListener purchaseListener = new BazaarBilling.OnPurchaseFinishedListener() {

		@Override
		public void onPurchaseFinished(boolean paid) {
			// An unpaid answer returns before the preference write, so ISPRE keeps whatever value
			// it had.
			if (!paid) {
				Toast.makeText(ActivityPayment.this, R.string.payment_failed,
						Toast.LENGTH_LONG).show();
				return;
			}
			// commit writes synchronously, so the flag is stored before the success dialog
			// appears; a screen that reads ISPRE when it resumes then sees the new value.
			PreferenceManager.getDefaultSharedPreferences(ActivityPayment.this)
					.edit().putBoolean("ISPRE", true).commit();
			// The success dialog's OK button finishes this activity and returns to the screen that
			// opened payment.
			showMessage(R.layout.success_payment).findViewById(R.id.btnOk)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
		}
	};

	/**
	 * Builds an untitled dialog from the given layout and shows it at once. The dialog is returned
	 * so callers can find views in it; failure callers ignore it.
	 */
	Dialog showMessage(int layout) {
		Dialog dialog = new Dialog(ActivityPayment.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}
}
