/*
 * A TCPNetworkTask that also carries two int values, hr and emergency, set by either constructor
 * and replaceable through setters.
 */
package com.elnevan.patient.connect.tcp;

public class TcpECGTask extends TCPNetworkTask {
    private static final long serialVersionUID = 1L;
    private int hr;
    private int emergency;

    public TcpECGTask(byte[] sendContent, String[] successMethodsName, int HR, int Emergency) {
        super(sendContent, successMethodsName);
        this.hr = HR;
        this.emergency = Emergency;
    }

    /**
     * Passes the handshake flag and failure content to the parent unchanged; hr and emergency are
     * stored as in the shorter constructor.
     */
    public TcpECGTask(byte[] sendContent, String[] successMethodsName, boolean isHandShakeTask, String failedContent, int HR, int Emergency) {
        super(sendContent, successMethodsName, isHandShakeTask, failedContent);
        this.hr = HR;
        this.emergency = Emergency;
    }
    
    public int getHr() {
		return hr;
	}

	public void setHr(int hr) {
		this.hr = hr;
	}

	public int getEmergency() {
		return emergency;
	}

	public void setEmergency(int emergency) {
		this.emergency = emergency;
	}
    
    
    
}
