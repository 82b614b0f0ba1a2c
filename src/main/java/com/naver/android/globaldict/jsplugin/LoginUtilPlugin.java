package com.naver.android.globaldict.jsplugin;

import android.annotation.SuppressLint;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import shared.auth.base.callback.AuthHandler;
import shared.dict.base.app.login.LoginPluginAuthHandler;
import shared.dict.base.app.login.LoginPluginFailCallback;
import shared.dict.base.app.util.AppUtil;
import shared.dict.base.app.util.CallbackHandler;
import shared.dict.base.app.util.LogUtil;
import shared.dict.base.app.util.LoginHelper;
import shared.dict.base.hybrid.PluginArguments;
import shared.dict.base.hybrid.plugin.CallbackContext;
import shared.dict.base.hybrid.plugin.HybridComponent;
import shared.dict.base.hybrid.plugin.HybridPlugin;
import shared.dict.base.hybrid.plugin.PluginResult;

import com.naver.android.hybrid.HybridWebView;

import java.util.Date;

/**
 * Routes login, logout and login-info requests from the web view to LoginHelper, and writes or
 * clears the session cookie.
 */
public class LoginUtilPlugin extends HybridPlugin{

	public HybridComponent hybridComponent;
	public HybridWebView webview;
	
	public final AuthHandler mNeoIdHandler = new LoginPluginAuthHandler(this);
	
	public final CallbackHandler mLoginFaildHandler = new CallbackHandler(new LoginPluginFailCallback(this));
    
	public CallbackContext loginCallbackContext;
	
    @SuppressLint("NewApi")
    public final void syncCookies(final String coookie){
    	if(coookie != null && coookie.length() > 0)
    	{
	    	CookieManager cookieManager = CookieManager.getInstance();
			
			Date date = new Date();	//coookie expire time
			// 365 days in ms is 31,536,000,000, above the int range, so the L suffix keeps the
			// product in long arithmetic.
			date.setTime(date.getTime() + (365 * 24 * 60 * 60 * 1000L));	// non session cookie
			StringBuilder cookieStr = new StringBuilder();	// cookie
			// The leading dot in the domain lets the cookie reach subdomains as well.
			cookieStr.append("DICT_SES" + "=" + coookie + "; path=/; expires=" + date.toGMTString() + "; domain=.service.example");
			LogUtil.log("set-cookie"); // log
			
			cookieManager.setCookie("http://dict.service.example", cookieStr.toString());
			
			// From Lollipop on, flush persists cookies; older releases need CookieSyncManager.sync
			// instead.
			if(AppUtil.isLollipopOrLater())
				cookieManager.flush();
			else
	            CookieSyncManager.getInstance().sync();
    	}
    	else //login cookie delete
    	{
    		CookieManager cookieManager = CookieManager.getInstance();
			StringBuilder cookieStr = new StringBuilder();	// cookie
    		// An empty value with an epoch-zero expiry deletes the login cookie. Null or empty
    		// input always lands here.
    		cookieStr.append("DICT_SES" + "=; path=/; expires=" + (new Date(0)).toGMTString() + "; domain=.service.example");
			LogUtil.log("set-cookie" + cookieStr.toString()); // log
			
			cookieManager.setCookie("http://dict.service.example", cookieStr.toString());
			
			if(AppUtil.isLollipopOrLater())
				cookieManager.flush();
			else
	            CookieSyncManager.getInstance().sync();
    	}
    }
    

	@Override
	public boolean execute(String action, PluginArguments args, CallbackContext callbackContext) {
		LogUtil.log(action);
		
		if(action.equals("login")){
			login();
		}
		else if(action.equals("logout")){
			logout();
		}
		else if(action.equals("obtainLoginInfo")){
			obtainLoginInfo();
		}
		
		// Every action, known or not, stores this context and answers NO_RESULT with keepCallback.
		// This keeps the JavaScript callback open for a later result.
		loginCallbackContext = callbackContext;
		PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
		result.setKeepCallback(true);
		callbackContext.sendPluginResult(result);
		
		return true;
	}

	@Override
	public void initialize(HybridComponent hybridComponent, HybridWebView webview) {
		super.initialize(hybridComponent, webview);
		
		this.hybridComponent = hybridComponent;
		this.webView = webview;
	}
	
	public void login(){
		LoginHelper.login(hybridComponent.getContext(), mNeoIdHandler, mLoginFaildHandler);
	}
	
	public void logout(){
		LoginHelper.logout(hybridComponent.getContext(), mNeoIdHandler);
	}
	
	public void obtainLoginInfo(){
		LoginHelper.requestLoginInfo(hybridComponent.getContext(), mNeoIdHandler);
	}
}
