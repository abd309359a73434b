package org.welbetia.cc.payments.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.android.vending.billing.PlayBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welbetia.cc.ColorFilterStart;
import org.welbetia.cc.Host;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    /**
     * Set by the callbacks only when the looper runs them, so they are read after Host.idle().
     */
    IabResult setupResult;
    Inventory inventory;

    IabHelper setUp(PlayBillingStandIn billing) {
        IabHelper helper = new IabHelper(Host.app(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        helper.startSetup(result -> setupResult = result);
        Host.idle();
        assertTrue(setupResult.isSuccess());
        return helper;
    }

    @Test
    public void oneAsyncCallAtATimeAndOnlyVerifiedPurchasesAreOwned() throws Exception {
        PlayBillingStandIn billing = ColorFilterStart.registerBillingStandIn();
        billing.addOwnedPurchase("{\"productId\":\"cc.schedule.limit\"}", "c2lnbmF0dXJl");
        IabHelper helper = setUp(billing);
        helper.queryInventoryAsync((result, owned) -> inventory = owned);
        try {
            helper.queryInventoryAsync((result, owned) -> { });
            fail("a second async call ran");
        } catch (IabHelper.IabAsyncInProgressException expected) {
        }
        Host.idle();
        assertNull(inventory.getPurchase("cc.schedule.limit"));
        // Passes without throwing because the first query's callback has run and freed the slot.
        helper.queryInventoryAsync((result, owned) -> { });
    }

    @Test
    public void activityResultsOfOtherRequestsAreNotTheHelpers() throws Exception {
        IabHelper helper = setUp(ColorFilterStart.registerBillingStandIn());
        // The helper started no purchase flow, so it claims no result, even for request code
        // 10001.
        assertFalse(helper.handleActivityResult(10001, 0, new Intent()));
    }
}
