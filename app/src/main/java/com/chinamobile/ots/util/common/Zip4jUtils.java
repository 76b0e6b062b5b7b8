/*
 * Wraps the zip4j library to build zip archives and to unpack whole archives or single entries;
 * archives can be plain or password-protected with standard or 256-bit AES encryption. Building
 * runs compress → buildParameters → compressFiles, and doZipFile is a shortcut that zips one
 * unencrypted file into a chosen folder. Every extract method checks entry names against the
 * destination with isInsideFolder before writing. The public methods log failures and return false
 * or null instead of throwing.
 */
package com.chinamobile.ots.util.common;

import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.ots.util.log.OTSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.unzip.UnzipUtil;
import net.lingala.zip4j.util.Zip4jConstants;

public class Zip4jUtils {

    /**
     * Selects how buildParameters encrypts entries; any value other than ENC_METHOD_NULL needs a
     * non-empty password.
     */
    public enum ENC_METHOD {
        ENC_METHOD_STANDARD, // 标准加密方式
        ENC_METHOD_AES, // 高级加密
        ENC_METHOD_NULL; // 无加密
    }

    /**
     * Returns null rather than throwing when encryption is asked for with an empty or null
     * password, and compress treats that null as failure. Compression is deflate at normal level
     * in every case.
     */
    private static ZipParameters buildParameters(ENC_METHOD encMethod, String encPwd, String rootPathInZip) {
        ZipParameters zipParameters = null;
        if (encMethod != ENC_METHOD.ENC_METHOD_NULL && TextUtils.isEmpty(encPwd)) {
            Log.e("ZipUtils", "ask for encrypt files but pwd is empty");
        }
        else {
            zipParameters = new ZipParameters();

            // set compression method to deflate compression
            zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);

            // Set the compression level
            zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

            // 文件夹全路径
            if (!TextUtils.isEmpty(rootPathInZip)) {
                // Entries are placed under this folder inside the archive; a separator is appended
                // here, so "logs" becomes "logs/".
                zipParameters.setRootFolderInZip(rootPathInZip + File.separator);
            }

            // 加密方法
            switch (encMethod) {
                case ENC_METHOD_STANDARD: // 标准加密方式
                    zipParameters.setEncryptFiles(true);
                    zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                    zipParameters.setPassword(encPwd);
                    break;
                case ENC_METHOD_AES: // AES加密
                    zipParameters.setEncryptFiles(true);
                    zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
                    zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                    zipParameters.setPassword(encPwd);
                    break;
                case ENC_METHOD_NULL: // 无加密
                    zipParameters.setEncryptFiles(false);
                    break;
                default:
                    zipParameters.setEncryptFiles(false);
                    break;
            }
        }
        return zipParameters;
    }

    /**
     * Resolves both paths with getCanonicalPath so ".." segments and links collapse, then requires
     * the target to equal the base or to start with the base plus a separator. Example: folder
     * "/data/out" with entry "../x" resolves to "/data/x" and fails. The added separator keeps
     * "/data/outside/a" from matching "/data/out". An IOException while resolving counts as
     * outside.
     */
    private static boolean isInsideFolder(String folder, String entryName) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder + File.separator + entryName).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks every header before anything is written, so one bad entry name rejects the whole
     * archive; a null header list means there is nothing to check.
     */
    private static void checkEntries(ZipFile zipFile, String destFolder) throws ZipException {
        List<?> headers = zipFile.getFileHeaders();
        if (headers == null) {
            return;
        }
        for (Object header : headers) {
            if (header instanceof FileHeader) {
                String name = ((FileHeader) header).getFileName();
                if (!isInsideFolder(destFolder, name)) {
                    throw new ZipException("entry is outside of the target folder: " + name);
                }
            }
        }
    }

    /**
     * Any exception from zip4j becomes false. The log line reads files.get(0), which relies on
     * compress having already rejected an empty list.
     */
    private static boolean compressFiles(ZipParameters zipParameters, String zipPath, ArrayList<File> files) {
        boolean success = true;
        try {
            ZipFile zipFile = new ZipFile(zipPath);
            zipFile.addFiles(files, zipParameters);
        } catch (Exception e) {
            Log.w("ZipUtils", "compress failed" + e + "----->" + files.get(0).getAbsolutePath());
            success = false;
        }
        return success;
    }

    /**
     * 生成zip文件
     * 
     * @param files 文件路径列表
     * @param zipPath zip路径
     * @param encMethod 加密方法
     * @param encPwd 加密密码
     * @param rootPathInZip 文件夹路径
     * @param append 是否在原文件有修改
     * @return true，生成成功，false，生成失败
     */
    public static boolean compress(ArrayList<File> files, String zipPath, ENC_METHOD encMethod, String encPwd,
            String rootPathInZip, boolean append) {
        // Fails without touching disk when files is null or empty, when zipPath is empty, when the
        // archive exists and append is false, or when buildParameters returns null; otherwise the
        // result is what compressFiles reports.
        boolean success = false;
        if (files == null || files.size() == 0 || TextUtils.isEmpty(zipPath)) {
            Log.e("ZipUtils-->compress", "zipPath or files list is empty");
        }
        else {

            // With append true, an existing archive is opened and the files are added to it
            // instead of replacing it.
            if (!append && new File(zipPath).exists()) { // 被压缩文件已经存在，并且不能被增加到该文件
                Log.e("ZipUtils-->compress",
                        "compress failed: because not be allowed to append file and zip already exists");
            }
            else { // 生成zip文件
                ZipParameters zipParameters = buildParameters(encMethod, encPwd, rootPathInZip);
                if (zipParameters != null) { // 已经设置加密参数
                    success = compressFiles(zipParameters, zipPath, files);
                }
            }
        }
        return success;
    }

    /**
     * 生成zip文件
     * 
     * @param filePath 文件路径
     * @param destFolder 目标文件夹
     * @return zip的路径
     */
    public static String doZipFile(String filePath, String destFolder) {
        // Returns the archive path on success, and null on an empty source path, a missing source
        // file or a failed compress.
        String zipFilePath = null;
        if (filePath == null || filePath.equals("")) {
            OTSLog.e("ZipUtils", "compress failed, the sourFilePath is invalid");
            return zipFilePath;
        }

        File file = new File(filePath);

        if (!file.exists()) {
            OTSLog.e("ZipUtils", "compress failed, the sourFile is not exists");
            return zipFilePath;
        }

        // The separator keeps the join below correct: source "/sdcard/log.txt" with destFolder
        // "/sdcard/out" gives "/sdcard/out/log.txt.zip".
        if(!destFolder.endsWith(File.separator)){
            destFolder += File.separator;
        }

        zipFilePath = destFolder + file.getName() + ".zip";
        ArrayList<File> files = new ArrayList<File>();
        files.add(file);

        // Uses no encryption and append false, so an archive already at that path makes the call
        // fail instead of adding to it.
        if (!compress(files, zipFilePath, ENC_METHOD.ENC_METHOD_NULL, "", null, false)) {
            zipFilePath = null;
            OTSLog.e("ZipUtils", "compress failed");
        }
        return zipFilePath;
    }

    /**
     * 解压整个zip文件
     * 
     * @param zipFilePath 被解压zip文件的路径
     * @param destFilePath 解压后的目标文件夹的路径
     * @param pwd 密码
     * @return true， 解压成功，false，解压失败
     */
    public static boolean extractAllFile(String zipFilePath, String destFilePath, String pwd) {
        boolean success = false;
        if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(destFilePath)) {
            Log.e("ZipUtils-->extractAllFile", "zipFilePath or destFilePath is empty");
        }
        else {
            try {
                ZipFile zipFile = new ZipFile(zipFilePath);
                // The password is set only when the archive reports encryption, so pwd may be
                // empty for plain archives.
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword(pwd);
                }
                // Runs before extractAll, so an escaping entry aborts the call with nothing
                // extracted; the ZipException it throws is caught below and becomes false.
                checkEntries(zipFile, destFilePath);
                zipFile.extractAll(destFilePath);
                success = true;
            } catch (ZipException e) {
                Log.e("ZipUtils", "extract failed", e);
                success = false;
            }
        }

        return success;
    }

    /**
     * 按照IO的方式解压整个zip文件
     * 
     * @param zipFilePath 被解压zip文件的路径
     * @param destFilePath 解压后的目标文件夹的路径
     * @param pwd 密码
     * @return true， 解压成功，false，解压失败
     */
    public static boolean extractAllFileByIO(String zipFilePath, String destFilePath, String pwd) {
        boolean success = false;
        if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(destFilePath)) {
            Log.e("ZipUtils-->extractAllFileByIO", "zipFilePath or destFilePath is empty");
        }
        else {
            try {
                ZipFile zipFile = new ZipFile(zipFilePath);
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword(pwd);
                }
                @SuppressWarnings("unchecked")
                List<FileHeader> fileHeaders = zipFile.getFileHeaders();
                // Unlike extractAllFile, each entry is checked only when the loop reaches it, so
                // earlier entries are already on disk when a later one is rejected.
                for (int i = 0; i < fileHeaders.size(); i++) {
                    FileHeader fileHeader = fileHeaders.get(i);

                    if (fileHeader != null) {
                        if (!isInsideFolder(destFilePath, fileHeader.getFileName())) {
                            throw new ZipException("entry is outside of the target folder: "
                                    + fileHeader.getFileName());
                        }
                        File outFile = new File(destFilePath + File.separator + fileHeader.getFileName());

                        // A directory entry only creates the folder; no stream is opened for it.
                        if (fileHeader.isDirectory()) {
                            // this functionality is up to your requirements
                            // if you want to create a directory if a
                            // directory is encountered
                            outFile.mkdirs();
                            continue;
                        }

                        // check if the directories(including parent
                        // directories) in the output file path exists or
                        // not
                        File parentDir = outFile.getParentFile();
                        // Parent folders can be missing when the archive lists a file before its
                        // directory entry, or has no directory entries at all.
                        if (!parentDir.exists()) {
                            parentDir.mkdirs();
                        }

                        // Copies the decoded entry in 4096-byte chunks until read returns -1; the
                        // password set above is used when reading encrypted entries.
                        ZipInputStream is = zipFile.getInputStream(fileHeader);
                        OutputStream os = new FileOutputStream(outFile);
                        byte[] buff = new byte[4096];
                        int readLen = -1;
                        while ((readLen = is.read(buff)) != -1) {
                            os.write(buff, 0, readLen);
                        }
                        os.close();
                        is.close();

                        // Runs after the output stream is closed, so the attributes recorded in
                        // the header are applied to the finished file.
                        UnzipUtil.applyFileAttributes(fileHeader, outFile);
                    }
                    else {
                        // A null header is logged to stderr and skipped rather than failing the
                        // call.
                        System.err.println("fileheader is null. Shouldn't be here");
                    }
                }
                // Reached only after every entry is written; any exception, including an
                // IOException from the copy, ends as false.
                success = true;
            } catch (Exception e) {
                Log.e("ZipUtils", "extract failed", e);
                success = false;
            }
        }
        return success;
    }

    /**
     * 解压单个文件
     * 
     * @param zipFilePath 被解压zip文件的路径
     * @param extractedFileName 被解压的文件名称
     * @param dest 解压后目标文件夹的路径
     * @param pwd 密码
     * @return 是否解压成功
     */
    public static boolean extractSingleFile(String zipFilePath, String extractedFileName, String dest, String pwd) {
        boolean success = false;
        if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(extractedFileName) || TextUtils.isEmpty(dest)) {
            Log.e("ZipUtils-->extractSingleFile", "zipFilePath or fileName or targetFilePath is empty");
        }
        else {
            try {
                ZipFile zipFile = new ZipFile(zipFilePath);
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword(pwd);
                }
                // Only the requested name is checked, since that is the only entry written to
                // dest.
                if (!isInsideFolder(dest, extractedFileName)) {
                    throw new ZipException("entry is outside of the target folder: " + extractedFileName);
                }
                // A name that is not in the archive makes zip4j throw, and the catch turns that
                // into false.
                zipFile.extractFile(extractedFileName, dest);
                success = true;
            } catch (Exception e) {
                Log.e("ZipUtils", "extract failed", e);
                success = false;
            }
        }
        return success;
    }

}
