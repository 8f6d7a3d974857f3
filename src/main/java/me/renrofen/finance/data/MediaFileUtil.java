/*
 * Builds image file names from prefixes, ids and the current time, and creates File objects in the
 * app's image folder on external storage, making that folder when needed. The create methods
 * return null when external storage is not mounted and only build the path; they never create the
 * file itself.
 */
package me.renrofen.finance.data;

import android.content.ActivityNotFoundException;
import android.os.Environment;

import java.io.File;

import me.renrofen.finance.config.StoragePaths;

public class MediaFileUtil {
    public static final String AVATAR_DIR = "avatar";
    public static final String ATTACHMENT_DIR = "attachment";

    public static String buildFileName(String prefix, String teamId, String userId) {
        // The time and a random number from 0 to 99 are joined with no separator: prefix p, team
        // t, user u, time 1000 and random 42 give p_t_u_100042.jpg.
        return prefix + "_" + teamId + "_" + userId + "_" + System.currentTimeMillis() + ((int) (Math.random() * 100)) + ".jpg";
    }

    public static String buildUserFileName(String userId) {
        return "u_" + userId + "_" + System.currentTimeMillis() + ".jpg";
    }

    public static String buildTempFileName(String teamId) {
        return "t_" + teamId + "_" + System.currentTimeMillis() + ".jpg";
    }

    public static File createNamedFile(String name) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File storageDir = new File(Environment.getExternalStorageDirectory() + StoragePaths.IMAGE_DIR);
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }
                // The .jpg extension is added here, so name is expected without one.
                return new File(storageDir, name + ".jpg");
            } catch (ActivityNotFoundException anfe) {

            }
        }
        return null;
    }

    public static File createNamedImageFile(String imageName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File storageDir = new File(Environment.getExternalStorageDirectory() + StoragePaths.IMAGE_DIR);

                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }

                return new File(storageDir, imageName + ".jpg");
            } catch (ActivityNotFoundException anfe) {
            }
        }

        return null;
    }

    public static File createImageFile() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File storageDir = new File(Environment.getExternalStorageDirectory() + StoragePaths.IMAGE_DIR);

                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }

                // Named only by the current time in milliseconds, so two calls in the same
                // millisecond get the same file.
                return new File(storageDir, System.currentTimeMillis() + ".jpg");
            } catch (ActivityNotFoundException anfe) {

            }
        }

        return null;
    }
}
