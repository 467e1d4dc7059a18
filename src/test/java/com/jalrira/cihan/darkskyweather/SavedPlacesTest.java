/*
 * Checks that the Yerlerim screen lists places written straight into the yerler table and drops
 * one once its delete is confirmed. MainActivity is set up first because the rows go in through
 * its static database field, which Yerlerim then reads. The grid fills and shrinks in the
 * background, so every check waits on the grid's child count through TestSupport.waitFor before
 * reading cells.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The saved places screen over CityStore's yerler table.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedPlacesTest {

    @Before
    public void startServer() {
        // Every test gets answers from StubServer; the teardown goes through
        // TestSupport.stopServer so that background work still running ends before the next test.
        StubServer.start(0);
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    /**
     * getChildAt only sees laid-out cells, so a position is valid only after waitFor has seen the
     * expected child count.
     */
    private static String name(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.kayitli_yer_text)).getText().toString();
    }

    @Test
    public void savedPlacesAreListedAndADeletedOneLeavesTheGrid() {
        // The main screen opens the app's database; the places were saved on an earlier visit.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Moda gets id 1 and Çankaya id 2, yet the grid is expected to show Çankaya first, so the
        // order comes from the screen's own loading and not from insertion order.
        String insert = "insert into yerler (id, yer_adi, il_adi, ilce_adi, latitude, longitude) values (?, ?, ?, ?, ?, ?)";
        MainActivity.database.getWritableDatabase().execSQL(insert, new Object[]{1, "Moda, Kadıköy", "İstanbul", "Kadıköy", 40.983, 29.026});
        MainActivity.database.getWritableDatabase().execSQL(insert, new Object[]{2, "Çankaya, Ankara", "Ankara", "Çankaya", 39.9179, 32.8627});

        GridView grid = Robolectric.buildActivity(Yerlerim.class).setup().get().findViewById(R.id.kayitli_yer_gridview);
        TestSupport.waitFor("the saved places", () -> grid.getChildCount() == 2);
        assertEquals("Çankaya, Ankara", name(grid, 0));
        assertEquals("Moda, Kadıköy", name(grid, 1));

        // Presses the delete image of the second cell, Moda; the dialog text is built from that
        // cell's place name.
        grid.getChildAt(1).findViewById(R.id.kayitli_yer_sil_img_buton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Moda, Kadıköy Silinecek. Eminmisiniz?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row leaves the grid only after the positive button, and the reload is asynchronous,
        // hence the wait.
        TestSupport.waitFor("the grid without the deleted place", () -> grid.getChildCount() == 1);
        assertEquals("Çankaya, Ankara", name(grid, 0));
    }
}
