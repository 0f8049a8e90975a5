// A plain stand-in for the Unity engine's player, which can't run here: a blank view that the
// activity shows, and UnitySendMessage, which writes what the game's scripts would receive to the log.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View {
	public UnityPlayer(Context context) {
		super(context);
	}

	/**
	 * Does nothing here, unlike Unity, where it pauses the player.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void quit() {
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnitySendMessage", gameObject + " " + method + " " + message);
	}
}
