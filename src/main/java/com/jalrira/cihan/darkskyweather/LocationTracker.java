/*
 * Finds the device location once and delivers it, as a Place2, to one target chosen by
 * UpdateTarget: one of three widget updaters or the notification. refreshWeather first reuses a
 * recent location stored in CityStore. Otherwise checkLocationSettings asks Google Play services
 * whether a high-accuracy reading is possible, and startLocationUpdates requests one update while
 * a 60-second timer runs. The first of these to produce a Location hands it to GeocodeTask: the
 * update callback, an empty result with a last known location, or the timer's fallback.
 * GeocodeTask resolves the place off the main thread, saves it and updates the target.
 */
package com.jalrira.cihan.darkskyweather;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Calendar;
import java.util.Date;

public class LocationTracker {
    /**
     * Selects the branch taken in dispatchResult and in GeocodeTask.onPostExecute. The three
     * widget values need the seven-argument constructor, which supplies the manager, the id and
     * the views.
     */
    public enum UpdateTarget {
        notify, widget4x1, widget4x2, widget4x3
    }
    UpdateTarget targetType;
    Context context;
    CityStore weatherDatabase;
    /**
     * saveToDatabase comes from the saveLocation argument and makes GeocodeTask insert a location
     * record. savePreferences comes from the refreshWeather argument and makes it write the last
     * place to SharedPreferences.
     */
    boolean saveToDatabase;
    boolean savePreferences;

    AppWidgetManager widgetManager;
    int widgetId;
    RemoteViews remoteViews;

    /**
     * Sends a place straight to the target without geocoding or saving it. It is used for a recent
     * stored record and, with null, when the settings check fails.
     */
    private void dispatchResult(Place2 place) {
        switch (targetType) {
            case widget4x1://4x1
                new HavaWidget().updateFromLocation(place, context, widgetManager, widgetId, remoteViews);
                break;
            case widget4x2:
                new WidgetHavaTahmini().updateForLocation(place, context, widgetManager, widgetId, remoteViews);
                break;
            case widget4x3:
                new Widget4x3().updateFromLocation(place, context, widgetManager, widgetId, remoteViews);
                break;
            case notify:
                NotifBarAlarmBroadcastReceiver.updateNotificationFromLocation(place, context);
                break;
            default:
                break;
        }
    }

    /**
     * A CityStore failure is only printed and leaves weatherDatabase null. The widget fields stay
     * unset, so this form suits the notify target.
     */
    public LocationTracker(Context context, UpdateTarget target, boolean refreshWeather,boolean saveLocation) {
        try {
            weatherDatabase = new CityStore(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.context = context;
        this.geocodeTask = new GeocodeTask();
        this.targetType = target;
        this.saveToDatabase = saveLocation;
        this.savePreferences = refreshWeather;
    }

    public LocationTracker(Context context, UpdateTarget target, boolean refreshWeather,boolean saveLocation, AppWidgetManager widgetManager, int widgetId, RemoteViews remoteViews) {
        try {
            weatherDatabase = new CityStore(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.context = context;
        this.geocodeTask = new GeocodeTask();
        this.targetType = target;
        this.saveToDatabase = saveLocation;
        this.savePreferences = refreshWeather;
        this.widgetManager = widgetManager;
        this.widgetId = widgetId;
        this.remoteViews = remoteViews;
    }

    /**
     * True only on API level M or later, when the location service exists and fine location
     * permission is granted. On older releases it returns false, so refreshWeather then returns
     * false unless a recent stored record exists.
     */
    private boolean canUseLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION))
                        return true;
                } else {
                    if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION))
                        return true;
                }
            }
        }
        return false;
    }

    Location lastKnownLocation = null;

    /**
     * Works asynchronously. The field is cleared first so that a location from an earlier attempt
     * cannot be used, and the success listener may fill it only after the update callback has
     * already run.
     */
    private void fetchLastKnownLocation() {
        lastKnownLocation = null;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        lastKnownLocation = location;
                    }
                }
            });
        }
    }

    /**
     * Counts the one-second ticks of the current timer run; it is reset both on finish and on
     * cancel.
     */
    int tickCount = 0;

    /**
     * Acts as a fallback when no update arrives. After 60 seconds, onFinish chooses between
     * cachedLocation and the newest stored record from getRecentLocation(360).
     */
    CountDownTimer timeoutTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tickCount++;
        }

        @Override
        public void onFinish() {
            tickCount = 0;
            TemperatureRecord recentLoc = weatherDatabase.getRecentLocation(360);

            if (cachedLocation != null && recentLoc != null) {
                //eski bir kayıt var da yeni değil ise
                long cachedLocMins = WeatherApplication.minutesSince(new Date(cachedLocation.getTime()));
                long recentLocMins = WeatherApplication.minutesSince(recentLoc.getTimestamp());
                // More minutes means older. With cachedLocation 30 minutes old and the record 10
                // minutes old, 30 > 10, so the stored coordinates are used; a tie keeps
                // cachedLocation.
                if (cachedLocMins > recentLocMins) {
                    currentLocation = new Location("");
                    currentLocation.setLatitude(recentLoc.getLatitude());
                    currentLocation.setLongitude(recentLoc.getLongitude());
                } else {
                    currentLocation = cachedLocation;
                }
            } else {
                if (cachedLocation != null) {
                    currentLocation = cachedLocation;
                } else {
                    if (recentLoc != null) {
                        currentLocation = new Location("");
                        currentLocation.setLatitude(recentLoc.getLatitude());
                        currentLocation.setLongitude(recentLoc.getLongitude());
                    }
                }
            }

            // An AsyncTask can be executed only once, and calling execute on a running or finished
            // task throws IllegalStateException. The task therefore runs here only if the update
            // callback has not started it. If nothing was found, currentLocation is null, so the
            // task returns null and updates nothing.
            if(geocodeTask.getStatus() == AsyncTask.Status.PENDING){
                geocodeTask.execute(currentLocation);
            }
            try {
                stopLocationUpdates();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Stops the timer so that its onFinish fallback does not run after a real location has been
     * handled.
     */
    public void cancelTimeout() {
        if (timeoutTimer != null)
            timeoutTimer.cancel();
        tickCount = 0;
    }

    Location cachedLocation = null;
    Location currentLocation;

    GeocodeTask geocodeTask;

    /**
     * Returns true when a stored record was dispatched or a new lookup was started, and false only
     * when canUseLocation fails. The result says nothing about whether the lookup later succeeds.
     */
    public boolean refreshWeather() {
        TemperatureRecord recentLoc = weatherDatabase.getRecentLocation(5);
        if (recentLoc != null) {
            //yakın zamanda kayıt yapıldıysaa, widgeti ona göre güncellemek için kullan kullan
            String yerLabel = recentLoc.getPlaceName();
            Place2 p2 = new Place2();
            p2.setLatitude(recentLoc.getLatitude());
            p2.setLongitude(recentLoc.getLongitude());
            // setAddressLine does not store its argument, so the stored place name reaches the
            // target only through the road field.
            p2.setAddressLine(yerLabel);
            p2.setRoad(yerLabel);
            dispatchResult(p2);
        } else {
            if (canUseLocation()) {
                checkLocationSettings();
            } else {
                return false;
            }
        }
        return true;
    }

    private FusedLocationProviderClient fusedClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;

    /**
     * Asks for a single high-accuracy update and checks the device settings for it. Updates start
     * only if that check succeeds.
     */
    protected void checkLocationSettings() {
        locationRequest = LocationRequest.create();
        locationRequest.setNumUpdates(1);
        locationRequest.setPriority(
                LocationRequest.PRIORITY_HIGH_ACCURACY
        );

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        SettingsClient settingsClient = LocationServices.getSettingsClient(context);
        Task<LocationSettingsResponse> task =
                settingsClient.checkLocationSettings(builder.build());

        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Each attempt gets a new task, since a task from an earlier attempt may already
                // have run and cannot be executed again.
                geocodeTask = new GeocodeTask();
                startLocationUpdates();
            }

        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e1) {
                dispatchResult(null);
            }
        });

    }

    /**
     * The timer starts before the permission check, so its onFinish fallback still runs after 60
     * seconds even when permission is missing.
     */
    private void startLocationUpdates() {
        currentLocation = null;
        timeoutTimer.start();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // The timer is cancelled first so that its fallback cannot geocode a second time.
                cancelTimeout();
                if (locationResult != null && locationResult.getLocations().size() > 0) {
                    Location location = locationResult.getLocations().get(0);
                    if (location != null) {
                        currentLocation = location;
                        if(geocodeTask.getStatus() == AsyncTask.Status.PENDING){
                            geocodeTask.execute(location);
                        }
                    }
                } else {
                    // An empty result falls back to the last known location, which may still be
                    // null if getLastLocation has not answered yet.
                    if(lastKnownLocation!=null && geocodeTask.getStatus() == AsyncTask.Status.PENDING){
                        geocodeTask.execute(lastKnownLocation);
                    }
                }
                try {
                    stopLocationUpdates();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        };
        fusedClient.requestLocationUpdates(locationRequest, locationCallback, null);
        //konum alınamaz ise, en son konuma göre işlem yap
        fetchLastKnownLocation();
    }

    private void stopLocationUpdates() {
        fusedClient.removeLocationUpdates(locationCallback);
        cancelTimeout();
    }

    /**
     * Resolves the first Location with the platform Geocoder, then tries the web lookup when that
     * gave null or an unresolved place. It returns null when no location is given, or when the
     * Geocoder found nothing and the web body came back empty. A non-empty but unusable body still
     * yields an unresolved Place2.
     */
    private class GeocodeTask extends AsyncTask<Location, String, Place2> {
        @Override
        protected Place2 doInBackground(Location... locations) {
            if (locations != null && locations.length > 0 && locations[0] != null) {
                Place2 place = Place2.reverseGeocode(
                        String.valueOf(locations[0].getLatitude()), String.valueOf(locations[0].getLongitude()), context);
                if (place == null || (place != null && !place.getResolved())) {
                    String jsonLocation = Place2.fetchGeocodeJson(
                            String.valueOf(locations[0].getLatitude()), String.valueOf(locations[0].getLongitude()));
                    if (jsonLocation != null && !jsonLocation.isEmpty()) {
                        place = Place2.parseGeocodeJson(jsonLocation);
                    }
                }
                // The coordinates are taken from the Location rather than the lookup, because the
                // web fallback sets none.
                if (place != null) {
                    place.setLatitude(locations[0].getLatitude());
                    place.setLongitude(locations[0].getLongitude());
                }
                return place;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Place2 place) {
            // A null place ends the attempt without saving anything or updating the target.
            if (place != null) {
                SharedPreferences settings = context.getSharedPreferences(
                        MainActivity.class.getSimpleName(),
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                if (savePreferences) {
                    editor.putString(context.getString(R.string.son_yer), Place2.formatAddress(place));
                    // The coordinates are stored as a "latitude,longitude" string next to the
                    // formatted address.
                    editor.putString(context.getString(R.string.son_yer_zmw), place.getLatitude() + "," + place.getLongitude());
                    editor.putBoolean(context.getString(R.string.konumdan_oku), true);
                    // commit writes synchronously, before the target below is updated.
                    editor.commit();
                }

                if (saveToDatabase) {
                    TemperatureRecord loc = new TemperatureRecord();
                    loc.setPlaceName(Place2.formatAddress(place));
                    loc.setLatitude(place.getLatitude());
                    loc.setLongitude(place.getLongitude());
                    loc.setTimestamp(Calendar.getInstance().getTime());
                    loc.setAccuracy(999.0);
                    weatherDatabase.insertLocation(loc);
                }
                // Uses the same routing as dispatchResult, now with the geocoded and saved place.
                switch (targetType) {
                    case widget4x1://4x1
                        new HavaWidget().updateFromLocation(place, context, widgetManager, widgetId, remoteViews);
                        break;
                    case widget4x2:
                        new WidgetHavaTahmini().updateForLocation(place, context, widgetManager, widgetId, remoteViews);
                        break;
                    case widget4x3:
                        new Widget4x3().updateFromLocation(place, context, widgetManager, widgetId, remoteViews);
                        break;
                    case notify:
                        NotifBarAlarmBroadcastReceiver.updateNotificationFromLocation(place, context);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
