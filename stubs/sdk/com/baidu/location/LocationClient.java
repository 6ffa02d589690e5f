// Stands in for the Baidu location SDK's client: this device has no location fix, so starting it
// reports nothing to its listeners and the app's location stays empty.
package com.baidu.location;

import android.content.Context;

public class LocationClient {

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
    }

    public void start() {
    }
}
