/*
 * Routes web-page word-card actions by reflection to the public method of
 * GlobalDictWordCardDBManagerProxy named by the action, taking the argument reader and callback.
 * The proxy is built in initialize with the hybrid interface and web view, so initialize must come
 * before execute. A missing method, a thrown exception or a non-Boolean return all give false.
 */
package com.naver.android.globaldict.jsplugin;

import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.CallbackContext;
import com.naver.android.hybrid.pluginapi.HybridInterface;
import com.naver.android.hybrid.pluginapi.Plugin;

import java.lang.reflect.Method;

import org.json.JSONException;

import app.dictionary2.Logger;

import app.web.JsonArrayReader;

public class GlobalDictWordCardDBManager extends Plugin {

    private GlobalDictWordCardDBManagerProxy methodProxy;

    @Override
    public boolean execute(String action, JsonArrayReader args, CallbackContext environment) throws JSONException {

        Logger.debug("action is : " + action);

        try {
            // action 이름과 같은 프록시 메서드를 호출한다.
            Method method = GlobalDictWordCardDBManagerProxy.class.getMethod(action, JsonArrayReader.class, CallbackContext.class);
            Object result = method.invoke(methodProxy, args, environment);
            // Only a Boolean result is passed through; a void target yields null and falls through
            // to false.
            if (result instanceof Boolean) {
                return (Boolean)result;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return  false;
    }

    @Override
    public void initialize(HybridInterface hybridInterface, HybridWebView webView) {
        super.initialize(hybridInterface, webView);
        methodProxy = new GlobalDictWordCardDBManagerProxy(hybridInterface, webView);
    }
}
