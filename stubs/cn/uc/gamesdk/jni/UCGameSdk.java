/*
 * Stand-in for the UC game SDK (sign-in and payment), which is not rebuilt here: it only keeps the
 * activity it is given until the SDK is exited, and shows no float button.
 */
package cn.uc.gamesdk.jni;

import android.app.Activity;

public class UCGameSdk {
	public static Activity currentActivity;

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public static void destroyFloatButton() {
	}

	public static void exitSDK() {
		currentActivity = null;
	}
}
