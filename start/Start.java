package com.naver.android.globaldict;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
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
            boolean checked = ((RadioButton) row.findViewById(R.id.download_selector_dicts_RB)).isChecked();
            System.out.println("  (" + (checked ? "x" : " ") + ") "
                    + ((TextView) row.findViewById(R.id.download_selector_title)).getText() + " - "
                    + ((TextView) row.findViewById(R.id.download_selector_description)).getText());
        }
    }
}
