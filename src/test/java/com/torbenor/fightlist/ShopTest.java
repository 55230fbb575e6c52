/*
 * Checks the shop tab, and Settings' restore, for a guest. The shop lists its packs, a purchase
 * tap ends with an error and unchanged coins, and restoring finds nothing and leaves premium off.
 * A purchase passed straight to HWMShopView's onPurchasesUpdated with an OK result adds its pack's
 * coins.
 */
package com.torbenor.fightlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.torbenor.fightlist.activities.HWMHomeActivity;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.views.home.home.HWMHomeTabbar;
import com.torbenor.fightlist.views.home.shop.HWMShopView;

import org.junit.Test;

import java.util.Collections;

public class ShopTest extends AppTestCase {

    /** The shop lists its products, a tap on one stays unpaid, and Settings' restore finds none. */
    @Test
    public void shopListsProductsPurchaseStaysUnpaidAndRestoreFindsNone() {
        // signUpGuest is used here, not the past-tutorial variant the other test files use.
        HWMHomeActivity home = AppDriver.signUpGuest("ada");
        int coins = HWMUserManager.getInstance().getCurrentUserFightCoins();

        AppDriver.tapTab(home, HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarShop);
        AppDriver.find(home, "550 Coins");
        AppDriver.find(home, "PREMIUM");

        // The coins are read before the tap, so the error must leave them unchanged.
        AppDriver.tapRow(home, "300 Coins");
        AppDriver.find(home, "Something went wrong");
        assertEquals(coins, HWMUserManager.getInstance().getCurrentUserFightCoins());

        AppDriver.tapTab(home, HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarSettings);
        AppDriver.tapRow(home, "Restore purchases");
        AppDriver.find(home, "No purchase could be restored");
        assertFalse(HWMUserManager.getInstance().isPremium());
    }

    /** A paid purchase, set by the test through the shop's purchase listener, grants the pack's coins. */
    @Test
    public void paidCoinPackAddsItsCoins() throws Exception {
        HWMHomeActivity home = AppDriver.signUpGuest("ada");
        int coins = HWMUserManager.getInstance().getCurrentUserFightCoins();
        AppDriver.tapTab(home, HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarShop);

        // A purchase of the flcoins2 product built from its JSON with an empty signature, whose
        // token is t1.
        Purchase paid = new Purchase("{\"productId\":\"fr.torbenor.fightlist.flcoins2\",\"purchaseState\":0,\"purchaseToken\":\"t1\"}", "");
        AppDriver.find(home, HWMShopView.class).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(paid));
        AppDriver.idle();

        // The flcoins2 pack is expected to grant 1000 coins.
        assertEquals(coins + 1000, HWMUserManager.getInstance().getCurrentUserFightCoins());
    }

}
