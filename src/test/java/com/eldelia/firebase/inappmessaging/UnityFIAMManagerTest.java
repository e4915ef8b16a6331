/*
 * Tests the bridge between In-App Messaging and the game against the FirebaseInAppMessaging class
 * shown here. It checks how manifest metadata sets suppression and data collection, that
 * getFIAMManagerImpl always returns one shared manager, and that a click reaches the game callback
 * exactly once, or is dropped when no callback is set.
 */
package com.eldelia.firebase.inappmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityFIAMManagerTest {

    /**
     * The single instance, shared by every test and by the manager.
     */
    private final FirebaseInAppMessaging fiam = FirebaseInAppMessaging.getInstance();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The manager and the SDK are process-wide: start each test as a fresh launch.
        UnityFIAMManager.unityFIAMManager = null;
        // If it were not cleared, a callback set by an earlier test would still receive clicks.
        UnityFIAMManager.fiamNotificationCallback = null;
        // The list only ever grows through addClickListener, so it is emptied by reflection.
        // Otherwise listeners from earlier tests would stay registered across tests.
        Field listeners = FirebaseInAppMessaging.class.getDeclaredField("clickListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(fiam)).clear();
        // Both settings go back to false, their starting values, so the assertions see only what
        // getFIAMManagerImpl changed.
        fiam.setMessagesSuppressed(false);
        fiam.setAutomaticDataCollectionEnabled(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void setMetaData(Bundle metaData) {
        // Replaces the application's metadata bundle, which getFIAMManagerImpl is expected to
        // read. Null means there is no metadata at all.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    @Test
    public void manifestMetaDataSwitchesSettingsOn() {
        UnityFIAMManager.getFIAMManagerImpl(activity);
        // With the default manifest, only data collection is expected to be switched on.
        assertEquals(false, fiam.areMessagesSuppressed());
        assertEquals(true, fiam.isAutomaticDataCollectionEnabled());

        // Clearing the singleton makes the next call do its setup again with the new metadata.
        UnityFIAMManager.unityFIAMManager = null;
        Bundle both = new Bundle();
        both.putBoolean("supress_inappmessaging_on_applaunch", true);
        both.putBoolean("allow_inappmessaging_data_collection", true);
        setMetaData(both);
        UnityFIAMManager.getFIAMManagerImpl(activity);
        assertEquals(true, fiam.areMessagesSuppressed());
        assertEquals(true, fiam.isAutomaticDataCollectionEnabled());
    }

    @Test
    public void noMetaDataLeavesSettingsAsTheyWere() {
        setMetaData(null);
        fiam.setMessagesSuppressed(true);

        UnityFIAMManager.getFIAMManagerImpl(activity);

        // With no metadata the suppression set beforehand survives, and data collection keeps the
        // false from setUp, unlike the default-manifest case.
        assertEquals(true, fiam.areMessagesSuppressed());
        assertEquals(false, fiam.isAutomaticDataCollectionEnabled());
    }

    @Test
    public void clickReachesTheGameCallbackOnce() {
        List<FIAMDisplayMessage> received = new ArrayList<>();
        UnityFIAMManager manager = UnityFIAMManager.getFIAMManagerImpl(activity);
        // A second call hands back the same instance.
        assertSame(manager, UnityFIAMManager.getFIAMManagerImpl(activity));
        manager.setMessageClickWithActionCallback(received::add);

        // Listeners run inside this call, so received is already filled when it returns.
        fiam.messageClicked(new InAppMessage(new CampaignMetadata("c-42", "Winter sale"), Map.of("level", "7")),
                new Action("game://shop"));

        assertEquals(1, received.size());
        FIAMDisplayMessage message = received.get(0);
        assertEquals("c-42", message.getCampaignId());
        assertEquals("Winter sale", message.getCampaignName());
        assertEquals("game://shop", message.getActionUrl());
        assertEquals(Map.of("level", "7"), message.getData());
    }

    @Test
    public void clickWithNoCallbackIsDropped() {
        UnityFIAMManager.getFIAMManagerImpl(activity);

        // Passes as long as nothing is thrown; it has no assertion.
        fiam.messageClicked(new InAppMessage(new CampaignMetadata("c-1", "Any"), Map.of()), new Action("game://home"));
    }
}
