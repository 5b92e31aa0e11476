/*
 * Holds the int message types for requests, starting 0x1000, and their responses, starting 0x9000;
 * the class has no behaviour.
 */
package com.elnevan.patient.connect.tcp;

public class TcpUtils {

    //请求消息
    public static final int TESTREQ = 0x10000002; //心跳请求
    public static final int INFOREQ = 0x1000000f;  //信息查询
    public static final int STOPREQ = 0x1000000D; //结束监护
    public static final int SENDSSCREQ = 0x10000006; //发送心电数据
    public static final int SENDBPREQ = 0x10000008; //发送血压数据
    public static final int SENDBASEREQ = 0x10000017; //发送心率数据
    public static final int SENDECGREQ = 0x10000007;
    public static final int SENDECG1REQ = 0x10000018;
    public static final int SMSREQ = 0x10000011; //发送短信
    public static final int SENDENDREQ = 0x10000013;

    //应答消息
    public static final int TESTRSP = 0x90000002;
    public static final int INFORSP = 0x9000000f;
    public static final int STOPRSP = 0x9000000D;
    public static final int SENDSSCRSP = 0x90000006;
    public static final int SENDBPRSP = 0x90000008;
    public static final int SENDECGRSP = 0x90000007;
    public static final int SENDBASERSP = 0x90000017;
    public static final int SENDECG1RSP = 0x90000018;
    public static final int SMSRSP = 0x90000011;  //短信回应
    public static final int SENDENDRSP = 0x90000013;

}
