/*
 * Builds fixed directory paths under the external storage root once, when the class loads. Every
 * path beneath that root starts with /szxy/ and ends with a slash, so a file name can be appended
 * directly.
 */
package net.quatenex.szxy.android.model;

import android.os.Environment;

public class StoragePaths {
    public final static String rootPath = Environment.getExternalStorageDirectory().getPath();
    public final static String szxyPath = rootPath + "/szxy/";
    public final static String downloadPath = rootPath + "/szxy/szxy_download/";
    public final static String imagesPath = rootPath + "/szxy/images/";
    public final static String tempImagesPath = rootPath + "/szxy/images/temp/";
    public final static String profileImagesPath = rootPath +
            "/szxy/images/profile/";
    public final static String voicesPath = rootPath + "/szxy/voices/";
    public final static String videosPath = rootPath + "/szxy/videos/";
    public final static String filesPath = rootPath + "/szxy/files/";
}
