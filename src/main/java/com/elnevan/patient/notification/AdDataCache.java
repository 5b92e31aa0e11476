/*
 * Keeps the app's in-memory list of ads, loaded from the on-disk cache when first created and kept
 * sorted newest first. Callers add items one at a time or in batches. Batches skip items already
 * present by id and, when anything new arrives, write the list back to disk. Each change wakes
 * threads waiting on the cache object, marks a badge and posts an ads_change event. A display
 * count tracks how many leading items are shown, and paged reads return sublists of the shared
 * list.
 */
package com.elnevan.patient.notification;

import android.util.Log;

import com.elnevan.patient.about.badger.BadgeManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdDataCache implements NotifyInterface{
    
    /**
     * Created lazily on first getCache call; the constructor reads the cache file synchronously on
     * the calling thread.
     */
    private static AdDataCache cache;
    
    private AdModelIOManager manager;
    /**
     * Wrapped so single calls from the reload thread and from callers don't interleave.
     */
    private List<Ad> groups = Collections.synchronizedList(new ArrayList<Ad>());
    /**
     * Number of items at the front of the sorted list returned by getDisplayDatas; reset to the
     * full size on each reload.
     */
    private int currentDisplayCount = 0;
    
    public static AdDataCache getCache(){
        if(cache == null) {
            cache = new AdDataCache();
        }
        return cache;
    }
    
    private AdDataCache(){
        readSync();
    }
    
    // 同步的readSync用于初始化
    public synchronized void readSync() {
        if(manager == null)
            manager = new AdModelIOManager();
        groups.clear();
        manager.readAd(groups);
        Collections.sort(groups);
        setCurrentDisplayCount(groups.size());
    }
    
    public void save() {
        Log.e(AdDataCache.class.getSimpleName(), "groups---->"+String.valueOf(groups.size()));
        manager.writeAd(groups);
    }
    
    public int getCurrentDisplayCount() {
        return currentDisplayCount;
    }

    public void setCurrentDisplayCount(int currentDisplayCount) {
        this.currentDisplayCount = currentDisplayCount;
    }

    public List<Ad> getDatas() {
        return groups;
    }
    
    public List<Ad> getDisplayDatas(){
        return getDatas(0, currentDisplayCount);
    }
    
    /**
     * Returns a view backed by the shared list, clamped to its end. With 5 items, start 3 and
     * length 4 give items 3 and 4. A start at or past the size gives a new empty list.
     */
    public List<Ad> getDatas(int start, int length) {
        int size = groups.size();
        if (start < size) {
            if (start + length <= size) {
                return groups.subList(start, start + length);
            } else {
                return groups.subList(start, groups.size());
            }
        } else {
            return new ArrayList<Ad>();
        }
    }
    
    /**
     * Only an ads_read event does anything, starting an asynchronous reload; every event returns
     * false.
     */
    public boolean notifyView(HandlerEvent event) {
        if("ads_read".equals(event.getEventName())){
            read();
        }
        return false;
    }
    
    //异步读（只到缓存，不缓存图片）
    public void read() {
        manager = new AdModelIOManager();
        new Thread() {

            @Override
            public void run() {
                groups.clear();
                manager.readAd(groups);
                Collections.sort(groups);
                setCurrentDisplayCount(groups.size());//初始化加载个数
            }
            
        }.start();
    }
    
    // 添加一条数据
    public void add(Ad ad) {
        groups.add(ad);
        // Raising the count together with the size keeps the new item inside the displayed range
        // after sorting.
        currentDisplayCount++;
        Collections.sort(groups);
        sendEvent();
    }
    
    public void delete(int id) {
        manager.writeAd(groups);
        Collections.sort(groups);
        sendEvent();
    }
    
    // 添加一组数据
    public void addAll(List<Ad> list) {
        boolean isSave = false;
        for (Ad ad : list) {
            // contains relies on Ad.equals, so an item whose id is already cached is skipped even
            // if its other fields differ.
            if (!groups.contains(ad)) {
                groups.add(ad);
                currentDisplayCount++;
                isSave = true;
            }
        }
        Collections.sort(groups);
        if(isSave) {
            save();
            sendEvent();
        }
    }
    
    private void sendEvent() {
        // notifyAll must hold this object's monitor, hence the synchronized block; it wakes any
        // thread waiting on the cache.
        synchronized(this){
            this.notifyAll();
        }
        BadgeManager.addItemRedCircle(3001);
        HandlerManager.getManager().sendEvent(
                new HandlerEvent("ads_change", 0L, null));
    }
    
    /**
     * 查询是否有图片没有下载
     */
    public List<Ad> isHaveImageNoDownload(){
        List<Ad> lists = new ArrayList<Ad>();
        return lists;
    }
    
}
