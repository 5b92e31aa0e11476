/*
 * Base for managers that run request tasks of type F, built by a sender of type E, on
 * ThreadPoolManager, which is constructed with 0 and 10. Queued tasks sit in a list that rejects a
 * task whose type equals one already held; subclasses implement sendTask.
 */
package com.elnevan.patient.connect;

import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.thread.ThreadPoolManager;

import java.util.ArrayList;

public abstract class NetworkConnectManager<F extends NetworkTask, E extends NetworkSend> extends ThreadPoolManager<F> {

    protected DataBaseImpl dataBase;
    /* 接口保存的集合，同类型的任务已存在时不再加入 */
    protected HttpTasks<F> tasks = new HttpTasks<F>();
    protected E send;

    public NetworkConnectManager() {
        super(0, 10);
    }

    public E getSend() {
        return send;
    }

    /**
     * 执行http任务
     */
    protected abstract void sendTask(F t);


    /**
     * 请求接口保存的集合
     */
    @SuppressWarnings("serial")
    public class HttpTasks<T extends NetworkTask> extends ArrayList<T> {

        @Override
        public void add(int index, T object) {
            for (int i = 0; i < size(); i++) {
                T t = get(i);
                // Equals is called on each stored task's type, so that type must be non-null; on a
                // match the new task is dropped without any signal to the caller.
                if (t.getTaskType().equals(object.getTaskType())) {
                    return;
                }
            }
            super.add(index, object);
        }

        @Override
        public boolean add(T object) {
            for (int i = 0; i < size(); i++) {
                T t = get(i);
                if (t.getTaskType().equals(object.getTaskType())) {
                    // Returns false on a duplicate type, unlike the indexed add, which returns
                    // nothing either way.
                    return false;
                }
            }
            return super.add(object);
        }
    }

}
