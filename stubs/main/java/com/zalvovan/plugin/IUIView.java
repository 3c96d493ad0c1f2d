/*
 * Stand-in for the maker SDK's UI-view plug-in contract (a view shown at a location).
 */
package com.zalvovan.plugin;

import com.zalvovan.UIView;

public interface IUIView extends IPlugin {
    void show(int location, UIView.UIViewListener listener);

    void setLocation(int location, int gameAge);

    void close();
}
