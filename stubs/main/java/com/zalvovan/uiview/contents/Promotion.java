/*
 * Stand-in for the maker SDK's promotion content: the page under "promotionUrl" for a location
 * (Main 1, Event 2, Etc 3, or any number given).
 */
package com.zalvovan.uiview.contents;

public class Promotion extends Contents {
    private final int location;

    public Promotion(int location) {
        this.location = location;
    }

    @Override
    public String getUrl() {
        return fromUrlMap("promotionUrl", "?location=" + location);
    }

    public static class Main extends Promotion {
        public Main() {
            super(1);
        }
    }

    public static class Event extends Promotion {
        public Event() {
            super(2);
        }
    }

    public static class Etc extends Promotion {
        public Etc() {
            super(3);
        }
    }
}
