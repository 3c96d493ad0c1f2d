/*
 * Stand-in for the maker SDK's notice content: the page under "noticeUrl" for the loading
 * (Intro) or in-game (InGame) notice.
 */
package com.zalvovan.uiview.contents;

public abstract class Notice extends Contents {
    private final String location;

    Notice(String location) {
        this.location = location;
    }

    @Override
    public String getUrl() {
        return fromUrlMap("noticeUrl", "?location=" + location);
    }

    public static class Intro extends Notice {
        public Intro() {
            super("intro");
        }
    }

    public static class InGame extends Notice {
        public InGame() {
            super("ingame");
        }
    }
}
