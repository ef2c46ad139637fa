// Stand-in for Unity's com.unity3d.player.UnityPlayer (the host engine, which ships only inside a
// Unity player): the game's current activity, and the messages the SDK sends to the game, printed
// and kept in order so a run can be followed.
package com.unity3d.player;

import android.app.Activity;
import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, oldest first, as "object.method(text)". */
    public static final List<String> MESSAGES = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String text) {
        String message = gameObject + "." + method + "(" + text + ")";
        synchronized (MESSAGES) {
            MESSAGES.add(message);
        }
        System.out.println("UnitySendMessage " + message);
    }
}
