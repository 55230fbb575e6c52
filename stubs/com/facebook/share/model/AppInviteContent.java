// Stand-in for the Facebook SDK's app invite content (the stand-in dialog never shows it).
package com.facebook.share.model;

public class AppInviteContent {
    public static class Builder {
        public Builder setApplinkUrl(String applinkUrl) {
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent();
        }
    }
}
