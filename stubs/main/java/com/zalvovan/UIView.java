/*
 * Stand-in for the maker SDK's UI-view facade: the listener a UI-view plug-in reports to.
 */
package com.zalvovan;

public class UIView {
    public interface UIViewListener {
        void onOpened();

        void onFailed();

        void onClosed();

        void onRewarded();
    }
}
