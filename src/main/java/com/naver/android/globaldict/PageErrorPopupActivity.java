/*
 * Error popup that reports the user's choice to the activity that started it and then finishes.
 * The back button and the hardware Back key set RESULT_BACK, the home button sets RESULT_HOME, and
 * RESULT_ERROR is never set here. getWebView returns null because this screen holds no web view.
 */
package com.naver.android.globaldict;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;

@SuppressLint("Registered")
public class PageErrorPopupActivity extends SpeechBaseActivity {
    public static final int RESULT_ERROR = 2182;
    public static final int RESULT_BACK = 2183;    
    public static final int RESULT_HOME = 2184;
    
    @Override
    public HybridWebView getWebView() {
        return null;
    }


    public void onBackBtnClick(View v) {
        setResult(RESULT_BACK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_error_popup_activity);
    }

    public void onHomeBtnClick(View v) {
        setResult(RESULT_HOME);
        finish();
    }

    /**
     * Back is consumed here so it returns RESULT_BACK like the button; every other key gets the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_BACK);
                finish();
                
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
