/*
 * Chooses the download directory for a storage choice and reports directory sizes and free space
 * as rounded strings. getFreeSize measures free space in whole megabytes, and the GB string
 * helpers divide that by 1024. getDirSize sums bytes recursively, and the KB, MB and GB helpers
 * scale that sum step by step.
 */
package com.talletia.iptvclient.android.androidsdk.player.download;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 生成下载时对应的下载路径
 *
 */

public class DownloadPathUtil {

    /**
     * Choice 0 gives the app's files directory and 1 gives primary external storage; both are
     * returned without checking or creating the folder. Choice 3 uses the second volume path and
     * creates the folder. Any other value, including 2, returns null.
     */
    public static String getRealPath(Context context,int storeInWhere) {
        String mExternalSDPath = "";
        switch (storeInWhere){
            case 0: // internal storage
                mExternalSDPath = context.getFilesDir().getAbsolutePath()+
                        "/UseeTV/Download/";
            break;
            case 1: // external storage
                mExternalSDPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/UseeTV/Download/";
            break;

            case 3:{ // second storage volume
                String[] array = getVolumePaths(context);
                // Needs at least two volumes because index 0 is taken as the primary one.
                if (null == array || array.length < 2) {
                    return null;
                }

                String newPath = array[1];
                if (TextUtils.isEmpty(newPath)) {
                    return null;
                }

                File filepath = new File(newPath);
                if (null == filepath || !filepath.isDirectory() || !filepath.canExecute()) {
                    return null;
                }

                // From KitKat on, the folder goes inside the app's own package directory under
                // Android/data, where an app may write on secondary volumes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mExternalSDPath = newPath + "/Android/data/" + context.getPackageName()
                            + "/UseeTV/Download/";
                } else {
                    mExternalSDPath = newPath + "/UseeTV/Download/";
                }

                File file = new File(mExternalSDPath);
                if (!file.exists()) {
                    if (!file.mkdirs()) {// 创建文件夹
                        return null;
                    }
                }
            }
            break;

            default:
                return null;
        }

        return mExternalSDPath;
    }

    /**
     * Calls the storage service's getVolumePaths by reflection, since it is not part of the public
     * API. A missing method or any invocation failure leaves the result null.
     */
    public static String[] getVolumePaths(Context context) {

        String[] paths = null;

        try {
            Object storageManagerObj = context.getSystemService("storage");

            if (null != storageManagerObj) {
                Method mMethodGetPaths = storageManagerObj.getClass().getMethod("getVolumePaths");

                if (null != mMethodGetPaths) {
                    paths = (String[]) mMethodGetPaths.invoke(storageManagerObj);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return paths;
    }

    public static String getDrmKeyPath(Context context) {
        return context.getFilesDir().getAbsolutePath() +
                "/UseeTV/DrmKey/";
    }

    public static String getDirSizeStrInMB(File file) {
        // Rounds to two decimals. For example, 1536 KB becomes 1.5 and prints as "1.5MB", since
        // float printing drops trailing zeros.
        float sizeInFloatInMB = (float) (Math.round(getDirSizeInKB(file) / 1024f * 100) / 100.0);
        return sizeInFloatInMB + "MB";
    }

    public static String getDirSizeStrInGB(File file) {
        float sizeInFloatInKB = getDirSizeInKB(file);
        float sizeInFloatInGB = (float) (Math.round(sizeInFloatInKB / 1024f / 1024f * 100) / 100.0);
        return sizeInFloatInGB + "GB";
    }

    public static String getSDFreeStrInGB(){
        return getSizeInGB(getSDCardFree());
    }

    public static String getRomFreeStrInGB(){
        return getSizeInGB(getRomFree());
    }

    public static void createDir(String path){
        File fp = new File(path);
        if(fp != null && !fp.exists() && !fp.isDirectory()){
            fp.mkdirs();
        }
    }

    public static Boolean isSDMounted(){
        if(android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 遍历目录得到所有目录中文件的大小之和
     */
    private static long getDirSize(File dir) {
        long size = 0;
        if (dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile())
                        size += file.length();
                    else if (file.isDirectory()){
                        size += file.length();
                        size += getDirSize(file);
                    }

                }
            }
        }
        return size ;
    }

    private static float getDirSizeInKB(File file){
        // Integer division truncates, so 2047 bytes counts as 1 KB.
        long sizeInLongKB = getDirSize(file) / 1024;//转换为K单位
        return sizeInLongKB;
    }

    public static long getSDCardFree(){
        return getFreeSize(Environment.getExternalStorageDirectory().getPath());
    }

    public static long getRomFree(){
        return getFreeSize("/data");
    }

    /**
     * Expects megabytes from getFreeSize. For example, 3072 MB gives "3.0GB".
     */
    private static String getSizeInGB(long size){
        float sizeInFloatInGB = (float) (Math.round(size / 1024f * 100) / 100.0);
        return String.valueOf(sizeInFloatInGB) + "GB";
    }

    /**
     * Returns 0 for a null or empty path and on any StatFs failure.
     */
    private static long getFreeSize(String path) {
        long freeSpace = 0;
        if (path == null || path.equals("")) {
            return freeSpace;
        }
        try {
            StatFs stat = new StatFs(path);
            long availableBlocks = stat.getAvailableBlocks();
            long blockSize = stat.getBlockSize();
            // The block count is widened to long before multiplying. Without that, 2,000,000
            // blocks of 4096 bytes would overflow an int. The two divisions give whole megabytes.
            freeSpace = availableBlocks * blockSize / 1024 / 1024;
            return freeSpace;
        } catch (Exception e) {
            return freeSpace;
        }
    }
}
