/*
 * Maps a packet type code to a reply handler bound to the shared TcpConnectManager, building a new
 * instance on every call.
 */
package com.elnevan.patient.connect.tcp.handle;

import com.elnevan.patient.connect.tcp.TcpConnectManager;

public class TcpHandleFactory {
	private TcpConnectManager tcpConnectManager;
	
	public TcpHandleFactory(TcpConnectManager tcpConnectManager) {
		this.tcpConnectManager = tcpConnectManager;
	}
	
	public TcpHandle createHandle(int type){
		TcpHandle handle = null;
		switch (type) {
		case -1879048185://心电服务故障提示
			handle = new ECGExceptionHandle(tcpConnectManager);
			break;
		case -1879048169://体温
			handle = new TCPECGTempHandle(tcpConnectManager);
			break;
		case -1879048190://ping pong
			handle = new TCPTestHandle(tcpConnectManager);
			break;
		case -1879048173://结束监测包
			handle = new TCPEndHandle(tcpConnectManager);
			break;
		case -1879048186://临时监测
			handle = new TCPSSCHandle(tcpConnectManager);
			break;
		case 268435469://停止服务返回包
			handle = new TCPStopServerHandle(tcpConnectManager);
			break;
		// This code maps to a handler whose handle does nothing.
		case 268435471:
			handle = new TcpServiceInfoHandle(tcpConnectManager);
			break;
		case -1879048184://血压
			handle = new TCPNibpHandle(tcpConnectManager);
			break;
		}
		// Returns null for any type not listed, so callers must check before calling handle.
		return handle;
	}
}
