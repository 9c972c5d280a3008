package testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** A content provider that tests set up to be read (its subclass answers query); it takes no writes. */
public abstract class QueryOnlyProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
