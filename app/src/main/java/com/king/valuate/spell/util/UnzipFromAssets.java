/*
 * Extracts a zip from the app's assets into a directory. It reads ZipInputStream entries one at a
 * time and copies each into a file at the same relative path. With isReWrite false, entries whose
 * target already exists are skipped, so repeated calls only add what is missing.
 */
package com.king.valuate.spell.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压类
 *
 */
public class UnzipFromAssets
{
    public static void unZip(Context context, String assetName, String outputDirectory, boolean isReWrite) throws IOException
    {
        // 创建解压目标目录
        File file = new File(outputDirectory);
        // 如果目标目录不存在，则创建
        if (!file.exists())
        {
            
            file.mkdirs();
        }
        // 打开压缩文件
    	InputStream inputStream = context.getAssets().open(assetName);
        // Entries must be read in stream order; each getNextEntry call ends the current entry and
        // moves to the next.
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        // 读取一个进入点
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        // 使用1Mbuffer
        byte[] buffer = new byte[1024 * 1024];
        // 每次读取的字节数
        int count = 0;
        // 如果进入点为空说明已经遍历完所有压缩包中文件和目录
        while (zipEntry != null)
        {
            // 如果是一个目录
            if (zipEntry.isDirectory())
            {
                file = new File(outputDirectory + File.separator + zipEntry.getName());
                // 文件需要覆盖或者是文件不存在
                if (isReWrite || !file.exists())
                {
                    file.mkdir();
                }
            }
            else
            {
                // 如果是文件
                file = new File(outputDirectory + File.separator + zipEntry.getName());
                // 文件需要覆盖或者文件不存在，则解压文件
                if (isReWrite || !file.exists())
                {
                    // With isReWrite true and an existing file, createNewFile returns false and
                    // the stream below truncates the file.
                    file.createNewFile();
                    // 将压缩文件内容写入到这个文件中
                    FileOutputStream fos = new FileOutputStream(file);
                    Log.d("UnzipFromAssets", "UnzipStart");
                    // 读取zip实体内容
                    while ((count = zipInputStream.read(buffer)) > 0)
                    {
                        fos.write(buffer, 0, count);
                    }
                    Log.d("UnzipFromAssets", "UnzipEnd");
                    fos.close();
                }
            }
            // 读取下一个进入条目
            zipEntry = zipInputStream.getNextEntry();
        }
        // Closing the ZipInputStream also closes the asset stream it wraps.
        zipInputStream.close();
    }
}
