package com.android.billingclient.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Stand-in for the Play Billing Library 2.x BillingClient (com.android.billingclient:billing).
 * There is no Play billing service here: it connects with OK, answers product queries from the
 * classpath file /billing_products.json, and answers every purchase flow with USER_CANCELED.
 * Nothing is bought unless a test calls recordPurchaseForTest. Callbacks come on the main looper.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    /** Purchases recorded by tests: SKU -> true while owned, false once consumed. */
    private static final String PURCHASE_STORE = "billing_stand_in_purchases";
    private static final String ACTION_PURCHASES_UPDATED = "com.android.billingclient.api.PURCHASES_UPDATED";

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing here; the library uses this call to allow pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context.getApplicationContext(), listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * For tests only: records that the user bought sku. Every connected client's
     * PurchasesUpdatedListener then gets it as purchased (once the main looper runs), and
     * queryPurchases lists it until it is consumed.
     */
    public static void recordPurchaseForTest(Context context, String sku) {
        context.getApplicationContext().getSharedPreferences(PURCHASE_STORE, Context.MODE_PRIVATE)
                .edit().putBoolean(sku, true).commit();
        context.sendBroadcast(new Intent(ACTION_PURCHASES_UPDATED)
                .setPackage(context.getPackageName()).putExtra("sku", sku));
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    private SharedPreferences purchaseStore() {
        return context.getSharedPreferences(PURCHASE_STORE, Context.MODE_PRIVATE);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                listener.onPurchasesUpdated(result(BillingResponseCode.OK),
                        Collections.singletonList(new Purchase(intent.getStringExtra("sku"))));
            }
        }, new IntentFilter(ACTION_PURCHASES_UPDATED));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            // A missing or malformed file, or an entry without productId, throws
            // IllegalStateException at once, where the library reports errors through the
            // listener; SKUs not in the file are simply left out.
            InputStream in = BillingClient.class.getResourceAsStream("/billing_products.json");
            JSONArray products = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getJSONArray("products");
            in.close();
            for (String sku : params.getSkusList()) {
                for (int i = 0; i < products.length(); i++) {
                    if (sku.equals(products.getJSONObject(i).getString("productId"))) {
                        details.add(new SkuDetails(products.getJSONObject(i).toString()));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("billing_products.json", e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
            }
        });
    }

    /**
     * skuType is ignored, so every owned SKU is listed, unlike the library, which returns only
     * purchases of the given type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Map.Entry<String, ?> entry : purchaseStore().getAll().entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                purchases.add(new Purchase(entry.getKey()));
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), purchases);
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (String sku : purchaseStore().getAll().keySet()) {
            records.add(new PurchaseHistoryRecord(sku));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records);
            }
        });
    }

    /** The flow "opens" (OK); the user then always cancels it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    /**
     * Nothing is recorded, so Purchase.isAcknowledged stays false afterwards, unlike the library.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ackListener != null) {
                    ackListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
                }
            }
        });
    }

    /**
     * Answers OK even when no owned SKU matches the token, where the library reports an error.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        for (String sku : purchaseStore().getAll().keySet()) {
            if (new Purchase(sku).getPurchaseToken().equals(params.getPurchaseToken())) {
                purchaseStore().edit().putBoolean(sku, false).commit();
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
            }
        });
    }
}
