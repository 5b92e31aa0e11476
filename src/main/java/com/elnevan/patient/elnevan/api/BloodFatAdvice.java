/*
 * Blood-fat advice parsed from JSON, with an optional type name. When the JSON has a non-empty
 * "files" value, it is stored as a photo record linked to the owning suggestion, unless a record
 * for that value already exists.
 */
package com.elnevan.patient.elnevan.api;

import com.elnevan.patient.api.Photo;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.elnevan.Suggestion;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodFatAdvice extends BaseAdvice implements Serializable{
    public static final int BEFORE_TAKE_PIC = 0;
    public static final int AFTER_TAKE_PIC = 1;
    private static final long serialVersionUID = 6311234617336664303L;

    private String typeName = null;

    public BloodFatAdvice(Suggestion suggestion, JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // An empty "files" value skips photo handling just as a missing one does.
        if(jsonObject.has("files") && !(jsonObject.getString("files").equals("")) ){
            String url = jsonObject.getString("files");
            // Looking up by URL first keeps one record per URL, so parsing the same advice again
            // adds no duplicate.
            Photo p = DataBaseImpl.getDatabase().selectPhoto(url);
            if(p == null){
                p = new Photo();
                p.setmAId(suggestion.getmId());
                p.setmUId(suggestion.getmUId());
                // Uses the type already read by the super constructor.
                p.setmItemType(getmType());
                p.setmUrlPath(url);
                DataBaseImpl.getDatabase().addPhoto(p);
            }
        }
        if (jsonObject.has("typename")){
            typeName = jsonObject.getString("typename");
        }else{
            // typename is optional, so callers must handle a null type name.
            typeName = null;//处理异常没typename的情况
        }
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
