// Stand-in for the Facebook SDK's link to share, because Facebook sharing can't be had here: the link,
// its title and description and an image address.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the SDK's class, which extends ShareContent and is Parcelable, this stub holds only these
 * four values and cannot be parcelled.
 */
public final class ShareLinkContent {
    public final Uri contentUrl;
    public final String contentTitle;
    public final String contentDescription;
    public final Uri imageUrl;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        contentTitle = builder.contentTitle;
        contentDescription = builder.contentDescription;
        imageUrl = builder.imageUrl;
    }

    public static class Builder {
        private Uri contentUrl;
        private String contentTitle;
        private String contentDescription;
        private Uri imageUrl;

        public Builder a(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder b(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder a(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder b(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
