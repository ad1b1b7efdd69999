// Stand-in for PickImage (not served by Maven Central): the image that was picked.
package com.vansuita.pickimage.bean;

import android.net.Uri;

public class PickResult {

    private final Uri uri;

    public PickResult(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
