/*
 * Finishes an ECG measurement from the end-of-monitoring reply. A null reply goes to the
 * no-network path with the task's data. Otherwise the result bytes are stored on that ECGData, its
 * result event is sent, and the connection logs out.
 */
package com.elnevan.patient.connect.tcp.handle;

import android.util.Log;

import com.elnevan.patient.connect.ServiceTaskUtils;
import com.elnevan.patient.connect.tcp.TCPEndTask;
import com.elnevan.patient.connect.tcp.TCPNetworkTask;
import com.elnevan.patient.connect.tcp.TcpByteSend;
import com.elnevan.patient.connect.tcp.TcpConnectManager;
import com.elnevan.patient.measure.ecg.ECGData;

/**停止心电
 */
public class TCPEndHandle extends TcpHandle{
	private static final String TAG="TCPEndHandle";
	public TCPEndHandle(TcpConnectManager mClient) {
		super(mClient);
	}

	@Override
	public void handle(byte[] buffer,TCPNetworkTask task) throws Exception {
		Log.e(TAG, "收到数据");
		handleServiceDialog(task);
		if(buffer==null){
			//网络不好
			ServiceTaskUtils.handleEcgEndNoNetwork(106, ((TCPEndTask)task).getData());
		}else{
			if (task instanceof TCPEndTask) {
				TCPEndTask endTask=(TCPEndTask)task;
				ECGData data = endTask.getData();
				if (buffer[TcpByteSend.HEADER_LEN] == 1) {
					//获取结果成功
					byte[] resultBuffer = new byte[buffer.length - TcpByteSend.HEADER_LEN - 2];
					System.arraycopy(buffer, TcpByteSend.HEADER_LEN + 0 + 2, resultBuffer, 0, resultBuffer.length);
					data.setResultBuffer(resultBuffer);
				}else {
					// On any status other than 1, a 40-byte zero buffer is stored so that
					// sendResultEvent still runs with a result buffer.
					data.setResultBuffer(new byte[40]);
				}
				data.sendResultEvent();
			}
			// Logout runs for every non-null reply, even when the task is not a TCPEndTask.
			connectManager.exitLogin();
		}
	}
	
}
