/*
 * Stand-in for the maker SDK's game review screen settings, built with its Builder; GameReview
 * copies them into the WebViewConfig of the opinion page.
 */
package com.zalvovan.uiview;

public class GameReviewViewConfiguration {

    /**
     * Buttons of the opinion page's controller bar.
     */
    public static class ControllerBarConfiguration {
        private boolean useBack = true;
        private boolean useForward = true;
        private boolean useRefresh = true;
        private boolean useBrowser = false;
        private boolean useShare = false;

        public boolean isUseBack() {
            return useBack;
        }

        public boolean isUseForward() {
            return useForward;
        }

        public boolean isUseRefresh() {
            return useRefresh;
        }

        public boolean isUseBrowser() {
            return useBrowser;
        }

        public boolean isUseShare() {
            return useShare;
        }
    }

    public static class Builder {
        private boolean useDetailTitleBar = false;
        private boolean useTitleBar = true;
        private boolean useDim = true;
        private String strokeColor = null;
        private boolean useProgressBar = true;
        private boolean useControllerBar = false;
        private ControllerBarConfiguration controllerBarConfiguration = new ControllerBarConfiguration();

        public GameReviewViewConfiguration build() {
            return new GameReviewViewConfiguration(this);
        }
    }

    private final boolean useDetailTitleBar;
    private final boolean useTitleBar;
    private final boolean useDim;
    private final String strokeColor;
    private final boolean useProgressBar;
    private final boolean useControllerBar;
    private final ControllerBarConfiguration controllerBarConfiguration;

    private GameReviewViewConfiguration(Builder builder) {
        useDetailTitleBar = builder.useDetailTitleBar;
        useTitleBar = builder.useTitleBar;
        useDim = builder.useDim;
        strokeColor = builder.strokeColor;
        useProgressBar = builder.useProgressBar;
        useControllerBar = builder.useControllerBar;
        controllerBarConfiguration = builder.controllerBarConfiguration;
    }

    public boolean isUseDetailTitleBar() {
        return useDetailTitleBar;
    }

    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    public boolean isUseDim() {
        return useDim;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
    }
}
