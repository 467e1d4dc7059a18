/*
 * Places the three home-screen widgets through ShadowAppWidgetManager and checks what they show,
 * their refresh buttons, their forecast grid services and the UV text. Widgets fill in the
 * background, so waitForPlace waits until the place name appears and the refresh button is enabled
 * before any other view is read. checkWidget stores a place, creates the widget, checks
 * temperature, status, update time and the log request, then stores a second place and presses
 * refresh; the grid check runs after it so its data is already loaded.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.Locale;

import stubs.StubServer;

import static android.os.Looper.getMainLooper;
import static com.jalrira.cihan.darkskyweather.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three home-screen widgets placed on the launcher, their refresh buttons and grid services,
 * and the UV text of the 4x2 and 4x3 widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * A whole number, perhaps negative, followed by °C or °F, for example -3°C.
     */
    private static final String TEMPERATURE = "-?\\d+°[CF]";
    private Application context;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void widget4x1ShowsStoredPlaceAndRefreshes() {
        checkWidget(HavaWidget.class, R.layout.hava_widget, R.id.widget_text_yer, R.id.widget_text_sicaklik,
                R.id.widget_text_son_durum, R.id.widget_text_bilgi, R.id.widget_yenile_btn);
    }

    @Test
    public void widget4x2ShowsStoredPlaceGridAndRefreshes() {
        checkWidget(WidgetHavaTahmini.class, R.layout.widget_hava_tahmini, R.id.widget_ht_text_yer,
                R.id.widget_ht_text_sicaklik, R.id.widget_ht_text_son_durum, R.id.widget_ht_text_bilgi,
                R.id.widget_ht_yenile_btn);
        // The grid service is built only after checkWidget has filled the widget.
        checkGrid(Robolectric.setupService(WidgetTahminGridAdapter.class), R.id.widget_ht_tahmin_zaman_text,
                R.id.widget_ht_tahmin_sicaklik_text);
    }

    @Test
    public void widget4x3ShowsStoredPlaceGridAndRefreshes() {
        checkWidget(Widget4x3.class, R.layout.widget4x3, R.id.widget4x3_text_yer, R.id.widget4x3_text_sicaklik,
                R.id.widget4x3_text_son_durum, R.id.widget4x3_text_bilgi, R.id.widget4x3_yenile_btn);
        checkGrid(Robolectric.setupService(Widget4x3TahminGridAdapter.class), R.id.widget4x3_tahmin_zaman_text,
                R.id.widget4x3_tahmin_sicaklik_text);
    }

    /**
     * Refresh pressed with no stored place keeps each widget's buttons working, also where a full
     * update replaces the widget's views, as a launcher does when it builds them anew.
     */
    @Test
    public void widgetsWithoutStoredPlaceAskForCityAndRefreshOnceOneIsStored() {
        // Every update then rebuilds the views from scratch, so the refresh buttons work only if
        // each update sets their clicks again.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int small = widgets.createWidget(HavaWidget.class, R.layout.hava_widget);
        int medium = widgets.createWidget(WidgetHavaTahmini.class, R.layout.widget_hava_tahmini);
        int large = widgets.createWidget(Widget4x3.class, R.layout.widget4x3);
        int[][] buttons = {{small, R.id.widget_yenile_btn}, {medium, R.id.widget_ht_yenile_btn}, {large, R.id.widget4x3_yenile_btn}};
        for (int[] button : buttons) {
            widgets.getViewFor(button[0]).findViewById(button[1]).performClick();
        }
        // With no stored place nothing is fetched, so a single idle is enough before reading the
        // warning.
        shadowOf(getMainLooper()).idle();
        assertEquals("Şehir bilgisi eksik", text(small, R.id.widget_text_bilgi));
        assertEquals("Şehir bilgisi eksik", text(medium, R.id.widget_ht_text_bilgi));
        assertEquals("Şehir bilgisi eksik", text(large, R.id.widget4x3_text_bilgi));

        TestSupport.savePlace("Çankaya, Ankara", "39.9179,32.8627");
        for (int[] button : buttons) {
            widgets.getViewFor(button[0]).findViewById(button[1]).performClick();
        }
        waitForPlace("Çankaya, Ankara", small, R.id.widget_text_yer, R.id.widget_yenile_btn);
        waitForPlace("Çankaya, Ankara", medium, R.id.widget_ht_text_yer, R.id.widget_ht_yenile_btn);
        waitForPlace("Çankaya, Ankara", large, R.id.widget4x3_text_yer, R.id.widget4x3_yenile_btn);
    }

    /**
     * The UV text of the current hour: a band label with "n/11" by day, hidden at night, each
     * widget on its own view.
     */
    @Test
    public void uvTextShowsBandByDayAndHidesAtNight() {
        // where the sun is now overhead (local noon at the latitude of its declination)
        double hour = (System.currentTimeMillis() / 3600000d) % 24;
        // The longitude where local solar noon is now: at 9:00 UTC (12 - 9) * 15 = 45, and (45 +
        // 540) % 360 - 180 = 45; the shift keeps results between -180 and 180.
        double longitude = ((12 - hour) * 15 + 540) % 360 - 180;
        // Roughly the sun's declination for the day of year; near day 355 the cosine is 1, giving
        // -23.44.
        double latitude = -23.44 * Math.cos(2 * Math.PI * (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + 10) / 365);
        TestSupport.savePlace("Gündüz", String.format(Locale.US, "%.3f,%.3f", latitude, longitude));
        int medium = widgets.createWidget(WidgetHavaTahmini.class, R.layout.widget_hava_tahmini);
        int large = widgets.createWidget(Widget4x3.class, R.layout.widget4x3);
        waitForPlace("Gündüz", medium, R.id.widget_ht_text_yer, R.id.widget_ht_yenile_btn);
        waitForPlace("Gündüz", large, R.id.widget4x3_text_yer, R.id.widget4x3_yenile_btn);
        checkUvBand(medium, R.id.widget_ht_text_uv_index);
        checkUvBand(large, R.id.widget4x3_text_uv_index);

        // The same latitude on the opposite side of the globe, 180 degrees away, where it is
        // midnight: 45 becomes (45 + 360) % 360 - 180 = -135.
        TestSupport.savePlace("Gece", String.format(Locale.US, "%.3f,%.3f", latitude, (longitude + 360) % 360 - 180));
        widgets.getViewFor(medium).findViewById(R.id.widget_ht_yenile_btn).performClick();
        widgets.getViewFor(large).findViewById(R.id.widget4x3_yenile_btn).performClick();
        waitForPlace("Gece", medium, R.id.widget_ht_text_yer, R.id.widget_ht_yenile_btn);
        waitForPlace("Gece", large, R.id.widget4x3_text_yer, R.id.widget4x3_yenile_btn);
        assertEquals(View.GONE, widgets.getViewFor(medium).findViewById(R.id.widget_ht_text_uv_index).getVisibility());
        assertEquals(View.GONE, widgets.getViewFor(large).findViewById(R.id.widget4x3_text_uv_index).getVisibility());
    }

    /**
     * Places the widget with a stored place, checks what it shows and the log request (the full
     * longitude), then stores another place and presses its refresh button.
     */
    private void checkWidget(Class<? extends AppWidgetProvider> provider, int layout, int place, int temperature,
                             int status, int info, int button) {
        TestSupport.savePlace("Moda, Kadıköy, İstanbul", "40.983,29.026");
        int id = widgets.createWidget(provider, layout);
        waitForPlace("Moda, Kadıköy, İstanbul", id, place, button);
        // The first argument shows the actual text if the pattern does not match.
        assertTrue(text(id, temperature), text(id, temperature).matches(TEMPERATURE));
        assertTrue(text(id, status).length() > 0);
        assertTrue(text(id, info).matches("Son güncelleme: \\d\\d:\\d\\d:\\d\\d"));
        // The log request must carry the coordinates as stored, unrounded.
        waitFor("log request with the full coordinates", () ->
                StubServer.getLoggedRequests().stream().anyMatch(path -> path.contains("/40.983/29.026/")));

        TestSupport.savePlace("Çankaya, Ankara", "39.9179,32.8627");
        widgets.getViewFor(id).findViewById(button).performClick();
        waitForPlace("Çankaya, Ankara", id, place, button);
        assertTrue(text(id, temperature).matches(TEMPERATURE));
    }

    /**
     * The grid service of a filled widget: the first three days, each with its name and "high / low unit".
     */
    private void checkGrid(RemoteViewsService service, int day, int temperatures) {
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent());
        // onCreate loads the forecast the factory serves; only the first three days are expected.
        factory.onCreate();
        assertEquals(3, factory.getCount());
        for (int i = 0; i < 3; i++) {
            // apply inflates the RemoteViews into real views so their texts can be read.
            View cell = factory.getViewAt(i).apply(context, null);
            assertTrue(((TextView) cell.findViewById(day)).getText().length() > 0);
            assertTrue(((TextView) cell.findViewById(temperatures)).getText().toString().matches("-?\\d+ / -?\\d+ °[CF]"));
        }
    }

    private void checkUvBand(int id, int uvText) {
        View view = widgets.getViewFor(id).findViewById(uvText);
        assertEquals(View.VISIBLE, view.getVisibility());
        String text = ((TextView) view).getText().toString();
        // Takes the number before /11 and rebuilds the whole text from it, so 6 must read "UV orta
        // 6/11", with bands starting at 3, 5, 7 and 10.
        int uv = Integer.parseInt(text.replaceAll(".* (\\d+)/11", "$1"));
        String band = uv >= 10 ? "UV tehlikeli" : uv >= 7 ? "UV yüksek" : uv >= 5 ? "UV orta" : uv >= 3 ? "UV düşük" : "UV zararsız";
        assertEquals(band + " " + uv + "/11", text);
    }

    private void waitForPlace(String name, int id, int place, int button) {
        // Requires the refresh button enabled as well as the name, so the wait does not end while
        // the button is still disabled.
        waitFor(name + " on the widget", () -> name.equals(text(id, place))
                && widgets.getViewFor(id).findViewById(button).isEnabled());
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }
}
