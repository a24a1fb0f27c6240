/*
 * Callback that receives a URL string through uploadFile and returns nothing.
 */
package co.melderix.interpace;

public interface UploadFile {
    void uploadFile(String url);
}
