/*
 * Robolectric tests that start UnityPlayerAct, call FatePlugin's static methods on it, and check
 * what they cause: window flags, the started intent, the newest alert dialog, and the lines the
 * UnityPlayer stub logs under the UnitySendMessage tag. Each test gets a fresh activity from
 * start. The helper sent reads back what went to SdkObj by parsing those log lines. Shadow state
 * (device id, process list, storage) is set inside a test just before the FatePlugin call that
 * reads it.
 */
package com.nornelix.fateSbyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.nornelix.fateSbyx.uc.R;
import com.nornelix.fateSbyx.uc.UnityPlayerAct;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FatePluginTest {
	private UnityPlayerAct activity;

	@Before
	public void start() {
		// setup drives the activity through create, start and resume, so its window and content
		// view exist before each test.
		activity = Robolectric.buildActivity(UnityPlayerAct.class).setup().get();
	}

	@Test
	public void launchShowsUnityPlayerUnderAppName() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertEquals("FateSbyx", activity.getString(R.string.app_name));
		assertEquals("FateSbyx", activity.getTitle().toString());
	}

	@Test
	public void setScreenUnLockKeepsScreenOn() {
		// Checked first so the test proves SetScreenUnLock set the flag, not that it was already
		// on at launch.
		assertFalse(keepsScreenOn());
		FatePlugin.SetScreenUnLock(activity);
		assertTrue(keepsScreenOn());
	}

	@Test
	public void deviceIdJoinsImeiModelAndRelease() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		FatePlugin.GetDeviceId(activity);
		// The expected message is the device id, model and release joined by '#', for example
		// 860000000000001#<model>#<release>.
		String rest = "#" + Build.MODEL + "#" + Build.VERSION.RELEASE;
		assertEquals("860000000000001" + rest, sent("DeviceIdCallBack"));

		// Cleared because sent returns the first matching line, which would otherwise still be the
		// first call's message.
		ShadowLog.clear();
		shadowOf(tm).setDeviceId(null);
		FatePlugin.GetDeviceId(activity);
		// With a null device id that part is empty, so the message begins with '#'.
		assertEquals(rest, sent("DeviceIdCallBack"));
	}

	@Test
	public void runningAppInfoListsEveryProcess() {
		setProcesses(process("com.a", RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
				process("com.b", RunningAppProcessInfo.IMPORTANCE_BACKGROUND));
		FatePlugin.GetRunningAppInfo(activity);
		// Every process name is followed by '#', including the last, and importance does not
		// filter the list.
		assertEquals("com.a#com.b#", sent("RunningAppInfoCallBack"));
	}

	@Test
	public void callChangeAppOpensTheApk() {
		FatePlugin.CallChangeApp(activity, "/sdcard/update.apk");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("file:///sdcard/update.apk", intent.getDataString());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void reStartAppShowsExitDialog() {
		FatePlugin.ReStartApp(activity);
		assertExitDialog("检测到下载过程中出现问题，请点击确定按钮退出后重启游戏");
	}

	@Test
	public void persistentDataPathNeedsMountedStorageWithMoreThan120M() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 4096-byte blocks: 30976 make 121 MB, 30720 make 120 MB
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 30976, 30976);
		// 30976 free blocks pass. Exactly 120 MB (30720 blocks) shows the dialog below, so the
		// check needs strictly more than 120 MB.
		FatePlugin.GetPersistentDataPath(activity);
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), sent("GetPersistentDataPathCallBack"));

		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 30720, 30720);
		FatePlugin.GetPersistentDataPath(activity);
		assertExitDialog("手机外部存储剩余空间不足120M");

		// The free space is still too low here, yet the no-storage message appears, so the storage
		// state is checked before the free space.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		FatePlugin.GetPersistentDataPath(activity);
		assertExitDialog("没有检测到外部存储设备");
	}

	@Test
	public void isBackgroundLogsOwnProcessByImportance() {
		String own = activity.getPackageName();
		setProcesses(process("com.other", RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
				process(own, RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
		FatePlugin.isBackground(activity);
		// Only the app's own process is logged; com.other writes nothing even though it is in the
		// background.
		assertEquals(own, ShadowLog.getLogsForTag("fategg 前台").get(0).msg);
		assertTrue(ShadowLog.getLogsForTag("fategg 后台").isEmpty());

		// The log is not cleared, so the foreground tag still holds just the single entry from the
		// first call.
		setProcesses(process(own, RunningAppProcessInfo.IMPORTANCE_BACKGROUND));
		FatePlugin.isBackground(activity);
		assertEquals(own, ShadowLog.getLogsForTag("fategg 后台").get(0).msg);
		assertEquals(1, ShadowLog.getLogsForTag("fategg 前台").size());
	}

	private boolean keepsScreenOn() {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	/**
	 * Looks for log lines starting 'SdkObj <method> ' and returns the rest of the first one, or
	 * null if there is none. An earlier message for the same method therefore wins until the log
	 * is cleared.
	 */
	private static String sent(String method) {
		String prefix = "SdkObj " + method + " ";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
			if (item.msg.startsWith(prefix)) return item.msg.substring(prefix.length());
		}
		return null;
	}

	private static RunningAppProcessInfo process(String name, int importance) {
		RunningAppProcessInfo info = new RunningAppProcessInfo();
		info.processName = name;
		info.importance = importance;
		return info;
	}

	private void setProcesses(RunningAppProcessInfo... processes) {
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(processes));
	}

	/**
	 * Only the newest dialog is checked; it must be showing, carry the given message, refuse
	 * cancel and have a positive button labelled 确定.
	 */
	private static void assertExitDialog(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}
}
