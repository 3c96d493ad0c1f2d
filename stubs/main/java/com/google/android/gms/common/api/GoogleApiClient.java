/*
 * Stand-in for Google Play services' API client: connect() signs in on this device and reports
 * onConnected to the connection callbacks on the main thread; disconnect() signs out.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * Play services' build() fails when no API was added with addApi; this one has no such
         * check.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks, failedListeners);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    /**
     * Kept but never called: unlike Play services, this stub never reports a failed connection.
     */
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting = false;
    private boolean connected = false;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners) {
        this.context = context;
        this.callbacks = new ArrayList<>(callbacks);
        this.failedListeners = new ArrayList<>(failedListeners);
    }

    public void connect() {
        if (connected || connecting)
            return;
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting)
                    return;
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callback : callbacks)
                    callback.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
