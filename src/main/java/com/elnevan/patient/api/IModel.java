/*
 * Abstract base that lets observers follow a model. Subclasses supply getData, observers join
 * through subscribe, and notify_observer hands this model to each observer's updateData in the
 * order they subscribed.
 */
package com.elnevan.patient.api;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * describe: 所有模型类均继承此类
 */

public abstract class IModel {
    List<IObserver> _observers = new LinkedList<IObserver>();

    public abstract Object getData();

    /**
     * 通知观察者进行更新
     */
    public void notify_observer() {
        Iterator<IObserver> it = _observers.iterator();
        while (it.hasNext()) {
            IObserver ob = it.next();
            // A null that was subscribed is kept in the list but skipped here.
            if (ob != null) ob.updateData(this);
        }
    }

    /**
     * 注册到通知组中
     *
     * @param ob 观察者
     */
    public void subscribe(IObserver ob) {
        // The contains check keeps each observer in the list at most once, so it is notified once
        // per call.
        if (!_observers.contains(ob)) _observers.add(ob);
    }

    public void unsubscribe(IObserver ob) {
        if (_observers.contains(ob)) _observers.remove(ob);
    }
}
