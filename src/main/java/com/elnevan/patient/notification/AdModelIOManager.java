/*
 * Saves and loads the ad list as one Java-serialized object in a file under external storage,
 * whose name varies with the app's version setting. Writing sorts the list, recreates the file and
 * serializes the list into it. Reading deserializes into the caller's list and accepts only the
 * classes an ad list is made of. I/O and format errors are printed and otherwise ignored, so a
 * failed or missing read adds nothing to the caller's list.
 */
package com.elnevan.patient.notification;

import android.os.Environment;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Collections;
import java.util.List;

public class AdModelIOManager {
    
    public static final String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/dfthmobile01/ad/";
    
    /**
     * The caller's list is sorted in place and written as a single object; the parent directory is
     * created first when absent.
     */
    public void writeAd(List<Ad> datas) {
        String fileString = path+getCacheFile()+".ad";
        Collections.sort(datas);
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        File dirsf = new File(path);
        if(!dirsf.exists()){
            dirsf.mkdirs();
        }
        File f = new File(fileString);
        if(f.exists()){
            f.delete();
        }
        if (datas != null) {
            try {
                f.createNewFile();
                fos = new FileOutputStream(fileString);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(datas);oos.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } 
        }
    }
    
    public void deleteAll(){
        String fileString = path+getCacheFile()+".ad";
        File dirsf = new File(path);
        if(!dirsf.exists()){
            dirsf.mkdirs();
        }
        File f = new File(fileString);
        if(f.exists()){
            f.delete();
        }
    }
    
    @SuppressWarnings("unchecked")
    public void readAd(List<Ad> datas) {
        String fileString = path+getCacheFile()+".ad";
        File isfile = new File(fileString);
        List<Ad> list;
        if(isfile.exists()){
            FileInputStream fis;
            try {
                fis = new FileInputStream(fileString);
                // Class resolution is limited so the stream can only produce ads, array lists,
                // string arrays and synchronized-list wrappers; any other class aborts the read
                // with InvalidClassException, which the catch below swallows.
                ObjectInputStream  ois = new ObjectInputStream(fis) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        if (!isAdCacheClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in ad cache");
                        }
                        return super.resolveClass(desc);
                    }
                };
                list = (List<Ad>) ois.readObject();
                datas.addAll(list);
                ois.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The Collections$Synchronized prefix admits the wrapper classes that
     * Collections.synchronizedList produces, which is what the cache passes in for writing.
     */
    private static boolean isAdCacheClass(String name) {
        return Ad.class.getName().equals(name)
                || "java.util.ArrayList".equals(name)
                || "[Ljava.lang.String;".equals(name)
                || name.startsWith("java.util.Collections$Synchronized");
    }
    
    // 按版本类型区分缓存文件后缀
    private static String getCacheFile(){
        String stype = DfthMonitorApplication.getStringRes(R.string.version_t);
        String  type = "";
        if ("2".equals(stype)) {
            type = "_t";
        } else if ("1".equals(stype)) {
            type = "";
        } else if ("3".equals(stype)) {
            type = "_d";
        }
        return type;
    }
}
