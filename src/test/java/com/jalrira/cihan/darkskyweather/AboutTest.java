/*
 * Robolectric tests that drive the about screen against a local server, setting its reported
 * version before each press of the check button. The first test walks through update available, up
 * to date, server down and no network, in that order, then opens the privacy page. The second goes
 * from MainActivity's menu through accepting an update until MainActivity finishes. startServer
 * gives each test a fresh server and stopServer takes it down.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The about screen: its update check against the stand-in server's version, and its privacy page.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void startServer() {
        StubServer.start(0);
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    /** Presses the update check button and waits until the check has given the button back. */
    private static void check(Hakkinda about) {
        // The check finishes asynchronously: the button first shows the checking text, and waitFor
        // polls until it is enabled again before its label is compared.
        Button button = about.findViewById(R.id.hakkinda_guncel_kontrol_et_btn);
        button.performClick();
        assertEquals("Kontrol ediliyor…", button.getText().toString());
        TestSupport.waitFor("the update check", button::isEnabled);
        assertEquals("Güncellemeleri kontrol et", button.getText().toString());
    }

    @Test
    public void updateCheckAnswersEachOutcomeAndPrivacyOpensItsPage() {
        Hakkinda about = Robolectric.buildActivity(Hakkinda.class).setup().get();

        StubServer.setVersionCode(16);
        check(about);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Güncelleme var", shadowOf(dialog).getTitle().toString());
        // The message ends with the release notes the server sends for version 16; the negative
        // button closes the dialog before the next check.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("Hata düzeltmeleri\nRadar sayfası yenilendi"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        StubServer.setVersionCode(15);
        check(about);
        assertEquals("Uygulama güncel.", ShadowToast.getTextOfLatestToast());

        // With the server stopped the request fails, and the screen reports that the check could
        // not be made, while the network still shows as present.
        StubServer.stop();
        check(about);
        assertEquals("Güncelleme kontrol edilemedi.", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network gives a different message from a failed request, so the
        // screen tells the two cases apart.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        check(about);
        assertEquals("İnternet bağlantısı yok.", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.privacy_btn).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://"));
    }

    @Test
    public void choosingToUpdateFromTheAboutScreenClosesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the startup dialogs makes sure the startup chain has run before the menu is
        // used.
        TestSupport.waitFor("the startup messages", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        StubServer.setVersionCode(16);
        ((NavigationView) main.findViewById(R.id.shitstuff)).getMenu().performIdentifierAction(R.id.nav_item_hakkinda, 0);
        // The about screen is started for a result with request code 1; building it from that
        // intent lets its result be handed back below.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        Hakkinda about = Robolectric.buildActivity(Hakkinda.class, started.intent).setup().get();

        check(about);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the about screen to close", about::isFinishing);
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        // Passing the about screen's result back to MainActivity makes it finish, which the last
        // assert checks.
        shadowOf(main).receiveResult(started.intent, shadowOf(about).getResultCode(), shadowOf(about).getResultIntent());
        assertTrue(main.isFinishing());
    }
}
