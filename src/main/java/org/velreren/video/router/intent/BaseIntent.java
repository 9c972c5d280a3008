package org.velreren.video.router.intent;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A route URL and its parts (host and path segments) as the router matches them.
 */
public class BaseIntent {

    private final String url;
    private final Uri uri;

    public BaseIntent(String url) {
        this.url = url;
        this.uri = TextUtils.isEmpty(url) ? Uri.EMPTY : Uri.parse(url);
    }

    public String getUrl() {
        return url;
    }

    public String getHost() {
        return uri.getHost();
    }

    public List<String> getPath() {
        return new ArrayList<>(uri.getPathSegments());
    }
}
