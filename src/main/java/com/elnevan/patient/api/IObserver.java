package com.elnevan.patient.api;

/**
 * Callback side of IModel's subscribe/notify pair.
 */
public interface IObserver {
    /**
     * 观察者绑定一个模型时调用
     *
     * @param model 传入的模型
     */
    void setModel(IModel model);

    /**
     * 模型发生变化的时候调用
     *
     * @param model 发生变化的模型
     */
    void updateData(IModel model);
}
