/*
 * Stores suggestions as Java-serialized files in one folder on external storage: one file holds
 * the current Suggestion and another holds a List of Suggestions. Each file name joins an app-type
 * suffix from getCacheFile with a per-user ending set in the constructor from the default user's
 * id. The writers delete the old file first and write nothing when given null. The readers copy
 * into the object or list passed in and swallow any exception, so the target stays unchanged when
 * a read fails.
 */
package com.elnevan.patient.elnevan;

import android.os.Environment;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.UserManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.List;

public class SuggestionModelIOManager {

    /**
     * Static, so all instances share the ending of whichever instance was constructed last; for
     * uid 42 it is ".42_suggestion".
     */
    private static String LAST_NAME;
    private int uid;
    /**
     * Evaluated once when the class loads; both file kinds sit directly in this folder.
     */
    public static final String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/dfth_monitor/suggestion/";

    public SuggestionModelIOManager(){
        // The id is read once here, so a later change of default user is not seen by this
        // instance.
        uid = UserManager.getUserManager().getDefaultUser().getmId();
        LAST_NAME = "."+uid+"_suggestion";
    }
    /**
     * 保存当前的建议
     * @param s
     */
    public void writeCurrentSuggestion(Suggestion s){
        // With app type "2" and uid 42 this gives path + "currentSuggestion_t.42_suggestion".
        String filePath = path+"currentSuggestion"+getCacheFile()+LAST_NAME;

        File file1  =new File(path);
        if(!file1.exists())
            file1.mkdirs();

        File file = new File(filePath);
        // Deleting before the null check means a null argument clears the stored suggestion
        // instead of leaving the old one.
        if(file.exists())
            file.delete();

        if(s != null){
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(filePath);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(s);
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取当前的建议
     */
    public void readCurrentSuggestion(Suggestion s){
        String filePath = path+"currentSuggestion"+getCacheFile()+LAST_NAME;

        File file = new File(filePath);
        if(file.exists()){
            try {
                FileInputStream fis = new FileInputStream(filePath);

                Suggestion mSuggestion = s;
                ObjectInputStream ois;
                // Reads through openCache, so a class outside the allowed packages throws and is
                // swallowed by the catch below.
                ois = openCache(fis);
                mSuggestion = (Suggestion) ois.readObject();
                // The caller's object receives the read values through setSuggestion; the
                // parameter reference itself is not replaced.
                s.setSuggestion(mSuggestion);
                ois.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将缓存的建议写入文件，持久化保存
     * @param l
     */
    public void writeSuggestion(List<Suggestion> l){
        // Same naming as the current-suggestion file but without the "currentSuggestion" prefix,
        // e.g. path + "_t.42_suggestion" for app type "2".
        String filePath = path+getCacheFile()+LAST_NAME;

        File file1  =new File(path);
        if(!file1.exists())
            file1.mkdirs();

        File file = new File(filePath);
        if(file.exists())
            file.delete();

        if(l != null){
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(filePath);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(l);
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes only the list file and leaves the current-suggestion file in place; it creates the
     * folder if it is absent, as the writers do.
     */
    public void deleteAll(){
        String filePath = path + getCacheFile() + LAST_NAME;
        File file1  = new File(path);
        if (!file1.exists())
            file1.mkdirs();
        File file = new File(filePath);
        if (file.exists())
            file.delete();
    }
    /**
     * 读取持久化的建议，追加到传入的列表中
     */
    public void readSuggestion(List<Suggestion> l){

        String filePath = path+getCacheFile()+LAST_NAME;

        File file = new File(filePath);
        if(file.exists()){
            try {
                FileInputStream fis = new FileInputStream(filePath);

                List<Suggestion> intentLists;
                ObjectInputStream ois = openCache(fis);
                intentLists = (List<Suggestion>) ois.readObject();
                // Appends rather than replaces, so reading twice into the same list duplicates the
                // entries.
                l.addAll(intentLists);

                ois.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The cache lies on shared storage, so only the app's own, java.lang and java.util classes
     * (and arrays of them or of primitives) are read back; any other class aborts the read.
     */
    private static ObjectInputStream openCache(FileInputStream fis) throws IOException {
        return new ObjectInputStream(fis) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Strips leading array brackets and an optional L, so "[Ljava.lang.String;" is
                // checked as "java.lang.String;"; a primitive array such as "[I" reduces to one
                // letter and passes the length test.
                String name = desc.getName().replaceFirst("^\\[+L?", "");
                if (name.length() > 1 && !name.startsWith("com.elnevan.patient.")
                        && !name.startsWith("java.lang.") && !name.startsWith("java.util.")) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in suggestion cache");
                }
                return super.resolveClass(desc);
            }
        };
    }

    private static String getCacheFile(){
        String suffix = "";
        // The suffix comes from a string resource: "2" gives "_t", "3" gives "_d", and "1" or any
        // other value gives none.
        String app_type = DfthMonitorApplication.getStringRes(R.string.version_t);
        if ("2".equals(app_type)){
            suffix = "_t";
        }else if ("1".equals(app_type)){
            suffix = "";
        }else if ("3".equals(app_type)){
            suffix = "_d";
        }
        return suffix;
    }
}
