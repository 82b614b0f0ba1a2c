/*
 * Queries the activity manager and package manager about tasks, processes and installed packages.
 * The base and top lookups each ask for only the most recent running task, and the name helpers
 * unwrap that task's component, returning null when no manager or task is available. isAppOnTop
 * builds on the top lookup, while the foreground check matches this process's pid against the
 * running process list.
 */
package app.device;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class TaskUtil {

    public static String getBaseClassName(Context context) {
        ComponentName cn = getBaseComponent(context);
        if (cn == null) return null;
        return cn.getClassName();
    }

    /**
     * baseActivity is the activity that started the most recent task, unlike topActivity in
     * getTopComponent, which is the one currently on top of it.
     */
    public static ComponentName getBaseComponent(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return null;

        // The argument 1 limits the list to the single most recent task, so index 0 below is that
        // task.
        List<ActivityManager.RunningTaskInfo> services = activityManager.getRunningTasks(1);
        if (services == null || services.isEmpty()) return null;

        return services.get(0).baseActivity;
    }

    public static String getBasePackageName(Context context) {
        ComponentName cn = getBaseComponent(context);
        if (cn == null) return null;
        return cn.getPackageName();
    }

    public static String getTopClassName(Context context) {
        ComponentName cn = getTopComponent(context);
        if (cn == null) return null;
        return cn.getClassName();
    }

    public static ComponentName getTopComponent(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return null;

        List<ActivityManager.RunningTaskInfo> services = activityManager.getRunningTasks(1);
        if (services == null || services.isEmpty()) return null;

        return services.get(0).topActivity;
    }

    public static String getTopPackageName(Context context) {
        ComponentName cn = getTopComponent(context);
        if (cn == null) return null;
        return cn.getPackageName();
    }

    public static int getPid() {
        return android.os.Process.myPid();
    }

    /**
     * Returns true only when the entry with this process's pid has foreground importance; a lower
     * importance, or no matching entry, gives false.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        int pid = getPid();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which are
        // the ones an implicit startActivity can reach.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // Any exception, not only a missing-package one, is reported as not installed.
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAppOnTop(Context context) {
        ComponentName cn = getTopComponent(context);
        if (cn == null) return false;
        // Compares the top activity's package with this app's own package name.
        return cn.getPackageName().equals(context.getApplicationInfo().packageName);
    }
}
