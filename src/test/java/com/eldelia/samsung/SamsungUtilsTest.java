/*
 * Tests the Samsung helper under Robolectric. It checks that isKidsHome follows the package of the
 * default home launcher, and that showKidsHomePIN starts the PIN request and sends SUCCESS or FAIL
 * to SamsungPinAgegate.HandleData by its result, with its helper fragment gone afterwards. It also
 * checks that a prompt still open when the activity is recreated is answered without a second
 * prompt being started.
 */
package com.eldelia.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SamsungUtilsTest {

    private static void setHomeLauncher(Activity activity, String packageName, String previous) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Drops the previous launcher's entries for the home intent first, so the new package is
        // the only answer.
        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(home, previous);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Launcher";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(home, launcher);
    }

    private static List<String> sent() {
        List<String> messages = new ArrayList<>();
        // Every Unity message logged so far, oldest first.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void isKidsHomeReadsTheDefaultLauncher() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        setHomeLauncher(activity, "com.sec.android.app.KidsHome", "");
        // A Kids Home package counts, and Samsung's ordinary launcher package, set next, does not.
        assertEquals(true, SamsungUtils.getInstance().isKidsHome(activity));

        setHomeLauncher(activity, "com.sec.android.app.launcher", "com.sec.android.app.KidsHome");
        assertEquals(false, SamsungUtils.getInstance().isKidsHome(activity));
    }

    @Test
    public void pinAnswerIsSentToTheGame() {
        // Pairs each result with the word expected by index: RESULT_OK gives SUCCESS and
        // RESULT_CANCELED gives FAIL.
        int[] answers = {Activity.RESULT_OK, Activity.RESULT_CANCELED};
        String[] outcomes = {"SUCCESS", "FAIL"};
        for (int i = 0; i < answers.length; i++) {
            // Each round starts with an empty log and a new activity, so the earlier round's
            // message and fragment are not counted.
            ShadowLog.reset();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            SamsungUtils.getInstance().showKidsHomePIN(activity);
            // Runs the posted work so that the PIN request is started.
            shadowOf(Looper.getMainLooper()).idle();

            Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("com.sec.kidsplat.parentalcontrol.intent.action.PIN", started.getAction());
            // The default of -1 makes a missing extra fail this check.
            assertEquals(Configuration.ORIENTATION_UNDEFINED, started.getIntExtra("pin_orientation", -1));
            // Hands the result back as the PIN screen would when it finishes.
            shadowOf(activity).receiveResult(started, answers[i], null);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(List.of("SamsungPinAgegate.HandleData(" + outcomes[i] + ")"), sent());
            // The fragment tagged SamsungPINHandler is expected to be gone once the answer is
            // sent.
            assertNull(activity.getFragmentManager().findFragmentByTag("SamsungPINHandler"));
        }
    }

    @Test
    public void recreatedActivityWaitsForTheFirstPinPrompt() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        SamsungUtils.getInstance().showKidsHomePIN(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        // The first activity's request is kept so its result can be delivered to the recreated
        // activity.
        Intent started = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        Activity recreated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Null means the new activity did not start a second PIN screen.
        assertNull(shadowOf(recreated).getNextStartedActivityForResult());
        shadowOf(recreated).receiveResult(started, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The answer to the first request still yields SUCCESS after recreation.
        assertEquals(List.of("SamsungPinAgegate.HandleData(SUCCESS)"), sent());
    }
}
