/*
 * pickImage stores the callback in a static field and starts the system content picker. The
 * activity must pass its results to handle, which checks for PICK_IMAGE, takes and clears the
 * callback, copies the picked stream into a new cache file and reports its path. Only one pick can
 * be pending, because a second pickImage replaces the stored callback.
 */
package drarotro.lib.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import drarotro.lib.BaseActivity;

/**
 * Picks an image from the gallery or files. The picked image is copied to a file in the cache, so
 * it can be uploaded as a File and shown with loadImageFile.
 */
public class ImageTool {

    /**
     * The request code that handle uses to tell this pick's result from other activity results.
     */
    public static final int PICK_IMAGE = 3030;

    private static ImageCallBack callBack;

    public interface ImageCallBack {
        /**
         * path is the copied file; uri is the picked image as the picker gave it.
         */
        void onResult(String path, String uri);
    }

    public static void pickImage(BaseActivity context, ImageCallBack imageCallBack) {
        callBack = imageCallBack;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        context.startActivityForResult(intent, PICK_IMAGE);
    }

    /**
     * Gets every activity result; only a successful pick reaches the callback, and a cancelled
     * one drops it.
     */
    public static void handle(BaseActivity context, int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE || callBack == null) {
            return;
        }
        ImageCallBack back = callBack;
        // The callback is cleared before any outcome, so it runs at most once, and a failed or
        // cancelled pick leaves nothing stored.
        callBack = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        // The time in milliseconds keeps file names apart; when the extension is unknown, "jpg" is
        // used.
        File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + "." + (extension != null ? extension : "jpg"));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        back.onResult(file.getAbsolutePath(), uri.toString());
    }
}
