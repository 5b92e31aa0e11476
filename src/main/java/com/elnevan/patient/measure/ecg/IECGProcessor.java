/*
 * Contract for an ECG processing stage that is fed IData and queried for results; STDiagnose pairs
 * an ST value with its lead and a count.
 */
package com.elnevan.patient.measure.ecg;

import com.elnevan.patient.measure.IData;

public interface IECGProcessor {

    void process(IData data); //从采集模块得到sample数组
    void release();//释放资源
    void doResult();//将结果数组交给处理数组的结果模块

    IData getData();//获得当前结果数据

    int getResultCount();

    void insertVirtualData(IData data);
    class STDiagnose {
        public int _lead;
        public int count;
        public int _ST;
    }
}
