/*
 * Creates zip archives from a single file or a directory tree, and extracts archives into a
 * directory, using the Apache Ant zip classes. doZipFile and doZipFolder name the archive after
 * the input with ".zip" appended, and return its path, or null on failure. doZipFolder hands the
 * directory to handleDir, which recurses through subdirectories, writing each file as an entry and
 * each empty directory as an entry ending in "/". unZip checks each entry's canonical target
 * against the canonical extraction directory via isInsideDir before writing, and returns false at
 * the first entry that falls outside.
 */
package com.chinamobile.ots.util.common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipUtil {
    /**
     * Returns null for a null or empty input path or a missing file; otherwise it returns the
     * archive path, e.g. input "/a/log.txt" with output "/out" gives "/out/log.txt.zip".
     */
    public static String doZipFile(String inputPath, String outputPath) {
        String ret = null;

        if (inputPath == null || inputPath.equals("")) {
            return ret;
        }

        File inFile = new File(inputPath);

        if (!inFile.exists()) {
            return ret;
        }

        FileInputStream fidForIn = null;
        ZipOutputStream zoutForZip = null;

        String fileBasename = inFile.getName();
        String fileZipped = fileBasename + ".zip";

        byte[] buf = new byte[1024 * 3];
        try {
            // Appending the separator places the archive inside the output directory instead of
            // joining the two names into one.
            if (!outputPath.endsWith(File.separator)) {
                outputPath = outputPath + File.separator;
            }

            zoutForZip = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(outputPath + fileZipped)));

            fidForIn = new FileInputStream(inFile);
            // The archive holds exactly one entry, named by the input's base name with no
            // directory part.
            zoutForZip.putNextEntry(new ZipEntry(inFile.getName().toString()));

            int len = 0;
            while ((len = fidForIn.read(buf)) > 0) {
                zoutForZip.write(buf, 0, len);
            }
            zoutForZip.closeEntry();
        } catch (IOException e) {
            e.printStackTrace();
            return ret;
        } finally {
            try {
                if (zoutForZip != null) {
                    zoutForZip.close();
                }
                if (fidForIn != null) {
                    fidForIn.close();
                }
            } catch (IOException e) {
                // pass
            }
        }
        // outputPath already ends with the separator here, so the first branch is the one taken.
        ret = outputPath.endsWith(File.separator) ?
                outputPath + fileZipped : outputPath + File.separator + fileZipped;
        return ret;
    }

    /**
     * OutputPath is joined directly to the archive name, so it must already end with a separator;
     * isContainRoot decides whether entry names start with the folder's own name.
     */
    public static String doZipFolder(String inputPath, String OutputPath, boolean isContainRoot) {
        File file = new File(inputPath);
        String baseName = file.getName();
        String baseNameZip = baseName + ".zip";
        ZipOutputStream out;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(OutputPath + baseNameZip)));

            // The folder's base name becomes rootPath, which handleDir splits each absolute path
            // on to build entry names.
            handleDir(file.getName(), file, out, isContainRoot);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return OutputPath + baseNameZip;
    }

    /**
     * 解压缩功能. 将filePath文件解压到unZipPath目录下.
     */
    public static boolean unZip(String filePath, String unZipPath) {
        File file = null;
        InputStream inputStream = null;
        FileOutputStream fileOut = null;
        ZipFile zipFile = null;
        boolean retStatus = false;

        byte[] buf = new byte[1024 * 3];

        try {
            zipFile = new ZipFile(filePath);
            // The canonical form resolves ".." and symbolic links, so it can be prefix-compared
            // with each entry's canonical target.
            String basePath = new File(unZipPath + File.separator).getCanonicalPath();
            Enumeration<?> zipEnum = zipFile.getEntries();
            while (zipEnum.hasMoreElements()) {
        ZipEntry entry = (ZipEntry) zipEnum.nextElement();
        String szName = entry.getName();
        file = new File(unZipPath + File.separator + szName);
        // An entry such as "../x" resolves outside basePath; returning stops extraction, and files
        // from earlier entries stay on disk.
        if (!isInsideDir(basePath, file)) {
            return false;
        }

        if (entry.isDirectory()) {
            file.mkdirs();
            continue;
        } else {
            File fileParent = file.getParentFile();
            // Archives may list files without separate directory entries, so parent directories
            // are created on demand.
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }

            try {
                inputStream = zipFile.getInputStream(entry);
                fileOut = new FileOutputStream(file);
                int len = 0;
                while ((len = inputStream.read(buf)) > 0) {
                    fileOut.write(buf, 0, len);
                }
            } catch (Exception e) {
                // Any failure while copying one entry ends the whole extraction with false; the
                // finally blocks still close the streams and the zip file.
                return false;
            } finally {
                if (fileOut != null) {
                    try {
                        fileOut.flush();
                        fileOut.close();
                    } catch (IOException e) {
                        // pass
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // pass
                    }
                }
            }
        }
            }
            // Reached only after every entry has been written.
            retStatus = true;
        } catch (IOException ioe) {
            retStatus = false;
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return retStatus;
    }

    /**
     * Adding the separator to the prefix stops a sibling such as "/data/outX" from matching the
     * base "/data/out"; the equals check accepts the base itself.
     */
    private static boolean isInsideDir(String basePath, File file) throws IOException {
        String path = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.equals(basePath) || path.startsWith(prefix);
    }

    /**
     * Recurses depth first, streaming each file into out as one entry and closing its input even
     * if writing fails.
     */
    private static void handleDir(String rootPath, File dir, ZipOutputStream out,
            boolean isContainRoot) throws IOException {
        FileInputStream fin;
        File[] files = dir.listFiles();

        // listFiles returns null when dir cannot be listed, and such a directory adds nothing.
        if (files == null) {
            return;
        }

        byte[] buf = new byte[1024 * 3];
        // Empty directories would otherwise disappear from the archive, so each gets an entry
        // ending in "/", which zip treats as a directory.
        if (files.length == 0) {
            ZipEntry entry =
                    new ZipEntry(rootPath + dir.getAbsolutePath().split(rootPath)[1] + "/");
            out.putNextEntry(entry);
            out.closeEntry();
        } else {
            for (File fileName : files) {
                if (!fileName.isDirectory()) {
                    fin = new FileInputStream(fileName);
                    try {
                        if (isContainRoot) { // 压缩的文件是否需要包含文件夹本身
                            String fileNameInZip =
                                    rootPath + fileName.getAbsolutePath().split(rootPath)[1];
                            out.putNextEntry(new ZipEntry(fileNameInZip));
                        } else {
                            // Without the root, the entry name starts from what follows rootPath
                            // in the absolute path.
                            String fileNameInZip = fileName.getAbsolutePath().split(rootPath)[1];
                            if (fileNameInZip.startsWith(File.separator)) {
                                fileNameInZip = fileNameInZip.replace(File.separator, "").trim();
                            }
                            out.putNextEntry(new ZipEntry(fileNameInZip));
                        }

                        int len = 0;
                        while ((len = fin.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        out.closeEntry();
                    } finally {
                        fin.close();
                    }
                } else {
                    handleDir(rootPath, fileName, out, isContainRoot);
                }
            }
        }
    }
}
