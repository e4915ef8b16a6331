// Stand-in for the Unity engine, which loads these plug-ins: UnitySendMessage logs what the
// game's object would receive (tag "Unity") instead of calling into the engine.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
