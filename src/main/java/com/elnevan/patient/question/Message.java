/*
 * Holds one outgoing question message, either plain text or a file attachment, and turns it into
 * JSON. Which constructor built it decides the JSON shape, since toJsonObject switches on whether
 * a file is present.
 */
package com.elnevan.patient.question;

import com.elnevan.patient.voice.VoiceUtils;

import java.io.File;

import org.json.JSONObject;

public class Message {
    public final static int TYPE_ICON = 1;
    public final static int TYPE_VOICE = 2;
    public final static int TYPE_VIDEO = 3;

    @SuppressWarnings("unused")
    private int mPlid;
    private String mText;
    private File mFile;
    private int mType;
    private int mLength;

    private String attachmentFileName;
    private String attachmentContentType;

    public Message(int mPlid, String mText) {
        this.mPlid = mPlid;
        this.mText = mText;
    }

    /**
     * Only voice attachments get a length, read from the file; other types keep zero.
     */
    public Message(int mPlid, File mFile, int mType) {
        this.mPlid = mPlid;
        this.mFile = mFile;
        attachmentFileName = mFile.getName();
        attachmentContentType = "";
        this.mType = mType;

        if (mType == TYPE_VOICE) {
            mLength = VoiceUtils.getVoiceLength(mFile);
        }
    }

    /**
     * A null file yields only the text key. Any file yields the attachment name, content type,
     * type code and length, and no text. Calling setmFile therefore switches which shape is
     * produced.
     */
    public JSONObject toJsonObject() throws Exception {
        JSONObject obj = new JSONObject();

        if (mFile == null) {
            obj.put("text", mText);
        } else {
            obj.put("attachmentFileName", attachmentFileName);
            obj.put("attachmentContentType", attachmentContentType);
            obj.put("type", mType);
            obj.put("length", mLength);
        }

        return obj;
    }

    public File getmFile() {
        return mFile;
    }

    public void setmFile(File mFile) {
        this.mFile = mFile;
    }


}
