/*
 * About screen that shows a fixed version label, opens the privacy policy page and checks for a
 * newer release on request. Tapping the check button disables it and starts VersionCheckTask,
 * which checks connectivity and fetches update info off the main thread, then sorts the outcome
 * into an UpdateResult. onPostExecute shows a toast for the current, offline and error outcomes.
 * For a newer version it shows a dialog whose update button opens the store listing and finishes
 * this screen with a result, and every outcome re-enables the button.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Hakkinda extends AppCompatActivity {

    TextView versionText;
    Button checkButton;
    Button privacyButton;
    private String checkText;
    private String privacyText;

    /**
     * Called from doInBackground on a worker thread, so the error toast is posted with
     * runOnUiThread. A missing network or any exception yields false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo can return null when no network is active, which is treated as
            // offline.
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                return true;
            }
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hakkinda);
        Toolbar toolbar = findViewById(R.id.hakkindatoolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Both labels are kept so the check button can be reset to checkText after each check.
        checkText = getString(R.string.mtn_actvty_hakkinda_guncelleme_kontrol_et);
        privacyText = getString(R.string.mtn_privacypolicy);
        versionText = findViewById(R.id.hakkinda_versiyon_text);
        checkButton = findViewById(R.id.hakkinda_guncel_kontrol_et_btn);
        privacyButton = findViewById(R.id.privacy_btn);
        privacyButton.setText(privacyText);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://weather-app.example/app_privacy/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // ACTION_VIEW opens the page in whatever app the system resolves for this URL.
                startActivity(intent);
            }
        });
        privacyButton = findViewById(R.id.privacy_btn);

        checkButton.setText(checkText);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled while the task runs so a second check cannot start;
                // onPostExecute restores its label and enables it again.
                checkButton.setText(getString(R.string.mtn_actvty_hakkinda_kontrol_ediliyor));
                checkButton.setEnabled(false);
                new VersionCheckTask().execute();

            }
        });

        // The label is a fixed string, separate from the numeric version code compared in
        // VersionCheckTask.
        versionText.setText("V 15 Cirrus Fibratus");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);

    }

    /**
     * doInBackground returns baglanti_yok without a network, hata when no update info comes back,
     * guncel for a version code of 15 or less, and degil otherwise.
     */
    private enum UpdateResult {
        baglanti_yok, hata, guncel, degil
    }


    /**
     * doInBackground runs on a background thread and onPostExecute on the main thread, so dialogs,
     * toasts and button changes happen only in the latter.
     */
    private class VersionCheckTask extends AsyncTask<String, Boolean, UpdateResult> {
        /**
         * Written in doInBackground and read in onPostExecute; it stays null when no update info
         * was fetched.
         */
        String releaseNotes = null;

        @Override
        protected UpdateResult doInBackground(String... params) {

            if (isNetworkAvailable()) {
                NotificationSettings versionInfo = UpdateChecker.getUpdateInfo();

                if (versionInfo != null) {
                    // Release notes, shown when a newer version is available
                    releaseNotes = versionInfo.getDescription();
                    // The boundary is inclusive: a version code of 15 counts as current, and 16
                    // offers the update dialog.
                    if (versionInfo.getVersionCode() <= 15) {
                        return UpdateResult.guncel;
                    } else {
                        return UpdateResult.degil;
                    }
                } else {
                    // Connectivity was present but no update info came back, so this is reported
                    // as an error, not as offline.
                    return UpdateResult.hata;
                }
            } else {
                return UpdateResult.baglanti_yok;
            }
        }

        @Override
        protected void onPostExecute(final UpdateResult callBackResult) {
            // Only degil shows the dialog; the other three results each map to one short toast.
            if (callBackResult == UpdateResult.degil) {
                String sonMessage = getString(R.string.mtn_actvty_hakkinda_guncel_soru);
                if (releaseNotes != null && !releaseNotes.isEmpty()) {
                    // "||" in the description becomes a line break, so "a||b" shows as two lines.
                    sonMessage += "\n\n" + getString(R.string.mtn_actvty_hakkinda_yeni_versiyonda) + "\n" + releaseNotes.replace("||", "\n");
                }
                // The dialog is not cancelable, so only the update button or the not-now button
                // closes it. The not-now button has no listener and only dismisses.
                new AlertDialog.Builder(Hakkinda.this)
                        .setMessage(sonMessage)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.mtn_actvty_hakkinda_guncelle), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String packageName = getPackageName();
                                try {
                                    // The market: URI is tried first. If no app handles it,
                                    // ActivityNotFoundException falls back to the web store page,
                                    // and a failure there is only logged.
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + packageName));
                                    // NEW_TASK with CLEAR_TASK starts the store in a fresh task of
                                    // its own.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {
                                    try {
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Runs after the store launch whether or not it succeeded, so the
                                // screen closes with its result in either case.
                                try {
                                    Intent resultIntent = new Intent();
                                    // This path is reached only from the update button, so the
                                    // result always asks MainActivity, under "sonuc", to close.
                                    resultIntent.putExtra("sonuc", callBackResult == UpdateResult.degil);
                                    setResult(RESULT_OK, resultIntent);

                                    Hakkinda.this.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        })
                        .setTitle(getString(R.string.mtn_actvty_hakkinda_guncelleme_var))
                        .setNegativeButton(getString(R.string.mtn_simdi_degil), null)
                        .show();
            } else {
                if (callBackResult == UpdateResult.guncel) {
                    Toast.makeText(getApplicationContext(), getString(R.string.mtn_actvty_hakkinda_uygulama_guncel), Toast.LENGTH_SHORT).show();
                } else if (callBackResult == UpdateResult.baglanti_yok) {
                    Toast.makeText(getApplicationContext(), getString(R.string.mtn_actvty_hakkinda_internet_yok), Toast.LENGTH_SHORT).show();
                } else if (callBackResult == UpdateResult.hata) {
                    Toast.makeText(getApplicationContext(), getString(R.string.mtn_sctvty_hakkinda_guncelleme_kontrol_hata), Toast.LENGTH_SHORT).show();
                }
            }
            // Reached for every result, including after the dialog is shown, so the button is
            // usable again once the check ends.
            checkButton.setText(checkText);
            checkButton.setEnabled(true);
        }


    }
}
