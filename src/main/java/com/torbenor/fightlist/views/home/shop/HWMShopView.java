/*
 * Shows the shop as a vertical layout of an inset strip, a top bar and a list, built from a fixed
 * catalogue of product descriptions keyed by store product id. It connects to Google Play Billing
 * and fetches the store's details for those ids. A list tap looks up those details and launches
 * the purchase flow. Results arrive in onPurchasesUpdated, or through verifyPendingPurchases and
 * restorePurchase, which query owned purchases. grantPurchases credits the player, consumes or
 * acknowledges each purchase, then restarts Home or rebuilds the list. The catalogue is filled
 * once in the constructor; the store details fill only after billing setup succeeds, and until
 * then taps do nothing.
 */
package com.torbenor.fightlist.views.home.shop;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.adapters.HWMShopAdapter;
import com.torbenor.fightlist.enums.HWMJokerType;
import com.torbenor.fightlist.enums.HWMSoundType;
import com.torbenor.fightlist.interfaces.HWMIDone;
import com.torbenor.fightlist.interfaces.HWMIHome;
import com.torbenor.fightlist.managers.HWMSoundManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMWindowInsetsManager;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMBasicTopBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shop page: special offers, premium (no ads), coin packs and revelation packs in one list. A tap
 * starts the store's purchase flow; a completed purchase is granted through HWMUserManager.
 */
public class HWMShopView extends LinearLayout implements PurchasesUpdatedListener {

    private static final String FL_SPECIAL_OFFER_SKU = "fr.torbenor.fightlist.flspecialoffer";
    private static final String FL_SPECIAL_OFFER2_SKU = "fr.torbenor.fightlist.flspecialoffer2";
    private static final String FL_SPECIAL_OFFER3_SKU = "fr.torbenor.fightlist.flspecialoffer3";
    private static final String FL_PREMIUM_SKU = "fr.torbenor.fightlist.flpremium";
    /**
     * Coin and revelation ids get a pack number appended: FL_COINS_SKU + 1 gives
     * "fr.torbenor.fightlist.flcoins1".
     */
    private static final String FL_COINS_SKU = "fr.torbenor.fightlist.flcoins";
    private static final String FL_REVELATIONS_SKU = "fr.torbenor.fightlist.flrevelations";

    /** Revelations in every special offer, as HWMShopAdapter shows; its coins are its numberOfItems. */
    private static final int SPECIAL_OFFER_REVELATIONS = 18;

    /**
     * Needed by launchBillingFlow, which opens the store's purchase screen over this activity.
     */
    private final Activity activity;
    /**
     * Used to get back onto the main thread from billing callbacks, and to refresh or restart Home
     * after a grant.
     */
    private final HWMIHome iHome;
    private HWMShopAdapter shopAdapter;
    /**
     * Built after the views, with this view as the listener for purchase results.
     */
    private final BillingClient billingClient;

    /** Every product by id, listed or not, and the store's details of those it sells. */
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    /**
     * Store details by product id. Written only on the main thread, from the product query
     * response, and empty until that response arrives.
     */
    private final Map<String, ProductDetails> productDetails = new HashMap<>();

    public HWMShopView(Context context, Activity activity, HWMIHome iHome) {
        super(context);
        this.activity = activity;
        this.iHome = iHome;

        // Order matters: initListView creates shopAdapter, which setupShopDatas fills, and
        // initProducts must fill products before setupShopDatas and queryProductDetails read it.
        initView();
        initTopBar();
        initListView();
        initProducts();
        setupShopDatas();

        // The listener routes every purchase-flow result to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On any other code, productDetails stays empty and every tap returns early in
                // purchase. A disconnect is ignored, so details are requested only on this setup.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initTopBar() {
        // A strip of height 0 in the dark colour, handed to HWMWindowInsetsManager as the view for
        // the top inset.
        final LinearLayout topInsetCutout = new LinearLayout(getContext());
        topInsetCutout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.HWMMainDarkColor));
        addView(topInsetCutout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        HWMWindowInsetsManager.getInstance().registerTopView(topInsetCutout);

        addView(new HWMBasicTopBar(getContext(), null, R.string.kShopTitle, false));
    }

    private void initListView() {
        shopAdapter = new HWMShopAdapter(getContext());

        final ListView listView = new ListView(getContext());
        listView.setVerticalScrollBarEnabled(false);
        // Height 0 with weight 1 makes the list take all the space left below the top bar.
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        listView.setAdapter(shopAdapter);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        // Headers and the space row are not products and do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = listView.getItemAtPosition(position);
                if (item instanceof HWMShopAdapter.HWMShopCellAdapterItem) {
                    HWMSoundManager.playSound(getContext(), HWMSoundType.kSoundTypeMenuSelection);
                    purchase(((HWMShopAdapter.HWMShopCellAdapterItem) item).productIdentifier);
                }
            }
        });

        addView(listView);
    }

    private void initProducts() {
        // products is a LinkedHashMap, so this call order is the row order inside each section.
        // The price strings here are display texts for the adapter, not the store's prices.
        addProduct(FL_SPECIAL_OFFER_SKU, HWMJokerType.kTypeSpecialOffer, R.string.kShopHeaderSpecialOffers, 550, "0,99 €", R.drawable.hwmcoins2, false, false);
        addProduct(FL_SPECIAL_OFFER2_SKU, HWMJokerType.kTypeSpecialOffer, R.string.kShopHeaderSpecialOffers, 1200, "1,99 €", R.drawable.hwmcoins3, false, false);
        addProduct(FL_SPECIAL_OFFER3_SKU, HWMJokerType.kTypeSpecialOffer, R.string.kShopHeaderSpecialOffers, 3200, "4,99 €", R.drawable.hwmcoins4, false, false);
        addProduct(FL_PREMIUM_SKU, HWMJokerType.kTypePremium, R.string.kShopRemoveAds, 0, "2,99 €", R.drawable.icshopadsfree, false, false);
        // String concatenation: the id becomes "...flcoins1". Each id must be unique, or a later
        // addProduct replaces the earlier entry.
        addProduct(FL_COINS_SKU + 1, HWMJokerType.kTypeCoins, R.string.kShopHeaderCoins, 300, "0,99 €", R.drawable.hwmcoins1, false, false);
        addProduct(FL_COINS_SKU + 2, HWMJokerType.kTypeCoins, R.string.kShopHeaderCoins, 1000, "2,99 €", R.drawable.hwmcoins2, true, false);
        addProduct(FL_COINS_SKU + 3, HWMJokerType.kTypeCoins, R.string.kShopHeaderCoins, 2200, "5,99 €", R.drawable.hwmcoins3, false, false);
        addProduct(FL_COINS_SKU + 4, HWMJokerType.kTypeCoins, R.string.kShopHeaderCoins, 5000, "11,99 €", R.drawable.hwmcoins4, false, true);
        addProduct(FL_COINS_SKU + 5, HWMJokerType.kTypeCoins, R.string.kShopHeaderCoins, 12000, "24,99 €", R.drawable.hwmcoins5, false, false);
        addProduct(FL_REVELATIONS_SKU + 1, HWMJokerType.kTypeGems, R.string.kShopHeaderRevelation, 10, "0,99 €", R.drawable.hwmsolorevelation, false, false);
        addProduct(FL_REVELATIONS_SKU + 2, HWMJokerType.kTypeGems, R.string.kShopHeaderRevelation, 35, "2,99 €", R.drawable.hwmrevelations2, true, false);
        addProduct(FL_REVELATIONS_SKU + 3, HWMJokerType.kTypeGems, R.string.kShopHeaderRevelation, 80, "5,99 €", R.drawable.hwmrevelations2, false, true);
    }

    /** Packs one product under the keys HWMShopAdapter reads. Premium is the ads-free product. */
    private void addProduct(String productIdentifier, HWMJokerType jokerType, int titleId, int numberOfItems, String jokerPrice, int imageId, boolean isMostPop, boolean isBestDeal) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("productIdentifier", productIdentifier);
            // The enum itself is stored, not its name. setupShopDatas and grantPurchases cast
            // opt("jokerType") back to HWMJokerType.
            jsonObject.put("jokerType", jokerType);
            // The title is resolved now from resources, in the context's current locale.
            jsonObject.put("jokerTitle", getContext().getString(titleId));
            jsonObject.put("numberOfItems", numberOfItems);
            jsonObject.put("jokerPrice", jokerPrice);
            jsonObject.put("imageId", imageId);
            jsonObject.put("isAdsFree", jokerType == HWMJokerType.kTypePremium);
            jsonObject.put("isMostPop", isMostPop);
            jsonObject.put("isBestDeal", isBestDeal);
        } catch (JSONException e) {
            // Even after an exception the object, possibly incomplete, is still put into products
            // below.
            e.printStackTrace();
        }

        products.put(productIdentifier, jsonObject);
    }

    /** Lists the special offers not bought yet, premium unless the player has it, and every pack. */
    private void setupShopDatas() {
        List<JSONObject> specialOffers = new ArrayList<>();
        List<JSONObject> jokers = new ArrayList<>();
        List<JSONObject> coins = new ArrayList<>();
        List<JSONObject> revelations = new ArrayList<>();

        for (JSONObject product : products.values()) {
            // kTypeGems and any other type fall to default and land in the revelations section.
            switch ((HWMJokerType) product.opt("jokerType")) {
                case kTypeSpecialOffer:
                    // Each special offer is checked by its number, 1 to 3, so a bought offer
                    // leaves the list once this runs again.
                    if (!HWMUserManager.getInstance().hasBoughtSpecialOffer(specialOfferNumber(product.optString("productIdentifier")))) {
                        specialOffers.add(product);
                    }
                    break;
                case kTypePremium:
                    if (!HWMUserManager.getInstance().isPremium()) {
                        // The jokers list holds only the premium product, and only while the
                        // player is not premium.
                        jokers.add(product);
                    }
                    break;
                case kTypeCoins:
                    coins.add(product);
                    break;
                default:
                    revelations.add(product);
                    break;
            }
        }

        shopAdapter.populateList(specialOffers, jokers, coins, revelations);
        shopAdapter.notifyDataSetChanged();
    }

    private int specialOfferNumber(String productIdentifier) {
        // For example, "...flspecialoffer2" gives 2. Any id that is neither offer 2 nor offer 3,
        // including the first offer's, gives 1.
        return FL_SPECIAL_OFFER3_SKU.equals(productIdentifier) ? 3 : (FL_SPECIAL_OFFER2_SKU.equals(productIdentifier) ? 2 : 1);
    }

    private void queryProductDetails() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // One in-app product per catalogue id, 12 in all, in catalogue order.
        for (String productIdentifier : products.keySet()) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productIdentifier).setProductType(BillingClient.ProductType.INAPP).build());
        }

        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(productList).build(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, final List<ProductDetails> productDetailsList) {
                // The response is handled via iHome.runOnMainThread, so productDetails is written
                // on the thread where purchase reads it.
                iHome.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only ids the store returns get an entry; for any other product, purchase
                        // finds null and the tap does nothing.
                        for (ProductDetails details : productDetailsList) {
                            productDetails.put(details.getProductId(), details);
                        }
                    }
                });
            }
        });
    }

    /** A product the store has not listed (yet) can't be bought: the tap does nothing. */
    private void purchase(String productIdentifier) {
        ProductDetails details = productDetails.get(productIdentifier);
        if (details == null) {
            return;
        }

        // Each flow buys exactly one product with its own store details.
        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build();
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(productDetailsParams)).build());
    }

    /** End of a purchase flow, on the main thread. A cancel by the player shows nothing. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with a null list fails this test and reaches the alert, because its code is
        // not USER_CANCELED.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            grantPurchases(purchases);
        } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
            HWMUtility.showAlert(getContext(), R.string.kError, R.string.kErrorTryLater);
        }
    }

    /** Grants the purchases paid but not granted yet, for instance one that completed while the app was closed. */
    public void verifyPendingPurchases() {
        queryPurchases(new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> purchases) {
                iHome.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed query grants nothing and shows nothing.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            grantPurchases(purchases);
                        }
                    }
                });
            }
        });
    }

    /** iDone gets true when the store holds a paid premium; the home then stores premium and restarts. */
    public void restorePurchase(final HWMIDone iDone) {
        queryPurchases(new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> purchases) {
                iHome.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean premiumFound = false;
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : purchases) {
                                // True if any purchase in the PURCHASED state lists the premium
                                // id. Pending purchases do not count, but acknowledged ones do,
                                // unlike in grantPurchases.
                                premiumFound |= purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getProducts().contains(FL_PREMIUM_SKU);
                            }
                        }
                        // Called with false when the query failed, as well as when no premium was
                        // found.
                        iDone.onDone(premiumFound);
                    }
                });
            }
        });
    }

    private void queryPurchases(PurchasesResponseListener listener) {
        // Only in-app products are queried, matching the product type used in queryProductDetails.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), listener);
    }

    /**
     * Grants each paid purchase not yet acknowledged through HWMUserManager, then consumes it
     * (coins, revelations) or acknowledges it (premium, special offers). One that fails to be
     * consumed or acknowledged is granted again by verifyPendingPurchases.
     */
    private void grantPurchases(List<Purchase> purchases) {
        HWMUserManager userManager = HWMUserManager.getInstance();
        boolean premium = false;
        boolean granted = false;

        for (Purchase purchase : purchases) {
            // Pending purchases wait until they are paid. Acknowledged ones are skipped, so
            // premium and special offers are not granted again on every verify.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
                continue;
            }

            // Stays false when every product id of the purchase is unknown, so such a purchase is
            // acknowledged rather than consumed.
            boolean isConsumable = false;
            for (String productIdentifier : purchase.getProducts()) {
                JSONObject product = products.get(productIdentifier);
                if (product == null) {
                    // Ids outside the catalogue grant nothing and do not set granted.
                    continue;
                }

                int numberOfItems = product.optInt("numberOfItems");
                switch ((HWMJokerType) product.opt("jokerType")) {
                    case kTypePremium:
                        userManager.setIsPremium(true);
                        premium = true;
                        break;
                    case kTypeSpecialOffer:
                        // For example, special offer 2 gives 1200 coins and 18 revelations. These
                        // calls pass false, false, unlike the packs below.
                        userManager.addCurrentUserFightCoins(numberOfItems, false, false);
                        userManager.addCurrentUserFightGems(SPECIAL_OFFER_REVELATIONS, false, false);
                        // Saves the user with the coins and revelations above.
                        userManager.setHasBoughtSpecialOffer(specialOfferNumber(productIdentifier));
                        break;
                    case kTypeCoins:
                        // For example, "...flcoins4" adds 5000 coins.
                        userManager.addCurrentUserFightCoins(numberOfItems, true, true);
                        isConsumable = true;
                        break;
                    default:
                        // Covers kTypeGems: "...flrevelations2" adds 35 revelations.
                        userManager.addCurrentUserFightGems(numberOfItems, true, true);
                        isConsumable = true;
                        break;
                }
                // Set once any known product is credited, which triggers the refresh after the
                // loop.
                granted = true;
            }

            if (isConsumable) {
                // Consuming lets the same pack be bought again. The result is ignored, so a failed
                // consume is credited again on the next verifyPendingPurchases.
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    }
                });
            } else {
                // Acknowledging keeps a one-time product owned, and its isAcknowledged flag makes
                // this method skip it on later verifies. The result is ignored.
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    }
                });
            }
        }

        // Premium restarts the home so every page is rebuilt without ads; anything else refreshes
        // the counters and the list, which drops a bought special offer.
        if (premium) {
            // Premium takes precedence: a restart already rebuilds the counters and the list, so
            // no refresh follows it.
            iHome.restartAppFromStart();
        } else if (granted) {
            iHome.refreshHomeTopBar();
            setupShopDatas();
        }
    }
}
