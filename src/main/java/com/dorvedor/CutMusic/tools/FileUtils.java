/*
 * Copies a local file and checks whether a path exists. fileCopy first calls fileExists, and
 * returns false when the source is missing or an IOException occurs while opening, reading or
 * writing.
 */
package com.dorvedor.CutMusic.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * 本地文件复制
     *
     * @param oldFilePath 旧文件地址
     * @param newFilePath 新文件地址
     * @return 旧文件不存在或复制失败时返回false
     */
    public static boolean fileCopy(String oldFilePath, String newFilePath) {
        if (!fileExists(oldFilePath)) {
            return false;
        } else {
            FileInputStream fi = null;
            FileOutputStream fo = null;
            byte[] data = new byte[1024];
            try {
                fi = new FileInputStream(new File(oldFilePath));
                fo = new FileOutputStream(new File(newFilePath));
                int length;
                // Each pass reads up to 1024 bytes and writes only the count actually read, so a
                // short final read adds no stale bytes; read returns -1 at end of file.
                while ((length = fi.read(data)) != -1) {
                    fo.write(data, 0, length);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // A failure while closing is printed but does not change the result, so true can
                // still be returned.
                try {
                    if (fi != null) {
                        fi.close();
                    }
                    if (fo != null) {
                        fo.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    /**
     * 文件是否存在
     *
     * @param filePath 文件地址
     * @return 文件是否存在
     */
    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

}
