/*
 * Stand-in for the TUNE SDK's TuneApplication: the Application base class the app extends.
 */
package com.tune.ma.application;

import android.app.Application;

public class TuneApplication extends Application {
}
