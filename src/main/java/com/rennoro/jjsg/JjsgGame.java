/*
 * Hosts the Cocos2d-x game and carries out native-side requests on the Android UI. JjsgJniHelper
 * posts coded messages to mHandler, whose switch turns each one into a dialog, a browser intent,
 * an embedded WebView action, a gallery pick or a version reply. A picked image flows from
 * onActivityResult through doPhoto to doFileUpload. onCreate must register mHandler with both
 * helpers and build m_webLayout before any request arrives.
 */
package com.rennoro.jjsg;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.uc.gamesdk.jni.UCGameSdk;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class JjsgGame extends Cocos2dxActivity{
    static {
    	System.loadLibrary("cocos2dcpp");
    }
    
	static String urlToOpen;  
	static String urlToShow;
    /**
     * Full-window layout laid over the game view in onCreate; every embedded WebView is added
     * inside it.
     */
    LinearLayout m_webLayout;
    /**
     * Always the most recently opened WebView; updateURL and removeWebView act on it, so
     * openWebView must have run first.
     */
    WebView m_webView;
    
    //延时后重新同步元宝数据
    public static void syncYuanbao() {
    	// A separate thread keeps the five-second wait off the caller and the UI; if the sleep is
    	// interrupted, the sync is skipped.
    	new Thread() {
			public void run() {
				try {
					Thread.sleep(5000);
					JjsgJniHelper.syncYuanbaoData();
				} catch (InterruptedException e) {
					
				}
			};
		}.start();
    }
	
	/**
     * 消息处理
     */
    public Handler mHandler = new Handler() {
		// Built with the activity, so messages run on the UI thread; msg.obj's type depends on
		// msg.what and must match each case's cast.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefine.SHOW_DIALOG:
				final DialogMessage dm = (DialogMessage)msg.obj;
				// Cancel only closes the dialog; OK closes it and then asks the native side to
				// exit.
				new AlertDialog.Builder(JjsgGame.this)
		    	    .setTitle(dm.title)
		    	    .setMessage(dm.msg)
		    	    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	    	            public void onClick(DialogInterface dialog, int which) {
	    	        		dialog.dismiss();	//取消对话框
	    	            }
	    	        })
		    	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    	            public void onClick(DialogInterface dialog, int which) {
	    	                dialog.dismiss();	//退出对话框和游戏
	    	                JjsgJniHelper.exitApp();
	    	            }
	    	        })
	    	    .create().show();
				break;
				
			case MsgDefine.OPEN_URL:
				urlToOpen = (String)msg.obj;  
                Uri uri = Uri.parse(urlToOpen);  
                startActivity(new Intent(Intent.ACTION_VIEW,uri));
				break;
			
			case MsgDefine.SHOW_URL:
				urlToShow = (String)msg.obj; 
				updateURL(urlToShow);
				break;
			case MsgDefine.INIT_WEB_VIEW:
				// Holds x, y, width and height in that order, as packed by
				// JjsgJniHelper.initWebView.
				int[] windowsSize = (int[])msg.obj;
				openWebView(windowsSize[0], windowsSize[1], windowsSize[2], windowsSize[3]);
				break;
			case MsgDefine.REMOVE_WEB_VIEW:
				removeWebView();
				break;
			case MsgDefine.OPEN_GALLERY:
				doPickPhotoFromGallery();
				break;
			case MsgDefine.PHOTO_UPLOAD_DONE:
				String photo_url = (String)msg.obj;
				JjsgJniHelper.headUploadDone(photo_url);
				break;
			case MsgDefine.GET_SHOWVERSION:
				JjsgJniHelper.setShowVersion(getAndroidPackageVersion());
				break;
			}
		}
    };
    
    private String getAndroidPackageVersion()
	{
		// Stays empty if the package lookup fails, so the caller gets an empty string instead of
		// an exception.
		String android_version = "";
		try
		{
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			android_version = String.copyValueOf(packageInfo.versionName.toCharArray());
		} catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return android_version;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){  
		super.onCreate(savedInstanceState);
		JjsgJniHelper.init(mHandler);
		JjsgJniHelper.setActivity(this);
		
		// UploadUtil初始化
		UploadUtil.init(mHandler);
		UploadUtil.setActivity(this);

		
		UCGameSdk.setCurrentActivity(this);
		
        m_webLayout = new LinearLayout(this);
        // Added after the game view, so this layout and any WebView in it sit above the game and
        // cover the window.
        addContentView(m_webLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	@Override
	protected void onDestroy() {
		System.out.println("============onDestroy=============");
		
		// 退出前销毁悬浮按钮并注销SDK
		UCGameSdk.destroyFloatButton();
		UCGameSdk.exitSDK();
		
		super.onDestroy();
	}
	
	@Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// JjsgGame should create stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    	return glSurfaceView;
    }
    
    public void openWebView(final int x,final int y,final int width,final int height){
        // runOnUiThread lets this also be called off the UI thread; when called from the handler
        // it runs at once.
        runOnUiThread(new Runnable(){  
            public void run() {
            	m_webView = new WebView(JjsgGame.this);
                m_webLayout.addView(m_webView);
				// The cast holds because a LinearLayout gives its children LinearLayout params;
				// x=10, y=20 places the view 10 px from the left and 20 px from the top.
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)m_webView.getLayoutParams();
				linearParams.leftMargin = x;
				linearParams.topMargin = y;
				linearParams.width = width;
				linearParams.height = height;
				m_webView.setLayoutParams(linearParams);
				
                m_webView.setBackgroundColor(Color.TRANSPARENT);
                m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		   		m_webView.getSettings().setAppCacheEnabled(false);
        		m_webView.setWebViewClient(new WebViewClient(){  
            		// Returning false keeps link navigation inside this WebView instead of passing
            		// it to another app.
            		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            			return false;  
        			}  
        		}); 
            }  
        });
    }
	
	public void updateURL(final String url){  
		runOnUiThread(new Runnable(){  
            public void run() {
            	m_webView.loadUrl(url);
            }  
        }); 
	}
	
	public void removeWebView(){
        runOnUiThread(new Runnable(){  
            public void run() {
            	m_webLayout.removeView(m_webView);
            	m_webView.destroy();
            }  
        });
    }
	
	public void doPickPhotoFromGallery() { //选择相册
		try {
			 final Intent intent = new Intent();  
	         intent.setType("image/*");  
	         intent.setAction(Intent.ACTION_GET_CONTENT);  
	         // The chosen image returns through onActivityResult under this request code; if no
	         // app can pick content, a toast is shown instead.
	         startActivityForResult(intent, MsgDefine.PHOTO_PICKED_WITH_DATA);  
		} catch (ActivityNotFoundException e) {
			Toast.makeText(JjsgGame.this, "无法读取图片", Toast.LENGTH_LONG).show();
		}
	}
	
	// 处理相册选择的图片
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, and only the gallery request code is acted on.
		if (resultCode == RESULT_OK) {
			switch (requestCode)
			{
			case MsgDefine.PHOTO_PICKED_WITH_DATA:
				doPhoto(requestCode, data);
				break;
			default:
				break;
			}
		}
	}
	
	private void doPhoto(int requestCode, Intent data) {
		if(data == null) {
			Toast.makeText(JjsgGame.this, "选择图片文件出错", Toast.LENGTH_LONG).show();
		} else {
			Uri selectUri = data.getData();
			if (selectUri == null) {
				Toast.makeText(JjsgGame.this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			String picName = "";
			String[] projection = {MediaStore.Images.Media.DATA};
			// 从媒体库查询图片的文件路径
			Cursor cursor = managedQuery(selectUri, projection, null, null, null);
			if(cursor != null){   
		        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);     
		        if (column_index >= 0 && cursor.moveToFirst()) {
		        	picName = cursor.getString(column_index);
		        }
			}
			Log.i("pickphoto", "imagePath = "+picName);
			// Only paths ending in .png, .PNG, .jpg or .JPG pass, so an empty path, photo.jpeg or
			// photo.Png is rejected with a toast.
			if(picName == null || (!picName.endsWith(".png") && !picName.endsWith(".PNG") && !picName.endsWith(".jpg") && !picName.endsWith(".JPG"))) {
				Toast.makeText(JjsgGame.this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
				return;
			}
			doFileUpload(picName);
		}
	}
	
	private void doFileUpload(String filePath) {
		UploadUtil uploadUtil = UploadUtil.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", "11111");
		// The upload URL comes from the jjsg.upload.url system property, falling back to a
		// built-in default; the file goes under form field HJFILE.
		uploadUtil.uploadFile(filePath, "HJFILE", System.getProperty("jjsg.upload.url", "http://203.0.113.10/upload.php"), params);
	}
}
