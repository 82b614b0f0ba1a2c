/*
 * Shows a translucent, untitled, non-cancelable dialog with three actions: open a web dictionary
 * page, open an app store page, or export the user's saved word list. Once the activity exists, a
 * worker thread loads the saved entries into wordCardArray and, if there are any, reveals the
 * download button and hint on the UI thread. A tap on the download button shows the progress bar
 * and starts a second worker thread. That thread writes one field per entry to a cache file,
 * shares the file through a FileProvider URI and hides the bar again. wordCardArray is the state
 * shared between the load thread, the export thread and showDownloadViewsIfAvailable.
 */
package com.naver.android.globaldict;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import androidx.annotation.Nullable;

import com.naver.android.globaldictenth.R;

import app.dictionary.StudyDataStore;
import app.dictionary2.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnounceNewVersionDialogFragment extends DialogFragment {

    public static final String TAG = "ANNOUNCE_DIALOG_FRAGMENT_NEW_VERSION_TAG";

    public static final String ENGLISH_THAI_DICT_URL = "https://english.dict.naver.com/english-thai-dictionary/#/main";
    public static final String ENGLISH_CHINESE_DICT_URL = "https://english.dict.naver.com/english-chinese-dictionary/#/main";

    /**
     * Authorities given to FileProvider.getUriForFile; each must match a provider declared with
     * the same authority, or that call throws IllegalArgumentException.
     */
    public static final String ENTH_FILE_PROVIDER_AUTHORITY = "com.naver.android.globaldictenth.fileprovider";
    public static final String CNEN_FILE_PROVIDER_AUTHORITY = "com.naver.android.globaldictcnen.fileprovider";

    /**
     * Both writeWordCardFile and sendWordCardEmail build the same cache-dir path from this name,
     * so the file written is the file shared.
     */
    public static final String WORDCARD_FILE_NAME = "linedict_wordcard.txt";

    public ProgressBar downloadProgressBar;
    public View downloadButton;
    public View downloadHint;
    /**
     * Stays null until fetchWordCardDataInBackground or showDownloadViewsIfAvailable assigns it;
     * writeWordCardFile returns early on null.
     */
    public JSONArray wordCardArray;

    public static AnnounceNewVersionDialogFragment newInstance() {
        return new AnnounceNewVersionDialogFragment();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the button and hint normally exist when the load thread
        // tries to reveal them.
        fetchWordCardDataInBackground();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent theme and the no-title style leave only the inflated layout visible.
        int style = DialogFragment.STYLE_NO_TITLE, theme = android.R.style.Theme_Translucent_NoTitleBar;
        setStyle(style, theme);
        // The back key and outside touches do not dismiss the dialog.
        setCancelable(false);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_announce_new_version, container, false);
        downloadProgressBar = (ProgressBar) view.findViewById(R.id.download_action_progressbar);
        downloadHint = view.findViewById(R.id.announce_new_download_hint);
        downloadButton = view.findViewById(R.id.announce_new_download_btn);


        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible progress bar marks an export in progress, so repeated taps do not
                // start a second thread writing the same file.
                if (!downloadProgressBar.isShown()) {
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    startWordCardExport();
                }
            }
        });

        view.findViewById(R.id.announce_new_go_web_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With URI_INTENT_SCHEME, a plain https string that does not start with
                    // "intent:" is parsed into an ACTION_VIEW intent for that address.
                    Intent intent = Intent.parseUri(ENGLISH_THAI_DICT_URL, Intent.URI_INTENT_SCHEME);

                    if (AppUtils.getCurrentDict().equals("cnen")) {
                        intent = Intent.parseUri(ENGLISH_CHINESE_DICT_URL, Intent.URI_INTENT_SCHEME);
                    }

                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        });

        view.findViewById(R.id.announce_new_go_app_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String storeUrl = "https://play.google.com/store/apps/details?id=com.nhn.android.naverdic";

                Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
                try {
                    // The catch also covers ActivityNotFoundException, thrown when no installed
                    // app can open the link.
                    startActivity(storeIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    public final void fetchWordCardDataInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // For "cnen" nothing is loaded and the array is set empty, so this method never
                // reveals the download controls in that case.
                if (!AppUtils.getCurrentDict().equals("cnen")) {
                    wordCardArray = loadWordCardArray();
                    final Activity activity = getActivity();
                    // getActivity() is null if the fragment was detached while loading, and then
                    // no UI update is posted.
                    if (wordCardArray.length() > 0 && activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The views are checked again on the UI thread because they may
                                // not exist yet or may already be gone.
                                if (downloadButton != null && downloadHint != null) {
                                    downloadButton.setVisibility(View.VISIBLE);
                                    downloadHint.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                } else {
                    // CNEN 은 별도로 다운받지 않는다.
                    wordCardArray = new JSONArray();
                }
            }
        }).start();
    }

    public final void startWordCardExport() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeWordCardFile(AppUtils.getCurrentDict() , wordCardArray, WORDCARD_FILE_NAME);
                final Activity activity = getActivity();
                // If the fragment is detached, the thread stops without sharing the file and
                // without hiding the progress bar.
                if (activity == null) return;
                // Runs on the worker thread, so the share chooser is launched from off the UI
                // thread.
                sendWordCardEmail();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hiding the bar re-enables the download button, because the click guard
                        // checks isShown().
                        downloadProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * Picks the exported text from an entry. For "cnen" it reads key "name", and for any other
     * dictionary it reads key "b". A missing key gives "", which the writer skips. For example,
     * {"b":"apple"} gives "apple" outside "cnen", and "" under "cnen".
     */
    public final String selectWordCardField(String selectedDict, JSONObject wordCardItem) {
        if (selectedDict.equals("cnen")) {
            return wordCardItem.optString("name", "");
        } else {
            return wordCardItem.optString("b", "");
        }
    }

    public final JSONArray loadWordCardArray() {
        return StudyDataStore.getInstance().getAllEntries();
    }

    public final void sendWordCardEmail() {
        // Nothing is shared when this file does not exist, for example when there were no entries
        // to write.
        File myFile = new File(getActivity().getCacheDir().getAbsolutePath() + "/" + WORDCARD_FILE_NAME);

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        ArrayList<Uri> uris = new ArrayList<Uri>();

        if (myFile.exists()) {
            if (AppUtils.getCurrentDict().equals("cnen")) {
                uris.add(FileProvider.getUriForFile(getContext(), CNEN_FILE_PROVIDER_AUTHORITY, myFile));
            } else {
                uris.add(FileProvider.getUriForFile(getContext(), ENTH_FILE_PROVIDER_AUTHORITY, myFile));
            }
        }

        // An empty URI list means no file, so no intent is started.
        if (uris.size() > 0) {
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.wordcard_download_email_title));
            intent.putExtra(Intent.EXTRA_STREAM, uris);

            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }

        }
    }

    public final void writeWordCardFile(String selectedDict, JSONArray wordCardEntries, String filename) {

        // A null array means no file is created.
        if (wordCardEntries == null) return;

        final int wordCardCount = wordCardEntries.length();

        // With zero entries the file is neither created nor truncated.
        if (wordCardCount > 0) {

            String filePath = getActivity().getCacheDir().getAbsolutePath() + "/" + filename;
            File myFile = new File(filePath);

            // FileOutputStream truncates any earlier file at this path, and try-with-resources
            // closes it even on failure.
            try (FileOutputStream fos = new FileOutputStream(myFile)) {
                for (int i = 0; i < wordCardCount; i++) {

                    JSONObject wordCardItem = wordCardEntries.optJSONObject(i);

                    // optJSONObject returns null for elements that are not objects, so those
                    // elements are skipped.
                    if (wordCardItem != null) {

                        String wordCardValue = selectWordCardField(selectedDict, wordCardItem);

                        // Empty fields are skipped. For example, [{"b":"apple"},{"b":""},5]
                        // outside "cnen" produces the file content "apple\r\n".
                        if (wordCardValue.length() > 0) {
                            // getBytes() uses the platform default charset, and each value ends
                            // with a CRLF line break.
                            fos.write(wordCardValue.getBytes());
                            fos.write("\r\n".getBytes());
                        }
                    }

                }

            } catch (Exception e) {
                // A failure part way leaves whatever was already written, and the calling thread
                // still goes on to share the file.
                e.printStackTrace();
            }

        }

    }

    /**
     * 단어 데이터가 있으면 다운로드 버튼과 안내 문구를 보여준다.
     */
    public void showDownloadViewsIfAvailable() {
        // Takes entries from AppUtils.dictList instead of StudyDataStore. It changes view
        // visibility directly, so it belongs on the UI thread.
        if (AppUtils.dictList != null) {
            wordCardArray = AppUtils.dictList;

            if (wordCardArray.length() > 0) {
                if (downloadButton != null && downloadHint != null) {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadHint.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
