/*
 * Declares the callbacks a screen-scoped observer receives: a general state-change hook with
 * source and event, separate create, start and stop notifications, and a release hook that takes
 * no screen.
 */
package app.common;

import android.annotation.SuppressLint;
import androidx.lifecycle.l_2;
import androidx.lifecycle.p_2;
import app.annotation.NonNullArg;

public interface LifecycleStateObserver {
    @SuppressLint({"LambdaLast"})
    void onStateChanged(@NonNullArg ScreenOwner screenOwner, @NonNullArg p_2 source, @NonNullArg l_2.c_2 event);

    void onCreate(@NonNullArg ScreenOwner screenOwner);

    void onStart(@NonNullArg ScreenOwner screenOwner, @NonNullArg p_2 source);

    void onStop(@NonNullArg ScreenOwner screenOwner);

    void onRelease();

}
