/*
 * Stand-in for the phone's media store (authority "media"), which the host lacks. It holds the
 * audio entries it is given and answers content://media/VOLUME/audio/media[/ID] queries with the
 * asked columns (_id, title, title_key, is_ringtone), the "col=1 or col=1" selections that
 * RingtoneManager builds, and a one-column sort order, as RingtoneManager and the app query it.
 * Register: Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MediaStoreProvider extends ContentProvider {

    private final List<Map<String, Object>> rows = new ArrayList<>();

    /** Adds an audio file on the volume ("internal" or "external") and returns its content URI. */
    public Uri add(String volume, String title, boolean ringtone) {
        Map<String, Object> row = new TreeMap<>();
        row.put("volume", volume);
        row.put("_id", (long) rows.size() + 1);
        row.put("title", title);
        row.put("title_key", title.toLowerCase());
        row.put("is_ringtone", ringtone ? 1 : 0);
        rows.add(row);
        return Uri.parse("content://media/" + volume + "/audio/media/" + row.get("_id"));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<String> path = uri.getPathSegments();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (row.get("volume").equals(path.get(0))
                    && (path.size() < 4 || row.get("_id").toString().equals(path.get(3)))
                    && matches(row, selection)) {
                found.add(row);
            }
        }
        if (order != null) {
            found.sort(Comparator.comparing(row -> row.get(order.trim()).toString()));
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : found) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** True when any "column=value" term of the selection holds for the row (no selection: all). */
    private static boolean matches(Map<String, Object> row, String selection) {
        if (selection == null || selection.replaceAll("[()\\s]", "").isEmpty()) {
            return true;
        }
        for (String term : selection.replaceAll("[()]", "").split("(?i) or ")) {
            String[] kv = term.split("=");
            if (String.valueOf(row.get(kv[0].trim())).equals(kv[1].trim())) {
                return true;
            }
        }
        return false;
    }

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
