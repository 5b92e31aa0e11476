/*
 * Serializes a question group to a per-user file under external storage and reads it back, with
 * reads limited to classes from a few package prefixes. The full path joins the shared directory,
 * the name given at construction, a build-variant suffix and ".qus", so reads and writes of one
 * instance hit the same file. Failures on either side print a stack trace instead of throwing. A
 * failed or missing read yields a new empty group.
 */
package com.elnevan.patient.question;

import android.os.Environment;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.QuestionGroupModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class QuestionModelIOManager {
    public static final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dfthmobile01/question/";

    private final String fileName;

    public QuestionModelIOManager(String cacheFileName) {
        fileName = cacheFileName;
    }

    public void writeQuestion(QuestionGroupModel questionGroupModel) {
        // With name "id-42" and the version resource "2", the file is .../question/id-42_t.qus.
        // Any old file is deleted and recreated before writing.
        String fileName = path + this.fileName + getCacheFile() + ".qus";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        File fileObject = new File(fileName);
        if (fileObject.exists()) {
            fileObject.delete();
        }
        try {
            fileObject.createNewFile();
            FileOutputStream fileOutput = new FileOutputStream(fileName);
            ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
            objectOutput.writeObject(questionGroupModel);
            objectOutput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public QuestionGroupModel readQuestion() {
        String fileName = path + this.fileName + getCacheFile() + ".qus";
        File fileObj = new File(fileName);
        if (!fileObj.exists()) {
            return new QuestionGroupModel();
        }
        ObjectInputStream ois = null;
        try {
            FileInputStream fis = new FileInputStream(fileName);
            // resolveClass checks every class named in the stream before it is loaded, and dynamic
            // proxies are refused outright. An unexpected type therefore ends the read with an
            // exception that falls back to an empty group.
            ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isAllowedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in question cache");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Proxy classes are not allowed in question cache");
                }
            };
            return (QuestionGroupModel) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after an exception; a successful read returns inside the try.
        return new QuestionGroupModel();

    }
    /**
     * Array names are reduced to their element type first. "[[I" loses both brackets and passes as
     * a one-letter primitive code. "[Ljava.lang.String;" becomes java.lang.String and then faces
     * the prefix check.
     */
    private static boolean isAllowedClass(String name) {
        String type = name;
        if (type.startsWith("[")) {
            while (type.startsWith("[")) {
                type = type.substring(1);
            }
            if (type.length() == 1) {
                return true;
            }
            if (type.startsWith("L") && type.endsWith(";")) {
                type = type.substring(1, type.length() - 1);
            }
        }
        return type.startsWith("com.elnevan.patient.")
                || type.startsWith("java.lang.")
                || type.startsWith("java.util.")
                || type.startsWith("java.math.");
    }

    /**
     * The version_t resource picks the suffix: "2" gives "_t", "3" gives "_d", and "1" or any
     * other value gives none. This keeps each build variant on its own file.
     */
    private static String getCacheFile(){
        String versionType = DfthMonitorApplication.getStringRes(R.string.version_t);
        String dally = "";
        if("2".equals(versionType)){
            dally = "_t";
        }else if("1".equals(versionType)){
            dally = "";
        }else if("3".equals(versionType)){
            dally = "_d";
        }
        return dally;
    }
}
