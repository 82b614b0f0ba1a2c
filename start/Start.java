/*
 * Walks the app from its launcher intent against the test server in one Robolectric test, printing
 * what a user would see rather than asserting it. It prints the dictionary choices, then the
 * download progress, then MainActivity's page and its visible headers. Each stage waits with
 * TestServer.waitFor on a view condition before reading or tapping, because the list and the
 * download fill in asynchronously. The same button starts the download and, once its tag equals
 * DOWNLOAD_COMPLETE_MSG, leads on to MainActivity.
 */
package com.naver.android.globaldict;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.naver.android.globaldictenth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The start: the stand-in server on 127.0.0.1, then the app in Robolectric from its launcher
 * intent, as a user meets it; prints what the screens show.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + TestServer.start().getUrl());
        TestServer.wifi();
        Context context = RuntimeEnvironment.getApplication();
        // The package manager's launch intent names the launcher activity; the class is loaded
        // from it, so the walk follows whatever the manifest declares.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("launcher intent: " + launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        LinearLayout dicts = activity.findViewById(R.id.download_selector_dicts_ll);
        TestServer.waitFor("the dictionary selector", () -> dicts.getChildCount() > 0);
        System.out.println("LaunchActivity offers the dictionaries:");
        for (int i = 0; i < dicts.getChildCount(); i++) {
            View row = dicts.getChildAt(i);
            // The checked radio button is printed as (x), marking the dictionary that is selected.
            boolean checked = ((RadioButton) row.findViewById(R.id.download_selector_dicts_RB)).isChecked();
            System.out.println("  (" + (checked ? "x" : " ") + ") "
                    + ((TextView) row.findViewById(R.id.download_selector_title)).getText() + " - "
                    + ((TextView) row.findViewById(R.id.download_selector_description)).getText());
        }

        // the user taps the download button under the selector and watches the progress
        TextView button = activity.findViewById(R.id.progress_status_tv);
        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        TextView percentage = activity.findViewById(R.id.progress_percentage_tv);
        System.out.println("tap \"" + button.getText() + "\"");
        button.performClick();
        // Holds the last printed progress line so that repeated polls print only changes; it is an
        // array so the lambda can assign to it.
        String[] seen = {""};
        TestServer.waitFor("the download", () -> {
            String now = percentage.getText() + " (" + bar.getProgress() + " of " + bar.getMax() + " bytes)";
            // An empty percentage means progress has not started, so nothing is printed for it.
            if (percentage.length() > 0 && !now.equals(seen[0])) System.out.println("  progress " + (seen[0] = now));
            // The tag is compared with a boxed Integer, so a null tag or a tag of another type
            // never counts as complete.
            return Integer.valueOf(LaunchActivity.DOWNLOAD_COMPLETE_MSG).equals(button.getTag());
        });
        System.out.println("download complete; walkthrough page: "
                + Shadows.shadowOf(((LaunchActivity) activity).walkthroughWebView).getLastLoadedUrl());

        System.out.println("tap \"" + button.getText() + "\"");
        button.performClick();
        // The shadow returns the intent that the second tap started; MainActivity is built from it
        // by hand, since Robolectric does not launch it.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("started " + main.getClass().getName() + "; page: " + Shadows.shadowOf(main.mainWebView).getLastLoadedUrl());
        for (int i = 0; i < main.commonHeaders.getChildCount(); i++) {
            View header = main.commonHeaders.getChildAt(i);
            // Only visible ViewGroup headers are printed, with the non-empty TextViews among their
            // direct children; deeper views are not read.
            if (header.getVisibility() == View.VISIBLE && header instanceof ViewGroup) {
                StringBuilder texts = new StringBuilder();
                for (int j = 0; j < ((ViewGroup) header).getChildCount(); j++) {
                    View v = ((ViewGroup) header).getChildAt(j);
                    if (v instanceof TextView && ((TextView) v).length() > 0) texts.append(" [").append(((TextView) v).getText()).append("]");
                }
                System.out.println("  visible header " + main.getResources().getResourceEntryName(header.getId()) + ":" + texts);
            }
        }
    }
}
