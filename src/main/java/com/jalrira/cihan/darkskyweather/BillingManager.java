package com.jalrira.cihan.darkskyweather;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;

import java.util.List;

/**
 * Keeps per-SKU purchase counts in the shared preferences file named by
 * WeatherApplication.getPrefsKey(), so other code can read purchase state without this class.
 */
public class BillingManager implements m {

    private final Activity activity;
    private c_2 billingClient;
    SharedPreferences preferences;
    /**
     * Counts matching items by SKU and writes both counts on every call. An SKU missing from the
     * list is stored as 0. A null list leaves the stored counts untouched.
     */
    l purchaseListener = new l() {
        @Override
        public void a(g_2 responseCode, List<k> list) {
            if (list != null) {
                int coffeeCount = 0;
                int removeAdsCount = 0;
                for (k item : list) {
                    if (item != null) {
                        String sku = item.d();
                        if (sku != null && !sku.isEmpty()) {
                            // SKUs other than these two are ignored. Duplicates raise the count,
                            // e.g. two "kahve_ismarla" items store 2.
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
                    // commit() writes synchronously, so the counts are on disk before this
                    // callback returns.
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
        c_2.a_2 builder = c_2.a(this.activity);
        builder.b();
        builder.a(this);
        this.billingClient = builder.a();
        this.billingClient.a(new e_2() {
            @Override
            public void a() {
            }

            @Override
            public void a(g_2 responseCode) {
                // Only a result of 0 from b() goes on to register purchaseListener. Any other
                // value does nothing, so earlier stored counts stay in place.
                if (responseCode.b() == 0) {
                    BillingManager.this.onBillingReady(true);
                    BillingManager.this.billingClient.a("inapp", purchaseListener);
                }
            }
        });
    }

    @Override
    public void a(g_2 responseCode, List<j> purchases) {
    }

    /**
     * Returns false when any step yields null. Matching is exact and case-sensitive, so a null or
     * empty sku never matches.
     */
    public boolean isPurchased(String sku) {
        if (this.billingClient == null) {
            return false;
        }
        j.a_2 result = this.billingClient.a("inapp");
        if (result == null) {
            return false;
        }
        List<j> purchases = result.a();
        if (purchases == null) {
            return false;
        }
        for (j purchase : purchases) {
            if (purchase != null) {
                String currentSku = purchase.f();
                if (currentSku != null && !currentSku.isEmpty() && currentSku.equals(sku)) {
                    return true;
                }
            }
        }
        return false;
    }
}
