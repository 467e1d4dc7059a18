/*
 * Robolectric tests of the Odemeler purchase screen with a BillingClient that the tests can drive,
 * with StubServer started and stopped around each test. The first test reads the two product rows,
 * then follows a purchase whose billing answer is a cancel, seen through the "odeme" log tag. The
 * second test opens the screen from MainActivity's drawer and records a purchase through
 * BillingClient.recordPurchaseForTest. It then hands the screen's result back to MainActivity and
 * checks that the ads are removed.
 */
package com.jalrira.cihan.darkskyweather;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The purchase screen against the billing stand-in: the products, a cancelled purchase, and a
 * purchase that removes the ads.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void startServer() {
        StubServer.start(0);
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    private static String text(View row, int id) {
        // Reads the text of one TextView in a product row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void productsAreListedAndABuyTheUserCancelsBuysNothing() {
        Odemeler odemeler = Robolectric.buildActivity(Odemeler.class).setup().get();
        ListView products = odemeler.findViewById(R.id.odemeler_listview);
        // The rows appear only after the billing query answers; waiting for both child views means
        // they exist before one is clicked below.
        TestSupport.waitFor("the products", () -> products.getChildCount() == 2);

        assertEquals(2, products.getAdapter().getCount());
        // Rows are built straight from the adapter, so their texts are checked apart from the
        // list's layout.
        View first = products.getAdapter().getView(0, null, products);
        View second = products.getAdapter().getView(1, null, products);
        assertEquals("Reklamları kaldır", text(first, R.id.odeme_row_baslik_textview));
        assertEquals("₺9,99", text(first, R.id.odeme_row_fiyat_textview));
        assertEquals("Kahve ısmarla", text(second, R.id.odeme_row_baslik_textview));
        assertEquals("₺4,99", text(second, R.id.odeme_row_fiyat_textview));

        // Buying before a product is chosen asks for a choice.
        odemeler.findViewById(R.id.reklam_kaldir_btn).performClick();
        assertEquals("Lütfen listeden bir öğe seçiniz.", ShadowToast.getTextOfLatestToast());

        // The first row, the ad-removal product, is selected before buying.
        products.performItemClick(products.getChildAt(0), 0, 0);
        odemeler.findViewById(R.id.reklam_kaldir_btn).performClick();
        // A cancel shows on screen only as this log line; the screen stays open and sets no
        // result.
        TestSupport.waitFor("the purchase's answer", () -> ShadowLog.getLogsForTag("odeme").stream()
                .anyMatch(log -> log.msg.equals("onPurchasesUpdated user_canceled")));
        assertFalse(odemeler.isFinishing());
        assertNull(shadowOf(odemeler).getResultIntent());
    }

    @Test
    public void recordedPurchaseReachesTheScreenAndRemovesTheAds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first startup alert means MainActivity's startup chain has begun, so the drawer tap
        // comes after it.
        TestSupport.waitFor("the startup messages", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((NavigationView) main.findViewById(R.id.shitstuff)).getMenu().performIdentifierAction(R.id.nav_item_reklamlari_kaldir, 0);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The result must come back with this same intent, as receiveResult does below.
        assertEquals(2, started.requestCode);
        Odemeler odemeler = Robolectric.buildActivity(Odemeler.class, started.intent).setup().get();
        // An adapter means the products have been loaded, so a purchase can now be recorded.
        TestSupport.waitFor("the products", () -> ((ListView) odemeler.findViewById(R.id.odemeler_listview)).getAdapter() != null);

        // The recorded purchase makes the screen finish with the product id "reklamlari_kaldir" in
        // its sonuc extra.
        BillingClient.recordPurchaseForTest(odemeler, "reklamlari_kaldir");
        TestSupport.waitFor("the purchase to close the screen", odemeler::isFinishing);
        assertEquals("reklamlari_kaldir", shadowOf(odemeler).getResultIntent().getStringExtra("sonuc"));

        // The result is passed on as the system would; MainActivity stores 1 under
        // reklamlari_kaldir in the app-wide preferences and shows a thank-you toast.
        shadowOf(main).receiveResult(started.intent, shadowOf(odemeler).getResultCode(), shadowOf(odemeler).getResultIntent());
        assertEquals(1, main.getSharedPreferences(WeatherApplication.getPrefsKey(), Context.MODE_PRIVATE)
                .getInt("reklamlari_kaldir", -1));
        assertEquals("Teşekkürler! Reklamlar kaldırıldı.", ShadowToast.getTextOfLatestToast());
        // With the ads removed, leaving the app asks nothing.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
