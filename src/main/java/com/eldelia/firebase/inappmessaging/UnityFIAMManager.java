/*
 * Bridges Firebase In-App Messaging click events to a callback supplied by the Unity side.
 * getFIAMManagerImpl creates one shared manager on first use. Its constructor registers it as the
 * click listener and applies two flags read from the app's manifest meta-data. Each click arrives
 * in messageClicked, is wrapped in an FIAMDisplayMessage and passed to sendNotification.
 * sendNotification calls the static callback stored by setMessageClickWithActionCallback, so that
 * callback needs to be set before clicks arrive.
 */
package com.eldelia.firebase.inappmessaging;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

public class UnityFIAMManager implements FirebaseInAppMessagingClickListener {

    private static final String LOG_TAG = "UnityFIAMManager";

    /**
     * Holds the single manager returned by getFIAMManagerImpl; once created it is never replaced.
     */
    protected static UnityFIAMManager unityFIAMManager = null;
    /**
     * Static, so the callback set through any instance is the one that sendNotification calls.
     */
    protected static FIAMNotificationCallback fiamNotificationCallback;
    public Context mContext;
    protected Activity mActivity;

    public UnityFIAMManager(Context context, Activity activity) {
        this.mContext = context;
        this.mActivity = activity;
        // The listener is registered before the meta-data is read, so clicks are still forwarded
        // even if reading the meta-data fails below.
        FirebaseInAppMessaging.getInstance().addClickListener(this);
        try {
            Bundle b = mActivity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;

            // Bundle.getBoolean returns false when the key is absent, so a missing entry leaves
            // suppression and data collection unchanged. A null metaData bundle throws here, and
            // the NullPointerException handler below catches it.
            Boolean supressInAppMessagingOnAppLaunch = b.getBoolean("supress_inappmessaging_on_applaunch");
            Boolean allowInAppMessagingDataCollection = b.getBoolean("allow_inappmessaging_data_collection");
            Log.i(LOG_TAG, "Creating the FIAMClickListener for FIAM with attributes: " +
                    "supressInAppMessagingOnAppLaunch " + supressInAppMessagingOnAppLaunch + " allowInAppMessagingAutomaticDataCollection " + allowInAppMessagingDataCollection);

            if (supressInAppMessagingOnAppLaunch) {
                FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);
            }

            if (allowInAppMessagingDataCollection) {
                FirebaseInAppMessaging.getInstance().setAutomaticDataCollectionEnabled(true);
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Failed to load meta data, NameNotFound - " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "Failed to load meta data, NullPointer - " + e.getMessage());
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to load meta data, Unknown Exception - " + e.getMessage());
        }
    }

    /**
     * Used to get instance of current class.
     *
     * @return This class instance.
     */
    public static UnityFIAMManager getFIAMManagerImpl(Context context) {
        Log.i(LOG_TAG, "getFIAMManagerImpl");
        // The context must itself be an Activity, because it is cast and then passed as both
        // arguments.
        return getFIAMManagerImpl(context, (Activity)context);
    }
    public static UnityFIAMManager getFIAMManagerImpl(Context context, Activity activity) {
        // Only the first call builds the manager; later calls ignore their arguments and return
        // the existing instance.
        return unityFIAMManager != null ? unityFIAMManager : (unityFIAMManager = new UnityFIAMManager(context, activity));
    }

    @Override
    public void messageClicked(InAppMessage inAppMessage, Action action) {
        sendNotification(new FIAMDisplayMessage(inAppMessage, action));
    }

    public void setMessageClickWithActionCallback(FIAMNotificationCallback callback) {
        Log.i(LOG_TAG, "setMessageClickWithActionCallback");
        fiamNotificationCallback = callback;
    }

    public static void sendNotification(FIAMDisplayMessage message) {
        try {
            Log.i(LOG_TAG, "FIAMClickListener onMessageClickedWithActionCallback triggered");
            // If no callback has been set, this throws a NullPointerException; being a
            // RuntimeException, it is logged as a warning below rather than passed on.
            fiamNotificationCallback.onMessageClickedWithActionCallback(message);
        } catch (RuntimeException e) {
            Log.w(LOG_TAG, "Cannot invoke onMessageClickedWithActionCallback event when the app is not running!");
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Cannot invoke onMessageClickedWithActionCallback, Unknown Exception - " + ex.getMessage());
        }
    }

}
