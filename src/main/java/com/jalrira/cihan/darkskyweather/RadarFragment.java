/*
 * Shows a radar animation in a WebView that loads a bundled HTML page, passes the coordinates in
 * its query string, and drives it by calling the page's JavaScript functions. onCreateView wires
 * the back, play and next buttons to those functions and keeps the play icon in step with a local
 * playing flag. onActivityCreated then loads the last saved location through loadRadar. The radar
 * layout stays invisible until a location has been loaded, and the host can stop playback or
 * change the bottom margin from outside.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RadarFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RadarFragment extends Fragment {

    View rootView;
    WebView radarWebView;
    LinearLayout radarLayout;
    ImageButton backButton, playButton, nextButton;
    Activity hostActivity;
    /**
     * Tracks only what the buttons last requested; it is never read back from the page.
     */
    boolean playing = false;
    /**
     * Coordinates of the page currently loaded, used by loadRadar to skip reloading the same
     * place; null until the first load.
     */
    private String latitude = null, longitude = null;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public RadarFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RadarFragment.
     */
    public static RadarFragment newInstance(String param1, String param2) {
        RadarFragment fragment = new RadarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_radar, container, false);
        radarLayout = rootView.findViewById(R.id.main_radar_linear);
        radarWebView = rootView.findViewById(R.id.main_radar_web_view);
        // The buttons work by running page functions, which needs JavaScript enabled.
        radarWebView.getSettings().setJavaScriptEnabled(true);
        backButton = rootView.findViewById(R.id.radar_back_button);
        backButton.setImageResource(R.drawable.before_icon);
        playButton = rootView.findViewById(R.id.radar_play_button);
        playButton.setImageResource(R.drawable.play_icon);
        nextButton = rootView.findViewById(R.id.radar_next_button);
        nextButton.setImageResource(R.drawable.next_icon);
        // Kept invisible until loadRadar has a location to show.
        hideRadar();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops playback and shows the frame before the current one, using the page's
                // stop, showFrame and animationPosition, then resets the flag and icon to the
                // paused state.
                String script = "stop(); showFrame(animationPosition - 1);";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    radarWebView.evaluateJavascript(script, null);
                } else {
                    radarWebView.loadUrl("javascript:" + script);
                }
                playing = false;
                playButton.setImageResource(R.drawable.play_icon);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips on every press and the icon follows it: stop while playing, play
                // while paused.
                playing = !playing;
                String script = "playStop();";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    radarWebView.evaluateJavascript(script, null);
                } else {
                    radarWebView.loadUrl("javascript:" + script);
                }
                playButton.setImageResource(playing ? R.drawable.stop_icon : R.drawable.play_icon);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String script = "stop(); showFrame(animationPosition + 1);";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    radarWebView.evaluateJavascript(script, null);
                } else {
                    radarWebView.loadUrl("javascript:" + script);
                }
                playing = false;
                playButton.setImageResource(R.drawable.play_icon);
            }
        });

        return rootView;
    }

    /**
     * Reloads only when either coordinate differs from the last load, e.g. calling
     * loadRadar("41.0", "29.0") twice loads once; null arguments are ignored. The values go into
     * the URL unencoded. When radarWebView is still null, it is looked up from rootView, which
     * must already exist. Any failure is printed and leaves the stored coordinates unchanged.
     */
    public void loadRadar(String lat, String longi){
        try {
            if (lat != null && longi != null){
                if (!lat.equals(latitude) || !longi.equals(longitude)) {
                    if (radarWebView == null) {
                        radarWebView = rootView.findViewById(R.id.main_radar_web_view);
                        radarWebView.getSettings().setJavaScriptEnabled(true);
                    }
                    radarWebView.clearView();
                    radarWebView.loadUrl("file:///android_asset/main_radar_map.html?lat=" + lat + "&longi=" + longi);
                    playing = false;
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.play_icon);
                    }
                    showRadar();
                    // Stored only after the page was requested, so a failed attempt is retried on
                    // the next call with the same values.
                    latitude = lat;
                    longitude = longi;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // Loads the radar for the last saved "lat,long" location
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hostActivity = requireActivity();
        if (hostActivity != null) {
            // A missing preference falls back to an empty string, which has no comma, so nothing
            // is loaded.
            String lastCoordinates = hostActivity.getPreferences(Context.MODE_PRIVATE).getString(getString(R.string.son_yer_zmw), "");

            int separatorIdx = lastCoordinates.indexOf(",");
            // Requiring the comma past index 0 skips values with an empty latitude; e.g.
            // "41.01,28.97" splits into "41.01" and "28.97".
            if (separatorIdx > 0){
                String lat = lastCoordinates.substring(0, separatorIdx);
                String longi = lastCoordinates.substring(separatorIdx + 1);
                loadRadar(lat, longi);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Does nothing before the view exists; the cast requires radarLayout to sit in a FrameLayout,
     * or a ClassCastException is thrown.
     */
    public void setBottomMargin(int bottom){
        if (radarLayout != null ) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) radarLayout.getLayoutParams();
            params.bottomMargin = bottom;
            radarLayout.setLayoutParams(params);
            radarLayout.refreshDrawableState();
        }
    }

    /**
     * Acts only while playing: it clears the flag, stops the page animation, and resets the icon
     * to play when the button exists.
     */
    public void stopAnimation(){
        if (radarWebView != null) {
            if (playing) {
                playing = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    radarWebView.evaluateJavascript("stop();", null);
                } else {
                    radarWebView.loadUrl("javascript:" + "stop();");
                }
                if (playing){
                    if (playButton == null)
                        return;
                    playButton.setImageResource(R.drawable.stop_icon);
                } else {
                    if (playButton == null)
                        return;
                    playButton.setImageResource(R.drawable.play_icon);
                }
            }
        }
    }

    /**
     * Both visibility methods do nothing until onCreateView has found the layout; INVISIBLE still
     * keeps the layout's space.
     */
    public void hideRadar(){
        if (radarLayout != null)
            radarLayout.setVisibility(View.INVISIBLE);
    }

    public void showRadar(){
        if (radarLayout != null)
            radarLayout.setVisibility(View.VISIBLE);
    }
}
