package co.melderix.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import co.melderix.R;
import co.melderix.models.CustomerInfo;
import co.melderix.services.ApiSender;
import co.melderix.services.UploadFile;
import co.melderix.utils.Config;
import co.melderix.utils.ImageCompression;
import co.melderix.utils.Utils;

/**
 * Files attached to the lead passed as "customerInfo" JSON: open, rename, delete, and upload a new
 * one (images are compressed first).
 */
public class AttachedFilesList extends AppCompatActivity {

    private static final int REQUEST_PICK_FILE = 4101;
    private String customerID;
    private ListView filesList;
    private JSONArray files = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attached_files_list);
        CustomerInfo customer = new Gson().fromJson(getIntent().getStringExtra("customerInfo"), CustomerInfo.class);
        customerID = customer.getCustomerID();
        setTitle(customer.getCustomerName());

        filesList = findViewById(R.id.files_list);
        filesList.setEmptyView(findViewById(R.id.tv_no_files));
        filesList.setOnItemClickListener((parent, view, position, id) -> showFileOptions(files.optJSONObject(position)));
        findViewById(R.id.btn_upload_file).setOnClickListener(v -> {
            if (Utils.isInternetConnected(this))
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_PICK_FILE);
            else
                Utils.showNonetworkDialog(this);
        });
        getFilesList();
    }

    private void getFilesList() {
        if (!Utils.isInternetConnected(this)) {
            Utils.showNonetworkDialog(this);
            return;
        }
        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("customerID", customerID));
        new ApiSender(this, (context, activity, response) -> {
            JSONObject jsonObject = new JSONObject(response);
            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                files = jsonObject.getJSONArray("filesList");
            } else {
                files = new JSONArray();
                Utils.showToast(context, jsonObject.getString("statusMessage"));
            }
            List<String> names = new ArrayList<>();
            for (int i = 0; i < files.length(); i++)
                names.add(files.getJSONObject(i).getString("fileName"));
            filesList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        }, params).execute(Config.GetFilesList, "GET");
    }

    private void showFileOptions(final JSONObject file) {
        new AlertDialog.Builder(this)
                .setTitle(file.optString("fileName"))
                .setItems(new String[]{"Open", "Rename", "Delete"}, (dialog, which) -> {
                    if (which == 0) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(file.optString("fileURL"))));
                    } else if (which == 1) {
                        final EditText name = new EditText(this);
                        name.setText(file.optString("fileName"));
                        new AlertDialog.Builder(this)
                                .setTitle("Rename file")
                                .setView(name)
                                .setPositiveButton("Save", (d, w) -> changeFile(Config.EditFileName, file, name.getText().toString().trim()))
                                .setNegativeButton("Cancel", null)
                                .show();
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle(Config.AppName)
                                .setMessage("Are you sure you want to delete this file?")
                                .setPositiveButton("OK", (d, w) -> changeFile(Config.DeleteFileAPIJSON, file, null))
                                .setNegativeButton("Cancel", null)
                                .show();
                    }
                })
                .show();
    }

    /**
     * Renames the file when newName is given, else deletes it, then reloads the list.
     */
    private void changeFile(String url, JSONObject file, String newName) {
        if (newName != null && newName.isEmpty()) {
            Utils.showToast(this, "Please enter a file name");
            return;
        }
        if (!Utils.isInternetConnected(this)) {
            Utils.showNonetworkDialog(this);
            return;
        }
        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("customerID", customerID));
        params.add(new BasicNameValuePair("fileID", file.optString("fileID")));
        if (newName != null)
            params.add(new BasicNameValuePair("fileName", newName));
        new ApiSender(this, (context, activity, response) -> {
            JSONObject jsonObject = new JSONObject(response);
            Utils.showToast(context, jsonObject.getString("statusMessage"));
            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1)
                getFilesList();
        }, params).execute(url, "GET");
    }

    /**
     * The picked file is copied into a directory of its own first, because UploadFile deletes the
     * directory of the file it uploads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_FILE || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        Uri uri = data.getData();
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                name = cursor.getString(0);
            cursor.close();
        }
        File dir = new File(getCacheDir(), "upload");
        dir.mkdirs();
        File copy = new File(dir, new File(name).getName());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } catch (IOException e) {
            Utils.showToast(this, "Could not read the file");
            return;
        }
        String type = getContentResolver().getType(uri);
        if (type != null && type.startsWith("image/"))
            new ImageCompression(this).execute(copy.getPath());
        else
            uploadFile(copy.getPath());
    }

    /**
     * Also called by ImageCompression with the compressed image.
     */
    public void uploadFile(String path) {
        new UploadFile(this).uploadFile(path, new File(path).getName(), customerID);
    }

    /**
     * UploadFile reports the end of an upload from its OkHttp thread; the list is reloaded too.
     */
    public void toast(final String message) {
        runOnUiThread(() -> {
            Utils.showToast(this, message);
            getFilesList();
        });
    }

    public void deleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursive(child);
        fileOrDirectory.delete();
    }
}
