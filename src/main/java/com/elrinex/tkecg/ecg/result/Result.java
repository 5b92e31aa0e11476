/*
 * Base for a measurement result that holds raw data of type T and produces a processed value of
 * type E. The one-argument constructor passes add=true, so by default the data is saved during
 * construction, before subclass fields are set.
 */
package com.elrinex.tkecg.ecg.result;

import android.os.Parcelable;

/**
 * 用户测量后结果
 *
 */
public abstract class Result<T, E> implements Parcelable {

    /**
     * 测量日期
     */
    protected String measureTime;

    protected T data;

    public Result(T d) {
        this(d, true);
    }

    public Result(T d, boolean add) {
        this.data = d;
        // This overridden call runs before the subclass constructor body, so subclass fields are
        // not yet assigned.
        if (add) {
            // 添加到数据库
            addDataToDataBase();
        }
    }

    /**
     * 获取数据
     */
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * 测量时间(一般是yyyy.MM.dd HH:mm)
     */
    public String getMeasureTime() {
        return measureTime;
    }

    /**
     * 处理数据
     */
    public abstract E processData();

    /**
     * 添加数据到数据库
     */
    public abstract void addDataToDataBase();
}
