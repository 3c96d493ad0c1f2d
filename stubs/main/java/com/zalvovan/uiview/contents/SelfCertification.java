/*
 * Stand-in for the maker SDK's self-certification content: the page under "selfCertificationUrl".
 */
package com.zalvovan.uiview.contents;

public class SelfCertification extends Contents {
    @Override
    public String getUrl() {
        return fromUrlMap("selfCertificationUrl", null);
    }
}
