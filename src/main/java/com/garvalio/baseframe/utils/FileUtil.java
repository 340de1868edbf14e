/*
 * Thin helpers over java.io.File for existence checks, deletion and taking the name part of a
 * path.
 */
package com.garvalio.baseframe.utils;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

    private static FileUtil mInstance = new FileUtil();

    public static FileUtil getInstance() {
        return mInstance;
    }

    public boolean isFileExists(String path) {
        return new File(path).exists();
    }

    /**
     * 路径或地址中最后一个 / 之后的部分
     */
    public static String getFileName(String path) {
        // With no slash lastIndexOf gives -1, so the whole string comes back; a trailing slash
        // gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
