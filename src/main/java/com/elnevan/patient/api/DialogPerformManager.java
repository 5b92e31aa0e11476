/*
 * Shows queued dialogs one at a time across the process. addDialog queues each dialog once and
 * starts a main-thread handler that polls every 500 ms. The handler shows the head of the queue
 * only while no queued dialog is current and no HTTP request has signalled through show(). The
 * manager is each queued dialog's dismiss listener, so onDismiss removes the entry, runs its
 * DisMissListener and frees the slot for the next one. Polling stops once the queue is empty.
 */
package com.elnevan.patient.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elnevan.patient.connect.http.HttpDialog;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 用来管理整个进程的Dialog显示，控制多个dialog依次分步显示
 */
public class DialogPerformManager  implements HttpDialog.DialogStatus,DialogInterface.OnDismissListener {
    private static final String TAG = "DialogPerformManager";
    //待显示的dialog队列
    private List<DialogModel> dialogs = new ArrayList<DialogModel>();
    private static DialogPerformManager manager;
    //dialog进行显示的标致
    private boolean runner = false;
    private boolean isWait = false;
    //当前正在显示的窗口
    private  DialogModel currentDialog = null;

    private DialogPerformManager(){
    }
    
    /**
     * The activity argument is not used; one instance serves the whole process.
     */
    public static DialogPerformManager getManager(Activity activity){
    	if(manager==null){
    		manager = new DialogPerformManager();
    	}
    	
    	return manager;
    }
    
    /**
     * 添加一个dialog到当前队列中
     * @param dialog
     */
    public void addDialog(Dialog dialog,DisMissListener listener){
    	//判断是否已经存在
    	for (DialogModel model : dialogs) {
			if(model.dialog.equals(dialog)){
				return;
			}
		}
    	DialogModel model = new DialogModel();
    	model.dialog = dialog;
    	// Replaces any dismiss listener already set on the dialog, so dismissal work must go
    	// through the DisMissListener, which must not be null because onDismiss calls it
    	// unchecked.
    	model.dialog.setOnDismissListener(this);
    	model.listener = listener;
    	dialogs.add(model);
    	
    	// runner keeps a second add from starting a parallel polling loop.
    	if(!runner){
    		//开启消息队列,通过消息队列，来控制多个dialog的显示
    		runner = true;
    		handler.sendEmptyMessageDelayed(0, 500);
    	}
    	
    }

    
    class DialogModel{
    	Dialog dialog;
    	DisMissListener listener;
    }
    
    
    private Handler handler = new Handler(Looper.getMainLooper()){
    	
    	public void handleMessage(Message msg) {
    		if(dialogs.size()==0){
    			runner = false;
    			//说明不再进行显示，直接退出
    			return;
    		}
    		// Every branch except the empty-queue one schedules another poll in 500 ms.
    		if(isWait){
    			//当前还在请求网络，停止弹出
    			handler.sendEmptyMessageDelayed(0, 500);
    			return ;
    		}
    		
    		if(currentDialog!=null){
    			handler.sendEmptyMessageDelayed(0, 500);
        		return ;
    		}
    		//获取第一个dialog，直接显示
    		DialogModel model = dialogs.get(0);
    		// A head dialog that is already showing is not made current; it leaves the queue only
    		// when dismissed.
    		if(model.dialog!=null&&!model.dialog.isShowing()){
    			//当前没有显示 则显示
    			currentDialog = model;
    			model.dialog.show();
    			//这里不在处理事件 dismis 后才处理
    		}
    		//等待下一个dialog的弹出处理
    		handler.sendEmptyMessageDelayed(0, 500);
    		
    	};
    };
    
    
    @Override
	public void show() {
    	Log.e(TAG,"close_dialog---> show");
    	isWait = true;
	}
    



    @Override
    public void dismiss() {
        Log.e(TAG,"close_dialog---> dismiss");
        isWait = false;
    }

    /**
     * 添加dismiss的点击事件，当前显示的Dialog响应消失事件，都会通过这个事件进行处理
     * @param dialog
     */
	@Override
	public void onDismiss(DialogInterface dialog) {
		DialogModel findModel = null;
		for (DialogModel model : dialogs) {
			if(model.dialog.equals(dialog)){
				findModel = model;
				break;
			}
		}
		
		if(findModel!=null){
			dialogs.remove(findModel);
			findModel.listener.dismiss(findModel.dialog);
			currentDialog = null;
		}
	}
	/**
	 * 销毁监听器
	 *
	 */
	public static interface DisMissListener{
		void dismiss(Dialog dialog);
	}

}
