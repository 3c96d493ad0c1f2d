/*
 * Stand-in for the maker SDK's customer support content: a page under "customerSupportUrl"
 * (home, FAQ, inquiry, guide, inquiry history).
 */
package com.zalvovan.uiview.contents;

public abstract class CustomerSupport extends Contents {
    private final String path;

    CustomerSupport(String path) {
        this.path = path;
    }

    @Override
    public String getUrl() {
        return fromUrlMap("customerSupportUrl", path);
    }

    public static class Home extends CustomerSupport {
        public Home() {
            super("/home");
        }
    }

    public static class Faq extends CustomerSupport {
        public Faq() {
            super("/faq");
        }
    }

    public static class Inquiry extends CustomerSupport {
        public Inquiry() {
            super("/inquiry");
        }
    }

    public static class Guide extends CustomerSupport {
        public Guide() {
            super("/guide");
        }
    }

    public static class InquiryHistory extends CustomerSupport {
        public InquiryHistory() {
            super("/inquiryHistory");
        }
    }
}
