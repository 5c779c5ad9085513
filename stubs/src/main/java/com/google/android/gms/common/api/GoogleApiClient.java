// Stand-in for Play services' GoogleApiClient (the Play services app is its host and can't run
// here). connect() reports a connection at once; the location calls made through this client go to
// android.location.LocationManager (see LocationServices.FusedLocationApi).
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    /** Platform listeners requested through this client, keyed by the app's listener. */
    private final Map<Object, LocationListener> forwarders = new IdentityHashMap<>();

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = new ArrayList<>(callbacks);
    }

    public void connect() {
        for (ConnectionCallbacks c : callbacks) c.onConnected(null);
    }

    /** Removes every location update requested through this client. */
    public void disconnect() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (LocationListener l : forwarders.values()) manager.removeUpdates(l);
        forwarders.clear();
    }

    public Context getContext() {
        return context;
    }

    /** Stand-in plumbing for LocationServices.FusedLocationApi (not a Play services member). */
    public Map<Object, LocationListener> getForwarders() {
        return forwarders;
    }
}
