/*
 * Registers a telecom ConnectionService whose every override calls straight through to the
 * superclass without changing arguments or results. Incoming and outgoing connection creation,
 * handover, conference, focus and lifecycle events all get the framework's default handling. Any
 * call behavior therefore has to come from code outside this class.
 */
package com.beltara.services;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;
import android.telecom.RemoteConference;
import android.telecom.RemoteConnection;

import androidx.annotation.Nullable;

/**
 * These annotations only silence the lint checks for newer APIs and manifest order; they have no
 * effect at run time.
 */
@SuppressLint({"NewApi", "ManifestOrder"})
public class MyConnectionService extends ConnectionService {

    @Override
    public void onConference(Connection connection, Connection connection1) {
        super.onConference(connection, connection1);
    }

    @Override
    public void onConnectionServiceFocusGained() {
        super.onConnectionServiceFocusGained();
    }

    @Override
    public void onConnectionServiceFocusLost() {
        super.onConnectionServiceFocusLost();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        // Returns whatever the framework default returns; no Connection object is built here.
        return super.onCreateIncomingConnection(connectionManagerPhoneAccount, request);
    }

    @Override
    public void onCreateIncomingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        super.onCreateIncomingConnectionFailed(connectionManagerPhoneAccount, request);
    }

    @Nullable
    @Override
    public Connection onCreateIncomingHandoverConnection(PhoneAccountHandle fromPhoneAccountHandle, ConnectionRequest request) {
        return super.onCreateIncomingHandoverConnection(fromPhoneAccountHandle, request);
    }

    @Nullable
    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        // Outgoing requests are likewise left to the superclass default, so this class creates no
        // connection of its own.
        return super.onCreateOutgoingConnection(connectionManagerPhoneAccount, request);
    }

    @Override
    public void onCreateOutgoingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        super.onCreateOutgoingConnectionFailed(connectionManagerPhoneAccount, request);
    }

    @Nullable
    @Override
    public Connection onCreateOutgoingHandoverConnection(PhoneAccountHandle fromPhoneAccountHandle, ConnectionRequest request) {
        return super.onCreateOutgoingHandoverConnection(fromPhoneAccountHandle, request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHandoverFailed(ConnectionRequest request, int error) {
        super.onHandoverFailed(request, error);
    }

    @Override
    public void onRemoteConferenceAdded(RemoteConference conference) {
        super.onRemoteConferenceAdded(conference);
    }

    @Override
    public void onRemoteExistingConnectionAdded(RemoteConnection connection) {
        super.onRemoteExistingConnectionAdded(connection);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns the superclass result, so restart behavior after the process is killed is the
        // Service default.
        return super.onStartCommand(intent, flags, startId);
    }
}
