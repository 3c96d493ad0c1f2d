/*
 * Stand-in for the maker SDK's game guide content: the page under "gameGuideUrl", opened at the
 * given menu.
 */
package com.zalvovan.uiview.contents;

public class GameGuide extends Contents {
    private final String menuID;

    public GameGuide(String menuID) {
        this.menuID = menuID;
    }

    @Override
    public String getUrl() {
        return fromUrlMap("gameGuideUrl", menuID == null ? null : "?menuId=" + encode(menuID));
    }
}
