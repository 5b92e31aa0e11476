package com.elnevan.patient.elnevan;

import android.os.Environment;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.UserManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class SuggestionModelIOManager {

    private static String LAST_NAME;
    private int uid;
    public static final String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/dfth_monitor/suggestion/";

    public SuggestionModelIOManager(){
        uid = UserManager.getUserManager().getDefaultUser().getmId();
        LAST_NAME = "."+uid+"_suggestion";
    }
    /**
     * 保存当前的建议
     * @param s
     */
    public void writeCurrentSuggestion(Suggestion s){
        String filePath = path+"currentSuggestion"+getCacheFile()+LAST_NAME;

        File file1  =new File(path);
        if(!file1.exists())
            file1.mkdirs();

        File file = new File(filePath);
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
                ois = new ObjectInputStream(fis);
                mSuggestion = (Suggestion) ois.readObject();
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
                ObjectInputStream ois = new ObjectInputStream(fis);
                intentLists = (List<Suggestion>) ois.readObject();
                l.addAll(intentLists);

                ois.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String getCacheFile(){
        String suffix = "";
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
