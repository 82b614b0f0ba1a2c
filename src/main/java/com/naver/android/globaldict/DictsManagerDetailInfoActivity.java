/*
 * Shows details for one dictionary and lets the user switch its online search on or off. onCreate
 * fills the title, size and description from intent extras, hides the online-search row when the
 * dictionary has none, and registers the toggle listener that updates useOnlineSearch. All
 * dictionaries share one JSON string stored under "setting_values", with a
 * "<simpleName>_useOnlineSearch" key per dictionary. onResume loads that value and applies it to
 * the toggle. onPause writes it back only when it differs from what was loaded. onStart and onStop
 * register and unregister the screen with ActivityTracker.
 */
package com.naver.android.globaldict;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;

import tracking.ActivityTracker;

import app.dictionary2.NclickLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class DictsManagerDetailInfoActivity extends SpeechBaseActivity {

	public TextView titleLeftView;
	public TextView titleRightView;
	public ImageView arrowView;
	public TextView descriptionView;
	public TextView entryNumView;
	public RelativeLayout onlineSearchLayout;
	public ToggleButton onlineSearchToggle;
	public TextView dataSizeView;

	/**
	 * Prefix for this dictionary's settings key. It is set in onCreate, which runs before the
	 * first onResume loads settings.
	 */
	public String dictSimpleName;
	/**
	 * The value last read from storage. saveSettings compares it with useOnlineSearch to skip
	 * writes when nothing changed.
	 */
	public boolean savedUseOnline = true;
	public boolean useOnlineSearch = true;
	public JSONObject settingsJson = null;
	/**
	 * True only while onResume calls setChecked, so the toggle listener can skip the click log for
	 * that change.
	 */
	private boolean applyingSettings = false;

	public static final String EXTRA_DICT_TYPE = "DICT_TYPE";
	public static final String EXTRA_DICT_SIMPLE_NAME = "DICT_SIMPLE_NAME";
	public static final String EXTRA_DICT_LEFT_NAME = "DICT_LEFT_NAME";
	public static final String EXTRA_DICT_RIGHT_NAME = "DICT_RIGHT_NAME";
	public static final String EXTRA_DICT_SIZE = "DICT_SIZE";
	public static final String EXTRA_DICT_DESCRIPTION = "DICT_DESCRIPTION";
	public static final String EXTRA_DICT_HAS_ONLINE_SEARCH = "DICT_HAS_ONLINE_SEARCH";

	public final void bindViews() {
		titleLeftView = (TextView) findViewById(R.id.dicts_manager_detailinfo_title_left_TV);
		titleRightView = (TextView) findViewById(R.id.dicts_manager_detailinfo_title_right_TV);
		arrowView = (ImageView) findViewById(R.id.dicts_manager_detailinfo_title_arrow);
		onlineSearchToggle = (ToggleButton) findViewById(R.id.dicts_manager_detailinfo_togbtn);
		descriptionView = (TextView) findViewById(R.id.dicts_manager_detailinfo_description_tv);
		entryNumView = (TextView) findViewById(R.id.dicts_manager_detailinfo_entry_num_tv);
		dataSizeView = (TextView) findViewById(R.id.dicts_manager_detailinfo_data_size_tv);
		onlineSearchLayout = (RelativeLayout) findViewById(R.id.dicts_manager_detailinfo_online_search_rl);
	}

	/**
	 * An empty stored string starts a new JSON object. A non-JSON stored string throws here. That
	 * leaves settingsJson as it was and the flag at its current value, which is true by default.
	 */
	public final void loadSettings() {

		String settingsString = GlobalDictApplication.getInstance()
				.getPreferences().getString("setting_values", "");
		try {
			settingsJson = settingsString.isEmpty() ? new JSONObject() : new JSONObject(settingsString);
			useOnlineSearch = settingsJson.optBoolean(dictSimpleName + "_useOnlineSearch", true);
			savedUseOnline = useOnlineSearch;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only when the JSON was loaded and the value changed. For example, loaded true and
	 * toggled off puts false under the key and commits the whole object, so other dictionaries'
	 * keys are kept.
	 */
	public final void saveSettings() {

		if (settingsJson != null && savedUseOnline != useOnlineSearch) {
			try {
				settingsJson.put(dictSimpleName + "_useOnlineSearch", useOnlineSearch);
				GlobalDictApplication.getInstance().getPreferencesEditor().putString("setting_values", settingsJson.toString());
				GlobalDictApplication.getInstance().getPreferencesEditor().commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void onHeaderBackBtnClick(View view) {
		this.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed so the closing transition uses the left-in and right-out
		// animations.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public HybridWebView getWebView() {
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Settings are read again on every resume. The listener is registered in onCreate, so a
		// state change from setChecked also runs it, but no click log is sent for it.
		loadSettings();
		applyingSettings = true;
		if (useOnlineSearch) {
			onlineSearchToggle.setChecked(true);
		} else {
			onlineSearchToggle.setChecked(false);
		}
		applyingSettings = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		saveSettings();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dicts_manager_detail_info_activity);

		bindViews();

		// A missing extra reads as false, which hides the online-search row.
		boolean hasOnlineSearch = getIntent().getExtras().getBoolean(
				EXTRA_DICT_HAS_ONLINE_SEARCH);
		if (hasOnlineSearch) {
			onlineSearchLayout.setVisibility(View.VISIBLE);
		} else {
			onlineSearchLayout.setVisibility(View.GONE);
		}
		dictSimpleName = getIntent().getExtras().getString(EXTRA_DICT_SIMPLE_NAME);
		titleLeftView.setText(getIntent().getExtras().getString(EXTRA_DICT_LEFT_NAME));
		titleRightView.setText(getIntent().getExtras().getString(EXTRA_DICT_RIGHT_NAME));
		// The size extra is shown with an "MB" suffix. A missing extra shows "0MB".
		dataSizeView.setText(getIntent().getExtras().getInt(EXTRA_DICT_SIZE) + "MB");
		String dicType = getIntent().getExtras().getString(EXTRA_DICT_TYPE);
		String dicDescription = getIntent().getExtras().getString(EXTRA_DICT_DESCRIPTION);

		// For "e2id" and "enid", the right title and arrow are hidden and fixed string resources
		// replace the title and text. For other types, only a non-null description extra fills
		// entryNumView, and descriptionView keeps its layout text.
		if (dicType != null && dicType.equals("e2id")) {
			titleRightView.setVisibility(View.GONE);
			arrowView.setVisibility(View.GONE);
			titleLeftView.setText(R.string.e2id_download_selector_title);
			descriptionView.setText(R.string.e2id_download_selector_title);
			entryNumView.setText(R.string.e2id_download_selector_description);
		} else if (dicType != null && dicType.equals("enid")) {
			titleRightView.setVisibility(View.GONE);
			arrowView.setVisibility(View.GONE);
			titleLeftView.setText(R.string.enid_download_selector_title);
			descriptionView.setText(R.string.enid_download_selector_title);
			entryNumView.setText(R.string.enid_download_selector_description);
		} else if (dicDescription != null) {
			entryNumView.setText(dicDescription);
		}

		// Every check change, including the one from onResume, updates useOnlineSearch. Only user
		// changes are click-logged.
		onlineSearchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				useOnlineSearch = isChecked;
				if (!applyingSettings) {
					NclickLogger.logCcClick("set.useonline");
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		// register this into ActivityTracker.
		ActivityTracker.getInstance(this).onActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		// unregister this from ActivityTracker.
		ActivityTracker.getInstance(this).onActivityStop(this);
	}
}
