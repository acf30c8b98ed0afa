/*
 * Caches Serializable objects as Java-serialized files in the app's private internal storage, each
 * file named by prefixing CACHE_TAG to a caller-given key. save writes the file, get reads it only
 * while its last-modified time is within TIME_OFFSET, getAnyWay reads it whatever its age, and the
 * clean overloads delete every prefixed file or one key's file. Read and write failures are
 * printed and reported as false or null rather than thrown.
 */
package com.zenverex.bigeyes;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectCacheManager {
    //缓存前缀ID
    private static final String CACHE_TAG = "CACHE_";
    /**
     * 缓存有效期，半小时毫秒值
     */
    public static final int TIME_OFFSET = 1000 * 60 * 30;

    public static <T extends Serializable> boolean save(final Context context, final T serializable, String filePath){

        boolean result = false;
        //获取保存路径
        String cacheFileName = CACHE_TAG + filePath;
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            // MODE_PRIVATE replaces any existing file, which also resets its last-modified time
            // and so restarts its TIME_OFFSET window.
            fileOutputStream = context.openFileOutput(cacheFileName, context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(serializable);
            objectOutputStream.flush();
            // Set only after writeObject and flush succeed; a failure while closing afterwards is
            // printed and leaves the result true.
            result = true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Deletes every prefixed file regardless of age and leaves other private files alone; the
     * Runnable is run directly, so this blocks the calling thread.
     */
    public static void clean(Context context){
        Runnable runnable = () -> {
            String[] Files = context.fileList();
            for (String File : Files) {
                if (File.startsWith(CACHE_TAG)) {
                    context.deleteFile(File);
                }
            }
        };
        runnable.run();
    }
    public static void clean(Context context,final String filePath){
        Runnable runnable = () -> {
            String[] files = context.fileList();
            for (String file : files) {
                // Only the exact prefixed name matches, so "user" never deletes "CACHE_user2".
                if (file.equals(CACHE_TAG + filePath)) {
                    context.deleteFile(file);
                }
            }
        };
        runnable.run();
    }

    /**
     * 获取cache数据
     * @param context
     * @param filePath
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T get(Context context, final String filePath){
        // Stays null when the file is missing, older than TIME_OFFSET, unreadable or not
        // deserializable; because the cast to T is erased, a stored object of another type fails
        // only when the caller assigns the result.
        T t = null;
        String cacheFileName = CACHE_TAG + filePath;
        //如果缓存文件存在
        if(isExistDataCache(context,cacheFileName)){
            ObjectInputStream objectInputStream = null;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = context.openFileInput(cacheFileName);
                objectInputStream = new ObjectInputStream(fileInputStream);
                t = (T) objectInputStream.readObject();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                    if (objectInputStream != null) {
                        objectInputStream.close();
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        return t;
    }


    public static <T extends Serializable> T getAnyWay(Context context, final String filePath){
        T t = null;
        String cacheFileName = CACHE_TAG + filePath;
        // Checks existence only, with no age test, so this returns data that get would treat as
        // expired.
        File cacheFilePath = context.getFileStreamPath(cacheFileName);
        //如果缓存文件存在
        if(cacheFilePath.exists()){
            ObjectInputStream objectInputStream = null;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = context.openFileInput(cacheFileName);
                objectInputStream = new ObjectInputStream(fileInputStream);
                t = (T) objectInputStream.readObject();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                    if (objectInputStream != null) {
                        objectInputStream.close();
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        return t;
    }


    /**
     * Expects the already prefixed file name, as get passes it, not the raw key.
     */
    public static boolean isExistDataCache(Context context, String cachefile){
        if(context == null){
            return false;
        }

        boolean exist = false;
        File data_path = context.getFileStreamPath(cachefile);
        if(data_path.exists()){
            exist = true;
        }
        // Ends true only when the file exists and is no older than TIME_OFFSET; a missing file is
        // also reported as failed here.
        if(isCacheDataFailure(context,cachefile)) {
            exist = false;
        }
        return exist;
    }
    public static boolean isCacheDataFailure(Context context,String cachefile){
        File data = context.getFileStreamPath(cachefile);
        // For example a file modified 40 minutes ago has age 2,400,000 ms, which exceeds
        // 1,800,000, so it is stale; the exists check comes first, so a missing file's
        // lastModified of 0 is never used.
        return !data.exists() || (System.currentTimeMillis() - data.lastModified() > TIME_OFFSET);
    }


}
