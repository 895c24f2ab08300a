/*
 * Stand-in for libcocos2dcpp, the engine's and game's native library, which is not built here: a
 * Robolectric shadow of JjsgJniHelper's native methods that records each call with its argument,
 * in order. robolectric.properties registers it.
 */
package cocos2dcpp;

import com.rennoro.jjsg.JjsgJniHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JjsgJniHelper.class)
public class ShadowJjsgJniHelper {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected static void exitApp() {
		calls.add("exitApp");
	}

	@Implementation
	protected static void cancelExitApp() {
		calls.add("cancelExitApp");
	}

	@Implementation
	protected static void headUploadDone(String url) {
		calls.add("headUploadDone " + url);
	}

	@Implementation
	protected static void setShowVersion(String version) {
		calls.add("setShowVersion " + version);
	}

	@Implementation
	protected static void syncYuanbaoData() {
		calls.add("syncYuanbaoData");
	}
}
