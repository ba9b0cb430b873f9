package app.core;

import android.content.Context;
import android.net.Uri;

/**
 * Content URIs of the threat database's tables.
 */
final class UriProvider {

    private static Uri uri(Context context, String table) {
        String authority = DbConstants.AUTHORITY != null ? DbConstants.AUTHORITY : context.getPackageName();
        return Uri.parse("content://" + authority + "/" + table);
    }

    static Uri itemsUri(Context context) {
        return uri(context, "t1");
    }

    static Uri infectionsUri(Context context) {
        return uri(context, "t2");
    }

    static Uri cacheUri(Context context) {
        return uri(context, "t3");
    }
}
