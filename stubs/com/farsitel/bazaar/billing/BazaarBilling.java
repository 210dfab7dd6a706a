/*
 * Stand-in for Bazaar's in-app billing service, which is not rebuilt here.
 * Its set-up succeeds only when the Bazaar app (com.farsitel.bazaar) is installed;
 * a purchase answers unpaid, unless a test's own call to setPaidForTest says otherwise.
 */
package com.farsitel.bazaar.billing;

import android.content.Context;
import android.content.pm.PackageManager;

public class BazaarBilling {

	public static final String BAZAAR_PACKAGE = "com.farsitel.bazaar";

	private static boolean paid = false;

	public interface OnSetupFinishedListener {
		void onSetupFinished(boolean success);
	}

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(boolean paid);
	}

	private final Context context;

	public BazaarBilling(Context context) {
		this.context = context;
	}

	public void startSetup(OnSetupFinishedListener listener) {
		boolean installed;
		try {
			context.getPackageManager().getPackageInfo(BAZAAR_PACKAGE, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		listener.onSetupFinished(installed);
	}

	public void purchase(String sku, OnPurchaseFinishedListener listener) {
		listener.onPurchaseFinished(paid);
	}

	// for tests only: no start, setting or class of the app calls it
	public static void setPaidForTest(boolean value) {
		paid = value;
	}
}
