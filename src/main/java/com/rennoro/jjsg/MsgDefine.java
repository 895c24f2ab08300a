/*
 * Integer codes shared by JjsgJniHelper, which sets them as Message.what, and JjsgGame's handler,
 * which switches on them, so each code must stay distinct. The payment codes are grouped by
 * leading hex digit, one block per payment source.
 */
package com.rennoro.jjsg;

public class MsgDefine {
	//对话框
	public static final int SHOW_DIALOG = 0x0001;
	
	//打开网址
	public static final int OPEN_URL=0x0002;
	public static final int SHOW_URL=0x0003;
	public static final int INIT_WEB_VIEW=0x0004;
	public static final int REMOVE_WEB_VIEW=0x0005;
	public static final int OPEN_GALLERY=0x0006;
	/**
	 * Used as the startActivityForResult request code for the gallery pick, not as a message code.
	 */
	public static final int PHOTO_PICKED_WITH_DATA=0x0007;
	public static final int PHOTO_UPLOAD_DONE=0x0008;
	public static final int START_CHECK_NOTIFICATION=0x0009;
	public static final int GET_SHOWVERSION=0x0010;
	
	//爱贝支付消息
	public static final int IPAY_INIT = 0x1001;			//初始化
	public static final int IPAY_EXIT = 0x1002;			//退出
	public static final int IPAY_PAY = 0x1003;			//支付
	
	//酷动支付消息
	public static final int KUDONG_INIT = 0x2001;
	public static final int KUDONG_LOGIN = 0x2002;
	public static final int KUDONG_LOGOUT = 0x2003;
	public static final int KUDONG_PAY = 0x2004;
	public static final int KUDONG_USERSELSERVER = 0x2005;
	
	//YOUXIDUO支付消息
	public static final int YOUXIDUO_INIT = 0x3001;
	public static final int YOUXIDUO_LOGIN = 0x3002;
	public static final int YOUXIDUO_LOGOUT = 0x3003;
	public static final int YOUXIDUO_PAY = 0x3004;
	
	//UC支付消息
	public static final int UC_PAY_END = 0x4001;
	
}
