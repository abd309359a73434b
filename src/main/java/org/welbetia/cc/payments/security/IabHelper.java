/*
 * startSetup must run first: it binds the store's billing service, keeps the binder in service and
 * reports whether in-app items are supported. queryInventoryAsync and launchPurchaseFlow then call
 * that service directly. Both take the asyncOperation guard, which holds until the query's posted
 * result is delivered or handleActivityResult claims the purchase answer. Every purchase goes
 * through verifiedPurchase, which builds one only when its data and signature check out against
 * base64Key. dispose unbinds and drops the service and any pending purchase listener.
 */
package org.welbetia.cc.payments.security;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.welbetia.cc.support.Logger;

/**
 * The app's client of Google Play's in-app billing service (version 3). It binds the service, asks
 * it for owned purchases and buy intents, and keeps only purchases whose data and signature verify
 * against the key it was given. Results reach the listeners on the main thread; one async call
 * runs at a time.
 */
public class IabHelper {

    /**
     * Codes 0, 1 and 3 are the service's own response values; the negative codes are this helper's
     * own, for failures on its side.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    private static final String LOG_TAG = "IabHelper";
    /**
     * Passed as the API version to every service call; setup asks isBillingSupported whether this
     * version covers in-app items.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context context;
    private final String base64Key;
    /**
     * Bound to the main looper whatever thread builds the helper, so answer runs its callbacks on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging = false;
    private IInAppBillingService service;
    private ServiceConnection connection;
    /** The running async operation, or null. */
    private String asyncOperation;
    /**
     * Request code of the pending purchase flow; it starts at 0, so handleActivityResult also
     * needs purchaseListener non-null before claiming a result.
     */
    private int purchaseRequestCode;
    /**
     * Set just before the buy intent starts and cleared by handleActivityResult, by the
     * send-failure path and by dispose.
     */
    private PurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64Key) {
        // Only the application context is kept, so the helper holds no reference to the activity
        // that built it, and bind and unbind use the same context.
        this.context = context.getApplicationContext();
        this.base64Key = base64Key;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Binds the billing service and checks that it supports in-app items; a failed bind or a
     * missing service reports BILLING_UNAVAILABLE.
     */
    public void startSetup(final SetupFinishedListener listener) {
        // Stored so dispose can unbind it; its callbacks arrive on the main thread, where the
        // listener is called directly.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A null interface is reported as billing unavailable and leaves service null.
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // The service's answer becomes the result code as it is: 0 succeeds, any other
                    // value, e.g. 3, gives a failing result with that code.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Billing v3 not supported"));
                } catch (RemoteException e) {
                    listener.onSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the binder is dropped; connection stays set, so dispose still unbinds.
                service = null;
            }
        };
        // Limiting the intent to the store's package makes it explicit, which bindService requires
        // on current Android.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // On a failed bind connection is cleared so dispose skips unbinding, and the failure is
        // posted, so the listener runs after startSetup returns.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            answer(new Runnable() {
                @Override
                public void run() {
                    listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                }
            });
        }
    }

    /**
     * Asks the service for the owned in-app items; those that fail verification are dropped.
     */
    public void queryInventoryAsync(final QueryInventoryListener listener) throws IabAsyncInProgressException {
        // Takes the guard before anything else; a second call before this result is delivered
        // throws and leaves the running operation untouched. The service must already be connected
        // by startSetup.
        startAsync("queryInventory");
        final Inventory inventory = new Inventory();
        IabResult result;
        try {
            // The service call runs on the caller's thread; only the delivery of the result is
            // posted to the main thread.
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // A non-zero response wins over the list checks; with response 0 both lists must exist
            // and match in length, since they pair by index, e.g. two data entries and one
            // signature give -1002 and an empty inventory.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Error refreshing inventory (querying owned items).");
            } else if (data == null || signatures == null || data.size() != signatures.size()) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            } else {
                for (int i = 0; i < data.size(); i++) {
                    // Purchases that fail verification are skipped and the result is still
                    // success, so the inventory may hold fewer items than the service listed.
                    Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
                    if (purchase != null) {
                        // Inventory keys by SKU, so a later purchase of the same SKU replaces an
                        // earlier one.
                        inventory.addPurchase(purchase);
                    }
                }
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            }
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        }
        // Copied to a final local because the anonymous Runnable can capture only effectively
        // final locals, and result is assigned on several paths.
        final IabResult finalResult = result;
        answer(new Runnable() {
            @Override
            public void run() {
                // The guard is released on the main thread just before the listener runs, so the
                // listener may start the next operation.
                endAsync();
                listener.onQueryInventoryFinished(finalResult, inventory);
            }
        });
    }

    /**
     * Asks the service for the SKU's buy intent and starts it; the store's answer comes back
     * through the activity's onActivityResult to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String payload) throws IabAsyncInProgressException {
        startAsync("launchPurchaseFlow");
        try {
            // payload goes to the service as the purchase's developer payload.
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = buy.getInt("RESPONSE_CODE");
            // On a refusal the guard is released and the listener is called at once on the
            // caller's thread with a null purchase; nothing is stored for handleActivityResult.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                endAsync();
                listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Request code and listener are stored before the intent starts so
            // handleActivityResult can match the answer; the guard stays held until then.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // A RemoteException is reported as -1004 too; clearing both the guard and the stored
            // listener keeps a late activity result from being claimed.
            endAsync();
            purchaseListener = null;
            listener.onPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Takes the store's answer to the purchase flow; false when the request code is not the
     * flow's, so the caller handles it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with no flow pending, go back to the caller; a
        // repeated delivery is refused because the first one cleared the listener.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        // The listener is taken and the state cleared before it is called, so it can start a new
        // purchase or query from inside the callback.
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        endAsync();
        // No data gives -1002 and a missing RESPONSE_CODE extra counts as 0; e.g. RESULT_OK with
        // null data keeps -1002 and lands in the last branch.
        int response = data == null ? IABHELPER_BAD_RESPONSE
                : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            Purchase purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
                    data.getStringExtra("INAPP_DATA_SIGNATURE"));
            // Null when the signature fails, the key does not parse or the JSON lacks productId;
            // all three are reported as -1003.
            if (purchase == null) {
                listener.onPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed."), null);
            } else {
                listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            }
        } else if (resultCode == Activity.RESULT_CANCELED && response == BILLING_RESPONSE_RESULT_OK) {
            // Cancel maps to code 1 only with response 0; a cancel carrying a non-zero response
            // falls to the last branch and keeps that code.
            listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        }
        return true;
    }

    public void dispose() {
        // Unbinds only after a successful bind; a second dispose finds connection null and skips
        // it.
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        purchaseListener = null;
    }

    /**
     * The purchase when its data and signature verify against the key, else null; a key that does
     * not parse verifies nothing.
     */
    private Purchase verifiedPurchase(String data, String signature) {
        try {
            // PurchaseVerifier does the check; Purchase's constructor then reads productId from
            // the JSON and throws JSONException when that fails.
            if (PurchaseVerifier.verifyPurchase(base64Key, data, signature)) {
                return new Purchase(data, signature);
            }
        } catch (IllegalArgumentException | JSONException e) {
            // Both a thrown exception and a false check reach the second log line and return null.
            log("Purchase dropped: " + e);
        }
        log("Purchase failed verification: " + data);
        return null;
    }

    private void startAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            // The message names both the refused and the running operation, e.g. queryInventory
            // refused while launchPurchaseFlow runs.
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private void endAsync() {
        asyncOperation = null;
    }

    private void answer(Runnable runnable) {
        // post queues the runnable even when already on the main thread, so the callback runs
        // after the current call returns.
        mainHandler.post(runnable);
    }

    private void log(String message) {
        // Messages reach Logger only after enableDebugLogging(true); the flag starts false.
        if (debugLogging) {
            Logger.logDebug(LOG_TAG, message);
        }
    }

    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * purchase is null on every path except success.
     */
    public interface PurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Checked, so callers of queryInventoryAsync and launchPurchaseFlow must handle a refused
     * start.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
