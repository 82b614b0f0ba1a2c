/*
 * Shows a study-reminder screen over the lock screen and posts a matching status-bar notification,
 * both built from a JSON study item passed in the launching intent's extras. onCreate reads the
 * item and calls showPushContent, which picks one of three message styles at random, fills the
 * on-screen text and then calls showNotification. The chosen style is recorded in the log-name,
 * data-type and step fields. The close handlers and the two LaunchActivity intents (button and
 * notification) read those fields afterwards, so they only hold the chosen style once
 * showPushContent has run.
 */
package com.naver.android.globaldict;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.config.DictionaryConfig;
import app.dictionary2.AppUtils;
import app.dictionary2.NclickLogger;

import com.naver.android.globaldictenth.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Pattern;

public class WordsUpReminderActivity extends Activity {
	public TextView reminderContent;
	
	/**
	 * Extras key under which the caller passes the study item as a JSON string; the whole extras
	 * bundle, including this key, is later forwarded to LaunchActivity along with the log keys
	 * below.
	 */
	public static final String studyDataKey = "studyData";
	public static final String studyNclickNameKey = "studyNclickName";
	
	//푸시 타입
	public static final String studyDataPushDataTypeKey = "studyDataPushDataType";
	public static final String dataTypeOne = "type1";
	public static final String dataTypeTwo = "type2";
	public static final String dataTypeThree = "type3";

    //퀴즈 여부
    public static final String studyDataPushTypeKey = "studyDataPushType";
	public static final String pushTypeZero= "pushtype0";
    public static final String pushTypeOne= "pushtype1";

    //단계 타입
    public static final String studyDataStepTypeKey = "studyDataStepType";
    public static final String stepOne= "step1";
    public static final String stepTwo= "step2";

    //log
    public String closeLogName;
    /**
     * These and closeLogName are written by showPushContent; closeLogName is logged on back or
     * left button, the other three are copied into the LaunchActivity extras.
     */
    public String studyLogName;
    public String pushDataType;
    public String stepType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //화면 켜기
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.wordsup_reminder);
		reminderContent = (TextView) findViewById(R.id.reminder_study_data_content);
		// The study item is parsed inside showPushContent, which must run before either button or
		// the notification can forward the log fields.
		Bundle bundle = getIntent().getExtras();
		String studyData = bundle.getString(studyDataKey);
		showPushContent(studyData);
		
		AppUtils.playAlert("PushReminder", true);
		
		//알림창 등장 로그용
		NclickLogger.logCcClick("wua.pushcount");
	}

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		
		//back
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Logs the close name chosen for the displayed style; the zero transition values drop
			// the exit animation.
			if(closeLogName != null) NclickLogger.logCcClick(closeLogName);
			finish();
			overridePendingTransition(0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onLeftBtnClick(View view)
	{
		// Same close path as the back key, for the left button.
		if(closeLogName != null) NclickLogger.logCcClick(closeLogName);
		finish();
		overridePendingTransition(0, 0);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) //API 11
	public void onRightBtnClick(View view)
	{
		Intent intent = new Intent(this, LaunchActivity.class);
		// In always-on mode the started activity replaces any existing task stack.
		if(AppUtils.isAlwaysOn())
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The extras are cloned so adding the log keys leaves this activity's own intent
		// unchanged; the receiver gets the original studyData plus the style chosen here.
		Bundle bundle = (Bundle)getIntent().getExtras().clone();
		bundle.putString(studyNclickNameKey, studyLogName);
		bundle.putString(studyDataPushDataTypeKey, pushDataType);
		bundle.putString(studyDataStepTypeKey, stepType);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	//데이터 중에서 해당 내용 입력
	private void showPushContent(String studyData)
	{
		// Defaults are assigned before the try block so a parse failure still leaves usable log
		// values: close1, study1, type1, step2.
		closeLogName = "wua.close1";
		studyLogName = "wua.study1";

        //기본값 - step2
        pushDataType = dataTypeOne;
        stepType = stepTwo;
		
		try {
			JSONObject dataObj = new JSONObject(studyData);
			SpannableStringBuilder pushSpannableBuilder = new SpannableStringBuilder(); //푸시 본문
			SpannableStringBuilder pushNotiSpannableBuilder = new SpannableStringBuilder(); //상태표시바에 보여지는 값
			// A value in [0,1): below 0.3 gives the example quiz if one could be built and quizzes
			// are allowed, 0.3 up to 0.6 the group text, anything else the headword text. For
			// example, 0.2 with no usable example falls through to the headword branch, not the
			// group branch.
			double style = Math.random();
			// Built up front because a null result is part of the first branch's condition.
			SpannableStringBuilder dataTypeTwoStr = buildExampleQuiz(dataObj);

            //퀴즈여부
            boolean isQuizImpossible = false;
            Bundle bundle = getIntent().getExtras();
            if(bundle != null) {
                // Only pushTypeZero disables the quiz; a missing bundle leaves quizzes allowed.
                // The flag also swaps the headword message for the basic one.
                String pushType = bundle.getString(studyDataPushTypeKey);
                if(pushType == null) pushType = pushTypeOne; //없는경우는 없겠지만 예외처리
                if (pushType.equals(pushTypeZero))
                    isQuizImpossible = true;
            }

			if(style < 0.3 && dataTypeTwoStr != null && !isQuizImpossible)
			{
				//예문 퀴즈 - step1
                pushDataType = dataTypeTwo;	
				stepType = stepOne;
				
				pushSpannableBuilder.append(dataTypeTwoStr);
				pushNotiSpannableBuilder.append(dataTypeTwoStr);

				closeLogName = "wua.close2";
				studyLogName = "wua.study2";
			}
			else if(style >= 0.3 && style < 0.6)
			{
				//그룹명 문장 가공 - step2
                pushDataType = dataTypeThree;
				stepType = stepTwo;
				
				String formatPM = getResources().getString(R.string.wordsup_push_msg2);
				SpannableStringBuilder groupString = buildGroupText(dataObj);
				
				// The group list fills a format string resource; buildGroupText has already cut it
				// to at most 21 characters plus an ellipsis.
				pushSpannableBuilder.append(String.format(formatPM, groupString));
				pushNotiSpannableBuilder.append(String.format(formatPM, groupString));

				closeLogName = "wua.close3";
				studyLogName = "wua.study3";
				
			}
			else
			{
				//표제어 문장 가공 - step2
                pushDataType = dataTypeOne;

				// stepType is not assigned in this branch, so it keeps the step2 default.
				String pushMsg;
				if(isQuizImpossible){
                    pushMsg = getResources().getString(R.string.wordsup_push_basic);
                }
                else{
                    pushMsg = getResources().getString(R.string.wordsup_push_msg);
                }

				pushSpannableBuilder.append(pushMsg);
				pushNotiSpannableBuilder.append(pushMsg);
				
				// On screen the message is black 16sp, in the notification copy grey 15sp. The
				// spans end at the message, and SPAN_EXCLUSIVE_EXCLUSIVE does not grow on append,
				// so the entry text added below keeps its own styling.
				pushSpannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, pushMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				pushSpannableBuilder.setSpan(new AbsoluteSizeSpan(16, true), 0, pushMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //16sp
					
				pushNotiSpannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, pushMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				pushNotiSpannableBuilder.setSpan(new AbsoluteSizeSpan(15, true), 0, pushMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				pushSpannableBuilder.append("\n");
				pushNotiSpannableBuilder.append("\n");
					
				SpannableStringBuilder sp = buildEntryText(dataObj);
				pushSpannableBuilder.append(sp);
				pushNotiSpannableBuilder.append(sp);
			}
			reminderContent.setText(pushSpannableBuilder);

			// Called last so the notification's intent picks up the log fields set above.
			showNotification(pushNotiSpannableBuilder);
		} catch (Exception e) {
			// Any failure, such as malformed JSON, skips both the screen text and the
			// notification; the log fields keep whatever was assigned before the failure.
			e.printStackTrace();
		}		
	}
	
	//예문 치환: 첫번째 예문에서 표제어를 빈칸으로 바꿈
	private SpannableStringBuilder buildExampleQuiz(JSONObject obj){
		//r-s 예문[첫번째]
		JSONArray resultArray = obj.optJSONArray("r");
		// Returns null unless the array has a first element and the headword, sentence and
		// translation are all non-empty; the caller treats null as no quiz.
		if(resultArray != null && resultArray.length() >0)
		{
			JSONObject resultZeroObj = resultArray.optJSONObject(0);
			//b 표제어
			String bracket = obj.optString("b", "");
			//s 예문
			String sentence = resultZeroObj.optString("s", "");
			//t 예문 설명
			String meaning = resultZeroObj.optString("t", "");
			
			if(bracket.length() >0 && sentence.length() >0 && meaning.length() >0)
			{
				SpannableStringBuilder result = new SpannableStringBuilder();
				//-------------예문---------------
				String bracketStr = "(?i)" + Pattern.quote(bracket);
				sentence = sentence.replaceAll(" " + bracketStr, " (_____)");
				sentence = sentence.replaceAll(bracketStr + " ", "(_____) ");
				
				// The sentence and its translation may hold HTML markup, which fromHtml turns into
				// styled text.
				result.append(Html.fromHtml(sentence));
				
				//-------------줄넘김---------------
				result.append("\n");
				
				//-------------예문설명---------------
				result.append(Html.fromHtml(meaning));
				return result;
			}	
		}
		
		return null;
	}
	
	//그룹 내용 concat
	private SpannableStringBuilder buildGroupText(JSONObject obj){
		SpannableStringBuilder result = new SpannableStringBuilder();
		//g 그룹명
		String groupName = obj.optString("g");
		if(groupName != null)
		{
			// Group names are pipe-separated; each piece is HTML-decoded and the pieces are joined
			// with commas. Appending to a StringBuilder keeps the characters only, dropping any
			// spans.
			String[] groupArr = groupName.split("\\|");
			StringBuilder tempBuilder = new StringBuilder();
			for(int i=0, length = groupArr.length; i<length ; i++)
			{
				tempBuilder.append(Html.fromHtml(groupArr[i]));
				if(i + 1 < length)
					tempBuilder.append(",");
			}
			
			// Past 20 characters the first 21 are kept and '...' added, so a 30-character list
			// becomes 24 characters.
			if(tempBuilder.length() > 20)
			{
				String temp = tempBuilder.substring(0, 21) + "...";
				result.append(temp);	
			} else {
				result.append(tempBuilder.toString());	
			}
		}
		
		return result;
	}
	
	//표제어, 뜻풀이 번호, 전문분야
	private SpannableStringBuilder buildEntryText(JSONObject obj)
	{
		SpannableStringBuilder result = new SpannableStringBuilder();
		//표제어
		String bracket = obj.optString("b", "");
		result.append(bracket);
		
		//i 뜻풀이 번호, 0이면 없음
		String explainNum = obj.optString("i", "");
		// The number goes right after the headword as a 12sp superscript; an empty value or '0'
		// adds nothing.
		if(explainNum.length() > 0 && !explainNum.equals("0"))
		{
			result.append(explainNum);
			result.setSpan(new SuperscriptSpan(), result.length() - explainNum.length(), result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			result.setSpan(new AbsoluteSizeSpan(12, true), result.length() - explainNum.length(), result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //12sp
		}
		
		//f 전문분야
		JSONArray fieldArray = obj.optJSONArray("f");
		String field = "";
		if(fieldArray != null && fieldArray.length() >0)
		{
			// When several entries qualify, the last one with a non-empty name wins.
			for(int i=0, length = fieldArray.length(); i<length;i++)
			{
				JSONObject fielObj = fieldArray.optJSONObject(i);
				if(fielObj != null)
				{
					String id = fielObj.optString("c", "");
					if(id.length() > 0 && (AppUtils.getDefaultPronunciation().equals(DictionaryConfig.LOCALE_REGION_MAP.get(id)) || id.equals("0"))) //현재 서비스에 해당하거나 0인 전문분야
					{
						String name = fielObj.optString("d", "");
						if(name.length() >0)
						{
							field = name;
						}
					}
				}
			}
		}
		if(field.length() >0)
		{
			String temp = " [" + field + "]";
			result.append(temp);
			// The +1 starts the grey 15sp spans after the leading space, so they cover only the
			// bracketed name.
			result.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), result.length() - temp.length()+ 1, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			result.setSpan(new AbsoluteSizeSpan(15, true), result.length() - temp.length()+ 1, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		// A blank pair of parentheses is appended on its own line whether or not a field was
		// found.
		result.append("\n");
		result.append("(          )");
		
		return result;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) //API 11
	private void showNotification(SpannableStringBuilder content){
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		//-----상태 표시줄용----///
		builder.setLargeIcon((BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))); //기본 대형
		builder.setSmallIcon(R.drawable.noti_ic); //하얀색 작은 아이콘
		builder.setContentTitle((CharSequence) getString(R.string.app_name));
		builder.setContentText(content);
		
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content)); //big style 대응
		builder.setAutoCancel(true);

        builder.setChannelId("general_channel");
		
		//content intent
		Intent intent = new Intent(this, LaunchActivity.class);
		if (AppUtils.isAlwaysOn())
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Same extras as onRightBtnClick, so tapping the notification opens LaunchActivity just as
        // the right button does.
        Bundle bundle = (Bundle)getIntent().getExtras().clone();
        bundle.putString(studyNclickNameKey, studyLogName);
        bundle.putString(studyDataPushDataTypeKey, pushDataType);
        bundle.putString(studyDataStepTypeKey, stepType);
        intent.putExtras(bundle);
		// The current time cast to int serves as both request code and notification id, so each
		// reminder gets its own PendingIntent and does not replace an earlier notification;
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same code.
		int id = (int) System.currentTimeMillis();
		PendingIntent pending = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		builder.setContentIntent(pending);
		NotificationManager notification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification.notify(id, builder.build()); //표시
	}
}
