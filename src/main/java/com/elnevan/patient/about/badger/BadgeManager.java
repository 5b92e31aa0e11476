/*
 * Shows and hides red-dot badges on views, keyed by BadgeContants ids, with each badge's state
 * stored as a boolean in the default preferences under the id's decimal string. addBadgeView wraps
 * a view in a BadgeCase, which creates its BadgeView and takes over the view's click listener.
 * State changes go through addItemRedCircle or removeRedCircle, which write the preference and
 * call onSharedPreferenceChanged. That path filters on sList, shows or hides the badge, mirrors
 * the value into DataBaseImpl, and propagates to the parent found through getFatherType.
 * updateReds copies stored values from the database back into preferences.
 */
package com.elnevan.patient.about.badger;

import android.content.SharedPreferences;
import android.view.View;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.db.DataBaseImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BadgeManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "BadgeManager";
    /**
     * The first activity passed in is kept; the static helpers skip view updates while this is
     * still null.
     */
    private static BadgeManager sManager;
    private final HomeActivity mHomeActivity;
    /**
     * addBadgeView removes any earlier case of the same type before adding, so each type appears
     * at most once.
     */
    private final List<BadgeCase> mCases = new ArrayList<BadgeManager.BadgeCase>();

    /**
     * Links one badge id to its target view; a click on a sub case clears its own flag before the
     * listener runs.
     */
    class BadgeCase implements View.OnClickListener {
        private final int mType;
        private final BadgeView badgeView;
        private final BadgeOnClickListener mListener;
        private final SharedPreferences mPrefs;
        private final Class<?> mFragmentClass;
        private final boolean mSub;
        public BadgeCase(final int type, View target, final BadgeOnClickListener listener, boolean sub){
            this.mType = type;
            badgeView = new BadgeView(mHomeActivity, target);
            // Replaces any click listener the target already had.
            target.setOnClickListener(this);
            this.mListener = listener;
            mPrefs = DfthMonitorApplication.getDefaultPreferences();
            mFragmentClass = null;
            mSub = sub;
        }
        public BadgeCase(final int type, View target, final BadgeOnClickListener listener,Class<?> cla, boolean sub){
            this.mType = type;
            badgeView = new BadgeView(mHomeActivity, target);
            target.setOnClickListener(this);
            this.mListener = listener;
            mPrefs = DfthMonitorApplication.getDefaultPreferences();
            mFragmentClass = cla;
            mSub = sub;
        }
        @Override
        public void onClick(View v) {
            if(mSub){
                removeRedCircle(mType);
            }
            if(mListener != null){
                mListener.onBadgeClick(v);
            }
        }
        public int getmType() {
            return mType;
        }
        public BadgeView getBadgeView() {
            return badgeView;
        }
        public BadgeOnClickListener getmListener() {
            return mListener;
        }
        public Class<?> getmFragmentClass() {
            return mFragmentClass;
        }
    }

    public interface BadgeOnClickListener{
        void onBadgeClick(View v);
    }

    private BadgeManager(HomeActivity activity){
        this.mHomeActivity = activity;
        DfthMonitorApplication.getDefaultPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    public static BadgeManager getManager(HomeActivity activity){
        if(sManager == null){
            sManager = new BadgeManager(activity);
        }	
        return sManager;
    }

    public synchronized void addBadgeView(final int type, View target,BadgeOnClickListener badgeOnClickListener){
        addBadgeView(type, target,badgeOnClickListener,false);
    }

    public synchronized void addBadgeView(final int type, View target,BadgeOnClickListener badgeOnClickListener, boolean sub){
        addBadgeView(type, target,badgeOnClickListener, null, sub);
    }

    /**
     * A sub item shows its own stored flag and pushes it up to its parents. A parent instead
     * computes its state from its children, shows its badge if any child is set, and then updates
     * its own parent.
     */
    public synchronized void addBadgeView(final int type, View target,BadgeOnClickListener badgeOnClickListener,Class<?> cla, boolean sub){
        BadgeCase b = null;
        for (BadgeCase bc : mCases) {
            if(bc.getmType() == type){
                b = bc;
                break;
            }
        }
        if(b != null){
            mCases.remove(b);
        }
        BadgeCase case1 = new BadgeCase(type, target, badgeOnClickListener, cla, sub);
        mCases.add(case1);
        if(sub){
            boolean status = DfthMonitorApplication.getDefaultPreferences().getBoolean(String.valueOf(type), false);
            updateView(type, status);
        }else{
            boolean status = updateView(type);
            if(status){
                case1.getBadgeView().show();
            }
            // getFatherType returns -1 for a top-level tab, and updateView ignores -1.
            updateView(getFatherType(type), status);
        }
    }

    public synchronized View remove(final int type){
        BadgeCase b = null;
        for (BadgeCase bc : mCases) {
            if(bc.getmType() == type){
                b = bc;
                break;
            }
        }
        if(b != null){
            mCases.remove(b);
        }
        // Returns the removed case's target, or null; the badge view itself is not hidden here.
        return b == null ? null : b.getBadgeView().getTarget();
    }
    
    private BadgeCase getCase(final int type){
        BadgeCase b = null;
        for (BadgeCase bc : mCases) {
            if(bc.getmType() == type){
                b = bc;
                break;
            }
        }
        return b;
    }
    
    /**
     * Searches only registered cases, so a parent that has not been added yet gives -1, e.g. 2001
     * maps to 1000 only after BOTTOM_HOME has a case.
     */
    private int getFatherType(final int type){
        int t = -1;
        for(BadgeCase bc : mCases){
            List<Integer> mSubTypes = BadgeContants.getSubTypes(bc.getmType());
            if(mSubTypes != null && mSubTypes.contains(type)){
                t = bc.getmType();
                break;
            }
        }
        return t;
    }
    
    /**
     * Returns false for an unregistered type. For a parent it is true as soon as one child's flag
     * is true or a registered child's subtree is true. For a leaf it returns its own flag. E.g.
     * for BOTTOM_HOME with only 2003 set, the loop returns true at the third child.
     */
    private synchronized boolean updateView(int type){
        boolean result = false;
        BadgeCase badgeCase = getCase(type);
        if(badgeCase == null){
            result = false;
        }else{
            List<Integer> mSubTypes = BadgeContants.sTypes.get(type);
            if(mSubTypes != null){
                for(Integer i : mSubTypes){
                    boolean status = DfthMonitorApplication.getDefaultPreferences().getBoolean(String.valueOf(i), false);
                    if(status){
                        result = true;
                        break;
                    }else{
                        if(updateView(i)){
                            result = true;
                            break;
                        }
                    }
                }
            }else{
                result = DfthMonitorApplication.getDefaultPreferences().getBoolean(String.valueOf(type), false);
            }
        }
        return result;
    }
    
    /**
     * true shows the badge at once; false hides it only when no registered child badge is still
     * visible. Either way, the same status then travels up until the parent lookup returns -1.
     */
    private synchronized void updateView(int type, boolean status){
        if(type != -1){
            BadgeCase b = getCase(type);
            if(status){
                if(b != null){
                    b.getBadgeView().show();
                }
            }else{
                List<Integer> mSubTypes = BadgeContants.getSubTypes(b.getmType());
                boolean s = false;
                if(mSubTypes != null){
                    for(Integer i : mSubTypes){
                        BadgeCase ib = getCase(i);
                        if(ib != null && ib.getBadgeView().isShown()){
                            s = true;
                            break;
                        }
                    }
                }
                if(s){
                    if(b != null){
                        b.getBadgeView().show();
                    }
                }else{
                    if(b != null){
                        b.getBadgeView().hide();
                    }
                }
            }
            // Example: removing 2001 while 2002's badge is visible keeps BOTTOM_HOME shown,
            // because that check finds the visible child.
            updateView(getFatherType(type), status);
        }
    }

    /**
     * Handles one changed id: it mirrors the value into the database (except SELF_MESSAGE), then
     * shows or hides the badge and updates its parents.
     */
    private synchronized void updateView(SharedPreferences sharedPreferences,int type){
        BadgeCase b = getCase(type);
        boolean status = sharedPreferences.getBoolean(String.valueOf(type), false);
        if(type != BadgeContants.SELF_MESSAGE){
            DataBaseImpl.getDatabase().save(String.valueOf(type), String.valueOf(status));
        }
        if(b != null){
            if(status){
                // If the badge belongs to the fragment currently on screen, a new true flag is
                // cleared at once through removeRedCircle, which re-enters with false and hides
                // the badge.
                Class<?> currentCla = mHomeActivity.getAdapter().getCurrentPosition();
                if(b.getmFragmentClass() != null && b.getmFragmentClass().equals(currentCla)){
                    removeRedCircle(type);
                }else{
                    b.getBadgeView().show();
                    updateView(getFatherType(type), status);
                }
            }else{
                if(b != null){
                    b.getBadgeView().hide();
                }
                updateView(getFatherType(type), status);
            } 
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Keys that are not integers throw NumberFormatException and are ignored here, so other
        // preferences such as soft_is_force_update never reach the badge logic; exceptions from
        // updateView are also swallowed.
        try{
            int k = Integer.parseInt(key);
            if(BadgeContants.sList.contains(k)){
                updateView(sharedPreferences,k);
            }
        }catch(Exception e){
        }
    }

    public static void addItemRedCircle(String key){
        SharedPreferences preferences = DfthMonitorApplication.getDefaultPreferences();
        // commit is synchronous. The direct call refreshes the views right after the write; before
        // the manager exists, the flag is only stored.
        preferences.edit().putBoolean(key, true).commit();
        if(sManager != null){
            sManager.onSharedPreferenceChanged(preferences,key);
        }
    }

    public static void addItemRedCircle(int key){
        addItemRedCircle(String.valueOf(key));
    }

    public static void removeRedCircle(String key){
        SharedPreferences preferences = DfthMonitorApplication.getDefaultPreferences();
        preferences.edit().putBoolean(key, false).commit();
        if(sManager != null){
            sManager.onSharedPreferenceChanged(preferences,key);
        }
    }

    public static void removeRedCircle(int key){
        removeRedCircle(String.valueOf(key));
    }

    public static void updateReds(){
        // Writes each stored value with its own commit; once the manager is registered, each write
        // can trigger onSharedPreferenceChanged.
        HashMap<String, String> reds = DataBaseImpl.getDatabase().getReds();
        SharedPreferences preferences = DfthMonitorApplication.getDefaultPreferences();
        for(String key : reds.keySet()){
            preferences.edit().putBoolean(key, Boolean.parseBoolean(reds.get(key))).commit();
        }
    }

    /**
     * Maps five child ids to "false"; SELF_MESSAGE and the settings ids are not included.
     */
    public static HashMap<String, String> getFalseMap(){
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put(String.valueOf(BadgeContants.HOME_ECG_HISTORY), String.valueOf(false));
        maps.put(String.valueOf(BadgeContants.HOME_NIBP_HISTORY), String.valueOf(false));
        maps.put(String.valueOf(BadgeContants.SELF_MY_BASE_DATA), String.valueOf(false));
        maps.put(String.valueOf(BadgeContants.HOME_MY_QUESTION), String.valueOf(false));
        maps.put(String.valueOf(BadgeContants.HOME_MY_ADVICE), String.valueOf(false));
        return maps;
    }

}
