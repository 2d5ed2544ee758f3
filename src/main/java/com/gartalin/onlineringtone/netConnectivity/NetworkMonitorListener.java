/*
 * Callback with three connectivity states: established, check in progress, and lost.
 */
package com.gartalin.onlineringtone.netConnectivity;

/**
 * Callback interface for Internet Connectivity Monitoring
 */

public interface NetworkMonitorListener {

  void connectionEstablished();

  void connectionCheckInProgress();

  void connectionLost();

}
