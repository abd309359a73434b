/*
 * Runs a one-off in-app billing check for the "cc.schedule.limit" item and reports the outcome to
 * its caller through the activity result. onCreate starts the billing helper. Once setup succeeds,
 * it registers a receiver for purchase-update broadcasts and queries the inventory. An owned item
 * marks the app licensed and finishes with RESULT_OK; otherwise an upgrade dialog offers the
 * purchase flow, whose reply arrives through onActivityResult and purchaseListener. Error paths
 * log through reportCheckoutError and finish with RESULT_CANCELED, and the billing callbacks
 * return early once onDestroy has disposed of the helper and set billingHelper to null.
 */
package org.welbetia.cc.payments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import org.welbetia.cc.config.Prefs;
import org.welbetia.cc.config.Status;
import org.welbetia.cc.base.HomeActivityBase;
import org.welbetia.cc.base.OverlayPermissionActivity;
import org.welbetia.cc.model.DialogButton;
import org.welbetia.cc.model.Result;
import org.welbetia.cc.payments.security.IabHelper;
import org.welbetia.cc.payments.security.IabResult;
import org.welbetia.cc.payments.security.Inventory;
import org.welbetia.cc.payments.security.Purchase;
import org.welbetia.cc.payments.security.PurchaseBroadcastReceiver;
import org.welbetia.cc.support.DeviceUtils;
import org.welbetia.cc.support.Dialogs;
import org.welbetia.cc.support.Logger;

import osg.halfcycle.cC.R;

public class PaymentHandler extends OverlayPermissionActivity implements PurchaseBroadcastReceiver.PurchaseUpdateListener {

	/**
	 * Set to null in onDestroy; the billing callbacks test it so that replies arriving after the
	 * activity is gone are ignored.
	 */
	IabHelper billingHelper;
	/**
	 * Created and registered only after setup succeeds, which is why onDestroy unregisters it only
	 * when it is non-null.
	 */
	PurchaseBroadcastReceiver purchaseReceiver;
	private boolean isPremium = false;

	private static String billingPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	private IabHelper.QueryInventoryListener inventoryListener = new IabHelper.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Logger.logDebug("PaymentHandler", "Query inventory finished.");

			if (billingHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				reportCheckoutError( "Failed to query inventory: " + result);
				setOverlayReceiverEnabled(false);
				return;
			}

			Logger.logDebug("PaymentHandler", "Query inventory was successful.");

			// Only this single item id counts, and an owned purchase must also pass saveSchedule
			// before the user is treated as premium.
			Purchase premiumSKU = inventory.getPurchase("cc.schedule.limit");
			isPremium = (premiumSKU != null && saveSchedule(premiumSKU));

			// A premium user is remembered as licensed, shown a snackbar and finished with
			// RESULT_OK; otherwise the activity stays open on the upgrade dialog.
			if(isPremium){
				Prefs.setLicensed(getApplicationContext(), true);
				Dialogs.showSnackbar(
						getWindow().getDecorView(),
						"All features activated",
						80,
						Status.SUCCESS);
				setOverlayReceiverEnabled(true);
			}
			else{
				showUpgradeDialog();
			}

			Logger.logDebug("PaymentHandler", "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
			Logger.logDebug("PaymentHandler", "Initial inventory query finished; enabling main UI.");
		}
	};


	/**
	 * Logs the message and sends it to the crash reporter as a Bundle keyed by the item id under
	 * the event name "begin_checkout". It does not finish the activity, so callers follow it with
	 * setOverlayReceiverEnabled(false) where the check should end.
	 */
	private void reportCheckoutError(String error) {
		Logger.logDebug("PaymentHandler", error);
		Bundle bundle = new Bundle();
		bundle.putString("cc.schedule.limit", error);
		getApplicationBase().getCrashReporter().logMessage("begin_checkout", bundle.toString());
	}

	private void showErrorDialog(String message, DialogInterface.OnClickListener action){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(message);
		alert.setNeutralButton("OK", action);
		alert.create().show();
	}


	/**
	 * Ends the billing check with RESULT_OK for a licensed user or RESULT_CANCELED otherwise,
	 * attaching an intent aimed at HomeActivityBase. It then finishes this activity so the caller
	 * receives the outcome.
	 */
	private void setOverlayReceiverEnabled(boolean enable) {
		setResult(enable ? RESULT_OK : RESULT_CANCELED, new Intent(this, HomeActivityBase.class));
		finish();
	}

	/**
	 * Buy starts the purchase flow and keeps this activity open; Cancel finishes with
	 * RESULT_CANCELED.
	 */
	private void showUpgradeDialog(){
		Dialogs.showDonateDialog(this,
				new DialogButton(R.string.action_buy,	
						new DialogButton.ClickListener() {
					@Override
					public void onClick(View dialog, Result result) {
						launchUpgradePurchase();
					}
				}),
				new DialogButton(R.string.action_cancel, 
						new DialogButton.ClickListener(){
					@Override
					public void onClick(View dialog, Result result){
						setOverlayReceiverEnabled(false);
					}
				}
						));
	}

	boolean saveSchedule(Purchase purchase){
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The purchase flow answers through here. The helper claims results for its own request
		// code, and everything else goes to the superclass.
		if (billingHelper == null) return;

		// Pass on the activity result to the helper for handling
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the helper, so pass it on
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Logger.logDebug("PaymentHandler", "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_home);

		billingHelper = new IabHelper(this, billingPublicKey);
		billingHelper.enableDebugLogging(DeviceUtils.isRestricted());

		// Setup is asynchronous, so registering the receiver and querying the inventory both wait
		// for this listener to report success.
		billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
			@Override
			public void onSetupFinished(IabResult result) {
				Logger.logDebug("PaymentHandler", "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					reportCheckoutError("Problem setting up in-app billing: " + result);
					// The dialog's OK button, not the failure itself, finishes the activity, so
					// the user sees the message first.
					showErrorDialog("Problem setting up in-app billing", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setOverlayReceiverEnabled(false);										
						}										
					});
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (billingHelper == null) return;

				// Register for broadcast messages about updated purchases once the helper is set up
				// and before the first inventory query.
                purchaseReceiver = new PurchaseBroadcastReceiver(PaymentHandler.this);
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(purchaseReceiver, broadcastFilter);				

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Logger.logDebug("PaymentHandler", "Setup successful. Querying inventory.");

				try {
					// The helper runs one async operation at a time; if one is already pending,
					// the check is abandoned as cancelled.
					billingHelper.queryInventoryAsync(inventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					reportCheckoutError("Error querying inventory. Another async operation in progress."+ e.getMessage());
					setOverlayReceiverEnabled(false);
				}
			}
		});
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		if (purchaseReceiver != null) {
			unregisterReceiver(purchaseReceiver);
		}

		Logger.logDebug("PaymentHandler", "Destroying helper.");
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
	}

	/**
	 * Re-runs the inventory query when the store broadcasts a purchase change, so
	 * inventoryListener decides again whether to finish with RESULT_OK.
	 */
	@Override
	public void onPurchasesUpdated() {
		// Received a broadcast notification that the inventory of items has changed
		Logger.logDebug("PaymentHandler", "Received broadcast notification. Querying inventory.");
		try {
			billingHelper.queryInventoryAsync(inventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			reportCheckoutError( "Error querying inventory. Another async operation in progress.");
			setOverlayReceiverEnabled(false);
		}		
	}

	private IabHelper.PurchaseFinishedListener purchaseListener = 
			new IabHelper.PurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(IabResult result, Purchase purchase) {
			Logger.logDebug("PaymentHandler", "Purchase finished: " + result + ", purchase: "	+ purchase);

			if (billingHelper == null) return;

			// A failed or rejected purchase skips the success branch and falls through to the
			// RESULT_CANCELED finish at the end.
			if (result.isFailure()) {
				reportCheckoutError( "Error purchasing: " + result);
			}
			else if (!saveSchedule(purchase)) {
				// bad purchase
				reportCheckoutError("Error purchasing. Authenticity verification failed.");
			}
			else{
				Logger.logDebug("PaymentHandler", "Purchase successful.");

				// A successful purchase of any other item returns without finishing, which leaves
				// the activity open.
				if (purchase.getSku().equals("cc.schedule.limit") ){

					Prefs.setLicensed(getApplicationContext(), true);
					isPremium = true;
					Dialogs.showSnackbar(
							getWindow().getDecorView(),
							"All features activated",
							80,
							Status.SUCCESS);

					setOverlayReceiverEnabled(true);
				}
				return;
			}
			setOverlayReceiverEnabled(false);
		}
	};

	public void launchUpgradePurchase() {
		Logger.logDebug("PaymentHandler", "Launching purchase flow for upgrade.");

		try {
			// Request code 10001 lets handleActivityResult in onActivityResult recognise the
			// reply, which then reaches purchaseListener.
			billingHelper.launchPurchaseFlow(this, "cc.schedule.limit", 10001, 
					purchaseListener, "");
		} catch (IabHelper.IabAsyncInProgressException e) {
			reportCheckoutError("Error launching purchase flow. Another async operation in progress.");
			setOverlayReceiverEnabled(false);
		}
	}

}
