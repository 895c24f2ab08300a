/*
 * Holds a dialog title and message as one Message payload for the handler.
 */
package com.rennoro.jjsg;

/**
 * 用于从C++端传递来显示对话框时的数据
 * 通过Handler传递到UI线程
 */
public class DialogMessage {
	public String title;
	public String msg;
}
