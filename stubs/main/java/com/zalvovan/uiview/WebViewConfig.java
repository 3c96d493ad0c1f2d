/*
 * Stand-in for the maker SDK's web view screen settings: title bar, dim, stroke colour, progress
 * bar and controller bar, set fluently and read by the screen when it is built.
 */
package com.zalvovan.uiview;

public class WebViewConfig {

    /**
     * Which buttons the controller bar under the page shows.
     */
    public static class ControllerBarConfig {
        boolean useBack = true;
        boolean useForward = true;
        boolean useRefresh = true;
        boolean useBrowser = true;
        boolean useShare = true;

        public ControllerBarConfig useBack(boolean use) {
            useBack = use;
            return this;
        }

        public ControllerBarConfig useForward(boolean use) {
            useForward = use;
            return this;
        }

        public ControllerBarConfig useRefresh(boolean use) {
            useRefresh = use;
            return this;
        }

        public ControllerBarConfig useBrowser(boolean use) {
            useBrowser = use;
            return this;
        }

        public ControllerBarConfig useShare(boolean use) {
            useShare = use;
            return this;
        }
    }

    boolean useDim = true;
    boolean useTitleBar = true;
    String strokeColor = null;
    boolean useFloatingBackButton = false;
    boolean useControllerBar = false;
    boolean useProgressBar = true;
    boolean useNotShowToday = false;
    ControllerBarConfig controllerBarConfig = new ControllerBarConfig();

    public WebViewConfig useDim(boolean use) {
        useDim = use;
        return this;
    }

    public WebViewConfig useTitleBar(boolean use) {
        useTitleBar = use;
        return this;
    }

    public WebViewConfig strokeColor(String color) {
        strokeColor = color;
        return this;
    }

    public WebViewConfig useFloatingBackButton(boolean use) {
        useFloatingBackButton = use;
        return this;
    }

    public WebViewConfig useControllerBar(boolean use) {
        useControllerBar = use;
        return this;
    }

    public WebViewConfig useProgressBar(boolean use) {
        useProgressBar = use;
        return this;
    }

    public WebViewConfig useNotShowToday(boolean use) {
        useNotShowToday = use;
        return this;
    }

    public WebViewConfig controllerBarConfig(ControllerBarConfig config) {
        if (config != null) {
            controllerBarConfig = config;
        }
        return this;
    }
}
