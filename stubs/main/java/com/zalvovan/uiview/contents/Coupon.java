/*
 * Stand-in for the maker SDK's coupon content: the page under "couponUrl".
 */
package com.zalvovan.uiview.contents;

public class Coupon extends Contents {
    @Override
    public String getUrl() {
        return fromUrlMap("couponUrl", null);
    }
}
