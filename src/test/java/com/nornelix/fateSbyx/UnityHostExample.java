/*
 * Runs every FatePlugin entry point once, in a fixed order, against a freshly set-up
 * UnityPlayerAct, and prints the title and the installer intent's data. It asserts nothing, so it
 * fails only if a call throws.
 */
package com.nornelix.fateSbyx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.nornelix.fateSbyx.uc.UnityPlayerAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

// Starts the app as Android does, then calls FatePlugin as the game's Unity scripts do.
// The messages sent to SdkObj show in the log (-Drobolectric.logging=stdout).
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() {
		UnityPlayerAct activity = Robolectric.buildActivity(UnityPlayerAct.class).setup().get();
		System.out.println("Started " + activity.getTitle());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 50000 free 4096-byte blocks is about 195 MB, above the 120 MB the path check needs.
		// GetPersistentDataPath therefore sends the path instead of showing the exit dialog.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);

		FatePlugin.SetScreenUnLock(activity);
		FatePlugin.GetDeviceId(activity);
		FatePlugin.GetRunningAppInfo(activity);
		FatePlugin.isBackground(activity);
		FatePlugin.GetPersistentDataPath(activity);
		FatePlugin.CallChangeApp(activity, "/sdcard/update.apk");
		System.out.println("Installer opens " + shadowOf(activity).getNextStartedActivity().getData());
		FatePlugin.ReStartApp(activity);
	}
}
