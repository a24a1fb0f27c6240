/*
 * Builds a multipart POST that carries a file together with session and device fields, sends it
 * asynchronously and reads the JSON reply. The OkHttp client's network interceptor wraps the body
 * in a CountingRequestBody, so a listener can drive a horizontal progress dialog. uploadFile is
 * the entry point: it records the path, builds the body, shows the dialog and enqueues the call.
 * The OkHttp callbacks then dismiss the dialog and report through the activity's toast. On success
 * they remove the directory that holds the uploaded file, reading the dialog and path from fields
 * set before the call.
 */
package co.melderix.services;

import android.app.ProgressDialog;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import co.melderix.ui.activities.AttachedFilesList;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one file as a multipart form to Config.FileUpload, showing a horizontal progress dialog
 * on the given activity and deleting the file's parent directory once a successful response arrives.
 */
public class UploadFile {

    private String TAG = "FILE_UPLOAD";
    /**
     * The owning activity hosts the dialog and receives the toast and deleteRecursive calls, which
     * the callbacks make after the request completes.
     */
    private final AttachedFilesList context;
    /**
     * setUpProgressDialog creates a new dialog for each upload. The progress listener and both
     * callbacks use whichever dialog this field holds when they run.
     */
    private ProgressDialog progressBar;
    /**
     * Kept so that onResponse, which runs later, can work out the directory to delete.
     */
    private String filePath;

    public UploadFile(AttachedFilesList context) {
        this.context = context;
    }

    /**
     * The range is 0 to 100, which matches the whole percentage the progress listener computes.
     */
    void setUpProgressDialog() {
        progressBar = new ProgressDialog(context);
        progressBar.setCancelable(false);
        progressBar.setMessage("File uploading ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.show();
    }

    /**
     * name becomes the filename sent in the file part, and customerID is sent as its own form
     * field. The method returns at once, and the outcome arrives on the enqueued callback.
     */
    public void uploadFile(String path, String name, String customerID) {

        this.filePath = path;
        Log.d(TAG, "uploadFile: path = " + path);
        File uploadingFile = new File(path);
        Uri returnUri = Uri.fromFile(uploadingFile);
        // The extension is taken from the file URI and lowercased so that the lookup matches, e.g.
        // report.PDF gives pdf.
        String myExtension = MimeTypeMap.getFileExtensionFromUrl(returnUri.toString()).toLowerCase();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String mMimeType = mime.getMimeTypeFromExtension(myExtension);
        if (mMimeType == null) {
            mMimeType = "application/octet-stream";
        }
        String fileName = uploadingFile.getName();

        MultipartBody body = null;

        try {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            // An extension with no known MIME type falls back to a generic binary type, so the file
            // part is always sent.
            if (mMimeType != null) {
                builder.setType(MultipartBody.FORM)
                        .addFormDataPart("file", name, RequestBody.create(MediaType.parse(mMimeType), uploadingFile));
            }
            // Organization, outlet, API key and privilege come from the stored userInfo JSON, and
            // all four are left out when it is absent. If any key is missing, get throws a
            // JSONException, which aborts the upload in the catch below.
            if (SessionManager.getFromSession("userInfo") != null) {
                JSONObject user = new JSONObject(SessionManager.getFromSession("userInfo"));
                builder.addFormDataPart("orgID", user.get("orgID").toString())
                        .addFormDataPart("outletID", user.get("outletID").toString())
                        .addFormDataPart("apiKey", user.get("apiKey").toString())
                        .addFormDataPart("privilegeID", user.get("privilegeID").toString());
            }
            // Version, device date, time and timezone, username and customerID are appended to
            // every body that reaches this point.
            body = builder.addFormDataPart("crmVersion", "2.4")
                    .addFormDataPart("deviceDate", Utils.getDeviceDate())
                    .addFormDataPart("deviceTime", Utils.getDeviceTime())
                    .addFormDataPart("timeZone", Utils.getDeviceTimezone())
                    .addFormDataPart("username", SessionManager.getFromSession("username"))
                    .addFormDataPart("customerID", customerID)
                    .build();
        } catch (JSONException j) {
            // Only parsing userInfo can get here, and no dialog has been shown yet, so returning
            // leaves nothing to dismiss.
            Log.e(TAG, "uploadFile: JSONException message = " + j.getMessage());
            j.printStackTrace();
            context.toast("Sorry there was an error uploading the file. kindly try again");
            return;
        }

        // Converts byte counts to a whole percentage, e.g. 512 of 2048 bytes gives (512/2048)*100
        // = 25. bytesRead is widened to a double so the division is not integer division, which
        // would stay at 0 until the end.
        final CountingRequestBody.Listener listener = (bytesRead, contentLength) -> {
            Log.d(TAG, "uploadFile: onRequestProgress, bytesRead = " + bytesRead + ", contentLength = " + contentLength);
            // Once all bytes are counted, no update is made; the dialog is dismissed when the
            // response arrives instead.
            if (bytesRead >= contentLength) {
                Log.d(TAG, "uploadFile: onRequestProgress, bytesRead >= contentLength ");
            } else {
                Log.d(TAG, "uploadFile: onRequestProgress, bytesRead < contentLength ");
                // Guards the division, so progress is set only when the length is positive.
                if (contentLength > 0) {
                    Log.d(TAG, "uploadFile: onRequestProgress, contentLength > 0");
                    double total = bytesRead;
                    int n = (int) ((total / contentLength) * 100);
                    Log.d(TAG, "uploadFile: onRequestProgress, progress = " + n);
                    progressBar.setProgress(n);
                }
            }
        };

        // Wraps each outgoing body so upload progress is reported to the dialog
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                    Log.d(TAG, "uploadFile: intercept, chain = " + chain);
                    Request request = chain.request();
                    // A request without a body passes through unchanged, since there is nothing to
                    // count.
                    if (request.body() == null) {
                        return chain.proceed(request);
                    }
                    // Rebuilding with the same method keeps the POST while swapping in the
                    // counting wrapper around the original multipart body.
                    Request newRequest = request.newBuilder()
                            .method(request.method(), new CountingRequestBody(request.body(), listener))
                            .build();
                    return chain.proceed(newRequest);
                })
                .build();

        // The dialog must exist before the call is enqueued, because the listener writes to
        // progressBar as soon as the body starts being written.
        setUpProgressDialog();

        // The Accept header asks for a JSON reply, which onResponse parses.
        Request request = new Request.Builder()
                .url(Config.FileUpload)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .post(body).build();

        // enqueue runs the call on OkHttp's worker threads, so both callbacks execute off the main
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                e.getMessage();
                Log.d(TAG, "uploadFile: onFailure exception = " + e.getMessage());
                // The dialog is dismissed before the error toast so that the non-cancelable dialog
                // does not stay up after a network failure.
                progressBar.dismiss();
                context.toast("Sorry there was an error uploading the file. kindly try again");
            }

            @Override
            public void onResponse(Call call, Response response) {

                try {
                    Log.d(TAG, "uploadFile: onResponse response = " + response);
                    // Only a response with a successful HTTP status and statusCode 1 counts as
                    // success here.
                    progressBar.dismiss();

                    if (!response.isSuccessful()) {
                        context.toast("Sorry there was an error uploading the file. kindly try again");
                        return;
                    }
                    // The body can be read only once. statusCode arrives as a string and is
                    // parsed, so a non-numeric value throws and lands in the general catch.
                    JSONObject jObject = new JSONObject(response.body().string());
                    if (Integer.parseInt(jObject.getString("statusCode")) != 1) {
                        // On a server-side rejection, the server's statusMessage is shown instead
                        // of the generic error.
                        context.toast(jObject.getString("statusMessage"));
                        return;
                    }

                    context.toast("File Uploaded Successfully.");

                    // The directory is everything before the last slash, e.g. /files/zip/a.zip
                    // gives /files/zip. That whole directory, not just the file, is deleted.
                    String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
                    File zipDir = new File(dirPath);
                    context.deleteRecursive(zipDir);
                } catch (Exception e) {
                    // Toasty is shown through runOnUiThread because this callback runs on a worker
                    // thread. The catch covers JSON errors, number parsing errors and I/O failures
                    // while reading the body.
                    context.runOnUiThread(() -> Toasty.error(context, "Oops.. Something went wrong. Could not upload the file!!", Toast.LENGTH_SHORT).show());
                } finally {
                    // Closing in finally releases the response on every path, including the early
                    // returns.
                    response.close();
                }
            }
        });

    }

}
