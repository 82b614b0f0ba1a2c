/*
 * Shows the dictionaries described by a downloaded resource config in two sections, installed and
 * not yet installed, and lets the user download, update, stop, reorder and delete them. onCreate
 * loads the saved order and preferences, binds the views and asks WebResourceChecker for the
 * config. handler2 receives the config, parseDictConfig sorts each supported type into
 * downloadedDicts or downloadingDicts, and the two refresh methods rebuild one row per item. Each
 * row's buttons carry the item's list position as a tag, so the order of a container's children
 * must match the order of its list for startDownload, stopDownload and row clicks to reach the
 * right item. Edit mode switches the ViewAnimator to a draggable list; pressing done applies the
 * new order and pending deletions, and onPause saves the order.
 */
package com.naver.android.globaldict;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.naver.android.globaldict.view.DraggingListView;
import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;

import tracking.ActivityTracker;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import app.dictionary.view.DictManagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dictionary2.ResourceDownloader;
import app.dictionary2.NclickLogger;
import app.dictionary2.SafeHandler;
import app.dictionary2.AppUtils;
import app.dictionary2.Logger;
import app.dictionary2.WebResourceChecker;
import app.config.DictionaryConfig;
import app.dictionary.StudyDataStore;
import app.dictionary.DictApi;
import model.DictItem;

/**
 * @brief 已下载的词典列表
 */
@SuppressLint("Registered")
public class DictsManagerActivity extends SpeechBaseActivity {
    /**
     * Set to this activity in onCreate; callbacks use it as the Context for adapters, dialogs,
     * intents and toasts.
     */
    public Context context;
    /**
     * Created once in onCreate from prefs and reused; each write made through it is followed by
     * commit().
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Preferences file named after WebResourceChecker. It holds per-dictionary installed version
     * ints under keys built as type + "_dbRes_" + resource name, where 0 or an absent key means
     * not installed, plus the per-dictionary autocomplete flags.
     */
    public SharedPreferences prefs;
    public LinearLayout downloadedContainer;
    public LinearLayout downloadingContainer;
    /**
     * Child 0 is the normal two-section view and child 1 is the draggable edit list;
     * getDisplayedChild() serves as the edit-mode flag read by onTitleEditDoneBtnClick and
     * onBackPressed.
     */
    public ViewAnimator contentAnimator;
    public DraggingListView editListView;
    /**
     * Header button that toggles between edit and done. It is shown when more than one dictionary
     * is installed or a partial download exists, and hidden otherwise.
     */
    public TextView editDoneText;
    public TextView downloadingTitle;
    /**
     * Created by handler2 once a config is parsed and null before that; the delete and done
     * handlers read it without a null check, so they rely on the config having arrived.
     */
    public DictManagerAdapter adapter;
    /**
     * Installed dictionaries, sorted by order before display, so row i of downloadedContainer
     * shows element i. Stays null until a config has been parsed.
     */
    public ArrayList<DictItem> downloadedDicts;
    /**
     * Dictionaries not yet installed: fresh ones, partial downloads and ones deleted in edit mode.
     * Row i of downloadingContainer shows element i until the next refresh compacts the list.
     */
    public ArrayList<DictItem> downloadingDicts;
    /**
     * Items removed in edit mode. Their files are deleted only when done is pressed, and the list
     * is cleared each time edit mode is entered.
     */
    public ArrayList<DictItem> deletedDicts = new ArrayList<>();
    /**
     * Saved order of installed simple names, filled by loadDownloadOrder and used by
     * parseDictConfig to give each installed item its order.
     */
    public ArrayList<String> dictListOrder;
    /**
     * Copy of the config's supportedDictTypes. It is checked when done is pressed to decide
     * whether a deleted dictionary is offered for download again.
     */
    public JSONArray supportedDictTypes;
    /**
     * Downloaders started from each section, kept so stopDownload can find them by the row index
     * stored with setStatus.
     */
    public ArrayList<ResourceDownloader> downloadedTasks = new ArrayList<>();
    public ArrayList<ResourceDownloader> downloadingTasks = new ArrayList<>();
    /**
     * True between onPause and onResume. While it is set, handler2 drops every message and
     * download callbacks drop progress updates.
     */
    public Boolean paused = false;

    /**
     * Receives the resource config requested in onCreate. For message 256 it takes the JSONObject
     * in msg.obj or, when that is null, the config string cached under CONFIG_CACHE_TAG in the
     * application preferences, then builds both sections.
     */
    public SafeHandler handler2 = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A config that arrives while paused is discarded, not queued, and the lists are not
            // built from it.
            if (paused) return true;
            switch (msg.what) {
                case 256:
                    JSONObject configJson = (JSONObject)msg.obj;
                    if (configJson == null) {
                        String jsonFromLocal = GlobalDictApplication.getInstance().getPreferences().getString("CONFIG_CACHE_TAG", null);
                        // An empty or absent cache leaves configJson null, and so does a cache
                        // that fails to parse (the failure is logged).
                        if (jsonFromLocal !=null && jsonFromLocal.length() > 0) {
                            try {
                                configJson = new JSONObject(jsonFromLocal);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // With no config from either source, parsing is skipped. On a first message,
                    // downloadedDicts then stays null and no adapter or rows are built.
                    if (configJson != null) parseDictConfig(configJson);
                    if (downloadedDicts != null) {
                        // A new adapter wraps the freshly parsed list. The downloaded rows are
                        // rebuilt before the pending rows, so a partial download can turn the edit
                        // button back on after the downloaded-count check hides it.
                        adapter = new DictManagerAdapter(context, downloadedDicts);
                        editListView.setAdapter(adapter);
                        refreshDownloadedList();
                        refreshDownloadingList();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Must run before the config handler or any refresh, because all row building and edit
     * handling read these fields.
     */
    public final void bindViews() {
        this.downloadedContainer = (LinearLayout) super.findViewById(R.id.dicts_manager_downloaded_resource);
        this.downloadingContainer = (LinearLayout) super.findViewById(R.id.dicts_manager_downloading_resource);
        this.contentAnimator = (ViewAnimator) super.findViewById(R.id.dicts_manager_content_root_VA);
        this.editListView = (DraggingListView) super.findViewById(R.id.dicts_manager_edit_dlv);
        this.editDoneText = (TextView) super.findViewById(R.id.dicts_manager_edit_done_TV);
        this.downloadingTitle = (TextView) super.findViewById(R.id.dicts_manager_downloading_title_tv);
    }

    /**
     * Reads back the JSON array string written by saveDownloadList. A missing value falls back to
     * "[]" and an unparsable one to an empty array, so dictListOrder is never null after this
     * call. For example, ["enid","cnen"] yields two entries in that order.
     */
    public final void loadDownloadOrder() {
        this.dictListOrder = new ArrayList<>();
        String jsonStr = GlobalDictApplication.getInstance().getPreferences().getString("DOWNLOAD_DICT_LIST_TAG", "[]");
        JSONArray array;
        try {
            array = new JSONArray(jsonStr);
        } catch (JSONException e) {
            array = new JSONArray();
            e.printStackTrace();
        }
        for (int i = 0; i < array.length(); ++i)
            this.dictListOrder.add(array.optString(i));
    }

    /**
     * Builds one DictItem per entry of the config's supportedDictTypes and files it as installed
     * or not, based on the version stored in prefs. Each item holds its own deep copy of the
     * config with supportedDictTypes narrowed to that one type; startDownload later hands this
     * copy to the downloader. Both lists are replaced, not merged.
     */
    public final void parseDictConfig(final JSONObject jsonObject) {
        this.downloadedDicts = new ArrayList<>();
        this.downloadingDicts = new ArrayList<>();

        JSONArray webRes = jsonObject.optJSONArray("webRes");

        // Empties webRes in the caller's object one element at a time and stores the empty array
        // back under the same key, so every per-type copy made below carries an empty webRes.
        while (webRes.length() > 0) {
            webRes = AppUtils.removeJsonArrayItem(webRes, 0);
        }
        try {
            jsonObject.put("webRes", webRes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray supportedDictTypes = jsonObject.optJSONArray("supportedDictTypes");

        // The field gets a copy made through a string round trip, so the cnen append below changes
        // only the local array that drives the loop, not this.supportedDictTypes.
        try {
            this.supportedDictTypes = new JSONArray(supportedDictTypes.toString());
        } catch (JSONException e) {
            this.supportedDictTypes = supportedDictTypes;
            e.printStackTrace();
        }

        // Under this service code, cnen is appended when the config lists fewer than two types and
        // the cnen autocomplete flag in prefs is non-zero. For example, a one-type config with the
        // flag at 1 is looped as two types.
        if (DictionaryConfig.DICT_NOTICE_SERVICE_CODE.equals("linedict")) {
            int autoCompleteOn = this.prefs.getInt("cnen_dbRes_autoComplete", 0);
            if (supportedDictTypes.length() < 2 && autoCompleteOn != 0) {
                supportedDictTypes.put("cnen");
            }
        }

        if (supportedDictTypes.length() > 0) {
            for (int i = 0; i < supportedDictTypes.length(); i++) {
                try {
                    final DictItem dictItem = new DictItem();
                    // Deep copy through toString, so narrowing supportedDictTypes leaves the
                    // shared config and the other items untouched.
                    JSONObject copy = new JSONObject(jsonObject.toString());
                    final String dictType = supportedDictTypes.optString(i);
                    JSONArray newArr = new JSONArray();
                    newArr.put(dictType);
                    copy.put("supportedDictTypes", newArr);
                    JSONObject dictDetailInfo = copy.optJSONObject("dictDetailInfo");
                    JSONArray DictDetailInfoByType = dictDetailInfo.optJSONArray(dictType);
                    // Only the first detail entry of each type is used.
                    JSONObject dictDetailInfoByTypeItem = (JSONObject) DictDetailInfoByType.opt(0);
                    dictItem.setType(dictType);
                    dictItem.setLeftName(dictDetailInfoByTypeItem.optString("leftName"));
                    dictItem.setRightName(dictDetailInfoByTypeItem.optString("rightName"));
                    // entryCount is read as a string and parsed; it defaults to 0 when absent.
                    dictItem.setEntryCount(Integer.parseInt(dictDetailInfoByTypeItem.optString("entryCount", "0")));
                    dictItem.setHasOnlineSearch(dictDetailInfoByTypeItem.optBoolean("hasOnlineSearch", false));
                    dictItem.setDescription(dictDetailInfoByTypeItem.optString("description", ""));
                    dictItem.setConfig(copy);
                    final JSONObject dbRes = copy.optJSONObject("dbRes");
                    JSONArray dbResByType = dbRes.optJSONArray(dictType);
                    // A type with no dbRes entry is skipped and appears in neither list.
                    if (dbResByType == null) continue;
                    JSONObject dbResByTypeItem = (JSONObject) dbResByType.optJSONObject(0);
                    String name = dbResByTypeItem.optString("name");
                    int version = dbResByTypeItem.optInt("version");
                    int size = dbResByTypeItem.optInt("size");
                    // 0 (absent key) means the dictionary was never installed; any other value is
                    // the installed resource version.
                    int lastDownloadedResVersion = this.prefs.getInt(dictType + "_dbRes_" + name, 0);
                    dictItem.setSimpleName(dictType);
                    // The config size is in bytes, and dividing by 1048576 gives MB; for example,
                    // 52428800 bytes becomes 50.0.
                    dictItem.setSize((float) size / 1048576.0f);
                    if (lastDownloadedResVersion == 0) {
                        dictItem.setDownloaded(false);
                        String _downloadingDbResName;
                        _downloadingDbResName = AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH
                                + "dbRes" + File.separator + dictType + File.separator
                                + "temp" + File.separator;
                        long downloadingDbResSize = 0;
                        try {
                            downloadingDbResSize = AppUtils.getDirectorySizeKb(new File(_downloadingDbResName));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A non-empty temp folder under this type's dbRes directory marks an
                        // interrupted download. Its size in KB divided by 1024 is stored as
                        // progress in MB, the same unit as size; for example, 12800 KB gives
                        // progress 12.5 against a size of 50.0.
                        if (downloadingDbResSize > 0) {
                            dictItem.setDownloading(true);
                            dictItem.setProgress((float) downloadingDbResSize / 1024.0f);
                        }
                        // Every uninstalled item, partial or not, goes to downloadingDicts.
                        this.downloadingDicts.add(dictItem);
                    } else {
                        dictItem.setDownloaded(true);
                        // indexOf returns -1 for a type missing from the saved order, so such
                        // items sort ahead of every saved one in refreshDownloadedList.
                        dictItem.setOrder(this.dictListOrder.indexOf(dictType));
                        // Any difference from the installed version, higher or lower, counts as an
                        // update.
                        if (version != lastDownloadedResVersion) {
                            dictItem.setHasUpdate(true);
                        } else {
                            dictItem.setHasUpdate(false);
                        }
                        String _downloadedDbResName = AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH
                                + "dbRes" + File.separator + dictType + File.separator;
                        long _downloadedDbRessSize = 0;
                        try {
                            _downloadedDbRessSize = AppUtils.getDirectorySizeKb(new File(_downloadedDbResName));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Installed size in whole MB, truncated: 20992 KB is 20.5 MB and is stored
                        // as 20.
                        dictItem.setInstalledSize((int) ((float) _downloadedDbRessSize / 1024.0f));
                        this.downloadedDicts.add(dictItem);
                    }
                } catch (JSONException e) {
                    // A JSON failure drops only this type; the loop continues with the next one.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public HybridWebView getWebView() {
        // This screen hosts no web view, so the base class receives null.
        return null;
    }

    /**
     * @brief 添加下载的词典
     */
    public final void addDownloadedItemView(final DictItem downloadedDictItem, final int i, final boolean isLastChild) {
        // Inflated without attaching, then appended by the final addView, so the row lands at a
        // child index equal to the container's previous child count. i must equal that index and
        // the item's index in downloadedDicts.
        final RelativeLayout itemView = (RelativeLayout) super.getLayoutInflater().inflate(R.layout.dicts_manager_downloaded_item, this.downloadedContainer, false);
        final TextView dictLeftName = (TextView) itemView.findViewById(R.id.downloaded_item_dict_left_name);
        final TextView dictRightName = (TextView) itemView.findViewById(R.id.downloaded_item_dict_right_name);
        final ImageView dictArrow = (ImageView) itemView.findViewById(R.id.downloaded_item_dict_arrow);
        final TextView dictDefault = (TextView) itemView.findViewById(R.id.downloaded_item_dict_default);
        final TextView dictHint = (TextView) itemView.findViewById(R.id.downloaded_item_dict_hint);
        final TextView dictDownloadBtn = (TextView) itemView.findViewById(R.id.downloaded_item_dict_download_btn);

        // The download, update and stop buttons carry the row index in their tags; startDownload
        // and stopDownload use it to find both the row and the DictItem.
        dictDownloadBtn.setTag(i);
        final TextView dictUpdate = (TextView) itemView.findViewById(R.id.downloaded_item_dict_update);

        dictUpdate.setTag(i);

        final TextView dictStopBtn = (TextView) itemView.findViewById(R.id.downloaded_item_dict_stop_btn);

        dictStopBtn.setTag(i);
        final View bottomLine = itemView.findViewById(R.id.downloaded_item_dict_bottom_line);
        // The last row hides its separator; when startDownload appends a new last row, it restores
        // the separator on the previous one.
        if (isLastChild) {
            bottomLine.setVisibility(View.INVISIBLE);
        }

        // Update and download both start a download in downloaded-list mode, which replaces this
        // item's installed files in place.
        dictUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(v, true);
            }
        });
        dictDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(v, true);
            }
        });
        dictStopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopDownload(v, true);
            }
        });

        // The enid and e2id types have fixed titles and a description followed by the installed
        // size, e.g. "(20MB)"; other types show their left and right names joined by the arrow.
        if (downloadedDictItem.getType().equals("enid") || downloadedDictItem.getType().equals("e2id")) {
            dictArrow.setVisibility(View.GONE);
            dictRightName.setVisibility(View.GONE);
            String desc;
            if (downloadedDictItem.getType().equals("e2id")) {
                dictLeftName.setText(R.string.e2id_download_selector_title);
                desc = super.getResources().getString(R.string.e2id_dict_manager_description);
            } else {
                dictLeftName.setText(R.string.enid_download_selector_title);
                desc = super.getResources().getString(R.string.enid_dict_manager_description);
            }
            dictHint.setText(desc + "(" + downloadedDictItem.getInstalledSize() + "MB)");
        } else {
            dictArrow.setVisibility(View.VISIBLE);
            dictRightName.setVisibility(View.VISIBLE);
            dictLeftName.setText(downloadedDictItem.getLeftName());
            dictRightName.setText(downloadedDictItem.getRightName());
            dictHint.setText(R.string.dicts_manager_activity_download_hint);
        }

        if (downloadedDictItem.hasUpdate())
            dictUpdate.setVisibility(View.VISIBLE);
        else dictUpdate.setVisibility(View.GONE);

        // Row 0 gets the default label; refreshDownloadedList sorts by order first, so this is the
        // first item of the saved order.
        if (i == 0) {
            dictDefault.setVisibility(View.VISIBLE);
        }

        itemView.setTag(i);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 正在下载的时候禁止点击
                if (hasActiveDownloads()) return;
                // The index is read from the tag at click time, and the detail screen receives
                // this item's fields as extras.
                int i = (Integer) v.getTag();
                final DictItem dictItem = downloadedDicts.get(i);
                final Intent intent = new Intent(DictsManagerActivity.this.context, DictsManagerDetailInfoActivity.class);
                intent.putExtra("DICT_TYPE", dictItem.getType());
                intent.putExtra("DICT_SIMPLE_NAME", dictItem.getSimpleName());
                intent.putExtra("DICT_LEFT_NAME", dictItem.getLeftName());
                intent.putExtra("DICT_RIGHT_NAME", dictItem.getRightName());
                intent.putExtra("DICT_SIZE", dictItem.getInstalledSize());
                intent.putExtra("DICT_DESCRIPTION", dictItem.getDescription());
                intent.putExtra("DICT_HAS_ONLINE_SEARCH", dictItem.hasOnlineSearch());
                DictsManagerActivity.this.startActivity(intent);
                DictsManagerActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        this.downloadedContainer.addView(itemView);
    }

    /**
     * @brief 添加正在下载的词典
     */
    public final void addDownloadingItemView(final DictItem downloadingDictItem, final int i, final boolean isLastChild) {
        // Uses the same row layout as installed items but goes into downloadingContainer; i must
        // equal the item's index in downloadingDicts for the button handlers.
        final RelativeLayout itemView = (RelativeLayout) super.getLayoutInflater().inflate(R.layout.dicts_manager_downloaded_item, this.downloadingContainer, false);
        final TextView dictLeftName = (TextView) itemView.findViewById(R.id.downloaded_item_dict_left_name);
        final TextView dictRightName = (TextView) itemView.findViewById(R.id.downloaded_item_dict_right_name);
        final ImageView dictArrow = (ImageView) itemView.findViewById(R.id.downloaded_item_dict_arrow);
        final TextView dictHint = (TextView) itemView.findViewById(R.id.downloaded_item_dict_hint);
        final TextView dictDwonloadBtn = (TextView) itemView.findViewById(R.id.downloaded_item_dict_download_btn);

        dictDwonloadBtn.setTag(i);

        final TextView dictUpdate = (TextView) itemView.findViewById(R.id.downloaded_item_dict_update);

        dictUpdate.setTag(i);
        final TextView dictPercent = (TextView) itemView.findViewById(R.id.downloaded_item_dict_percent);
        final RelativeLayout dictProgressBarRl = (RelativeLayout) itemView.findViewById(R.id.downloaded_item_dict_progress_bar_rl);
        final ProgressBar dictProgressBar = (ProgressBar) itemView.findViewById(R.id.downloaded_item_dict_progress_bar);

        final TextView dictStopBtn = (TextView) itemView.findViewById(R.id.downloaded_item_dict_stop_btn);

        dictStopBtn.setTag(i);
        final View bottomLine = itemView.findViewById(R.id.downloaded_item_dict_bottom_line);

        // A partial download shows progress only when both size and progress are positive. The bar
        // works in whole MB: size 50.7 and progress 12.4 give max 50 and progress 12. The percent
        // text uses the unrounded ratio 12.4 / 50.7 and shows 24%.
        if (downloadingDictItem.isDownloading() && downloadingDictItem.getSize() > 0f && downloadingDictItem.getProgress() > 0f) {
            int _max = (int) downloadingDictItem.getSize();
            int _progress = (int) (downloadingDictItem.getProgress());
            dictProgressBar.setMax(_max);
            dictProgressBar.setProgress(_progress);
            DecimalFormat df = new DecimalFormat("#.#");
            NumberFormat nf = NumberFormat.getPercentInstance();
            nf.setMinimumFractionDigits(0);
            String percent = nf.format((double) downloadingDictItem.getProgress() / downloadingDictItem.getSize());
            dictPercent.setText(percent);
            String desc = super.getResources().getString(R.string.dicts_manager_activity_download_download);
            dictHint.setText(desc);
            dictHint.setVisibility(View.VISIBLE);
            dictPercent.setVisibility(View.VISIBLE);
            dictProgressBarRl.setVisibility(View.VISIBLE);
            dictProgressBar.setVisibility(View.VISIBLE);
        } else {
            dictHint.setVisibility(View.GONE);
            dictHint.setVisibility(View.VISIBLE);
            // Only enid and e2id have a description; other types show just the size with one
            // decimal digit from the 0.0 pattern, e.g. "(50.0MB)".
            String desc = "";
            if (downloadingDictItem.getType().equals("enid"))
                desc = super.getResources().getString(R.string.enid_dict_manager_description);
            else if (downloadingDictItem.getType().equals("e2id"))
                desc = super.getResources().getString(R.string.e2id_dict_manager_description);
            DecimalFormat df2 = new DecimalFormat();
            df2.applyPattern("0.0");
            dictHint.setText(desc + "(" + df2.format(downloadingDictItem.getSize()) + "MB)");
        }

        if (isLastChild) {
            bottomLine.setVisibility(View.INVISIBLE);
        }

        dictDwonloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A download needs available storage greater than 2.5 times the dictionary size.
                // With size 40 and 120 available, t is 20 and the download starts; with exactly
                // 100 available, t is 0 and the dialog shows instead.
                float avaliableSize = AppUtils.getAvailableStorageMb();
                float rsize=(float) ((downloadingDictItem.getSize()) * 2.5);
                float t = (avaliableSize - rsize);

                Logger.debug(avaliableSize+"~~~"+rsize+"~~~"+t);
                if (t > 0) {
                    startDownload(v, false);
                } else {
                    // The dialog's cancel button only dismisses it; OK calls restartApp.
                    AlertDialog.Builder builder = new AlertDialog.Builder(DictsManagerActivity.this.context);
                    String positiveLabel = DictsManagerActivity.this.context.getString(android.R.string.ok);
                    String negativeLabel = DictsManagerActivity.this.context.getString(android.R.string.cancel);
                    builder.setMessage(R.string.dicts_manager_activitydownload_nospace_hint)
                            .setTitle("Pocket Lexicon")
                            .setCancelable(true);

                    AlertDialog mdb = builder.create();
                    mdb.setButton(AlertDialog.BUTTON_NEGATIVE,
                            negativeLabel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }
                    );
                    mdb.setButton(AlertDialog.BUTTON_POSITIVE,
                            positiveLabel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    restartApp();
                                }
                            }
                    );
                    mdb.show();
                }

            }

        });

        dictStopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before stopping, the temp folder is measured again so the item is marked
                // downloading with its current progress in MB. This also shows the edit button,
                // and entering edit mode adds exactly such downloading items so the partial
                // download can be deleted.
                int downloadingDictIndex = (Integer) v.getTag();
                DictItem dictItem = downloadingDicts.get(downloadingDictIndex);
                if (dictItem != null) {
                    String _downloadingDbResName = AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH
                            + "dbRes" + File.separator + dictItem.getSimpleName() + File.separator
                            + "temp" + File.separator;
                    long downloadingDbResSize = 0;
                    try {
                        downloadingDbResSize = AppUtils.getDirectorySizeKb(new File(_downloadingDbResName));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (downloadingDbResSize > 0) {
                        editDoneText.setVisibility(View.VISIBLE);
                        dictItem.setDownloading(true);
                        dictItem.setProgress((float) downloadingDbResSize / 1024.0f);
                    }
                }
                stopDownload(v, false);
            }
        });

        // Every pending row shows the download button; startDownload hides it while a download
        // runs.
        dictDwonloadBtn.setVisibility(View.VISIBLE);
        if (downloadingDictItem.getType().equals("enid") || downloadingDictItem.getType().equals("e2id")) {
            dictArrow.setVisibility(View.GONE);
            dictRightName.setVisibility(View.GONE);
            if (downloadingDictItem.getType().equals("enid"))
                dictLeftName.setText(R.string.enid_download_selector_title);
            else dictLeftName.setText(R.string.e2id_download_selector_title);

        } else {
            dictArrow.setVisibility(View.VISIBLE);
            dictRightName.setVisibility(View.VISIBLE);
            dictLeftName.setText(downloadingDictItem.getLeftName());
            dictRightName.setText(downloadingDictItem.getRightName());

        }

        this.downloadingContainer.addView(itemView);
    }

    /**
     * @brief 刷新正在下载的词典列表
     */
    public final void refreshDownloadingList() {
        // Drops completed items from downloadingDicts in place; stepping i back after each removal
        // keeps the element that shifted into slot i from being skipped. With [A, B completed, C],
        // B is removed at 1, C moves to 1, and the next pass checks index 1 again.
        final ArrayList<DictItem> downloadingDictItems = new ArrayList<>();
        for (int i = 0; i < downloadingDicts.size(); ++i) {
            DictItem dictItem = downloadingDicts.get(i);
            // Any partial download makes the edit button visible so it can be deleted, even with
            // only one installed dictionary.
            if (dictItem.isDownloading() && this.editDoneText.getVisibility() != View.VISIBLE) {
                this.editDoneText.setVisibility(View.VISIBLE);
            }
            if (!dictItem.isCompleted()) {
                downloadingDictItems.add(dictItem);
            } else {
                downloadingDicts.remove(i);
                i = i - 1;
            }
        }
        // Rows are rebuilt from scratch, including rows that a completed download had only hidden,
        // so row indices again match the compacted list.
        this.downloadingContainer.removeAllViews();
        int downloadingDictItemCount = downloadingDictItems.size();
        // The section title hides when nothing is pending.
        if (downloadingDictItemCount < 1)
            this.downloadingTitle.setVisibility(View.GONE);
        else {
            this.downloadingTitle.setVisibility(View.VISIBLE);

            for (int i = 0; i < downloadingDictItemCount; ++i) {
                DictItem downloadingDictItem = downloadingDictItems.get(i);
                if (i == downloadingDictItemCount - 1) {
                    addDownloadingItemView(downloadingDictItem, i, true);
                } else {
                    this.addDownloadingItemView(downloadingDictItem, i, false);
                }
            }
        }
    }

    /**
     * @brief 刷新已下载的词典列表
     */
    public final void refreshDownloadedList() {
        // Edit is offered only with at least two installed dictionaries. Callers run this before
        // refreshDownloadingList, which may turn the button back on for a partial download.
        if (this.downloadedDicts.size() > 1) {
            this.editDoneText.setVisibility(View.VISIBLE);
        } else {
            this.editDoneText.setVisibility(View.GONE);
        }

        // Sorting before building rows keeps row index i equal to list index i, which every row
        // tag depends on.
        Collections.sort(this.downloadedDicts, new DictOrderComparator());
        this.downloadedContainer.removeAllViews();

        final int downloadedDictCount = this.downloadedDicts.size();
        for (int i = 0; i < downloadedDictCount; ++i) {
            final DictItem downloadedDictItem = this.downloadedDicts.get(i);
            if (i == downloadedDictCount - 1) {
                this.addDownloadedItemView(downloadedDictItem, i, true);
            } else {
                this.addDownloadedItemView(downloadedDictItem, i, false);
            }
        }
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug("Task ID is : " + super.getTaskId());

        // Registers with the application's activity list; onBackPressed removes it again, and
        // restartApp finishes every registered activity.
        GlobalDictApplication.getInstance().addActivity(this);
        super.setContentView(R.layout.dicts_manager_activity);

        // context and prefs must be set before the config request, because handler2 and
        // parseDictConfig read both.
        this.context = this;
        this.prefs = GlobalDictApplication.getAppContext().
                getSharedPreferences(WebResourceChecker.class.getSimpleName(), Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();


        // The saved order must be loaded and the views bound before the config arrives, since
        // parseDictConfig reads dictListOrder and handler2 fills editListView.
        loadDownloadOrder();
        this.bindViews();
        WebResourceChecker.requestResourceInfo(this.handler2);
    }

    /**
     * 返回按钮事件处理
     */
    public void onHeaderBackBtnClick(final View view) {
        // Routes the header back button through onBackPressed, so it leaves edit mode first, just
        // as the system back key does.
        onBackPressed();
    }

    public void onDictDelBtnClick(final View view) {
        // The tag is the position in the edit adapter, which holds installed items plus partial
        // downloads.
        final int i = (Integer) view.getTag();

        final DictItem deletingDictItem = (DictItem) this.adapter.getItem(i);

        // The last downloaded dict left in the edit list cannot be deleted, unless the item is a
        // partial download.
        int downloadedLeft = 0;
        // Counts complete (not downloading) items still in the edit list; items already removed in
        // this session are no longer counted.
        for (DictItem item : this.adapter.getItems()) {
            if (!item.isDownloading()) downloadedLeft++;
        }
        if (downloadedLeft <= 1 && !deletingDictItem.isDownloading()) {
            final AlertDialog dialog2 = new AlertDialog.Builder(this.context).create();
            String msg2 = super.getResources().getString(R.string.dicts_manager_edit_del_alert2_msg);
            dialog2.setMessage(msg2);
            String positiveBtnTitle2 = super.getResources().getString(R.string.dicts_manager_edit_del_alert2_btn1);
            dialog2.setButton(AlertDialog.BUTTON_POSITIVE, positiveBtnTitle2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog2.show();
        } else {
            final AlertDialog dialog = new AlertDialog.Builder(this.context).create();
            String msg = super.getResources().getString(R.string.dicts_manager_edit_del_alert1_msg);
            dialog.setMessage(msg);
            String cancelBtnTitle = super.getResources().getString(R.string.dicts_manager_edit_del_alert1_btn1);
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelBtnTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            String okBtnTitle = super.getResources().getString(R.string.dicts_manager_edit_del_alert1_btn2);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, okBtnTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming only queues the item in deletedDicts and removes it from the
                    // adapter. Files stay on disk until done is pressed, and leaving edit mode
                    // with back never applies the queue.
                    final DictItem deletedDictItem = (DictItem) DictsManagerActivity.this.adapter.getItem(i);
                    DictsManagerActivity.this.deletedDicts.add(deletedDictItem);
                    DictsManagerActivity.this.adapter.removeItem(i);
                }
            });
            dialog.show();
        }
        // Logged on every press, whether or not a deletion follows.
        NclickLogger.logCcClick("set.dictdel");
    }

    /**
     * @brief 事件处理下载或删除字典
     */
    public void onTitleEditDoneBtnClick(final View view) {
        // Ignored while hasActiveDownloads reports a visible stop button.
        if (hasActiveDownloads()) return;
        if (this.contentAnimator.getDisplayedChild() == 0) {
            NclickLogger.logCcClick("set.edit");
            // Edit - 已下载列表进入编辑模式
            ArrayList<DictItem> editDownloadedDicts = new ArrayList<>(this.downloadedDicts);
            // The edit list is a new list holding installed items plus partial downloads, so
            // dragging or removing in the adapter leaves downloadedDicts untouched until done.
            for (int i = 0; i < this.downloadingDicts.size(); ++i) {
                DictItem tempDictItem = this.downloadingDicts.get(i);
                if (tempDictItem.isDownloading()) editDownloadedDicts.add(tempDictItem);
            }
            this.adapter.setItems(editDownloadedDicts);
            this.adapter.notifyDataSetChanged();
            // Pending deletions from an earlier, abandoned edit session are dropped here.
            this.deletedDicts.clear();
            this.contentAnimator.setDisplayedChild(1);
            String doneText = super.getResources().getString(R.string.dicts_manager_activity_header_right_done);
            this.editDoneText.setText(doneText);
        } else {
            NclickLogger.logCcClick("set.editdone");
            // Drag Done
            final ArrayList<DictItem> editedDownloadedDicts = this.adapter.getItems();
            final ArrayList<DictItem> tempDownloadedDicts = new ArrayList<>();
            boolean isDefaultDelected = true;
            // Each item's order becomes its position after dragging; for example, the third row
            // gets order 2. Partial downloads get an order too but are kept out of the new
            // downloadedDicts.
            for (int j = 0; j < editedDownloadedDicts.size(); ++j) {
                final DictItem tempDictItem = editedDownloadedDicts.get(j);
                tempDictItem.setOrder(j);
                if (!tempDictItem.isDownloading()) {
                    tempDownloadedDicts.add(tempDictItem);
                    // If the current dictionary is among the remaining installed items, the
                    // current choice is kept.
                    if (tempDictItem.getSimpleName().equals(AppUtils.loadCurrentDict())) {
                        isDefaultDelected = false;
                    }
                }
            }
            this.downloadedDicts = tempDownloadedDicts;
            if (isDefaultDelected) {
                // The default is the first of the saved list, so the edited list is saved first.
                saveDownloadList();
                final String defaultDict = AppUtils.getDefaultDict();
                AppUtils.setCurrentDict(defaultDict);
            }
            // Each pending deletion goes through the same steps: the autocomplete flag is zeroed,
            // the files are removed, the pending entry's flags are reset, and the type may be
            // offered for download again.
            for (int k = 0; k < this.deletedDicts.size(); ++k) {
                final DictItem deletedDictItem = this.deletedDicts.get(k);
                final String deletedDictItemName = deletedDictItem.getSimpleName();

                // The key prefix is the simple name, which parseDictConfig sets equal to the type.
                this.prefsEditor.putInt(deletedDictItemName+"_dbRes_autoComplete",0);
                this.prefsEditor.commit();

                String _deletedDictDownloadedDbResName;
                // A partial download deletes only its temp folder; a complete one deletes the
                // whole type folder.
                if (deletedDictItem.isDownloading())
                    _deletedDictDownloadedDbResName = AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH
                            + "dbRes" + File.separator + deletedDictItemName + File.separator
                            + "temp" + File.separator;
                else
                    _deletedDictDownloadedDbResName = AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH
                            + "dbRes" + File.separator + deletedDictItemName + File.separator;
                AppUtils.deleteRecursively(new File(_deletedDictDownloadedDbResName));

                // Only the first pending entry with the same simple name is reset, so it no longer
                // counts as downloading or completed.
                for (int i = 0; i < this.downloadingDicts.size(); ++i) {
                    DictItem downloadingDictItem = this.downloadingDicts.get(i);
                    if (downloadingDictItem.getSimpleName().equals(deletedDictItemName)) {
                        if (downloadingDictItem.isDownloading()) {
                            downloadingDictItem.setDownloading(false);
                        }
                        if (downloadingDictItem.isCompleted()) {
                            downloadingDictItem.setCompleted(false);
                        }
                        break;
                    }
                }

                // A deleted dictionary is offered again for download only if its name is in the
                // stored supportedDictTypes copy and no pending item already has the same type.
                boolean isValidDeletedDict = false;
                for (int i = 0; i < this.supportedDictTypes.length(); ++i) {
                    final String supportedDictType = this.supportedDictTypes.optString(i, "");
                    if (deletedDictItem.getSimpleName().equals(supportedDictType)) {
                        isValidDeletedDict = true;
                        break;
                    }
                }
                if (isValidDeletedDict) {
                    boolean isNotDuplicatedDict = true;
                    if (this.downloadingDicts.size() >= 1) {
                        for (final DictItem downloadingDict : this.downloadingDicts) {
                            if (downloadingDict.getType().equals(deletedDictItem.getType())) {
                                isNotDuplicatedDict = false;
                                break;
                            }
                        }
                        if (isNotDuplicatedDict) {
                            this.downloadingDicts.add(deletedDictItem);
                        }
                    } else {
                        this.downloadingDicts.add(deletedDictItem);
                    }
                }
            }
            if (this.downloadedDicts.size() > 1) {
                this.editDoneText.setVisibility(View.VISIBLE);
            } else {
                this.editDoneText.setVisibility(View.GONE);
            }
            // Downloaded rows are rebuilt before pending rows, so a partial download can show the
            // edit button again after the downloaded-count check above.
            this.refreshDownloadedList();
            this.refreshDownloadingList();
            this.contentAnimator.setDisplayedChild(0);
            String editText2 = super.getResources().getString(R.string.dicts_manager_activity_header_right_edit);
            this.editDoneText.setText(editText2);
        }
    }

    /**
     * A visible stop button marks a running download: startDownload shows it, and stopDownload,
     * the error messages and an installed-item completion hide it. Pending rows hidden after
     * completion are skipped, since that path leaves their stop button visible.
     */
    public final boolean hasActiveDownloads() {
        for (int j =0; j<downloadedContainer.getChildCount(); j++) {
            View itemView = downloadedContainer.getChildAt(j);
            TextView dictStopBtn = (TextView)itemView.findViewById(R.id.downloaded_item_dict_stop_btn);
            if (dictStopBtn.getVisibility() == View.VISIBLE) return true;
        }
        for (int j =0; j<downloadingContainer.getChildCount(); j++) {
            View itemView = downloadingContainer.getChildAt(j);
            TextView dictStopBtn = (TextView)itemView.findViewById(R.id.downloaded_item_dict_stop_btn);
            if (itemView.getVisibility() != View.VISIBLE) continue;
            if (dictStopBtn.getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back in edit mode returns to the normal view without applying the reorder or the
        // deletions; the adapter keeps the edited items until the next edit entry replaces them.
        if (this.contentAnimator.getDisplayedChild() == 1) {
            this.editDoneText.setText(this.getResources().getString(R.string.dicts_manager_activity_header_right_edit));
            this.contentAnimator.setDisplayedChild(0);
        } else {
            // While a download runs, back brings SettingActivity forward with REORDER_TO_FRONT
            // instead of finishing this activity, passing this class name as the origin.
            if (hasActiveDownloads()) {
                Intent intent = new Intent(this, SettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("INTENT_FROM_WHICH_ACTIVITY", DictsManagerActivity.class.getSimpleName());
                startActivity(intent);
                return;
            }
            // Unregisters before finishing, matching the addActivity call in onCreate.
            GlobalDictApplication.getInstance().removeActivity(this);
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * Ascending by order. Items with equal order, such as several -1 values, keep their relative
     * position because Collections.sort is stable.
     */
    public class DictOrderComparator implements Comparator<DictItem> {
        @Override
        public int compare(final DictItem dictItem1, final DictItem dictItem2) {
            if (dictItem1.getOrder() > dictItem2.getOrder()) {
                return 1;
            } else if (dictItem1.getOrder() < dictItem2.getOrder()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public final void restartApp() {

        // Acts only when at least one dictionary is installed. It deletes the files and
        // autocomplete flag of the first entry in downloadedDicts, which is the default row after
        // sorting, clears RESOURCE_DOWNLOAD_COMPLETE, then schedules a relaunch and exits.
        if (this.downloadedDicts.size() > 0) {

            final DictItem deletedDictItem = (DictItem) this.downloadedDicts.get(0);

            final String deletedDictItemName = deletedDictItem.getSimpleName();

            this.prefsEditor.putInt(deletedDictItemName+"_dbRes_autoComplete",0);
            this.prefsEditor.commit();

            String _deletedDictDownloadedDbResName;
            if (deletedDictItem.isDownloading())
                _deletedDictDownloadedDbResName = AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH
                        + "dbRes" + File.separator + deletedDictItemName + File.separator
                        + "temp" + File.separator;
            else
                _deletedDictDownloadedDbResName = AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH
                        + "dbRes" + File.separator + deletedDictItemName + File.separator;

            AppUtils.deleteRecursively(new File(_deletedDictDownloadedDbResName));


            // A second editor on the same preferences file as prefs; commit writes synchronously,
            // before the process is ended below.
            SharedPreferences.Editor editor = GlobalDictApplication.getAppContext().
                getSharedPreferences(WebResourceChecker.class.getSimpleName(), Context.MODE_PRIVATE).edit();

            editor.putBoolean("RESOURCE_DOWNLOAD_COMPLETE", false);
            editor.commit();

            // The package's launch intent, wrapped one-shot; newer Android releases require an
            // explicit mutability flag such as FLAG_IMMUTABLE on a PendingIntent.
            Intent intent = getPackageManager().
                    getLaunchIntentForPackage(getPackageName());


            PendingIntent restartIntent = PendingIntent.getActivity(
                    getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            //退出程序
            AlarmManager mgr = (AlarmManager) getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);
            // The alarm uses wall-clock time and fires 1.5 s from now, later than the 1 s exit
            // timer below, so the launch starts a fresh process.
            mgr.set(AlarmManager.RTC,
                    System.currentTimeMillis() + 1500,
                    restartIntent); // 1.5秒后重启应用

            // Registered activities are finished first, and System.exit then runs on a timer
            // thread after 1000 ms; the alarm has to be set before this point because nothing runs
            // after the exit.
            GlobalDictApplication.getInstance().finishActivities();


            new java.util.Timer().schedule( new java.util.TimerTask() {
                                             @Override
                                             public void run() {
                                                   System.exit(0);
                                              }
                                          },
                    1000
            );
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before saving, so config and progress messages that arrive from here on are dropped.
        paused = true;
        // The order is saved on every pause, so the next load of this screen reads the latest drag
        // order.
        saveDownloadList();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Plays the enter animation when an existing instance is brought forward, for example
        // through REORDER_TO_FRONT.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public final void startDownload(View view, boolean isDownloadedList) {
        // view is the clicked button. It is hidden, and its tag, the row index, selects both the
        // row in the chosen container and the item in the matching list, so both must still be in
        // the same order.
        view.setVisibility(View.GONE);
        int index = (Integer) view.getTag();


        final RelativeLayout itemView = isDownloadedList ?
                (RelativeLayout)this.downloadedContainer.getChildAt(index) :
                (RelativeLayout)this.downloadingContainer.getChildAt(index);
        DictItem dictItem = isDownloadedList ?
                this.downloadedDicts.get(index) :
                this.downloadingDicts.get(index);

        NclickLogger.logCcClick(dictItem.getSimpleName()+"download");

        // Captured for the callback, so completion appends to these exact list and container
        // objects even if the fields are replaced later.
        final LinearLayout downloadedContainer = this.downloadedContainer;
        final LinearLayout downloadingContainer = this.downloadingContainer;
        final ArrayList<DictItem> downloadedList = this.downloadedDicts;
        final ArrayList<DictItem> downloadingList = this.downloadingDicts;
        final TextView dictDownloadBtn = (TextView)itemView.findViewById(R.id.downloaded_item_dict_download_btn);
        final TextView dictPercent = (TextView)itemView.findViewById(R.id.downloaded_item_dict_percent);
        final TextView dictHint = (TextView)itemView.findViewById(R.id.downloaded_item_dict_hint);
        final TextView dictStopBtn = (TextView)itemView.findViewById(R.id.downloaded_item_dict_stop_btn);
        final RelativeLayout dictProgressBarRl = (RelativeLayout)itemView.findViewById(R.id.downloaded_item_dict_progress_bar_rl);
        final ProgressBar dictProgressBar = (ProgressBar)itemView.findViewById(R.id.downloaded_item_dict_progress_bar);


        String desc = (String) (super.getResources().getString(R.string.dicts_manager_activity_download_download));
        dictHint.setText(desc);
        dictPercent.setVisibility(View.VISIBLE);
        dictHint.setVisibility(View.VISIBLE);
        dictStopBtn.setVisibility(View.VISIBLE);
        dictProgressBarRl.setVisibility(View.VISIBLE);
        dictProgressBar.setVisibility(View.VISIBLE);

        // Each download has its own callback state: the max from message 257 and a reused percent
        // format.
        Handler.Callback sCallback = new Handler.Callback() {
            int max;
            DecimalFormat df = new DecimalFormat("#.#");
            double m = 1024.0 * 1024.0;
            NumberFormat nf = NumberFormat.getPercentInstance();
            @Override
            public boolean handleMessage(Message msg) {
                // This check runs before the pause and finishing checks. A 264 message for an
                // installed dictionary triggers syncDictHints when the current dictionary is enth
                // and additional mode is off, even after the screen has closed.
                if ((msg.what == 264) && isDownloadedList) {
                    String dictName = AppUtils.getCurrentDict();
                    if (dictName.equals("enth") && !DictionaryConfig.IS_ADDITIONAL_MODE) {
                        syncDictHints();
                    }
                }
                // Progress messages are dropped while paused; because each one sets the bar
                // directly, the next one received after resume brings it up to date. Other
                // messages are still handled.
                if (paused && msg.what == 258) return true;
                if (isFinishing()) return true;
                switch (msg.what) {
                    case 257:
                        this.max = (Integer) msg.obj;
                        dictProgressBar.setMax(this.max);
                        break;
                    case 258:
                        int progress = (Integer) msg.obj;
                        dictProgressBar.setProgress(progress);
                        // Text updates stop at 99% of max, so the label reaches 100% only through
                        // message 264. With max 1000, progress 989 shows 99% (989 < 990), while
                        // 990 and above leave the previous text in place.
                        if ((double) progress < (double) this.max * 0.99) {
                            this.nf.setMinimumFractionDigits(0);
                            String percent = this.nf.format(progress / (double) this.max);
                            dictPercent.setText(percent);
                        }
                        break;
                    case 264:
                        // An installed item gets its progress widgets hidden and its hint
                        // restored; the clicked download or update button stays hidden.
                        dictPercent.setText("100%");
                        if (isDownloadedList) {
                            dictPercent.setVisibility(View.GONE);
                            dictStopBtn.setVisibility(View.GONE);
                            dictProgressBarRl.setVisibility(View.GONE);
                            dictProgressBar.setVisibility(View.GONE);
                            String desc = (String) (DictsManagerActivity.this.getResources().getString(R.string.dicts_manager_activity_download_hint));
                            dictHint.setText(desc);
                        } else {
                            // The pending row is hidden rather than removed, so the tags of the
                            // other pending rows keep pointing at the right indices until the next
                            // refresh.
                            downloadingContainer.getChildAt(index).setVisibility(View.GONE);

                            // The same DictItem moves to downloadedList and also stays in
                            // downloadingList flagged completed; refreshDownloadingList drops it
                            // later.
                            DictItem dictItem = downloadingList.get(index);
                            dictItem.setCompleted(true);
                            dictItem.setDownloading(false);
                            String _downloadedDbResName = AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH
                                    + "dbRes" + File.separator + dictItem.getType() + File.separator;
                            long _downloadedDbRessSize = 0;
                            try {
                                _downloadedDbRessSize = AppUtils.getDirectorySizeKb(new File(_downloadedDbResName));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dictItem.setInstalledSize((int) ((float)_downloadedDbRessSize/ 1024.0f));
                            downloadedList.add(dictItem);

                            // The current last installed row gets its separator back before the
                            // new row is appended as the last one.
                            if (downloadedContainer.getChildCount() > 0) {
                                View lastView = downloadedContainer.getChildAt(downloadedContainer.getChildCount() - 1);
                                if (lastView != null) {
                                    View bottomLine = lastView.findViewById(R.id.downloaded_item_dict_bottom_line);
                                    if (bottomLine != null) {
                                        bottomLine.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // Its index is the current child count, which equals its position in
                            // downloadedList as long as the container and the list were in step
                            // before the add.
                            addDownloadedItemView(dictItem, downloadedContainer.getChildCount(), true);

                            // The pending title hides when no pending row remains visible.
                            boolean hasDownloading = false;
                            int c = downloadingContainer.getChildCount();
                            if (c < 1) {
                                DictsManagerActivity.this.downloadingTitle.setVisibility(View.GONE);
                            } else {
                                for (int k = 0; k < c; k++) {
                                    View item = downloadingContainer.getChildAt(k);
                                    if (item.getVisibility() == View.VISIBLE) {
                                        hasDownloading = true;
                                        break;
                                    }
                                }
                                if (!hasDownloading) {
                                    DictsManagerActivity.this.downloadingTitle.setVisibility(View.GONE);
                                }
                            }
                            if (downloadedList.size() > 1) {
                                DictsManagerActivity.this.editDoneText.setVisibility(View.VISIBLE);
                            } else {
                                DictsManagerActivity.this.editDoneText.setVisibility(View.GONE);
                            }

                        }
                        break;
                    // Each failure shows its toast and swaps the stop button back for the download
                    // button; the progress widgets keep their last state.
                    case 259:
                        Toast.makeText(DictsManagerActivity.this.context, R.string.resource_download_network_error_content, Toast.LENGTH_LONG).show();
                        dictStopBtn.setVisibility(View.GONE);
                        dictDownloadBtn.setVisibility(View.VISIBLE);
                        break;
                    case 262:
                        Toast.makeText(DictsManagerActivity.this.context, R.string.resource_download_sdcard_in_used_content, Toast.LENGTH_LONG).show();
                        dictStopBtn.setVisibility(View.GONE);
                        dictDownloadBtn.setVisibility(View.VISIBLE);
                        break;
                    case 261:
                        Toast.makeText(DictsManagerActivity.this.context, R.string.resource_download_sdcard_space_notenough_content, Toast.LENGTH_LONG).show();
                        dictStopBtn.setVisibility(View.GONE);
                        dictDownloadBtn.setVisibility(View.VISIBLE);
                        break;
                    case 263:
                        Toast.makeText(DictsManagerActivity.this.context, R.string.resource_download_md5_checkfaild_content, Toast.LENGTH_LONG).show();
                        dictStopBtn.setVisibility(View.GONE);
                        dictDownloadBtn.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        // The callback is passed to the downloader inside a SafeHandler.
        SafeHandler callback = new SafeHandler(sCallback);
        ResourceDownloader downloader = new ResourceDownloader();
        // The row index stored on the downloader is what stopDownload compares against, so
        // downloads started from the same index in one section are cancelled together.
        downloader.setStatus(index);
        downloader.start2(dictItem.getConfig(), callback, true, false);
        // Each downloader is recorded under the section it was started from, matching the list
        // stopDownload searches.
        if (isDownloadedList) {
            this.downloadedTasks.add(downloader);
        } else {
            this.downloadingTasks.add(downloader);
        }
    }

    public final void stopDownload(View view, final boolean isDownloadedList) {
        // Hides the clicked stop button, shows the download button again, and cancels every
        // downloader in that section's task list whose stored index equals the row's tag; the
        // progress widgets are left as they were.
        view.setVisibility(View.GONE);
        int index = (Integer) view.getTag();

        final RelativeLayout itemView = isDownloadedList ?
                (RelativeLayout)this.downloadedContainer.getChildAt(index) :
                (RelativeLayout)this.downloadingContainer.getChildAt(index);
        DictItem dictItem = isDownloadedList ?
                this.downloadedDicts.get(index) :
                this.downloadingDicts.get(index);

        NclickLogger.logCcClick(dictItem.getSimpleName()+"downloadstop");

        final TextView dictDownloadBtn = (TextView)itemView.findViewById(R.id.downloaded_item_dict_download_btn);
        dictDownloadBtn.setVisibility(View.VISIBLE);
        ArrayList<ResourceDownloader> downloadeds = isDownloadedList ? downloadedTasks : downloadingTasks;
        for (int i=0; i<downloadeds.size(); i++) {
            ResourceDownloader downloader = downloadeds.get(i);
            if (index != downloader.getStatus()) continue;
            downloader.cancel();
        }

    }

    public final void saveDownloadList() {
        // A null or empty list leaves the stored order untouched, for example when the activity
        // pauses before the config has loaded.
        if (downloadedDicts == null || downloadedDicts.size() <= 0) return;
        JSONArray orderArray = new JSONArray();
        for (int i=0; i <downloadedDicts.size(); i++) {
            DictItem dictItem = downloadedDicts.get(i);
            // Installed simple names are written in list order under DOWNLOAD_DICT_LIST_TAG, the
            // key loadDownloadOrder reads back.
            orderArray.put(dictItem.getSimpleName());
        }
        String json = orderArray.toString();
        SharedPreferences.Editor editor = GlobalDictApplication.getInstance().getPreferencesEditor();
        editor.putString("DOWNLOAD_DICT_LIST_TAG", json);
        editor.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lifecycle start and stop are both forwarded to ActivityTracker.
        ActivityTracker.getInstance(this).onActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityTracker.getInstance(this).onActivityStop(this);
    }

    public final void syncDictHints() {
        // Runs on a new thread. For each study entry it looks the word up with spaces removed and
        // lower-cased, takes the h value of the first result whose b and o match the stored entry,
        // and passes all found levels to updateLevels in one call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray jsonArray = StudyDataStore.getInstance().getAllEntries();
                HashMap<String, String> levelMap = new HashMap<String, String>();
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    try {
                        JSONObject entry = jsonArray.getJSONObject(i);
                        String b = entry.getString("b");
                        // o defaults to "0" on both sides, so entries without an o still match
                        // each other.
                        String o = entry.optString("o", "0");
                        String str = b.replace(" ", "").toLowerCase(Locale.US);
                        JSONArray found = DictApi.lookup(str, "", true);
                        int outLen = found.length();
                        for (int j = 0; j < outLen; j++) {
                            JSONObject entry2 = found.getJSONObject(j);
                            String b2 = entry2.getString("b");
                            String o2 = entry2.optString("o", "0");
                            // The match compares against the original b with its spaces and case
                            // intact; the normalized form only drives the search.
                            if (b2.equals(b) && o2.equals(o)) {
                                String h = entry2.optString("h", "0");
                                // The key is b followed by o with no separator; for example, b
                                // "run" and o "1" give the key "run1".
                                levelMap.put(b + o, h);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // A failing entry is skipped, and the other entries still reach
                        // updateLevels.
                        e.printStackTrace();
                    }
                }
                // Entries with no exact match are absent from the map passed here.
                StudyDataStore.getInstance().updateLevels(levelMap);
            }
        }).start();
    }

}
