/*
 * Supplies the shared behaviour of the app's activities. Each instance registers with the
 * process-wide network monitor on create and unregisters on destroy. When the connection is lost
 * it shows a single alert offering the Wi‑Fi settings. It also stores a boolean under the key push
 * in private preferences, and checks or requests the storage and write-settings permissions.
 * Subclasses call hasPermission with one of the two request codes: storage answers come back
 * through onRequestPermissionsResult, while the write-settings path only opens a system screen.
 */
package com.gartalin.onlineringtone;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.gartalin.onlineringtone.netConnectivity.NetworkConnectivity;
import com.gartalin.onlineringtone.netConnectivity.NetworkMonitorListener;
import com.gartalin.onlineringtone.utils.Config;
import com.gartalin.onlineringtone.utils.ProgressDialog;

public class BaseActivity extends AppCompatActivity implements NetworkMonitorListener {
    public ProgressDialog dialog;
    /**
     * Static, so the flag is shared by every BaseActivity subclass instance: while one screen
     * shows the network alert, connectionLost on any other screen shows nothing. The dismiss,
     * cancel and button handlers set it back to false.
     */
    public static boolean isNetworkAlertShowing;
    SharedPreferences sharedPref;
    /**
     * Request codes passed to hasPermission, and the storage code also comes back in
     * onRequestPermissionsResult; any other code makes hasPermission return true without checking
     * anything.
     */
    public final int REQUEST_STORAGE_PERMISSION = 11;
    public final int REQUEST_WRITE_PERMISSION = 12;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each new screen starts with the alert flag cleared, even if an earlier screen's alert
        // never reported a dismissal.
        isNetworkAlertShowing = false;

        dialog = new ProgressDialog(this);

        sharedPref = getSharedPreferences(Config.getPrefName, Context.MODE_PRIVATE);

        // Configures the shared monitor with this activity, registers it to receive connectionLost
        // and the other callbacks, then starts monitoring; onDestroy removes the registration
        // again.
        NetworkConnectivity.sharedNetworkConnectivity().configure(this);

        NetworkConnectivity.sharedNetworkConnectivity().addNetworkMonitorListener(this);

        NetworkConnectivity.sharedNetworkConnectivity().startNetworkMonitor();

    }

    @Override
    protected void onDestroy() {
        // A closed screen takes no more connection callbacks.
        NetworkConnectivity.sharedNetworkConnectivity().removeNetworkMonitorListener(this);
        super.onDestroy();
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences change at once, so
     * getDataFromPreference right after already returns the new value.
     */
    public void putDataInPreference(boolean pPut) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("push", pPut);
        editor.apply();

    }

    /**
     * Returns true when nothing has been stored yet.
     */
    public boolean getDataFromPreference() {
        return sharedPref.getBoolean("push", true);
    }

    public void connectionLost() {

        // Keeps repeated connection-lost callbacks from stacking several alerts on top of each
        // other.
        if (!isNetworkAlertShowing) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_network));
            builder.setMessage(getString(R.string.message_network)).setPositiveButton(getString(R.string.yes), dialogNetworkListener)
                    .setNegativeButton(getString(R.string.no), dialogNetworkListener);

            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isNetworkAlertShowing = false;
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isNetworkAlertShowing = false;
                }
            });

            builder.show();

            // Set only after show, so the flag is true once a dialog is on screen.
            isNetworkAlertShowing = true;
        }

    }

    public void connectionEstablished() {

    }

    public void connectionCheckInProgress() {
    }

    /**
     * Both buttons clear the flag before dismissing; the positive one also opens the Wi‑Fi
     * settings screen with request code 5.
     */
    DialogInterface.OnClickListener dialogNetworkListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    isNetworkAlertShowing = false;
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivityForResult(intent, 5);
                    dialog.dismiss();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    isNetworkAlertShowing = false;
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Returns false when it has just started a request (the storage prompt or the write-settings
     * screen), true otherwise, including below API 23 where neither path asks for anything. The
     * write path gets no result callback, so a caller must call again later to learn the outcome.
     */
    public boolean hasPermission(int request_code) {
        if (request_code == REQUEST_STORAGE_PERMISSION) {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat
                    .checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {

                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                    return false;
                }
            }
        } else if (request_code == REQUEST_WRITE_PERMISSION) {
            if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                return false;
            }
        }

        return true;
    }

    /**
     * Only the first grant result is checked; an empty array, as when the prompt is interrupted,
     * counts as a denial and shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getApplicationContext(), "For set ringtone granted the permission.", Toast.LENGTH_LONG).show();
                }
                break;


            case REQUEST_WRITE_PERMISSION:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getApplicationContext(), "For set ringtone granted the permission.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
