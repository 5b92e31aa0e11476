/*
 * Process-wide in-memory store of Suggestion records, loaded and saved through
 * SuggestionModelIOManager and filtered by the default user. Merge methods replace a cached record
 * when its id is new or its status differs, then post a "suggestion_change" event through
 * HandlerManager, while existsUnread recomputes the badge and posts "suggestion_read_change".
 * Loading happens synchronously in the constructor via readSync, or on a background thread via
 * read when a query finds the list empty.
 */
package com.elnevan.patient.elnevan;

import android.util.Log;

import com.elnevan.patient.about.badger.BadgeManager;
import com.elnevan.patient.api.TimeCompare;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.notification.AdDataCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuggestionCache {

    private static SuggestionCache cache;
    /**
     * Each single call is locked by the wrapper; deleteAll swaps in a new list, so references
     * handed out earlier keep the old one.
     */
    private List<Suggestion> list = Collections
            .synchronizedList(new ArrayList<Suggestion>());
    private SuggestionModelIOManager manager;

    private SuggestionCache() {
        readSync();
    }

    /**
     * Creates the singleton on first call; because the constructor runs readSync, that first call
     * blocks while storage is read.
     */
    public static SuggestionCache getCache() {
        if (cache == null) {
            cache = new SuggestionCache();
        }
        return cache;
    }

    /**
     * Clears first so the load replaces rather than appends; the manager is created on first use
     * and then reused.
     */
    public synchronized void readSync(){
        if (manager == null) {
            manager = new SuggestionModelIOManager();
        }
        list.clear();
        manager.readSuggestion(list);
    }

    /**
     * Writes the whole current list; the constructor always sets manager, so it is not null here.
     */
    public void save() {

        Log.e(AdDataCache.class.getSimpleName(),"list---->"+list.size());

        manager.writeSuggestion(list);
    }

    /**
     * Largest mId in the cache, or 0 when empty or every id is 0 or less: ids 3, 7 and 5 give 7.
     */
    public int getMaxId() {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            if (count < list.get(i).getmId()) {
                count = list.get(i).getmId();
            }
        }
        return count;
    }

    /**
     * Same scan over the current user's closed records (status 3 or 4); the local list shadows the
     * field.
     */
    public int getOldMaxId() {
        List<Suggestion> list = getOldSuggestion();
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            if (count < list.get(i).getmId()) {
                count = list.get(i).getmId();
            }
        }
        return count;
    }

    /**
     * Returns a new list of the current user's open records (status 2 or lower), newest finish
     * date first, holding the cached instances themselves. A user id of 0 or less yields an empty
     * list. An empty cache starts the asynchronous read and is filtered as it stands now, usually
     * giving nothing.
     */
    public List<Suggestion> getCurrentSuggestion() {

        List<Suggestion> submodel;
        int userId = UserManager.getUserManager().getDefaultUser().getmId();
        if(userId<=0){
            submodel = new ArrayList<Suggestion>();
        }else {
            submodel = new ArrayList<Suggestion>();
            if (list.size() == 0) {
                read();
            }

            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    Suggestion temp = list.get(i);
                    if (temp.getmStatus() <= 2&&temp.getmUId()==userId) {
                        submodel.add(temp);
                    }
                }
            }
            Collections.sort(submodel);
        }
        return submodel;
    }

    /**
     * 返回当前用户的就医记录
     *
     * @return
     */
    public List<Suggestion> getOldSuggestion() {
        List<Suggestion> submodel;
        int userId = UserManager.getUserManager().getDefaultUser().getmId();
        if (userId <= 0) {
            submodel = new ArrayList<Suggestion>();
        } else {
            submodel = new ArrayList<Suggestion>();
            if (list.size() == 0) {
                read();
            }
            if (list.size() > 0) {
                try {
                    // Sorts the shared cache in place; a failing comparison is only logged and
                    // filtering still runs.
                    Collections.sort(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (int i = 0; i < list.size(); i++) {
                    Suggestion suggestion = list.get(i);

                    // Records without a typed advice object are left out of the history.
                    if (suggestion.getmBaseAdvice() == null)
                        continue;

                    if (suggestion.getmStatus() == 3 || suggestion.getmStatus() == 4) {
                        if (suggestion.getmUId() == userId) {
                            submodel.add(suggestion);
                        }
                    }
                }

            }
            Collections.sort(submodel, new TimeCompare(1));
        }
        return submodel;
    }

    /**
     * Sorts in place and returns the live cache list, so changes by the caller change the cache.
     */
    public List<Suggestion> getDatas() {

        Collections.sort(list);

        return list;
    }


    /**
     * Pages through the list in its current order, returning a subList view backed by the cache.
     * With 25 records, firstIndex 20 and pageNumber 10 clamp to indices 20 to 24; a firstIndex of
     * 25 or more gives a new empty list.
     */
    public List<Suggestion> getDatas(int firstIndex, int pageNumber) {
        int totalDatas = list.size();
        List<Suggestion> cacheData = null;
        if (firstIndex < totalDatas) {
            if (firstIndex + pageNumber <= totalDatas)
                cacheData = list.subList(firstIndex, firstIndex + pageNumber);
            else
                cacheData = list.subList(firstIndex, list.size());
        } else {
            cacheData = new ArrayList<Suggestion>();
        }
        return cacheData;
    }

    /**
     * Fills the empty cache from storage asynchronously; callers reading right after may see a
     * partial or empty list. Advice that reached the cache meanwhile is newer, so it is kept.
     */
    public void read() {
        // A new manager replaces the field on every call. The thread locks the same monitor as
        // readSync, addNewAll and addOldAll, so the load waits for a merge already running.
        manager = new SuggestionModelIOManager();
        new Thread() {
            public void run() {
                synchronized (SuggestionCache.this) {
                    if (list.isEmpty()) {
                        manager.readSuggestion(list);
                    }
                }
            }
        }.start();
    }

    /**
     * 判断给予的数据是否在当前缓中存在
     *
     * @param temp
     * @return
     */
    public boolean isContains(List<Suggestion> temp) {
        // Membership uses equals, which Suggestion does not override, so only the very same
        // instances match, not equal ids; an empty argument returns true.
        int count = 0;
        for (Suggestion suggestion : temp) {
            if (list.contains(suggestion)) {
                count++;
            }
        }
        if (count == temp.size()) {
            return true;
        }
        return false;
    }

    /**
     * Null is ignored. A cached record with the same id and status is kept even if other fields
     * differ; otherwise the old one is dropped, the new one appended unsorted and a change event
     * sent.
     */
    public void add(Suggestion suggestion) {
        if (suggestion != null) {
            Suggestion tmp = findSuggestion(suggestion.getmId());
            if (tmp == null
                    || tmp.getmStatus() != suggestion.getmStatus()) {
                if (tmp != null) {
                    list.remove(tmp);
                }
                list.add(suggestion);
                sendSuggestEvent(0);
            }
        }
    }

    /**
     * 添加新的多条就医记录
     *
     * @param datas
     */
    public synchronized void addNewAll(List<Suggestion> datas) {
        // datas is taken as the complete set of open records: any current open record whose id is
        // absent from it is removed, so cached ids 1 and 2 with incoming ids 2 and 3 drop record
        // 1.
        List<Suggestion> submodel = getCurrentSuggestion();

        boolean isUpdate = false;
        boolean isExisted = false;

        for (Suggestion temp : submodel) {
            isExisted = false;
            for (Suggestion tempModel : datas) {
                if (tempModel.getmId() == temp.getmId()) {
                    isExisted = true;
                    break;
                }
            }
            if (!isExisted) {
                isUpdate = true;
                list.remove(temp);
            }
        }

        List<Suggestion> models = new ArrayList<Suggestion>();
        // Incoming records matching a cached id and status are skipped; the rest replace their
        // cached copy, and open ones are marked unread, each mark triggering a badge recount. In
        // the example above, 2 is skipped if its status is unchanged and 3 is added as unread.
        for (Suggestion suggestion : datas) {

            Suggestion tmpModel = findSuggestion(suggestion.getmId());
            if (tmpModel == null
                    || tmpModel.getmStatus() != suggestion.getmStatus()) {
                if (tmpModel != null) {
                    list.remove(tmpModel);
                }
            } else {
                continue;
            }
            isUpdate = true;
            if (suggestion.getmStatus() <= 2) {
                suggestion.setmUnRead(1);
            }

            models.add(suggestion);
        }

        // All new records are appended at once and the list resorted, with a single event for the
        // whole batch.
        if (isUpdate) {
            Collections.sort(models);
            list.addAll(models);
            Collections.sort(list);
            sendSuggestEvent(0);
        }
    }

    /**
     * 添加就医记录
     *
     * @param datas
     */
    public synchronized void addOldAll(List<Suggestion> datas) {
        if (datas == null || datas.size() == 0) {
            return;
        }

        List<Suggestion> models = new ArrayList<Suggestion>();
        for (Suggestion suggestion : datas) {

            // Unlike addNewAll, nothing absent from datas is removed and nothing is marked unread;
            // a cached copy lacking its advice object is also replaced.
            Suggestion tmpModel = findSuggestion(suggestion.getmId());
            if (tmpModel == null
                    || tmpModel.getmStatus() != suggestion.getmStatus()
                    || tmpModel.getmBaseAdvice() == null) {
                if (tmpModel != null) {
                    list.remove(tmpModel);
                }
            } else {
                continue;
            }
            models.add(suggestion);
        }
        if (models.size() < 0) {
            return;
        }
        Collections.sort(models);
        list.addAll(models);
        Collections.sort(list);
        sendSuggestEvent(0);
    }

    /**
     * 删除缓存的所有就医记录
     */
    public void deleteAll() {
        // Only memory is cleared: storage keeps its content until save, and no change event is
        // sent.
        list = null;
        list = Collections.synchronizedList(new ArrayList<Suggestion>());
    }

    /**
     * 根据主键ID获取就医记录
     *
     * @param id
     * @return
     */
    public Suggestion findSuggestion(int id) {
        // Linear scan returning the first record with that id, or null.
        for (Suggestion suggestion : list) {
            if (suggestion.getmId() == id) {
                return suggestion;
            }
        }
        return null;
    }

    /**
     * 更新就医记录
     *
     * @param suggestion
     */
    public void update(Suggestion suggestion) {
        // A cached record is swapped for the new one, carrying over an unread flag of 1, and
        // appended without resorting; an unknown record is added, marked unread and sorted in.
        if (findSuggestion(suggestion.getmId()) != null) {
            for (Suggestion temp : list) {
                try {
                    if (suggestion.getmId() == temp.getmId()) {
                        list.remove(temp);
                        if(temp.getmUnRead()==1){
                            suggestion.setmUnRead(1);
                        }
                        list.add(suggestion);
                        sendSuggestEvent(0);
                        // Leaving the loop right after the change is required, because continuing
                        // the for-each over the modified list would throw
                        // ConcurrentModificationException.
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            list.add(suggestion);
            suggestion.setmUnRead(1);
            Collections.sort(list);
            sendSuggestEvent(0);
        }
    }


    /**
     * Does nothing for a user id of 0 or less. Otherwise badge 2004 is shown when any of this
     * user's records has a nonzero unread flag and removed when none does, and listeners are then
     * told.
     */
    public void existsUnread() {
        int userId = UserManager.getUserManager().getDefaultUser().getmId();
        if (userId > 0) {
            boolean isExists = false;
            for (Suggestion suggestion : list) {
                if (suggestion.getmUnRead() != 0 && suggestion.getmUId()==userId) {
                    isExists = true;
                    break;
                }
            }
            if (!isExists) {
                BadgeManager.removeRedCircle(2004);
            } else {
                BadgeManager.addItemRedCircle(2004);
            }
            HandlerEvent event = new HandlerEvent("suggestion_read_change", 0L, null);
            HandlerManager.getManager().sendEvent(event);
        }
    }

    /**
     * Every caller in this class passes 0 as changeType.
     */
    private void sendSuggestEvent(int changeType) {
        HandlerEvent event = new HandlerEvent("suggestion_change",
                0L, changeType);
        HandlerManager.getManager().sendEvent(event);
    }
}
