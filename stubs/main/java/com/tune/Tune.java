/*
 * Stand-in for the TUNE attribution SDK's Tune: keeps the advertiser id, conversion key and the
 * location setting it is handed, and sends nothing anywhere.
 */
package com.tune;

import android.content.Context;
import android.util.Log;

public class Tune {
    private static Tune sInstance = null;

    private final String mAdvertiserId;
    private final String mConversionKey;
    private boolean mAutoCollectDeviceLocation = true;

    private Tune(String advertiserId, String conversionKey) {
        mAdvertiserId = advertiserId;
        mConversionKey = conversionKey;
    }

    public static synchronized Tune init(Context context, String advertiserId, String conversionKey) {
        sInstance = new Tune(advertiserId, conversionKey);
        Log.d("Tune", "init " + sInstance.mAdvertiserId + " key " + sInstance.mConversionKey);
        return sInstance;
    }

    public static synchronized Tune getInstance() {
        return sInstance;
    }

    public void setShouldAutoCollectDeviceLocation(boolean autoCollect) {
        mAutoCollectDeviceLocation = autoCollect;
    }

    public boolean getShouldAutoCollectDeviceLocation() {
        return mAutoCollectDeviceLocation;
    }
}
