/*
 * Keeps one process-wide connectivity monitor. configure binds it to the application context, and
 * startNetworkMonitor registers a single receiver for connectivity broadcasts. On every check,
 * each listener is first told that a check is under way and then whether the active network is
 * connected. configure must run before startNetworkMonitor, because the registration and the check
 * both use the stored context.
 */
package com.gartalin.onlineringtone.netConnectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Shared monitor of the device's connectivity. Once started it reports the current state, and then
 * each connectivity broadcast, to every listener.
 */
public class NetworkConnectivity {
  private static NetworkConnectivity sharedInstance;
  private final ArrayList<NetworkMonitorListener> listeners = new ArrayList<>();
  private Context context;
  private boolean monitoring;

  public static synchronized NetworkConnectivity sharedNetworkConnectivity() {
    if (sharedInstance == null) {
      sharedInstance = new NetworkConnectivity();
    }
    return sharedInstance;
  }

  /**
   * Binds the monitor to the application. A new application (a new process) starts with no
   * listeners and no monitoring.
   */
  public void configure(Context context) {
    Context application = context.getApplicationContext();
    // The same application keeps its listeners; only a different application context resets them.
    if (application != this.context) {
      this.context = application;
      listeners.clear();
      monitoring = false;
    }
  }

  public void addNetworkMonitorListener(NetworkMonitorListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeNetworkMonitorListener(NetworkMonitorListener listener) {
    listeners.remove(listener);
  }

  public void startNetworkMonitor() {
    // The monitoring flag keeps repeated starts from registering the receiver twice, while each
    // start still runs a check for its caller.
    if (!monitoring) {
      monitoring = true;
      context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    checkConnection();
  }

  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      checkConnection();
    }
  };

  private void checkConnection() {
    // The listeners are copied first, so one that adds or removes listeners from its callback
    // cannot disturb this loop.
    ArrayList<NetworkMonitorListener> current = new ArrayList<>(listeners);
    for (NetworkMonitorListener listener : current) {
      listener.connectionCheckInProgress();
    }
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager.getActiveNetworkInfo();
    // No active network, or one not yet connected, counts as lost.
    boolean connected = info != null && info.isConnected();
    for (NetworkMonitorListener listener : current) {
      if (connected) {
        listener.connectionEstablished();
      } else {
        listener.connectionLost();
      }
    }
  }
}
