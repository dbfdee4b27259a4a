// Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (com.google.android.gms:play-services-ads), which is not rebuilt here.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    private final List<String> keywords;
    private final String contentUrl;

    private AdRequest(Builder builder) {
        keywords = builder.keywords;
        contentUrl = builder.contentUrl;
    }

    /**
     * Returns a List that keeps duplicates and order; the library returns a Set of keywords.
     */
    public List<String> getKeywords() {
        return keywords;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public static class Builder {
        private final List<String> keywords = new ArrayList<>();
        private String contentUrl;

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
