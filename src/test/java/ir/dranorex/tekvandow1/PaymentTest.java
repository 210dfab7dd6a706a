/*
 * Checks the payment screen with the Bazaar billing class used in tests, whose setup succeeds only
 * when the Bazaar package is installed and whose purchase answers with the test's paid flag. The
 * tests go from the menu to payment through video 3, then check the ISPRE preference and the
 * menu's lock views after the menu resumes.
 */
package ir.dranorex.tekvandow1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTestBase {

	@Test
	public void purchaseWithoutBazaarOrUnpaidLeavesVideosLocked() {
		ActivityController<ActivityMain> menu = startMenu();
		ActivityPayment payment = openPayment(menu);
		// Bazaar is not installed yet, so setup fails and the install-Bazaar dialog opens.
		payment.findViewById(R.id.btnLink).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup content = dialog.findViewById(android.R.id.content);
		assertEquals(payment.getString(R.string.install_bazar), ((TextView) content.getChildAt(0)).getText());

		installBazaar();
		// Setup now succeeds, but the purchase answers unpaid, so only the toast appears.
		payment.findViewById(R.id.btnLink).performClick();
		assertTrue(ShadowToast.showedToast(payment.getString(R.string.payment_failed)));
		assertFalse(pref().getBoolean("ISPRE", false));
		// After a resume the menu still shows the lock, because ISPRE stayed false.
		menu.pause().resume();
		assertEquals(View.VISIBLE, menu.get().findViewById(R.id.lock1_1).getVisibility());
	}

	@Test
	public void paidPurchaseUnlocksPremiumVideos() {
		ActivityController<ActivityMain> menu = startMenu();
		ActivityPayment payment = buyPremium(menu);

		assertTrue(pref().getBoolean("ISPRE", false));
		// OK on the success dialog finishes the payment screen; the locks are already gone because
		// buyPremium resumed the menu.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertTrue(payment.isFinishing());
		for (int id : new int[] { R.id.lock1_1, R.id.lock18_1, R.id.lock1_2, R.id.lock18_2 })
			assertEquals(View.GONE, menu.get().findViewById(id).getVisibility());
	}
}
