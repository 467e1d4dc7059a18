/*
 * Runs an in-app purchase screen that lists two one-time products, starts the platform purchase
 * flow for the one picked, and returns the bought SKU to the caller. onCreate builds the
 * BillingClient and connects it, and only a successful connection triggers loadProducts, which
 * fills the list. The buy button passes the checked row's SKU to buyProduct, which launches the
 * flow. The result comes back through onPurchasesUpdated into handlePurchase. There, the purchase
 * is acknowledged, and consumed if it is the coffee item, then the activity finishes with the SKU
 * as its result.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class Odemeler extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Built and connected in onCreate; every query, launch, acknowledge and consume call goes
     * through this one client.
     */
    private BillingClient billingClient;
    ListView productList;
    Button removeAdsButton;
    Button cancelButton;
    /**
     * Holds this activity so the anonymous SKU-details callback in buyProduct can pass it to
     * launchBillingFlow.
     */
    Activity activity;
    AcknowledgePurchaseResponseListener acknowledgeListener;

    /**
     * Only logs. A response code of 0 is BillingResponseCode.OK, so failures are silently ignored.
     */
    ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

            if (billingResult.getResponseCode()==0){
                Log.d("Tuketildi",billingResult.getDebugMessage()+" Token: "+purchaseToken);
            }

        }
    };

    /**
     * Consuming the coffee purchase lets the same SKU be bought again. The remove-ads item is
     * never consumed, so it stays owned.
     */
    private void consumePurchase(String token,String id){

        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(token);
        builder.setDeveloperPayload(id);
        ConsumeParams consumeParams = builder.build();
        billingClient.consumeAsync(consumeParams, consumeListener);
    }

    private void setLoading(boolean loading) {
    }

    /**
     * Asks for details of both "inapp" SKUs. The list stays empty unless the connection succeeded
     * and this query returns OK with a non-null list.
     */
    private void loadProducts() {
        List<String> skuList = new ArrayList<>();
        skuList.add("reklamlari_kaldir");
        skuList.add("kahve_ismarla");


        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList);
        builder.setType("inapp");


        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {

                if(billingResult.getResponseCode()==0 && list != null) {

                    // Sort the products by descending price
                    for (int i = 0; i < list.size(); i++){
                        SkuDetails bfr = list.get(i);
                        long max = 0;
                        int maxi=0;
                        for (int j=i; j<list.size(); j++){
                            SkuDetails inner=list.get(j);
                            if (inner.getPriceAmountMicros()>max){
                                max = inner.getPriceAmountMicros();
                                maxi=j;
                            }
                        }
                        if (maxi>0){
                            list.set(i,list.get(maxi));
                            list.set(maxi,bfr);
                        }
                    }

                    // The adapter receives the list in its rearranged order, and the buy button
                    // later reads SkuDetails back from it by row position.
                    BillingProductAdapter adapter = new BillingProductAdapter(getApplicationContext(), list);
                    productList.setAdapter(adapter);

                }
            }
        });
    }

    /**
     * Called by the billing client for purchases started by launchBillingFlow. Only an OK result
     * with a non-null list is processed; a cancel and every other code are just logged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.d("odeme","onPurchasesUpdated user_canceled");
        } else {
            // Handle any other error codes.
            Log.d("odeme","onPurchasesUpdated");
        }
    }
    /**
     * Purchase state 1 is PURCHASED and 2 is PENDING. A pending purchase is only logged and gets
     * no acknowledgement, consumption or result until a later update reports it as purchased.
     */
    void handlePurchase(Purchase purchase) {

        if(purchase!=null){
            if (purchase.getPurchaseState() == 1) {
                // A purchase that was already acknowledged skips this step but still reaches the
                // consume and result steps below.
                if (!purchase.isAcknowledged()) {
                    // Acknowledge the purchase if it hasn't already been acknowledged.
                    AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                    builder.setPurchaseToken(purchase.getPurchaseToken());
                    AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                }

                if (purchase.getSku().equals("kahve_ismarla")){
                    consumePurchase(purchase.getPurchaseToken(),purchase.getDeveloperPayload());
                }
                // The result is set and the activity finished right away, so the acknowledge and
                // consume calls above complete later through their listeners, after this screen
                // has closed. The caller reads the SKU from the "sonuc" extra.
                Intent intent = new Intent();
                intent.putExtra("sonuc",purchase.getSku());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (purchase.getPurchaseState() == 2) {
                Log.d("odeme","handlePurchase PENDING");
            }

        }

    }


    /**
     * Queries fresh details for just this SKU, because launchBillingFlow needs a SkuDetails object
     * rather than a SKU string.
     */
    public void buyProduct(String itemSKU) {

        List<String> skuList = new ArrayList<>();
        skuList.add(itemSKU);

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList);
        builder.setType("inapp");


        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {

                if(billingResult.getResponseCode()==0 && list != null) {
                    for (SkuDetails productDetails: list){
                        if (productDetails.getSku().equals(itemSKU)){

                            BillingFlowParams.Builder f_builder=BillingFlowParams.newBuilder();

                            f_builder.setSkuDetails(productDetails);

                            BillingFlowParams billingFlowParams=f_builder.build();

                            // The return value only reports whether the flow could start; the
                            // purchase outcome arrives later in onPurchasesUpdated.
                            BillingResult billingResult1 = billingClient.launchBillingFlow(activity, billingFlowParams);
                            Toast tst=null;
                            // ITEM_ALREADY_OWNED occurs for the unconsumed remove-ads item bought
                            // before, and it gets its own message. Any other non-OK code shows a
                            // generic error plus the debug text. OK breaks without a toast.
                            if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                tst = Toast.makeText(getApplicationContext(),getString(R.string.mtn_tekrar_satin_alma_msj),Toast.LENGTH_LONG);
                            } else if (billingResult1.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                tst = Toast.makeText(getApplicationContext(),getString(R.string.mtn_hata_msj)+" "+billingResult1.getDebugMessage(),Toast.LENGTH_LONG);
                            } else{
                                break;
                            }
                            tst.show();
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_odemeler);

        Toolbar toolbar = findViewById(R.id.odemetoolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        productList = findViewById(R.id.odemeler_listview);
        removeAdsButton = findViewById(R.id.reklam_kaldir_btn);
        cancelButton = findViewById(R.id.reklam_kaldir_iptal_btn);


        // Pending purchases must be enabled before build, and the listener set here routes
        // purchase results to onPurchasesUpdated.
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();


        // Assigned before the connection starts, so buyProduct's callback always finds it set.
        activity=this;
        // Product loading waits for setup to finish, since querying before the client is ready
        // would fail. A disconnect is not retried, so the list stays as it was.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    setLoading(true);
                    loadProducts();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // Assigned in onCreate, before any button click can start a purchase flow that would lead
        // to handlePurchase using it.
        acknowledgeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d("odeme","Purchase acknowledged");
            }
        };

        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tx = view.findViewById(R.id.odeme_row_fiyat_textview);
                tx.setTag(position);
            }
        });
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedItemPosition returns -1 when no row is checked, which leads to the
                // prompt to pick an item.
                int selected = productList.getCheckedItemPosition();
                if (selected > -1) {
                    ListAdapter listAdapter = productList.getAdapter();
                    if (listAdapter != null) {
                        // The cast relies on the adapter returning SkuDetails items, as the
                        // adapter built in loadProducts holds.
                        SkuDetails productDetails = (SkuDetails) listAdapter.getItem(selected);
                        if (productDetails != null) {
                            buyProduct(productDetails.getSku());
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(),getString(R.string.mtn_listeden_oge_sec),Toast.LENGTH_LONG).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }

        });

    }


    /**
     * Makes the toolbar's up arrow enabled in onCreate act like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
