/*
 * Drives a device link over an input and an output stream with two threads. start() needs both
 * streams and bluetoothConnectTask set; it then launches a receive thread that polls into one
 * shared buffer and passes each chunk to process(), and a send thread that drains the task queue
 * every 50 ms. Command methods queue frames built by TaskCreator and set the acquisition flag. A
 * read error or an unanswered handshake makes the receive thread call stop() and post an
 * "ioexception" event with the connect task.
 */
package com.elnevan.patient.blue;

import com.elnevan.patient.api.LockLinkedList;
import com.elnevan.patient.api.MeasurePlanManager;
import com.elnevan.patient.api.MeasurePlanModel;
import com.elnevan.patient.api.Task;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.measure.IData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class IRealTimeAcquisition {
  private static final String TAG = "IRealTimeAcquisition";

  protected boolean _acq_started = false;
  
  /**
   * Must be non-null before start(), since each new ReceiveThread reads its task name in a field
   * initializer.
   */
  protected BluetoothConnectTask 		bluetoothConnectTask;
  
  protected long currentTime = 0;
  
  
  protected IParser _parser = null;
  protected InputStream _in_stream = null;
  protected OutputStream _out_stream = null;
  protected boolean _running = false;
  /**
   * Allocated once in the constructor; process() gets this same array on every read, so it must
   * use the bytes before returning.
   */
  protected byte[]_buffer = null;
  protected int _buffer_size = 1024;
  protected LockLinkedList<Task>_tasks = new LockLinkedList<Task>(100);
  protected ReceiveThread _receive_thread = null;
  protected SendThread _send_thread = null;
  
  protected BlueDataCache blueDataCache;
  
  
  protected Task wakeUpTask; 
  protected long writeLongTime;
  

  public IRealTimeAcquisition() {
    _buffer = new byte[_buffer_size];
  }

  public abstract boolean process(byte[] data, int length);

  /**
   * Old threads are cancelled first so their loops exit rather than compete with the new ones for
   * the streams and queue.
   */
  public void start() {
    if (_in_stream == null || _out_stream == null) {
      return;
    }

    _running = true;

    if (_receive_thread != null) {
      _receive_thread.cancel();
    }
    if (_send_thread != null) {
      _send_thread.cancel();
    }
    
    blueDataCache = new BlueDataCache();
    _receive_thread = new ReceiveThread();
    _receive_thread.setPriority(_receive_thread.getPriority() + 1);
    _receive_thread.start();
    _send_thread = new SendThread();
    _send_thread.start();
    
    
    currentTime = System.currentTimeMillis();
  }

  /**
   * Queued frames are dropped first; nulling the streams afterwards makes a later start() return
   * early until new streams are assigned.
   */
  public void stop() {
    _running = false;
    _tasks.clear();
    
    if (_in_stream != null && _out_stream != null) {
      try {
		_in_stream.close();
		_out_stream.close();
	  } catch (IOException e) {
		e.printStackTrace();
	  }
    }
    if (_send_thread != null) {
      _send_thread.cancel();
    }

    if (_receive_thread != null) {
      _receive_thread.cancel();
    }
    _receive_thread = null;
    _send_thread = null;
    _in_stream = null;
    _out_stream = null;
    currentTime = 0;
  }

  private boolean _pause = false;

  public void pause(boolean pause) {
    _pause = pause;
  }

  public void send_task(Task task) {
    _tasks.addObject(task);
  }

  public Task get_task() throws Exception {
    return _tasks.getObject();
  }

  /**
   * Writes at most one task per 50 ms pass, so queued frames go out at up to about 20 per second;
   * write errors are only printed and the loop continues.
   */
  class SendThread extends Thread {
    private boolean runner = true;

    @Override
    public void run() {
      while (runner) {
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        try {
          Task task = get_task();
          if (task != null && _out_stream != null) {
        	  writeLongTime = System.currentTimeMillis();
        	  _out_stream.write(task.get_buffer());
        	  writeLongTime = System.currentTimeMillis();
        	  _out_stream.flush();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    public void cancel() {
      runner = false;
    }
  }

  class ReceiveThread extends Thread {
	 int count = 0;
	 long sendTime = 0;
	 private boolean runner = true;
	 /**
	  * Empty polls, each followed by a 50 ms sleep, before the idle check fires: 100 for task name
	  * "TKBP-H01" (about 5 s), otherwise 30 (about 1.5 s).
	  */
	 final int SLEEP_COUNT = bluetoothConnectTask.getTaskName().equals("TKBP-H01") ? 100 : 30; 
	  
    @Override
    public void run() {
      while (_running && runner) {
        try {
          // idle too long: send a handshake, or give up if the last one got no reply
          if (count >= SLEEP_COUNT){
              // A nonzero sendTime means a handshake went out and nothing has arrived since, so a
              // second idle spell counts as link loss; with 30 that is about 1.5 s to the
              // handshake and 1.5 s more.
              if (sendTime != 0) {
                  throw new IOException();
			  } else {
		          sendTime = System.currentTimeMillis();
		        	send_task( TaskCreator.createHandShockTask());
				  count = 0;
			  }
          }
          
          int bytes_read = 0;
          // Reads only when available() reports data other than 65535, so the loop does not wait
          // inside read() and can keep counting idle polls.
          if (_in_stream.available() != 0 && _in_stream.available() != 65535) {
        	  bytes_read = _in_stream.read(_buffer);
          }
          	
          
          if (bytes_read > 0) {
        	  process(_buffer, bytes_read);
			  sendTime = 0;
			  count = 0;
          } else {
			count++;
        	  Thread.sleep(50);
          }
          
        } catch (Exception e) {
          e.printStackTrace();
          // stop() or a newer start() ended this thread on purpose; that is no link loss.
          if (!_running || !runner) break;
          _running = false;
          // stop() closes the streams and also cancels this thread, so the loop ends at its next
          // check.
          IRealTimeAcquisition.this.stop();
          HandlerEvent event = new HandlerEvent("ioexception", System.currentTimeMillis(), bluetoothConnectTask);
          HandlerManager.getManager().sendSynchronizedEvent(event);
        }
      }
    }

    public void cancel() {
      runner = false;
      interrupt();
    }
  }

  protected abstract void check(int type);

  public void start_ecg_acq() {
    Task task = TaskCreator.createStartAcqTask();
    send_task(task);
    _acq_started = true;
  }

  public abstract IData end_ecg_acq();
  
  public boolean start_bp_acq() {
	Task task = TaskCreator.createNIBPAcqTask();
	send_task(task);
	_acq_started = true;
	return true;
}  
  
  public boolean end_bp_acq() {
	Task task = TaskCreator.createEndNIBPAcqTask();
	send_task(task);
	_acq_started = false;
	return false;
  }
  
  public void start_bp_adjust() {
	  Task task = TaskCreator.createStartAdjustTask();
	  send_task(task);
  }
  
  public void end_bp_adjust() {
	  Task task = TaskCreator.createEndAdjustTask();
	  send_task(task);
  }
  
  public void cancel_ssc() {
	  Task task = TaskCreator.createCancelSSC();
	  send_task(task);
  }
  public void startBGTask() {
	  _acq_started = true;
}
  
  public boolean is_acq_started() {
	return _acq_started;
  }
  
  /**
   * Start time becomes the current Unix time in seconds and the count is reset to 0, so
   * createPlanTask sends no interval entries (len 13, a 16-byte frame). A plan with id -1 is
   * registered first.
   */
  public void send_plan_task(MeasurePlanModel plan) {
	  plan.setStartTime((int)(System.currentTimeMillis()/1000),true);
	  plan.setTotalCount((short) 0);
	  if(plan.getId() == -1){
		  MeasurePlanManager.getManager(null).addMeasurePlanModel(plan);  
	  }
	  Task task = TaskCreator.createPlanTask(plan);
	  send_task(task);
  }

  public void start_plan_bp_acq() {
	  _acq_started = true;
  }
  
  public void end_plan_bp_acq() {
	  _acq_started = false;
  }

}
