/*
 * Reads one recent study entry off the main thread and, when its "b" value is non-empty, shows it
 * in quotes below a fixed title string.
 */
package app.dictionary2;

import android.os.AsyncTask;
import android.widget.TextView;

import com.naver.android.globaldictenth.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import app.dictionary.StudyDataStore;

public class WordsUpTextTask extends AsyncTask<Void, Void, String> {

    /**
     * Weak references let the views be collected if their screen goes away first; onPostExecute
     * then does nothing.
     */
    public final WeakReference<TextView> wordView;
    public final WeakReference<TextView> titleView;

    public WordsUpTextTask(TextView wordView, TextView titleView) {
        this.wordView = new WeakReference<TextView>(wordView);
        this.titleView = new WeakReference<TextView>(titleView);
    }

    @Override
    public String doInBackground(Void... params) {
        JSONObject oldestEntry = StudyDataStore.getInstance().getRandomRecentEntry(1);
        String result = null;
        // No entry yields null, which onPostExecute treats like an empty value, leaving both views
        // unchanged.
        if(oldestEntry != null) {
            result = oldestEntry.optString("b", "");
        }
        return result;
    }

    @Override
    public void onPostExecute(String result) {
        TextView wordText = wordView.get();
        TextView titleText = titleView.get();
        if(wordText != null && titleText != null) {
            if (result != null && result.length() > 0) {
                titleText.setText(R.string.main_page_words_up_have_searched_words_content);
                wordText.setText("' " + result + " '");
            }
        }
    }
}
