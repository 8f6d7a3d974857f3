/*
 * Defines relative directory paths under one app folder, each starting and ending with the
 * platform separator so callers can prepend a storage root.
 */
package me.renrofen.finance.config;

import java.io.File;

public class StoragePaths {
    public static final String APP_DIR_NAME = "acme";

    public static final String MEDIA_DIR = File.separator + StoragePaths.APP_DIR_NAME + File.separator + "media" + File.separator;
    public static final String IMAGE_DIR = MEDIA_DIR + "image" + File.separator;

    public static final String UPDATE_DIR = File.separator + StoragePaths.APP_DIR_NAME + File.separator + "update" + File.separator;
}
