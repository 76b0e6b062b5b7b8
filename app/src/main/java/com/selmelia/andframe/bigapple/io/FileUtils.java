/*
 * Static shortcuts that forward to commons-io FileUtils. copyFile with preserveFileDate keeps the
 * source's last-modified time, and readFileToByteArray loads the whole file into memory.
 */
package com.selmelia.andframe.bigapple.io;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具（使用 commons-io）
 */
public abstract class FileUtils {

    public static void copyFile(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        org.apache.commons.io.FileUtils.copyFile(srcFile, destFile, preserveFileDate);
    }

    public static byte[] readFileToByteArray(File file) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToByteArray(file);
    }
}
