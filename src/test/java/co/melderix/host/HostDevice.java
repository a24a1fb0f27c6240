package co.melderix.host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The device's phone book, call log and files, as the host hands them in: one provider registered for
 * the contacts, the call log and the documents authorities, answering the queries the app makes.
 */
public class HostDevice extends ContentProvider {

    /** The device's documents (its shared storage), where a picked file comes from. */
    static final String DOCUMENTS = "com.android.externalstorage.documents";

    private static final List<Map<String, Object>> contacts = new ArrayList<>();
    private static final List<Map<String, Object>> calls = new ArrayList<>();
    private static Application of;

    /** The rows handed in, emptied for each new run of the app. */
    static List<Map<String, Object>> rows(boolean callLog) {
        if (of != RuntimeEnvironment.getApplication()) {
            contacts.clear();
            calls.clear();
            of = RuntimeEnvironment.getApplication();
        }
        return callLog ? calls : contacts;
    }

    static void addContact(String name, String phone) {
        Map<String, Object> c = new HashMap<>();
        c.put("_id", (long) rows(false).size() + 1);
        c.put("contact_id", c.get("_id"));
        c.put("lookup", "host" + c.get("_id"));
        c.put("display_name", name);
        c.put("data1", phone);
        c.put("mimetype", "vnd.android.cursor.item/phone_v2");
        rows(false).add(c);
    }

    static void addCall(String number, int type, int seconds) {
        Map<String, Object> c = new HashMap<>();
        c.put("_id", (long) rows(true).size() + 1);
        c.put("number", number);
        c.put("type", type);
        c.put("duration", seconds);
        c.put("date", System.currentTimeMillis() - 60_000L * (10 - rows(true).size()));
        c.put("name", null);
        for (Map<String, Object> contact : rows(false)) if (number.equals(contact.get("data1"))) c.put("name", contact.get("display_name"));
        rows(true).add(c);
    }

    /** A file in the device's Download folder, and the address the documents picker hands out for it. */
    static Uri addFile(String name, String text) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        try {
            Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Uri uri = DocumentsContract.buildDocumentUri(DOCUMENTS, "primary:Download/" + name);
        // its content as the resolver streams it (a file descriptor's close needs java.io opened to Robolectric)
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(document(uri));
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    private static File document(Uri uri) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                DocumentsContract.getDocumentId(uri).substring("primary:Download/".length()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (DOCUMENTS.equals(uri.getAuthority())) {
            File f = document(uri);
            String[] columns = projection != null ? projection : new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) row[i] = OpenableColumns.SIZE.equals(columns[i]) ? f.length() : f.getName();
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }
        boolean callLog = "call_log".equals(uri.getAuthority());
        String path = uri.getPath();
        List<Map<String, Object>> found = new ArrayList<>();
        // e-mails and organisations are not handed in: their tables are empty
        if (callLog || path.startsWith("/contacts") || path.startsWith("/data/phones") || path.matches("/data/\\d+")) {
            for (Map<String, Object> row : rows(callLog)) {
                String last = uri.getLastPathSegment();
                if (last.matches("\\d+") && !last.equals(String.valueOf(row.get("_id")))) continue;
                if (selection != null && args != null && selection.contains("LIKE")
                        && !((String) row.get("display_name")).toLowerCase().contains(args[0].replace("%", "").toLowerCase())) continue;
                if (selection != null && args != null && selection.contains("contact_id")
                        && !args[0].equals(String.valueOf(row.get("contact_id")))) continue;
                found.add(row);
            }
        }
        if (sortOrder != null) {
            String column = sortOrder.split(" ")[0];
            Comparator<Map<String, Object>> by = Comparator.comparing(r -> String.valueOf(r.get(column)));
            found.sort(sortOrder.endsWith("DESC") ? by.reversed() : by);
        }
        String[] columns = projection != null ? projection : callLog
                ? new String[] {"_id", "number", "name", "date", "type", "duration"}
                : new String[] {"_id", "contact_id", "lookup", "display_name", "data1", "data4", "mimetype"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return DOCUMENTS.equals(uri.getAuthority()) ? URLConnection.guessContentTypeFromName(document(uri).getName()) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
