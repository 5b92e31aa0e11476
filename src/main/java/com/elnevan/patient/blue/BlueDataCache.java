/*
 * Passes byte chunks from a producer to a consumer through one 8 KB buffer that is locked on its
 * own monitor. setReadBuffer appends, and blocks while 7000 or more bytes are held. readData
 * drains everything, waiting up to 10 ms when the buffer is empty, and close wakes any waiting
 * thread.
 */
package com.elnevan.patient.blue;

public class BlueDataCache {
	//缓存buffer大小
	private final int CACHE_SIZE = 8*1024;
	
	//数据缓存
	private byte[] cacheBuffer;
	//数据长度
	private int length;

	public BlueDataCache(){
		cacheBuffer = new byte[CACHE_SIZE];
	}
	
	public int readData(byte[] data) throws Exception{
		int len = 0;
		synchronized (cacheBuffer) {
			if(length == 0){
				cacheBuffer.wait(10);
				if(length == 0){
					return len;
				}
			}
			System.arraycopy(cacheBuffer, 0, data, 0, length);
			len = length;
			
			length = 0;
			// A drain of 7000 or more bytes wakes a producer blocked in setReadBuffer.
			if(len >= 7*1000)
				cacheBuffer.notifyAll();
		}
		return len;
	}
	
	public void setReadBuffer(byte[] buffer,int readLength) throws Exception{
		synchronized (cacheBuffer) {
			if(length >= 7*1000)
				cacheBuffer.wait();
		}
		synchronized (cacheBuffer) {
			System.arraycopy(buffer, 0, cacheBuffer, length, readLength);
			length += readLength;
			cacheBuffer.notifyAll();
		}
	}
	
	//结束缓存
	public void close(){
		synchronized (cacheBuffer) {
			cacheBuffer.notifyAll();
		}
	}
	
}
