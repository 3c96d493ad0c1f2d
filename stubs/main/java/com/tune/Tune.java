/*
 * Stand-in for the TUNE attribution SDK's Tune: keeps the advertiser id, conversion key and the
 * location setting it is handed, and sends nothing anywhere.
 */
package com.tune;

import android.content.Context;
import android.util.Log;

public class Tune {
    private static Tune sInstance = null;

    private final Context mContext;
    private final String mAdvertiserId;
    private final String mConversionKey;
    private boolean mAutoCollectDeviceLocation = true;

    private Tune(Context context, String advertiserId, String conversionKey) {
        mContext = context;
        mAdvertiserId = advertiserId;
        mConversionKey = conversionKey;
    }

    public static synchronized Tune init(Context context, String advertiserId, String conversionKey) {
        sInstance = new Tune(context, advertiserId, conversionKey);
        Log.d("Tune", "init " + advertiserId);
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

    public Context getContext() {
        return mContext;
    }

    public String getAdvertiserId() {
        return mAdvertiserId;
    }

    public String getConversionKey() {
        return mConversionKey;
    }
}
