/*
 * One method, which receives a FIAMDisplayMessage for each click.
 */
package com.eldelia.firebase.inappmessaging;

/**
 * Implemented by the game (a Unity AndroidJavaProxy) to receive the messages that the user clicks.
 */
public interface FIAMNotificationCallback {

    void onMessageClickedWithActionCallback(FIAMDisplayMessage message);
}
