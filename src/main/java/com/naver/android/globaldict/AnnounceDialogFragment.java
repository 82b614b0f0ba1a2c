/*
 * Shows a non-cancelable translucent dialog that lets the user export saved word cards as text
 * files and share them. After the activity is created, a background thread reads two word card
 * sets by pointing the shared DictContract table names at either the default or the "e2id" tables
 * and calling StudyDataStore.getAllEntries. If either set is non-empty, the download layer is made
 * visible on the UI thread. Tapping download starts a second thread that writes one text line per
 * entry into two cache files and sends them through a FileProvider in a SEND_MULTIPLE intent.
 * enArray and e2Array are the state the two threads share, and a link button opens or copies the
 * URI shown in the layout.
 */
package com.naver.android.globaldict;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.naver.android.globaldictenth.R;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import app.dictionary.StudyDataStore;
import app.dictionary.DictContract;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnounceDialogFragment extends DialogFragment {
    public static final String ANNOUNCE_DIALOG_FRAGMENT_TAG = "ANNOUNCE_DIALOG_FRAGMENT_TAG";
    /**
     * Cache file names; shareCacheFiles rebuilds the same names from literals, so a change here
     * must be made there too.
     */
    public static final String ONLINE_FILE_NAME = "word_card_LINE_ID_online.txt";
    public static final String OFFLINE_FILE_NAME = "word_card_LINE_ID_offline.txt";
    public View announceView;
    public String dictLink;
    /**
     * Entries read from the "e2id" tables; written to OFFLINE_FILE_NAME.
     */
    public JSONArray e2Array;
    /**
     * Entries read from the default tables; written to ONLINE_FILE_NAME.
     */
    public JSONArray enArray;
    public ProgressBar progressBar;

    public static AnnounceDialogFragment newInstance() {
        return new AnnounceDialogFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadArrays();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1 is DialogFragment.STYLE_NO_TITLE, and being non-cancelable means back presses
        // and outside taps do not dismiss the dialog.
        setStyle(1, android.R.style.Theme_Translucent_NoTitleBar);
        setCancelable(false);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_announce, container, false);
        this.progressBar = (ProgressBar) view.findViewById(R.id.download_action_progressbar);
        this.announceView = view.findViewById(R.id.announce_download_layer);
        view.findViewById(R.id.announce_download_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar's visibility doubles as a busy flag, so repeated taps do not
                // start a second export while one is running; downloadArrays hides it again when
                // done.
                if (!AnnounceDialogFragment.this.progressBar.isShown()) {
                    AnnounceDialogFragment.this.progressBar.setVisibility(View.VISIBLE);
                    AnnounceDialogFragment.this.downloadArrays();
                }
            }
        });
        TextView dictLinkBtn = (TextView) view.findViewById(R.id.announce_dict_link_btn);
        // The link is read from the view's own text, so the layout string is both what the user
        // sees and the URI that is opened or copied.
        this.dictLink = dictLinkBtn.getText().toString();
        dictLinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Flag 1 is Intent.URI_INTENT_SCHEME, so "intent:" URIs are parsed as well as
                    // plain ones; a malformed string is only logged.
                    Intent intent = Intent.parseUri(AnnounceDialogFragment.this.dictLink, 1);
                    AnnounceDialogFragment.this.startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        });
        view.findViewById(R.id.announce_dict_link_copy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the android.text ClipboardManager with setText; the toast (duration 0,
                // LENGTH_SHORT) appears even when no clipboard service is returned.
                ClipboardManager clipboard = (ClipboardManager) GlobalDictApplication.getAppContext().getSystemService("clipboard");
                if (clipboard != null) {
                    clipboard.setText(AnnounceDialogFragment.this.dictLink);
                }
                Toast.makeText(AnnounceDialogFragment.this.getContext(), "Copied", 0).show();
            }
        });
        this.announceView = view.findViewById(R.id.announce_download_layer);
        return view;
    }

    /**
     * Runs off the UI thread because both reads go through the database; the layer stays hidden
     * unless at least one set has entries.
     */
    public final void loadArrays() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnnounceDialogFragment.this.enArray = AnnounceDialogFragment.this.loadJsonArray("enid");
                AnnounceDialogFragment.this.e2Array = AnnounceDialogFragment.this.loadJsonArray("e2id");
                if (AnnounceDialogFragment.this.enArray.length() > 0 || AnnounceDialogFragment.this.e2Array.length() > 0) {
                    Activity activity = AnnounceDialogFragment.this.getActivity();
                    // The fragment may have been detached while the thread was reading; in that
                    // case nothing is shown.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AnnounceDialogFragment.this.announceView != null) {
                                AnnounceDialogFragment.this.announceView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Both files must be written before shareCacheFiles runs, because it checks that each file
     * exists; if the fragment is detached by then, nothing is shared and the progress bar is left
     * as it was.
     */
    public final void downloadArrays() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnnounceDialogFragment.this.writeArrayToFile("enid", AnnounceDialogFragment.this.enArray, AnnounceDialogFragment.ONLINE_FILE_NAME);
                AnnounceDialogFragment.this.writeArrayToFile("e2id", AnnounceDialogFragment.this.e2Array, AnnounceDialogFragment.OFFLINE_FILE_NAME);
                Activity activity = AnnounceDialogFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                AnnounceDialogFragment.this.shareCacheFiles();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AnnounceDialogFragment.this.progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * The table names are static and global, so this switch affects every later StudyDataStore
     * read until the next call; after loadArrays, which reads "enid" then "e2id", the "e2id"
     * tables stay selected. Any type other than "e2id" selects the default tables.
     */
    public final JSONArray loadJsonArray(String type) {
        StudyDataStore dataStore = StudyDataStore.getInstance();
        // switch the word card tables to the requested dictionary before reading
        if (type.equals("e2id")) {
            DictContract.WordCardTable.tableName = "wordcard_e2id";
            DictContract.FolderInfoTable.tableName = "folderinfo_e2id";
        } else {
            DictContract.WordCardTable.tableName = "wordcard";
            DictContract.FolderInfoTable.tableName = "folderinfo";
        }
        return dataStore.getAllEntries();
    }

    /**
     * A null or empty array writes nothing, so an older file of that name stays in the cache;
     * shareCacheFiles skips it because it also checks the array length.
     */
    public final void writeArrayToFile(String type, JSONArray array, String fileName) {
        if (array == null) {
            return;
        }
        int length = array.length();
        if (length > 0) {
            File file = new File(getActivity().getCacheDir().getAbsolutePath() + "/" + fileName);
            // Opening the stream truncates any earlier file; an exception partway through is only
            // logged, leaving the lines written so far.
            try (FileOutputStream out = new FileOutputStream(file)) {
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        // Non-object elements and entries whose text is empty are skipped; each
                        // kept entry becomes one line ending in CRLF, encoded with the platform
                        // default charset.
                        String it = extractText(type, obj);
                        if (it.length() > 0) {
                            out.write(it.getBytes());
                            out.write("\r\n".getBytes());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For "e2id" entries the text is field "b" of the first object in array "a"; otherwise it is
     * field "b" of the entry itself. For example, {"a":[{"b":"x"},{"b":"y"}]} gives "x", and a
     * missing "a" or "b" gives "".
     */
    public final String extractText(String type, JSONObject obj) {
        String str = "";
        if (type.equals("e2id")) {
            JSONArray entries = obj.optJSONArray("a");
            if (entries != null) {
                JSONObject first = entries.optJSONObject(0);
                if (first != null) {
                    return first.optString("b", str);
                }
            }
            return str;
        } else {
            return obj.optString("b", str);
        }
    }

    /**
     * A file is attached only if it exists and its array is non-empty; the authority string passed
     * to getUriForFile must match the app's FileProvider registration, or the call throws.
     */
    public final void shareCacheFiles() {
        File enFile = new File(getActivity().getCacheDir().getAbsolutePath() + "/word_card_LINE_ID_online.txt");
        File e2File = new File(getActivity().getCacheDir().getAbsolutePath() + "/word_card_LINE_ID_offline.txt");
        List<Uri> uris = new ArrayList();
        if (enFile.exists() && this.enArray != null && this.enArray.length() > 0) {
            uris.add(FileProvider.getUriForFile(getContext(), "com.naver.android.globaldict.fileprovider", enFile));
        }
        if (e2File.exists() && this.e2Array != null && this.e2Array.length() > 0) {
            uris.add(FileProvider.getUriForFile(getContext(), "com.naver.android.globaldict.fileprovider", e2File));
        }
        // When neither file qualifies, no intent is sent.
        if (uris.size() > 0) {
            Intent uriIntent = new Intent("android.intent.action.SEND_MULTIPLE");
            uriIntent.setType("text/*");
            uriIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.wordcard_download_email_title_enid_e2id));
            uriIntent.putExtra("android.intent.extra.STREAM", (ArrayList) uris);
            // Starting only when some activity resolves avoids ActivityNotFoundException on
            // devices with nothing that can handle SEND_MULTIPLE.
            if (uriIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(uriIntent);
            }
        }
    }
}
