/*
 * Holds shared storage constants: two storage type codes and a data folder name.
 */
package me.renrofen.libdata.base;

public class StorageConstants {

    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_REMOTE = 2;

    public static final String DATA_FOLDER = "data";
}
