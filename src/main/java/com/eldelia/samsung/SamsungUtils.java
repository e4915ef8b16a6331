/*
 * Shows a Samsung parental-control PIN prompt and reports its outcome to Unity. isKidsHome checks
 * whether the default home launcher belongs to the kids-home package. showKidsHomePIN adds a
 * headless PINHandlerFragment, whose onAttach starts the PIN activity for a result. When the
 * result arrives, the fragment sends "SUCCESS" or "FAIL" to the Unity game object's HandleData
 * method and then removes itself. A flag in the fragment's arguments stops a recreated activity
 * from launching the prompt a second time.
 */
package com.eldelia.samsung;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SamsungUtils {
    private static final String TAG = "SamsungUtils";

    private static final String UNITY_GAME_OBJECT_NAME = "SamsungPinAgegate";
    private static final String PIN_ACTION = "com.sec.kidsplat.parentalcontrol.intent.action.PIN";
    private static final String PKG_KIDS_HOME = "com.sec.android.app.kidshome";
    /**
     * Request code that links the PIN activity's result back to
     * PINHandlerFragment.onActivityResult.
     */
    private static final int REQ_CODE = 93;
    private static final String ARG_PROMPT_STARTED = "prompt_started";


    /**
     * Headless fragment that only receives the PIN activity's result. It launches that activity as
     * soon as it is first attached.
     */
    public static class PINHandlerFragment extends Fragment {

        public static PINHandlerFragment newInstance() {
            // An empty bundle is attached so that onAttach can read and write the prompt-started
            // flag in it; fragment arguments survive when the fragment is recreated.
            Bundle args = new Bundle();
            PINHandlerFragment fragment = new PINHandlerFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A result with any other request code sends nothing to Unity, but the fragment is
            // still removed below.
            if (requestCode == REQ_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "Samsung PIN Completed successfully");
                    UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, "HandleData", "SUCCESS");

                } else {
                    // Any result other than RESULT_OK counts as a failed PIN verification.
                    Log.w(TAG, "Samsung PIN FAILED");
                    UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, "HandleData", "FAIL");
                }
                super.onActivityResult(requestCode, resultCode, data);
            }

            // The fragment removes itself after every result it receives, so each fragment serves
            // one prompt and is then discarded.
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.remove(this);
            trans.commit();

        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            // A fragment restored with a recreated activity keeps its arguments and waits for the
            // result of the prompt it already started.
            if (getArguments().getBoolean(ARG_PROMPT_STARTED)) {
                return;
            }
            // The flag is set before the launch, so an attach after recreation finds it true and
            // skips starting the prompt again.
            getArguments().putBoolean(ARG_PROMPT_STARTED, true);
            Intent intent = new Intent(PIN_ACTION);
            intent.putExtra("pin_orientation", Configuration.ORIENTATION_UNDEFINED);
            startActivityForResult(intent, REQ_CODE);
        }
    }

    private SamsungUtils() {
    }

    private ResolveInfo getCurrentDefaultLauncher(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // A MAIN intent in the HOME category resolves to the default home launcher;
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        return packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static SamsungUtils getInstance() {
        return SingletonHelper.INSTANCE;
    }

    public boolean isKidsHome(Activity activity) {
        ResolveInfo homeLauncher = getCurrentDefaultLauncher(activity.getBaseContext());
        String packageName = homeLauncher.activityInfo.packageName;
        // Only the whole package name matches, ignoring case; a launcher from any other package
        // gives false.
        boolean isKidsHome = PKG_KIDS_HOME.equalsIgnoreCase(packageName);

        Log.d(TAG, "Current Home Package Name = (" + packageName + ")");

        return isKidsHome;
    }

    public void showKidsHomePIN(Activity activity) {
        Log.d(TAG, "Attempting to show Kids Home Pin UI");
        FragmentManager fragmentManager = activity.getFragmentManager();
        PINHandlerFragment fragment = PINHandlerFragment.newInstance();

        // The fragment has no view and is added only under its tag. Attaching it starts the PIN
        // activity, so this method returns before the prompt completes, and the outcome reaches
        // Unity later through HandleData.
        fragmentManager.beginTransaction().add(fragment, "SamsungPINHandler").commit();
    }

    private static class SingletonHelper {
        /**
         * Class initialization creates this the first time getInstance touches SingletonHelper, so
         * construction waits until it is needed and happens once.
         */
        private static final SamsungUtils INSTANCE = new SamsungUtils();
    }
}
