/*
 * Stand-in for Google Play services' App Indexing API (not served by the registry): just the
 * members SignUpActivity calls. start and end need a connected client; nothing is sent anywhere.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Object API = "AppIndex.API";
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {
        public boolean start(GoogleApiClient client, Action action) {
            return client.isConnected() && action != null;
        }

        public boolean end(GoogleApiClient client, Action action) {
            return client.isConnected() && action != null;
        }
    }
}
