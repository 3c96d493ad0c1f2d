/*
 * Stand-in for the maker SDK's game review event listener.
 */
package com.zalvovan.uiview;

public interface GameReviewEventListener {
    void onEvent(GameReviewState state);
}
