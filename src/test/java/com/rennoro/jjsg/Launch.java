package com.rennoro.jjsg;

import android.view.View;
import android.view.ViewGroup;

import cocos2dcpp.ShadowJjsgJniHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs with -Dtest=Launch. Starts JjsgGame as Android's launcher does, prints what it
 * shows and what reached the native library's stand-in, then finishes the game.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		// setup() drives create, start and resume, as a launch does.
		ActivityController<JjsgGame> controller = Robolectric.buildActivity(JjsgGame.class).setup();
		JjsgGame game = controller.get();
		ViewGroup content = game.findViewById(android.R.id.content);
		System.out.println("JjsgGame started (" + game.getPackageName() + "), showing:");
		for (int i = 0; i < content.getChildCount(); i++) {
			View view = content.getChildAt(i);
			System.out.println("  " + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
		}
		System.out.println("native calls: " + ShadowJjsgJniHelper.calls);
		// finish() runs first so the activity is finishing when it is destroyed. The calls printed
		// afterwards show what teardown sent to native.
		game.finish();
		controller.pause().stop().destroy();
		System.out.println("JjsgGame finished; native calls: " + ShadowJjsgJniHelper.calls);
	}
}
