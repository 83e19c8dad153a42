/*
 * Copies the body of an HTTP response at a URL into a local file, chunk by chunk through one
 * buffer. The connection is opened and released within the single call, and a failure reaches the
 * caller as false rather than as an exception.
 */
package cdac.org.staffattendance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    /**
     * One mebibyte (1024 × 1024 bytes), allocated afresh on each call.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    //Fetches the file at the url into the given file; false, and no file left, when that fails
    public static boolean downloadFile(String fileUrl, File file) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(fileUrl).openConnection();
            urlConnection.connect();
            //an error status throws here
            try (InputStream inputStream = urlConnection.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int bufferLength;
                // read gives -1 at end of stream, which ends the loop; each chunk is written with
                // its own length, so a last short read of 300 bytes writes just 300.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes whatever part of the file was written before the failure.
            file.delete();
            return false;
        } finally {
            // Runs on success and on failure alike, after the result has been chosen.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
