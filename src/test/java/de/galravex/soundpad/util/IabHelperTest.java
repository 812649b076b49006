/*
 * Runs IabHelper against the billing store that Host provides and compares the result messages its
 * listeners get. setUp starts setup and idles until it ends. forSale marks "remove_ads" as
 * purchasable and clears the setup messages. messages and purchases collect, in order, what the
 * listeners receive.
 */
package de.galravex.soundpad.util;

import android.app.Activity;
import android.content.Intent;

import de.galravex.soundpad.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    private final List<String> messages = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private final IabHelper.OnIabPurchaseFinishedListener purchaseListener = (result, purchase) -> {
        messages.add(result.getMessage());
        purchases.add(purchase);
    };

    private IabHelper setUp(Context context) {
        IabHelper helper = new IabHelper(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        helper.startSetup(result -> messages.add(result.getMessage()));
        Host.idle();
        return helper;
    }

    private IabHelper forSale() throws Exception {
        Host host = new Host();
        host.store.setForSale("remove_ads");
        IabHelper helper = setUp(host.app);
        messages.clear();
        return helper;
    }

    @Test
    public void setupWithoutAStoreFails() {
        // Without a Host, setup reports only that billing is unavailable.
        setUp(RuntimeEnvironment.getApplication());

        assertEquals(Collections.singletonList("Billing service unavailable on device."), messages);
    }

    @Test
    public void anOpenPurchaseBlocksAQueryUntilItsEndIsFlagged() throws Exception {
        // The purchase flow stays open because no activity result comes, so a query throws
        // IabAsyncInProgressException. flagEndAsync closes the flow, and the next query runs
        // asynchronously and succeeds.
        IabHelper helper = forSale();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper.launchPurchaseFlow(activity, "remove_ads", 10001, purchaseListener, "");

        assertThrows(IabHelper.IabAsyncInProgressException.class, () -> helper.queryInventoryAsync((result, inv) -> { }));
        helper.flagEndAsync();
        helper.queryInventoryAsync((result, inv) -> messages.add(result.getMessage()));
        Host.waitUntil(() -> !messages.isEmpty());
        assertEquals("Inventory refresh successful.", messages.get(0));
    }

    @Test
    public void purchaseAnswersWithoutASaleFail() throws Exception {
        // Three answers fail three ways. The first is cancelled, the second is OK with response 0
        // but no purchase data, and the third carries data "{}", which does not parse. Each one
        // reports failure with a null purchase.
        IabHelper helper = forSale();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        helper.launchPurchaseFlow(activity, "remove_ads", 10001, purchaseListener, "");
        helper.handleActivityResult(Activity.RESULT_CANCELED, null);
        helper.launchPurchaseFlow(activity, "remove_ads", 10001, purchaseListener, "");
        helper.handleActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        helper.launchPurchaseFlow(activity, "remove_ads", 10001, purchaseListener, "");
        helper.handleActivityResult(Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{}"));

        assertEquals(Arrays.asList("Purchase canceled.", "Problem purchasing item.", "Failed to parse purchase data."), messages);
        assertEquals(Arrays.asList(null, null, null), purchases);
    }
}
