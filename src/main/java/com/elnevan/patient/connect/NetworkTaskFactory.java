/*
 * Builds network request tasks from an integer type code plus a loosely typed payload, and hands
 * them to a connection manager. A lazily created singleton owns two handlers, one for HTTP and one
 * for TCP. Each handler pairs a connection manager with a message builder held in `send`, which
 * produces the tasks. `handle`, `sendTask` and `sendSyncTask` go only through the HTTP handler.
 * The TCP handler is reached through `getTcpTaskTypeHandle`, and its `handle` builds a task and
 * sends it in one step. Callers must pass the payload shape each type code expects, because every
 * case casts `obj` directly and a wrong shape throws a `ClassCastException`.
 */
package com.elnevan.patient.connect;

import com.elnevan.patient.api.MeasurePlanModel;
import com.elnevan.patient.api.User;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpJsonDataSend;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.connect.tcp.TCPNetworkTask;
import com.elnevan.patient.connect.tcp.TcpByteSend;
import com.elnevan.patient.connect.tcp.TcpConnectManager;
import com.elnevan.patient.measure.ecg.ECGData;
import com.elnevan.patient.measure.ecg.ECGServiceStrategy;
import com.elnevan.patient.question.Message;
import com.elnevan.patient.storage.ECGStorageData;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class NetworkTaskFactory {

	/**
	 * The one shared instance, created on the first `getFactory` call and kept for the life of the
	 * process.
	 */
	private static NetworkTaskFactory factory;

	private HttpTaskTypeHandle httpTaskTypeHandle;

	private TcpTaskTypeHandle tcpTaskTypeHandle;

	/**
	 * Private so that only `getFactory` creates the factory; each factory gets its own HTTP and
	 * TCP connection managers.
	 */
	private NetworkTaskFactory() {
		httpTaskTypeHandle = new HttpTaskTypeHandle(new HttpConnectManager());
		tcpTaskTypeHandle = new TcpTaskTypeHandle(new TcpConnectManager());
	}

	/**
	 * Synchronized so that two threads making the first call at once cannot each build a factory
	 * with its own pair of managers.
	 */
	public static synchronized NetworkTaskFactory getFactory() {
		if (factory == null)
			factory = new NetworkTaskFactory();
		return factory;
	}

	/**
	 * Routes only to the HTTP handler. It returns null for a code with no case, and for the codes
	 * whose cases are empty there (`SENDTESTINFO`, `SENDSTOPSERVERTASK`, `SENDDATA`).
	 */
	public NetworkTask handle(int type, Object obj) {
		return httpTaskTypeHandle.handle(type, obj);
	}

	/**
	 * The task must be an `HttpTask`, as built by `handle`; a TCP task fails the cast.
	 */
	public void sendTask(NetworkTask task) {
		httpTaskTypeHandle.connectManager.sendTask((HttpTask) task);
	}

	public void sendSyncTask(NetworkTask task) {
		httpTaskTypeHandle.connectManager.sendSyncTask((HttpTask) task);
	}

	public HttpTaskTypeHandle getHttpTaskTypeHandle() {
		return httpTaskTypeHandle;
	}

	public TcpTaskTypeHandle getTcpTaskTypeHandle() {
		return tcpTaskTypeHandle;
	}

	/**
	 * Stops only the HTTP connection manager; the TCP manager is left as it is.
	 */
	public void stop() {
		if (httpTaskTypeHandle != null) {
			httpTaskTypeHandle.connectManager.stop();
		}
	}

	/**
	 * Generic base for a transport handler. `T` is the connection manager type, `F` is the message
	 * builder type, and `E` is the task type the handler returns.
	 */
	public abstract class NetworkTaskTypeHandle<T, F, E> {
		protected T connectManager;

		/**
		 * Left null here; each subclass constructor assigns its own builder right after calling
		 * `super`.
		 */
		protected F send;

		public NetworkTaskTypeHandle(T connect) {
			this.connectManager = connect;
		}

		public T getConnectManager() {
			return connectManager;
		}

		protected abstract E handle(int type, Object obj);

	}

	/**
	 * HTTP handler; each case turns a type code and its payload into an `HttpTask` through
	 * `HttpJsonDataSend`, without sending it.
	 */
	@SuppressWarnings("unchecked")
	public final class HttpTaskTypeHandle extends
			NetworkTaskTypeHandle<HttpConnectManager, HttpJsonDataSend, HttpTask> {

		public HttpTaskTypeHandle(HttpConnectManager connect) {
			super(connect);
			send = new HttpJsonDataSend();
		}

		@Override
		protected HttpTask handle(int type, Object obj) {
			
			// Stays null for any code without a case and for the empty cases, so callers can
			// receive null.
			HttpTask task = null;
			switch (type) {
			case SendTaskManager.SENDUPDATEAPK:

				task = (HttpTask) send.getUpdateApkMessage();

				break;
			case SendTaskManager.SENDUSERMSG:

				// The payload is either a `User` or an `Object[]` whose first element is the
				// `User`. The array form also calls `setFailedIsHandle(false)` on the built task.
				if (obj instanceof Object[]) {
					Object[] m = (Object[]) obj;
					User msgdata = (User) m[0];

					task = (HttpTask) send.getAlertUserMessage(msgdata);

					task.setFailedIsHandle(false);

				} else {
					User msgdata = (User) obj;

					task = (HttpTask) send.getAlertUserMessage(msgdata);
				}
				break;
			case SendTaskManager.SENDLOGIN:

				// A null payload builds the login message without an explicit user.
				if (obj != null) {
					User userdata = (User) obj;

					task = (HttpTask) send.getLoginMessage(userdata);
				} else {
					task = (HttpTask) send.getLoginMessage();
				}
				break;
			case SendTaskManager.SENDRIGISTER:

				task = (HttpTask) send.getRegisterMessage(obj);

				break;
			case SendTaskManager.SENDMEDICATIONDICTIONARY:

				// Expects an `int[]` of at least two values, passed on in order.
				int[] mds = (int[]) obj;

				task = (HttpTask) send.getMedicationDictionaryMessage(mds[0],
						mds[1]);

				break;
			case SendTaskManager.SENDSTARTMEDICATION:

				task = (HttpTask) send.getMedicationMessage();

				break;
			// Start, end and evaluate medication all build the same `getMedicationMessage` task
			// and ignore the payload.
			case SendTaskManager.SENDENDMEDICATION:

				task = (HttpTask) send.getMedicationMessage();

				break;
			case SendTaskManager.SENDEVMEDICATION:

				task = (HttpTask) send.getMedicationMessage();

				break;
			case SendTaskManager.SENDUSERSTATUS:

				task = (HttpTask) send.getUserStatusQueryMessage();

				break;
			case SendTaskManager.SENDFEEDBACK:

				String feedbackContent = (String) obj;

				task = (HttpTask) send.getFeedbackMessage(feedbackContent);

				break;
			case SendTaskManager.SENDBUGMSG:

				// Expects `Object[]{String, File}`.
				Object[] bugobj = (Object[]) obj;

				task = (HttpTask) send.getBugMessge((String) bugobj[0],
						(File) bugobj[1]);

				break;
			case SendTaskManager.SENDDOWNLOADUSER:

				task = (HttpTask) send.getDownloadUserMessage();

				break;
			case SendTaskManager.SENDGETCODE:

				task = (HttpTask) send.getGetCode((String) obj);

				break;
			case SendTaskManager.SENDBIND:

				task = (HttpTask) send.getBindMessage(obj);

				break;
			case SendTaskManager.SENDALERT:

				task = (HttpTask) send.getAlertPasswordMessage(obj);

				break;
			case SendTaskManager.SENDDISEASEDOWNLOAD:

				String datatype = (String) obj;

				task = (HttpTask) send.getDiseaseDownloadMessage(datatype);

				break;
			case SendTaskManager.SENDGETPAST:

				task = (HttpTask) send.getSendGetPast((String) obj);

				break;
			case SendTaskManager.SENDGETGROUP:
				// 小组 MSNID
				int[] msn = (int[]) obj;

				task = (HttpTask) send.getGroupMessage(msn[0], msn[1]);

				break;
			case SendTaskManager.SENDGETMESSAGE:
				// Expects an `int[]` of at least three values, passed on in order.
				int[] messages = (int[]) obj;

				task = (HttpTask) send.getResponesMessage(messages[0],
						messages[1], messages[2]);

				break;

			case SendTaskManager.SENDREVIEW:

				// Expects `Object[]{Integer, String}`.
				Object[] reviews = (Object[]) obj;

				task = (HttpTask) send.getSendReviewMessage((Integer) reviews[0], (String) reviews[1]);

				break;

			case SendTaskManager.SENDPRAISE:

				int praiseids[] = (int[]) obj;

				task = (HttpTask) send.getSendPraiseTask(praiseids[0],
						praiseids[1]);

				break;

			case SendTaskManager.SENDMEDICATIONREVIEW:

				String medicationReviews[] = (String[]) obj;

				task = (HttpTask) send.getSendMedicationReviewTask(
						medicationReviews[0], medicationReviews[1]);

				break;

			case SendTaskManager.SENDGETPRAISENUMBERS:

				String ids = (String) obj;

				task = (HttpTask) send.getSendMedicationPraises(ids);

				break;
			case SendTaskManager.SENDGETREVIEWNUMBERS:

				// The third element is turned into a string and passed first. For example, `{5,
				// 10, 42}` becomes the call `("42", 5, 10)`.
				int[] numbers = (int[]) obj;

				task = (HttpTask) send.getSendMedicationReviews(""
						+ numbers[2], numbers[0], numbers[1]);

				break;
			case SendTaskManager.SENDLOGOUT:

				task = (HttpTask) send.getLogoutMessage(null);

				break;
			case SendTaskManager.SENDLASTVERSION:

				task = (HttpTask) send.getLastDataBaseVersion();

				break;
			case SendTaskManager.SENDGETECGSTATUS:

				// Expects a `Long[]` of two values; unboxing a null element throws.
				Long[] objs = (Long[]) obj;
				task = (HttpTask) send.getEcgStatus(objs[0], objs[1]);

				break;
			case SendTaskManager.SENDADLISTTASK:

				// The payload must be a non-null `Long`, since unboxing null throws a
				// `NullPointerException`.
				long time = (Long) obj;
				task = (HttpTask) send.getAdList(time);

				break;
			case SendTaskManager.SENDADVICELIST:

				// Expects `Object[]{Long, Integer}` with an optional third element. When the third
				// element is present, it is added to the task as the parameter "param".
				Object[] adArray = (Object[]) obj;
				long start_index = (Long) adArray[0];
				int adOrder=(Integer)adArray[1];
				task = (HttpTask) send.getAdviceList(start_index,adOrder);
			
				// No braces: only the `addParam` line depends on the length check.
				if(adArray.length>2)
				task.addParam("param", adArray[2]);

				break;
			case SendTaskManager.SENDCURRENTADVICE:

				task = (HttpTask) send.getCurrentAdvice();

				break;
			case SendTaskManager.SENDQUESTIONLIST:

				int area = (Integer) obj;

				task = (HttpTask) send.getQuestionList(area);

				break;
			case SendTaskManager.SENDQUESTION:

				Object[] questionT = (Object[]) obj;
				// The first two elements must be `Integer` and the third a `String`.
				int did = (Integer) questionT[0], mid = (Integer) questionT[1];
				String questionText = (String) questionT[2];

				task = (HttpTask) send.getQuestion(did, mid, questionText);

				break;
			case SendTaskManager.SENDMYDOCTOR:

				task = (HttpTask) send.getMyDoctor((Integer) obj);

				break;

			case SendTaskManager.SENDADVICE:
				task = (HttpTask) send.getAdvice((Integer) obj);
				break;
			case SendTaskManager.SENDADTASK:
				String url = (String) obj;
				task = (HttpTask) send.getAdTask(url);
				break;
			case SendTaskManager.SENDDOCTORLIST:
				String hospitialName = (String) obj;
				task = (HttpTask) send.getDoctorListByHospital(hospitialName);
				break;
			case SendTaskManager.SENDBINDDOCTOR:
				JSONObject jsonObject = (JSONObject) obj;
				task = (HttpTask) send.bindDoctor(jsonObject);
				break;
			case SendTaskManager.SENDNEEDUPDATE:
				// The payload must be a non-null `Boolean`. Its value sets whether a failure is
				// handled for this task.
				task = (HttpTask) send.getIsNeedUpgrade();
				boolean isHandle = (boolean) obj;
				task.setFailedIsHandle(isHandle);
				break;
			case SendTaskManager.SENDITEMTASK:

				int dd = (Integer) obj;
				task = (HttpTask) send.getBitmapTask(dd);
				break;
			case SendTaskManager.SENDPHOTOUPLOAD:

				// Any cast or build exception is printed and swallowed; `task` then stays null and
				// null is returned.
				try {
					Object[] photos = (Object[]) obj;
					int uid = (Integer) photos[0];
					int iid = (Integer) photos[1];
					String fileName = (String) photos[2];
					task = (HttpTask) send.getPhotoUpload(uid, iid, fileName);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case SendTaskManager.SENDBINDDEVICETASK:
				task = (HttpTask) send.getBindDeviceTask();
				break;
			case SendTaskManager.SENDPHOTOSELECT:

				// Expects `Object[]{Integer, Integer}`.
				Object[] o = (Object[]) obj;
				int aid = (Integer) o[0];
				int iid = (Integer) o[1];

				task = (HttpTask) send.getPhotoSelect(aid, iid);

				break;
			case SendTaskManager.SENDBPTASK:

				task = (HttpTask) send.getSendNIbpDataMessage();

				break;
			case SendTaskManager.SENDPHOTODELETE:

				// Expects `Object[]{Integer, Integer, String}`; the same shape applies to the
				// download case below.
				Object[] o1 = (Object[]) obj;
				int aid1 = (Integer) o1[0];
				int iid1 = (Integer) o1[1];
				String fileName = (String) o1[2];

				task = (HttpTask) send.getPhotoDelete(aid1, iid1, fileName);

				break;

			case SendTaskManager.SENDPHOTODOWNLOAD:
				Object[] o2 = (Object[]) obj;
				int aid2 = (Integer) o2[0];
				int iid2 = (Integer) o2[1];
				String fileName2 = (String) o2[2];

				task = (HttpTask) send.getPhotoDownload(aid2, iid2, fileName2);

				break;
			case SendTaskManager.SENDBLOODSUGAR:

				// The boxed types must match exactly. For example, an `Integer` in slot 1 fails
				// the `Double` cast, and an `Integer` in slot 2 fails the `Short` cast.
				Object osugar[] = (Object[]) obj;
				int ar = (Integer) osugar[0];
				double sugarData = (Double) osugar[1];
				short sh = (Short) osugar[2];

				task = (HttpTask) send.getBloodSugarUpload(ar, sugarData,
						sh);

				break;

			case SendTaskManager.SINGLE_SENDEXCETION_ECG:
				// This case uses the fully qualified `ECGData` from another package, not the
				// imported one used by the other ECG cases.
				com.elrinex.tkecg_h01.ecg.ECGData ecgData = (com.elrinex.tkecg_h01.ecg.ECGData) obj;
				task = (HttpTask) send.getSendSingleEcgExceptionMessage(ecgData);
				break;
			
			case SendTaskManager.SENDEXCETION_ECG:
				// Expects `Object[]{ECGData, ECG_TYPE, Long}`.
				Object[] ecgdataobj = (Object[]) obj;
				ECGData ecgdata1 = (ECGData) ecgdataobj[0];
				ECGServiceStrategy.ECG_TYPE type2 = (ECGServiceStrategy.ECG_TYPE) ecgdataobj[1];
				long createtime = (Long) ecgdataobj[2];
				task = (HttpTask) send.getSendEcgExceptionMessage(ecgdata1, type2, createtime);
				break;
			
			case SendTaskManager.SINGLE_SENDMEASUREENDTASK:

				// A bare `ECGStorageData` keeps the task's default failure handling. The
				// `Object[]` form takes its first element instead and turns failure handling off.
				if(obj instanceof ECGStorageData){
					
					task= (HttpTask) send.getSendSingleMeasureEndMessage((ECGStorageData)obj);
					
				}else{
					
					Object[] datas=(Object[])obj;
					ECGStorageData data1=(ECGStorageData)datas[0];

					task = (HttpTask) send.getSendSingleMeasureEndMessage(data1);
					
					task.setFailedIsHandle(false);
				}
				
				
				break;

	   case SendTaskManager.SENDMEASUREPLANDATA:
	     
	     // Expects `Object[]{MeasurePlanModel, List, third}` with at least three slots, since
	     // `objects[2]` is always read. When the third element is a `String`, failure handling is
	     // turned on and that string becomes the failure content.
	     Object[] objects = (Object[]) obj;
	     task = (HttpTask) send.getSendMeasurePlanData((MeasurePlanModel) objects[0],(List) objects[1]);
	     if(objects[2]!=null&&objects[2] instanceof String){
	       
	       task.setFailedIsHandle(true);
	       task.setFailedContent((String) objects[2]);
	       
	     }
	     
	     break;

			case SendTaskManager.SENDMESSAGE:
				Message message = (Message) obj;
				task = (HttpTask) send.getSendMessageTask(message);
				break;
			case SendTaskManager.SENDUSERPHOTOUPLOAD:

				// As with photo upload, any exception is printed and the method returns null.
				try {
					Object[] photos = (Object[]) obj;
					String path = (String) photos[0];
					task = (HttpTask) send.getUserPhotoUpload(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SendTaskManager.SENDGETSMSINTERFACE:
				String phoneNumber = (String) obj;
				task = (HttpTask) send.getSmsInterface(phoneNumber);
			  break;	
			case SendTaskManager.SENDECGMODELTASK:
				ECGData ecgModelData = (ECGData) obj;
				task = (HttpTask) send.getSendECGModelMessage(ecgModelData);
			  break;
			case SendTaskManager.SENDECGNOWTASK:
				ECGData ecgNowData = (ECGData) obj;
				task = (HttpTask) send.getSendEcgNowMessage(ecgNowData);
			  break;
      case SendTaskManager.SENDMEASUREENDTASK:
	        
	        ECGData EcgData = (ECGData) obj;
	        task = (HttpTask) send.getSendMeasureEndMessage(EcgData);
	        break;
	      case SendTaskManager.SENDSSCTASK:
	        
	        task = (HttpTask) send.getSendSSCMessage();
	        break;
	      // These three codes are served by the TCP handler; here they build nothing and yield
	      // null.
	      case SendTaskManager.SENDTESTINFO:
	        break;
	      case SendTaskManager.SENDSTOPSERVERTASK:
	        break;
	      case SendTaskManager.SENDDATA:
	        break;  
		}

		return task;
	}


	}

	/**
	 * TCP handler: builds tasks through `TcpByteSend` and passes each one straight to the TCP
	 * connection manager. It also exposes the manager's address, port and device settings.
	 */
	@SuppressWarnings("unchecked")
	public final class TcpTaskTypeHandle extends
			NetworkTaskTypeHandle<TcpConnectManager, TcpByteSend, TCPNetworkTask> {

	  /**
	   * Only stored and returned; nothing in this handler reads it.
	   */
	  private int userStatus;
	  
		public TcpTaskTypeHandle(TcpConnectManager connect) {
			super(connect);
			send = new TcpByteSend();
			
		}

		@Override
		protected TCPNetworkTask handle(int type, Object obj) {

			TCPNetworkTask task = null;
			
			// With no device set on the connection manager, nothing is built or sent and the
			// method returns null.
			if(getDev() == null) return null;

			// Unlike the HTTP handler, each case with a task also calls `connectManager.sendTask`.
			// The returned task has therefore already been handed over for sending.
			switch (type) {

			// `SENDDATA` builds nothing, so null is returned.
			case SendTaskManager.SENDDATA:

				break;
			case SendTaskManager.SENDTESTINFO:
				
				task = (TCPNetworkTask) send.getTestInfoMessage();
				connectManager.sendTask(task);

				break;
			case SendTaskManager.SENDSSCTASK:
				
				task = (TCPNetworkTask) send.getSendSSCMessage();
				connectManager.sendTask(task);

				break;
			case SendTaskManager.SENDBPTASK:
				
				task = (TCPNetworkTask) send.getSendNIbpDataMessage();
				connectManager.sendTask(task);

				break;
			case SendTaskManager.SENDSTOPSERVERTASK:
				
				task = (TCPNetworkTask) send.getSendStopServerMessage();
				connectManager.sendTask(task);

				break;
			case SendTaskManager.SENDMEASUREENDTASK:
				
				// The payload must be the imported `ECGData` type; the same holds for the next two
				// cases.
				ECGData ecgdata = (ECGData) obj;
				task = (TCPNetworkTask) send.getSendMeasureEndMessage(ecgdata);
				connectManager.sendTask(task);

				break;
			case SendTaskManager.SENDECGMODELTASK:
				
				ECGData ecgModelData = (ECGData) obj;
				task = (TCPNetworkTask) send.getSendECGModelMessage(ecgModelData);
				connectManager.sendTask(task);
				
				break;
			case SendTaskManager.SENDECGNOWTASK:
				
				ECGData ecgNowData = (ECGData) obj;
				task = (TCPNetworkTask) send.getSendEcgNowMessage(ecgNowData);
				connectManager.sendTask(task);
				
				break;
			}
			return task;
		}

	
	 /**
	  * This and the following accessors pass straight through to the TCP connection manager, which
	  * holds the address, port and device values.
	  */
	 public String getIpAddress() {
	    return connectManager.getIpAddress();
	  }
	  
	 public void setIpAddress(String ipAddress){
	   
	   connectManager.setIpAddress(ipAddress);
	 }
	 
	 public String getPort(){
	   
	   return connectManager.getPort();
	 }
	 
	 public void setPort(String port){
	   
	   connectManager.setPort(port);
	 }
	 
	 public void setDev(String dev){
	   
	   connectManager.setDev(dev);
	 }
	 
	 public String getDev(){
	   
	   return connectManager.getDev();
	 }

    public int getUserStatus() {
      return userStatus;
    }

    public void setUserStatus(int userStatus) {
      this.userStatus = userStatus;
    }
	}
}
