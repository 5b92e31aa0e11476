/*
 * Defines integer badge ids for four bottom tabs and their child items, plus a parent-to-children
 * map that BadgeManager uses to roll child badge state up to parents. The static block registers
 * children for three parents, and BOTTOM_FIND gets none. sList holds all 15 ids, which is the set
 * of preference keys BadgeManager reacts to.
 */
package com.elnevan.patient.about.badger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BadgeContants {
    public static final int BOTTOM_HOME = 1000;
    public static final int BOTTOM_FIND = 1001;
    public static final int BOTTOM_SELF = 1002;
    public static final int BOTTOM_SETTING = 1003;
    //HOME'S SUBTYPES
    public static final int HOME_ECG_HISTORY = 2001;
    public static final int HOME_NIBP_HISTORY = 2002;
    public static final int HOME_MY_QUESTION = 2003;
    public static final int HOME_MY_ADVICE = 2004;
    
    //SELF'S SUBTYPES
    public static final int SELF_MESSAGE = 3001;
    public static final int SELF_MY_BASE_DATA = 3003;
    
    //SETTINGS'S SUBTYPE
    public static final int SETTINGS_AUDIO = 5000;
    public static final int SETTINGS_TIME = 5001;
    public static final int SETTINGS_HELP = 5002;
    public static final int SETTINGS_UPDATE = 5003;
    public static final int SETTINGS_ABOUT = 5004;
    
    /**
     * Key is a parent id and value is its child ids; this is a plain static HashMap with no
     * locking.
     */
    public static HashMap<Integer, List<Integer>> sTypes = new HashMap<Integer, List<Integer>>();
    
    /**
     * Fixed-size list; BadgeManager.onSharedPreferenceChanged ignores keys that are not in it.
     */
    public static List<Integer> sList;
    static{
        List<Integer> types = Arrays.asList(HOME_ECG_HISTORY,HOME_NIBP_HISTORY,HOME_MY_QUESTION,HOME_MY_ADVICE);
        putSubTypes(BOTTOM_HOME, types);
        types = Arrays.asList(SELF_MESSAGE,SELF_MY_BASE_DATA);
        putSubTypes(BOTTOM_SELF, types);
        types = Arrays.asList(SETTINGS_AUDIO,SETTINGS_TIME,SETTINGS_HELP,SETTINGS_UPDATE,SETTINGS_ABOUT);
        putSubTypes(BOTTOM_SETTING, types);
        sList = Arrays.asList(BOTTOM_HOME,BOTTOM_FIND,BOTTOM_SELF,
                BOTTOM_SETTING,HOME_ECG_HISTORY,HOME_NIBP_HISTORY,HOME_MY_QUESTION,HOME_MY_ADVICE,
                SELF_MESSAGE,SELF_MY_BASE_DATA,SETTINGS_AUDIO,SETTINGS_TIME,SETTINGS_HELP,SETTINGS_UPDATE,SETTINGS_ABOUT);
    }
    
    /**
     * Null or empty lists are ignored, and a parent that is already present has its list replaced,
     * not merged.
     */
    public static void putSubTypes(int type,List<Integer> types){
        if(types != null && types.size() > 0){
            sTypes.put(type, types);
        }
    }
    
    /**
     * Lists put in by the static block come from Arrays.asList, which has a fixed size. Adding a
     * child to one of those parents copies its list into a growable one first.
     */
    public static void putSubType(int type,int subType){
        if(sTypes.containsKey(type)){
            List<Integer> subTypes = new ArrayList<Integer>(sTypes.get(type));
            subTypes.add(subType);
            sTypes.put(type, subTypes);
        }else{
            // A parent seen for the first time starts with a growable list holding just this
            // child.
            List<Integer> subTypes = new ArrayList<Integer>();
            subTypes.add(subType);
            sTypes.put(type, subTypes);
        }
    }
    
    public static List<Integer> getSubTypes(int type){
        // Returns null for ids with no children, e.g. BOTTOM_FIND or any child id, so callers must
        // check.
        return sTypes.containsKey(type) ? sTypes.get(type) : null;   
    }

}
