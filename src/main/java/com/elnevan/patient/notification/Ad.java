/*
 * Holds one ad or notice item. It is built either from a JSON object with keys id, title, date,
 * style, image, abstract, url, from and author, or from plain values. All fields are final and
 * read through getters. Items sort newest first by date and count as equal when their ids match,
 * which the cache uses both for ordering and for skipping duplicates.
 */
package com.elnevan.patient.notification;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ad implements Serializable, Comparable<Ad>{

    private static final long serialVersionUID = 6534663625521765648L;
    private final int mId;
    private final String mTitle;//标题
    private final long mDate;//时间
    private final int mStyle;//有无图片标题大图广告
    private final String[] mImages_url;//图片地址数组
    private final String mAbstract_str;//摘要
    private final String mUrl;//网页地址
    private final String mFrom;//来源
    private final String mAuthor;//作者
    
    public Ad(JSONObject jsonObject) throws JSONException {
        mId = jsonObject.getInt("id");
        mTitle = jsonObject.getString("title");
        mDate = jsonObject.getLong("date");
        mStyle = jsonObject.getInt("style");
        // The image value is turned into text and parsed again as a JSON array, so it is read the
        // same whether the field holds an array or a string containing one; each element is kept
        // in its string form.
        String img = jsonObject.get("image").toString();
        JSONArray array = new JSONArray(img);
        mImages_url = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            mImages_url[i] = array.get(i).toString();
        }
        mAbstract_str = jsonObject.getString("abstract");
        mUrl = jsonObject.getString("url");
        mFrom = jsonObject.getString("from");
        mAuthor = jsonObject.getString("author");
    }
    
    public Ad(int id, String title, String url, String from, String abstract_str, String[] images, int style, String author, long date, String[] lables) {
        this.mId = id;
        this.mTitle = title;
        this.mUrl = url;
        this.mFrom = from;
        this.mAbstract_str = abstract_str;
        this.mImages_url = images;
        this.mStyle = style;
        this.mAuthor = author;
        this.mDate = date;
    }
    
    /**
     * @return the mTitle
     */
    public String getmTitle() {
        return mTitle;
    }
    
    public long getmDate() {
        return mDate;
    }
    
    public int getmStyle() {
        return mStyle;
    }
    
    /**
     * @return the mImages_url
     */
    public String[] getmImages_url() {
        return mImages_url;
    }

    /**
     * @return the mAbstract_str
     */
    public String getmAbstract_str() {
        return mAbstract_str;
    }

    /**
     * @return the mUrl
     */
    public String getmUrl() {
        return mUrl;
    }
    /**
     * @return the mFrom
     */
    public String getmFrom() {
        return mFrom;
    }
    
    /**
     * @return the mAuthor
     */
    public String getmAuthor() {
        return mAuthor;
    }
    
    @Override
    public int compareTo(Ad another) {
        // A larger date sorts first. For dates 200 and 100 this returns -1, so after sorting the
        // newer item comes earlier; equal dates return 0 whatever the ids.
        if (this.mDate >= another.mDate){
            if(this.mDate == another.mDate){
                return 0;
            }else{
                return -1;
            }
        }else return 1;
    }
    
    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so two items with the same id but different content are equal;
        // list contains checks depend on this.
        return (o instanceof Ad && ((Ad)o).mId == mId);
    }
}
