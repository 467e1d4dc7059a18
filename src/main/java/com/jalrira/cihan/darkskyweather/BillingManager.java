/*
 * Keeps the app's in-app purchase state in step with the Google Play Billing library. The
 * constructor builds a BillingClient with this object as its purchase listener and opens the
 * connection. Once setup succeeds, the in-app purchase history is fetched asynchronously, and
 * purchaseListener writes per-SKU counts into the SharedPreferences file named by
 * WeatherApplication.getPrefsKey(). isPurchased works apart from those stored counts: it reads the
 * client's cached purchase list, so it depends on the client but not on the preferences.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    private final Activity activity;
    private BillingClient billingClient;
    SharedPreferences preferences;
    /**
     * Counts history records per SKU and overwrites both stored counts in one commit. For example,
     * records for kahve_ismarla, kahve_ismarla and reklamlari_kaldir store 2 and 1. A non-null but
     * empty list stores 0 for both, while a null list leaves the earlier values. Records with
     * another SKU, a null SKU or an empty SKU are skipped.
     */
    PurchaseHistoryResponseListener purchaseListener = new PurchaseHistoryResponseListener() {
        @Override
        public void onPurchaseHistoryResponse(BillingResult responseCode, List<PurchaseHistoryRecord> list) {
            if (list != null) {
                int coffeeCount = 0;
                int removeAdsCount = 0;
                for (PurchaseHistoryRecord item : list) {
                    if (item != null) {
                        String sku = item.getSku();
                        if (sku != null && !sku.isEmpty()) {
                            switch (sku) {
                                case "kahve_ismarla":
                                    coffeeCount++;
                                    break;
                                case "reklamlari_kaldir":
                                    removeAdsCount++;
                                    break;
                            }
                        }
                    }
                }

                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("kahve_ismarla", coffeeCount);
                    editor.putInt("reklamlari_kaldir", removeAdsCount);
                    // commit() writes to storage synchronously, unlike apply().
                    editor.commit();
                }
            }
        }
    };

    private void onBillingReady(boolean z) {
    }

    public BillingManager(Activity activity) {
        this.activity = activity;
        preferences = activity.getSharedPreferences(WeatherApplication.getPrefsKey(), Context.MODE_PRIVATE);
        BillingClient.Builder builder = BillingClient.newBuilder(this.activity);
        // Pending purchases must be enabled before build(), or the library refuses to build the
        // client.
        builder.enablePendingPurchases();
        builder.setListener(this);
        this.billingClient = builder.build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult responseCode) {
                // Only a result of 0 from getResponseCode() goes on to register purchaseListener.
                // Any other value does nothing, so earlier stored counts stay in place.
                if (responseCode.getResponseCode() == 0) {
                    BillingManager.this.onBillingReady(true);
                    BillingManager.this.billingClient.queryPurchaseHistoryAsync("inapp", purchaseListener);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> purchases) {
    }

    /**
     * Checks the client's cached in-app purchases synchronously and returns true only if one has
     * exactly this SKU. A null client, result or list gives false. A null or empty sku argument
     * also gives false, because it can never equal the non-empty SKUs that are compared.
     */
    public boolean isPurchased(String sku) {
        if (this.billingClient == null) {
            return false;
        }
        Purchase.PurchasesResult result = this.billingClient.queryPurchases("inapp");
        if (result == null) {
            return false;
        }
        List<Purchase> purchases = result.getPurchasesList();
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (purchase != null) {
                String currentSku = purchase.getSku();
                if (currentSku != null && !currentSku.isEmpty() && currentSku.equals(sku)) {
                    return true;
                }
            }
        }
        return false;
    }
}
