/*
 * Application class that runs TuneApplication's startup first, then initializes Tune with an
 * advertiser ID and conversion key and turns off automatic device-location collection.
 */
package com.ralnomex.ModooMarbleKakao;

import com.tune.Tune;
import com.tune.ma.application.TuneApplication;

public class N2Application extends TuneApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        InitTune();
    }

    /**
     * Protected, so a subclass can override this setup, which onCreate calls.
     */
    protected void InitTune() {
        Tune.init(this, "YOUR_ADVERTISER_ID", "YOUR_CONVERSION_KEY");
        Tune.getInstance().setShouldAutoCollectDeviceLocation(false);
    }
}
