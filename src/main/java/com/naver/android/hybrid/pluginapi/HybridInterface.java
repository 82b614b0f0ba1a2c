/*
 * Contract the web view's context must meet: host activity, background executor and message
 * dispatch.
 */
package com.naver.android.hybrid.pluginapi;

import android.app.Activity;

import java.util.concurrent.ExecutorService;

public interface HybridInterface {
    Activity getActivity();

    ExecutorService getExecutor();

    Object sendMessage(String id, Object data);
}
