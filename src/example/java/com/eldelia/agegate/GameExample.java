/*
 * Runs all three plug-ins in one Robolectric test and prints each step. It registers Kids Home as
 * the home launcher, sets up the In-App Messaging bridge and fires a click through it, asks for
 * the Kids Home PIN and answers it, then shows the age gate and closes it. Whatever the plug-ins
 * send to Unity is written to the log under the tag Unity, and printSent echoes the new entries
 * after each step. The main looper is idled after the steps that may post work, before their
 * results are read.
 */
package com.eldelia.agegate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldelia.firebase.inappmessaging.UnityFIAMManager;
import com.eldelia.samsung.SamsungUtils;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part: makes the calls that Unity makes into the three plug-ins, under
 * Robolectric. It sits in the age gate's package because AgeGateView, which create returns, is
 * package-private there (Unity reaches its setters through JNI).
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample
{
	/**
	 * Count of Unity log entries already printed, so that each printSent call shows only the ones
	 * added since the last call.
	 */
	private int _printed = 0;
	
	private void printSent()
	{
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Unity");
		// Resumes where the last call stopped: with three entries logged and two already printed,
		// only the third is printed and _printed ends at 3.
		for (; _printed < sent.size(); _printed++)
		{
			System.out.println("  Unity received: " + sent.get(_printed).msg);
		}
	}
	
	@Test
	public void run()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		System.out.println("The game's activity started.");
		
		// The device's part: Samsung Kids Home is the default home launcher.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.sec.android.app.kidshome";
		launcher.activityInfo.name = "com.sec.android.app.kidshome.Launcher";
		// Robolectric's package manager now answers a home-intent query with this entry, so the
		// isKidsHome call below sees Kids Home as the default launcher.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
		
		UnityFIAMManager manager = UnityFIAMManager.getFIAMManagerImpl(activity);
		FirebaseInAppMessaging fiam = FirebaseInAppMessaging.getInstance();
		// The settings are read after the manager is made, so they show whatever it applied from
		// the manifest metadata.
		System.out.println("Firebase In-App Messaging: messages suppressed " + fiam.areMessagesSuppressed()
				+ ", data collection " + fiam.isAutomaticDataCollectionEnabled());
		// The lambda acts as the game's FIAMNotificationCallback and prints every field that
		// FIAMDisplayMessage copies from the click.
		manager.setMessageClickWithActionCallback(message -> System.out.println("  Game callback got campaign "
				+ message.getCampaignId() + " (" + message.getCampaignName() + "), URL " + message.getActionUrl() + ", data " + message.getData()));
		System.out.println("A shown message is clicked:");
		// The click is delivered to each registered listener at once, so the callback's line is
		// printed before the next statement runs.
		fiam.messageClicked(new InAppMessage(new CampaignMetadata("spring-1", "Spring levels"), Map.of("level", "12")), new Action("game://levels/12"));
		
		System.out.println("Kids Home is the default launcher: " + SamsungUtils.getInstance().isKidsHome(activity));
		SamsungUtils.getInstance().showKidsHomePIN(activity);
		// Runs the work that showKidsHomePIN posted, after which the PIN request has been started
		// for a result.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null if nothing was started for a result.
		Intent pin = shadowOf(activity).getNextStartedActivityForResult().intent;
		System.out.println("Kids Home PIN screen started (" + pin.getAction() + ") and answers RESULT_OK:");
		// Delivers RESULT_OK as if the PIN screen had finished; SamsungUtilsTest expects this to
		// send SamsungPinAgegate.HandleData(SUCCESS).
		shadowOf(activity).receiveResult(pin, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		printSent();
		
		AgeGate gate = new AgeGate(activity, "AgeGateReceiver", "OnAgeGateResult");
		// 0xff8e24aa is an opaque ARGB colour, and toHexString prints it below as ff8e24aa.
		gate.create("Grown-ups only!", "Please enter your year of birth.", "We keep nothing you type here.").setHeaderTextColor(0xff8e24aa);
		gate.show();
		shadowOf(Looper.getMainLooper()).idle();
		// The layout is walked by position: the container's first child is the text column, and
		// the header is that column's first child.
		ViewGroup textColumn = (ViewGroup)((ViewGroup)activity.findViewById(R.id.gate_container)).getChildAt(0);
		TextView header = (TextView)textColumn.getChildAt(0);
		System.out.println("Age gate shown over the game: \"" + header.getText() + "\" in colour #" + Integer.toHexString(header.getCurrentTextColor()));
		System.out.println("The player taps the close button:");
		// AgeGateTest expects a close tap to send FAIL and remove the gate, so the next print
		// shows AgeGateReceiver.OnAgeGateResult(FAIL).
		activity.findViewById(R.id.button_close).performClick();
		printSent();
	}
}
