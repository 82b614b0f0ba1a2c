package com.naver.android.globaldict;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.naver.android.globaldictenth.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.wifi();
    }

    @Test
    public void launcherIntentOffersTheServersDictionaries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        LinearLayout dicts = activity.findViewById(R.id.download_selector_dicts_ll);

        TestServer.waitFor("the dictionary selector", () -> dicts.getChildCount() > 0);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_selector).getVisibility());
        assertEquals(2, dicts.getChildCount());
        RadioButton first = dicts.getChildAt(0).findViewById(R.id.download_selector_dicts_RB);
        assertTrue(first.isChecked());
    }
}
