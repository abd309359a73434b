package org.welbetia.cc.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.PlayBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.welbetia.cc.ColorFilterStart;
import org.welbetia.cc.Host;
import org.welbetia.cc.config.Prefs;
import org.welbetia.cc.model.ColorAdjustment;
import org.welbetia.cc.views.HomeActivity;

import osg.halfcycle.cC.R;

@RunWith(RobolectricTestRunner.class)
public class PaymentHandlerTest {
    /**
     * A store purchase for cc.schedule.limit. theLicenceStaysInForceWhateverTheStoreSays shows
     * that, with the signature given here, neither owning nor completing it sets Prefs.isLicensed.
     */
    static final String LICENCE_PURCHASE = "{\"productId\":\"cc.schedule.limit\",\"purchaseToken\":\"token-1\"}";
    final Application app = Host.app();

    /** Asks for a second new schedule and returns the payment request it makes. */
    ShadowActivity.IntentForResult askForASecondSchedule(HomeActivity home) {
        // With one schedule already stored, this click starts the payment activity for a result
        // instead of opening a picker.
        home.findViewById(R.id.scheduled_profile_create).performClick();
        // getNextStartedActivityForResult removes the request from the shadow's queue, so a later
        // call sees only later starts.
        return shadowOf(home).getNextStartedActivityForResult();
    }

    PaymentHandler open(Intent intent) {
        // Idling after setup lets the billing bind finish and the dialog it leads to appear before
        // the test looks.
        PaymentHandler handler = Robolectric.buildActivity(PaymentHandler.class, intent).setup().get();
        Host.idle();
        return handler;
    }

    @Test
    public void theSecondScheduleNeedsTheLicenceAndCancelOpensNoPicker() {
        ColorFilterStart.registerBillingStandIn();
        // A single stored schedule is enough to make the next one cost the licence.
        Host.storeSchedule("Alpha", 100, 200, new ColorAdjustment());
        HomeActivity home = Host.startHome(null);
        ShadowActivity.IntentForResult payment = askForASecondSchedule(home);
        assertEquals(PaymentHandler.class.getName(), payment.intent.getComponent().getClassName());
        assertEquals(Prefs.REQUEST_PAYMENT_SCHEDULE, payment.requestCode);

        PaymentHandler handler = open(payment.intent);
        Dialog donate = Host.dialog();
        Host.click(donate, R.id.btn_cancel);
        assertTrue(handler.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(handler).getResultCode());
        // Hands PaymentHandler's result to the home screen, as the system would when the payment
        // screen finishes.
        shadowOf(home).receiveResult(payment.intent, shadowOf(handler).getResultCode(), shadowOf(handler).getResultIntent());
        Host.idle();
        // The latest dialog is still the payment one, which has no time picker, so cancelling
        // opened no schedule picker.
        assertNull(Host.dialog().findViewById(R.id.timePicker));
    }

    @Test
    public void buyingEndsUnpaidIsReportedAndTheBuyButtonStays() {
        PlayBillingStandIn billing = ColorFilterStart.registerBillingStandIn();
        HomeActivity home = Host.startHome(null);
        home.findViewById(R.id.btn_buy).performClick();
        ShadowActivity.IntentForResult payment = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Prefs.REQUEST_PAYMENT, payment.requestCode);

        PaymentHandler handler = open(payment.intent);
        Host.click(Host.dialog(), R.id.btn_buy);
        ShadowActivity.IntentSenderRequest flow = shadowOf(handler).getLastIntentSenderRequest();
        // The purchase flow is started with request code 10001; the same code comes back through
        // callOnActivityResult below.
        assertEquals(10001, flow.requestCode);
        shadowOf(handler).callOnActivityResult(flow.requestCode, billing.flowResultCode(), billing.flowResult());

        assertTrue(ShadowLog.getLogsForTag("begin_checkout").get(0).msg.contains("Error purchasing"));
        assertTrue(handler.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(handler).getResultCode());
        shadowOf(home).receiveResult(payment.intent, Activity.RESULT_CANCELED, shadowOf(handler).getResultIntent());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_buy).getVisibility());
        assertFalse(Prefs.isLicensed(app));
    }

    @Test
    public void withoutTheBillingServiceTheProblemIsShownAndOkCancels() {
        // Any bindService for this action now fails, so billing setup cannot reach the store.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        PaymentHandler handler = open(new Intent(app, PaymentHandler.class));
        AlertDialog problem = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Problem setting up in-app billing", shadowOf(problem).getMessage().toString());
        // The neutral button is the problem dialog's only way out, and it cancels the payment.
        problem.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle();
        assertTrue(handler.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(handler).getResultCode());
    }

    @Test
    public void updatedPurchasesAreQueriedAgain() {
        ColorFilterStart.registerBillingStandIn();
        open(new Intent(app, PaymentHandler.class));
        Dialog first = Host.dialog();
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        Host.idle();
        // The purchases-updated broadcast makes PaymentHandler query the store again, and that
        // query shows a new dialog in place of the first.
        assertNotSame(first, Host.dialog());
        assertTrue(Host.dialog().isShowing());
    }

    @Test
    public void theLicenceStaysInForceWhateverTheStoreSays() {
        PlayBillingStandIn billing = ColorFilterStart.registerBillingStandIn();
        billing.addOwnedPurchase(LICENCE_PURCHASE, "c2lnbmF0dXJl");
        PaymentHandler handler = open(new Intent(app, PaymentHandler.class));
        // Owning the purchase does not license the app, and the handler stays open instead of
        // finishing.
        assertFalse(Prefs.isLicensed(app));
        assertFalse(handler.isFinishing());

        billing.completeNextPurchase(LICENCE_PURCHASE, "c2lnbmF0dXJl");
        Host.click(Host.dialog(), R.id.btn_buy);
        ShadowActivity.IntentSenderRequest flow = shadowOf(handler).getLastIntentSenderRequest();
        shadowOf(handler).callOnActivityResult(flow.requestCode, billing.flowResultCode(), billing.flowResult());
        // A completed purchase gives the same: no licence, and a cancelled result.
        assertFalse(Prefs.isLicensed(app));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(handler).getResultCode());

        Host.storeSchedule("Alpha", 100, 200, new ColorAdjustment());
        // So a second schedule still asks for payment.
        assertEquals(PaymentHandler.class.getName(),
                askForASecondSchedule(Host.startHome(null)).intent.getComponent().getClassName());
    }
}
