/*
 * Runs the app from a test: prints the local server's address, starts SplashActivity and then
 * MainActivity from the intent it started, and waits. It then dumps the visible texts of the main
 * window and of any dialog still showing, saves a PNG of the main window and stops the server.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import stubs.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: Robolectric is its host. Starts the stand-in server, launches
 * SplashActivity, follows its intent to MainActivity, lets the startup chain run, prints the
 * texts on the screen and writes target/screenshot.png. Run: mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + StubServer.start(0));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A hundred rounds of 100 ms sleep and main-looper idling give background work about ten
        // seconds, and run whatever it posts back to the main thread.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        View root = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName());
        printTexts(root);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        // Native graphics mode lets draw render real pixels; the bitmap takes the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
        StubServer.stop();
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with all its children, so GONE and INVISIBLE
        // subtrees print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
