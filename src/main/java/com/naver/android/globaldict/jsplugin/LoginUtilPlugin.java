/*
 * Bridges hybrid web pages to native login: execute dispatches the login, logout and
 * obtainLoginInfo actions to LoginHelper, passing the hosting activity and handlers that are built
 * around this plugin. initialize must have run first, since every action reads the activity from
 * hybridComponent. execute answers each call with a kept-open empty result and stores its callback
 * context. syncCookies writes or clears the session cookie for the configured base URL and then
 * persists the cookie store.
 */
package com.naver.android.globaldict.jsplugin;

import android.annotation.SuppressLint;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import shared.auth.base.callback.AuthHandler;
import shared.dict.base.app.login.LoginPluginAuthHandler;
import shared.dict.base.app.login.LoginPluginFailCallback;
import shared.dict.base.app.util.CallbackHandler;
import shared.dict.base.app.util.LoginHelper;

import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.CallbackContext;
import com.naver.android.hybrid.pluginapi.HybridInterface;
import com.naver.android.hybrid.pluginapi.Plugin;
import com.naver.android.hybrid.pluginapi.PluginCall;

import app.dictionary2.AppConfig;
import app.dictionary2.AppUtils;
import app.dictionary2.Logger;
import app.web.JsonArrayReader;

import java.util.Date;

public class LoginUtilPlugin extends Plugin{

	public HybridInterface hybridComponent;
	public HybridWebView webview;
	
	public final AuthHandler mNeoIdHandler = new LoginPluginAuthHandler(this);
	
	public final CallbackHandler mLoginFaildHandler = new CallbackHandler(new LoginPluginFailCallback(this));
    
	/**
	 * Callback of the most recent execute call, kept open so a result can be sent to the page
	 * later.
	 */
	public CallbackContext loginCallbackContext;
	
    @SuppressLint("NewApi")
    public final void syncCookies(final String coookie){
    	if(coookie != null && coookie.length() > 0)
    	{
	    	CookieManager cookieManager = CookieManager.getInstance();
			
			Date date = new Date();	//coookie expire time
			// The L suffix makes the product long: 365 days is 31,536,000,000 ms, which would
			// overflow int arithmetic.
			date.setTime(date.getTime() + (365 * 24 * 60 * 60 * 1000L));	// non session cookie
			StringBuilder cookieStr = new StringBuilder();	// cookie
			// A host-only cookie for the dictionary server that AppConfig names.
			cookieStr.append("DICT_SES" + "=" + coookie + "; path=/; expires=" + date.toGMTString());
			Logger.debug("set-cookie"); // log
			
			cookieManager.setCookie(AppConfig.getInstance().getBaseUrl(), cookieStr.toString());
			
			// Lollipop and later persist with CookieManager.flush; older versions go through
			// CookieSyncManager.
			if(AppUtils.isLollipopOrLater())
				cookieManager.flush();
			else
	            CookieSyncManager.getInstance().sync();
    	}
    	else //login cookie delete
    	{
    		CookieManager cookieManager = CookieManager.getInstance();
			StringBuilder cookieStr = new StringBuilder();	// cookie
    		// A null or empty value lands here; an expiry at the epoch marks the cookie as already
    		// expired, which removes it.
    		cookieStr.append("DICT_SES" + "=; path=/; expires=" + (new Date(0)).toGMTString());
			Logger.debug("set-cookie" + cookieStr.toString()); // log
			
			cookieManager.setCookie(AppConfig.getInstance().getBaseUrl(), cookieStr.toString());
			
			if(AppUtils.isLollipopOrLater())
				cookieManager.flush();
			else
	            CookieSyncManager.getInstance().sync();
    	}
    }
    

	@Override
	public boolean execute(String action, JsonArrayReader args, CallbackContext callbackContext) {
		Logger.debug(action);
		
		if(action.equals("login")){
			login();
		}
		else if(action.equals("logout")){
			logout();
		}
		else if(action.equals("obtainLoginInfo")){
			obtainLoginInfo();
		}
		
		// Stored after the action is dispatched; an unrecognised action still stores the context
		// and answers, since every path returns true.
		loginCallbackContext = callbackContext;
		// NO_RESULT with keepCallback leaves the page's callback pending instead of completing it
		// now.
		PluginCall result = new PluginCall(PluginCall.Status.NO_RESULT);
		result.setKeepCallback(true);
		callbackContext.sendPluginResult(result);
		
		return true;
	}

	@Override
	public void initialize(HybridInterface hybridComponent, HybridWebView webview) {
		super.initialize(hybridComponent, webview);
		
		this.hybridComponent = hybridComponent;
		this.webView = webview;
	}
	
	public void login(){
		LoginHelper.login(hybridComponent.getActivity(), mNeoIdHandler, mLoginFaildHandler);
	}
	
	public void logout(){
		LoginHelper.logout(hybridComponent.getActivity(), mNeoIdHandler);
	}
	
	public void obtainLoginInfo(){
		LoginHelper.requestLoginInfo(hybridComponent.getActivity(), mNeoIdHandler);
	}
}
