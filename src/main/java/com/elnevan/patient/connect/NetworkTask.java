/*
 * Base request task holding what to send (T), where to send it (E) and its type (F), which a
 * subclass supplies through getTaskType. It also tracks a send count, the creation time, whether
 * and how a failure is handled, the failure reason, and an optional key-value parameter map. Being
 * Runnable but abstract, its run body comes from a concrete subclass.
 */
package com.elnevan.patient.connect;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * http请求的基本的类
 */
public abstract class NetworkTask<E, T, F> implements Serializable, Runnable {
    private static final long serialVersionUID = -2118132469954800934L;

    /**
     * Both constructors reset this to 0, so the initializer's 2 never remains after construction.
     */
    protected int sendCount = 2; // 发送次数
    protected T sendContent; // 发送内容
    protected E sendUrl; // 地址
    protected long sendTime; // 发送时间
    protected boolean failedIsHandle; // 失败了是否需要处理
    protected String failedContent; // 失败后处理内容
    protected F taskType; // 发送接口类型
    protected String failedReason; // 失败原因

    /**
     * Stays null until the first addParam, so tasks without parameters carry no map.
     */
    protected Map<String, Object> paramMap = null;

    public NetworkTask(T content, E url) {
        sendContent = content;
        sendUrl = url;
        sendCount = 0;
        // Creation time in milliseconds since the epoch, changed afterwards only through
        // setSendTime.
        sendTime = System.currentTimeMillis();
        failedIsHandle = false;
    }

    public NetworkTask(T content, E url, boolean failedIsHandle,
                       String failedContent) {
        sendContent = content;
        sendUrl = url;
        sendCount = 0;
        sendTime = System.currentTimeMillis();
        this.failedIsHandle = failedIsHandle;
        this.failedContent = failedContent;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public T getSendContent() {
        return sendContent;
    }

    public void setSendContent(T sendContent) {
        this.sendContent = sendContent;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public boolean isFailedIsHandle() {
        return failedIsHandle;
    }

    public void setFailedIsHandle(boolean failedIsHandle) {
        this.failedIsHandle = failedIsHandle;
    }

    public String getFailedContent() {
        return failedContent;
    }

    public void setFailedContent(String failedContent) {
        this.failedContent = failedContent;
    }

    public String getFailedReason() {
        return failedReason;
    }

    public void setFailedReason(String failedReason) {
        this.failedReason = failedReason;
    }

    public E getSendUrl() {
        return sendUrl;
    }

    public void setSendUrl(E sendUrl) {
        this.sendUrl = sendUrl;
    }

    protected abstract F getTaskType();

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * 增加sendCount次数
     */
    public void addSendCount() {
        // No upper bound is checked here; comparing against a limit is left to the caller.
        sendCount++;
    }


    /**
     * 增加参数属性
     */
    public void addParam(String key, Object object) {
        if (paramMap == null) {
            paramMap = new HashMap<String, Object>();
        }
        paramMap.put(key, object);
    }

    /**
     * 获取参数
     */
    public Object getParam(String key) {
        // A null key, no map yet, or an absent key all give null; a key stored with a null value
        // also gives null, so callers cannot tell these cases apart.
        if (key == null || paramMap == null || paramMap.containsKey(key) == false)
            return null;
        return paramMap.get(key);
    }

}
