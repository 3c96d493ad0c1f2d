/*
 * Stand-in for the maker SDK's game review event kinds.
 */
package com.zalvovan.uiview;

public enum GameReviewState {
    OPENED,
    FAILED,
    CLOSED,
    REWARDED
}
