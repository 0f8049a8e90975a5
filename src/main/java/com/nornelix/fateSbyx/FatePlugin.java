/*
 * Static bridge that Unity calls: each method takes the host Activity, reads device, process or
 * storage state, and reports it to the "SdkObj" object through UnityPlayer.UnitySendMessage under
 * a named callback. Several methods first store the Activity in the shared myActivity field, then
 * post a Runnable to the UI thread that reads that field when it runs. GetPersistentDataPath
 * checks mount state, then free space via readSDCard, and either sends the external files path or
 * shows a blocking dialog whose only button ends the process. No failure path ever sends a
 * callback.
 */
package com.nornelix.fateSbyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

@SuppressLint("NewApi")
public class FatePlugin {
	/**
	 * Written by SetScreenUnLock, CallChangeApp, ReStartApp and GetPersistentDataPath. Queued
	 * Runnables read it when they run, not when they are posted, so they use whichever Activity
	 * was stored most recently.
	 */
	public static Activity myActivity;

	public static void SetScreenUnLock(Activity activity){
		Log.d("fategg", "SetScreenUnLock");
		myActivity = activity;
		// Window flags are changed on the UI thread. The flag keeps the screen on only while this
		// Activity's window is showing.
		activity.runOnUiThread(new Runnable(){
			public void run(){
				myActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	public static void GetDeviceId(Activity activity){
		Log.d("fategg", "GetDeviceId");
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);  
		// Each part falls back to an empty string, so the result always has exactly two '#'
		// separators. For example, no IMEI, model "X" and release "9" give "#X#9".
		String imei = "";
		if(tm != null) imei = tm.getDeviceId();
		if(imei == null) imei = "";
		String model = Build.MODEL;
		if(model == null) model = "";
		String version = Build.VERSION.RELEASE;
		if(version == null) version = "";
		String deviceId = imei + "#" + model + "#" + version;
		UnityPlayer.UnitySendMessage("SdkObj","DeviceIdCallBack",deviceId);
	}

	public static void GetRunningAppInfo(Activity activity){
		Log.d("fategg", "GetRunningAppInfo");
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
		String runStr = "";
		// Every name is followed by '#', so the string ends with a trailing separator, and an
		// empty list sends "". For example, processes a and b give "a#b#".
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
			runStr += appProcess.processName + "#";
		}
		UnityPlayer.UnitySendMessage("SdkObj","RunningAppInfoCallBack",runStr);
	}

	public static void CallChangeApp(Activity activity,String filePath){
		Log.d("fategg", "CallChangeApp");
		myActivity = activity;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file Uri with the APK MIME type lets the system package installer handle this
        // ACTION_VIEW intent.
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        myActivity.startActivity(intent);
	}

	public static void ReStartApp(Activity activity){
		Log.d("fategg", "ReStartApp");
        myActivity = activity;
        activity.runOnUiThread(new  Runnable(){
	            public void run(){
					AlertDialog.Builder exitDialog = new AlertDialog.Builder(myActivity);
					exitDialog.setTitle("系统提示");
					exitDialog.setMessage("检测到下载过程中出现问题，请点击确定按钮退出后重启游戏");
					// Non-cancelable, so Back cannot dismiss the dialog. The only way out is the
					// button, which calls System.exit(0) and ends the whole process.
					exitDialog.setCancelable(false);
					DialogInterface.OnClickListener okHandler = new OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					};
					exitDialog.setPositiveButton("确定", okHandler);
					exitDialog.show();
	            }
	        }
		);
	}

	public static void GetPersistentDataPath(Activity activity){
		myActivity = activity;
		Log.d("fategg", "sd卡状态--" + Environment.getExternalStorageState());
		// Three outcomes: mounted with more than 120 MB sends the path, mounted with less shows a
		// low-space dialog, and not mounted shows a no-storage dialog.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { 
			int size = FatePlugin.readSDCard();
			// The test is strictly greater than 120, so exactly 120 MB takes the low-space branch.
			if(size > 120){
				Log.d("fategg", "sd卡剩余空间--" + size + "M");
				// getExternalFilesDir(null) returns null when storage is unavailable, even after
				// the mount check above. That case gets its own dialog.
				File externalFilesDir = myActivity.getExternalFilesDir(null);
				if(externalFilesDir != null){
					String externalStoragePath = externalFilesDir.getAbsolutePath();
					Log.d("fategg", "sd卡 缓存路径正常--" + externalStoragePath);
					UnityPlayer.UnitySendMessage("SdkObj","GetPersistentDataPathCallBack",externalStoragePath);
				}else{
					Log.d("fategg", "sd卡 缓存路径异常--");
					activity.runOnUiThread(new  Runnable(){
				            public void run(){
								AlertDialog.Builder exitDialog = new AlertDialog.Builder(myActivity);
								exitDialog.setTitle("系统提示");
								exitDialog.setMessage("手机外部存储读取异常，请电话联系客服退待机修复");
								exitDialog.setCancelable(false);
								DialogInterface.OnClickListener okHandler = new OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										System.exit(0);
									}
								};
								exitDialog.setPositiveButton("确定", okHandler);
								exitDialog.show();
					        }
					    }
					);
				}
			}else{
				Log.d("fategg", "sd卡剩余空间不足--" + size + "M");
				activity.runOnUiThread(new  Runnable(){
			            public void run(){
							AlertDialog.Builder exitDialog = new AlertDialog.Builder(myActivity);
							exitDialog.setTitle("系统提示");
							exitDialog.setMessage("手机外部存储剩余空间不足120M");
							exitDialog.setCancelable(false);
							DialogInterface.OnClickListener okHandler = new OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									System.exit(0);
								}
							};
							exitDialog.setPositiveButton("确定", okHandler);
							exitDialog.show();
		            	}
	        		}
				);
			}
		}else{
			activity.runOnUiThread(new  Runnable(){
		            public void run(){
						AlertDialog.Builder exitDialog = new AlertDialog.Builder(myActivity);
						exitDialog.setTitle("系统提示");
						exitDialog.setMessage("没有检测到外部存储设备");
						exitDialog.setCancelable(false);
						DialogInterface.OnClickListener okHandler = new OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								System.exit(0);
							}
						};
						exitDialog.setPositiveButton("确定", okHandler);
						exitDialog.show();
		            }
		        }
			);
		}
	}

	// Free space on external storage in MB, 0 when not mounted
	static int readSDCard() {
		int availSize = 0;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			// The multiplication runs in long before dividing, and only the MB result is cast to
			// int. For example, 262144 free blocks × 4096 bytes = 1073741824 bytes, which gives
			// 1024.
			availSize = (int) (availCount * blockSize / 1024 / 1024);            
		}
		return availSize;
	}

	// Free space on the data partition in MB
	static int readSystem() {
		File root = Environment.getDataDirectory();
		Log.d("fategg", "@@@@@@@@@@@@@@@@@@@@@@root.getPath() = :" +root.getPath());
		StatFs sf = new StatFs(root.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		// Same block arithmetic as readSDCard, but on the data directory, with no mount check.
		return (int)(availCount*blockSize/1024/1024);

	}

	/**
	 * Only logs and sends no callback. It finds this app's own process by matching its name to the
	 * package name and logs it under the background tag when importance is IMPORTANCE_BACKGROUND,
	 * otherwise under the foreground tag.
	 */
	public static void isBackground (Activity activity) {
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(
				Context.ACTIVITY_SERVICE);  
		List<RunningAppProcessInfo> appProcesses = activityManager  
				.getRunningAppProcesses();  
		for (RunningAppProcessInfo appProcess : appProcesses) {  
			if (appProcess.processName.equals(activity.getPackageName())) {  
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {  
					Log.d("fategg 后台", appProcess.processName);  
				} else {  
					Log.d("fategg 前台", appProcess.processName);  
				}  
			}  
		}       
	} 
}
