/*
 * Static bridge between the native game code and the Android activity. The native methods pass
 * results and events into the game, while the private static methods wrap a MsgDefine code and
 * payload in a Message and post it to the handler given to init, so UI work runs on that handler's
 * thread instead of the caller's. init must run before any posting method, since until then
 * mHandler is null.
 */
package com.rennoro.jjsg;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class JjsgJniHelper {
	private static Handler mHandler;
	private static Activity mActivity;
	
	public static void init(Handler handler) {
		mHandler = handler;
	}
	
	public static void setActivity(Activity activity) {
		mActivity = activity;
	}
	public static native void exitApp();
	public static native void cancelExitApp();
	public static native void headUploadDone(String url);
	public static native void setShowVersion(String version);
	public static native void syncYuanbaoData();

	/**
	 * C++调用，显示对话框
	 */
    @SuppressWarnings("unused")
	private static void showTipDialog(String title, String msg){
		// obtainMessage returns a pooled Message already targeted at mHandler, so sendToTarget
		// delivers it there.
		Message m = mHandler.obtainMessage();
		m.what = MsgDefine.SHOW_DIALOG;
		DialogMessage dm = new DialogMessage();
		dm.title = title;
		dm.msg = msg;
		m.obj = dm;
		m.sendToTarget();	//发送至UI线程处理
    }

    @SuppressWarnings("unused")
	private static void initWebView(int jx,int jy,int jwidth,int jheight){
		Message m = mHandler.obtainMessage();
		m.what = MsgDefine.INIT_WEB_VIEW;
		// Packed in x, y, width, height order, which JjsgGame's handler unpacks by index.
		int[] windowsize = {jx,jy,jwidth,jheight};
		m.obj = windowsize;
		m.sendToTarget();
    }
	
	@SuppressWarnings("unused")
	private static void removeWebView(){
		Message m = mHandler.obtainMessage();
		m.what = MsgDefine.REMOVE_WEB_VIEW;
		m.sendToTarget();
	}
	
    @SuppressWarnings("unused")
	private static void openURL(String strurl){
		Message m = mHandler.obtainMessage();
		m.what = MsgDefine.OPEN_URL;
		m.obj = strurl;
		m.sendToTarget();
    }
    
    @SuppressWarnings("unused")
	private static void showURL(String strurl){
		Message m = mHandler.obtainMessage();
		m.what = MsgDefine.SHOW_URL;
		m.obj = strurl;
		m.sendToTarget();
    }
    
    @SuppressWarnings("unused")
	private static void openGalley(){
		// Carries no payload; the handler opens the image picker.
		Message m = mHandler.obtainMessage();
		m.what = MsgDefine.OPEN_GALLERY;
		m.sendToTarget();
    }
    
    @SuppressWarnings("unused")
	private static void startPushService(int serverId, int accountId, String uui, String userName) {
    }
    
    @SuppressWarnings("unused")
	private static void getShowVersion() {
    	Message m = mHandler.obtainMessage();
		m.what = MsgDefine.GET_SHOWVERSION;
		m.sendToTarget();
    }
}
