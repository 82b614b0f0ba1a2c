package com.naver.android.globaldict;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dictionary.view.AutoCompleteAdapter;
import app.config.DictionaryConfig;
import app.dictionary.DictSearchManager;
import app.dictionary2.AppUtils;
import app.dictionary2.ApiClientHolder;
import app.dictionary2.DialogHelper;
import app.dictionary2.Logger;
import app.dictionary2.NclickLogger;
import app.dictionary2.PronunciationApi;
import app.dictionary2.SafeHandler;
import app.dictionary2.TtsPlayer;

import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.globaldict.view.CustomAutoCompleteTextView;
import com.naver.android.globaldict.view.PullToLoadMoreListView;
import com.naver.android.globaldict.view.WritepadView;
import com.naver.android.globaldict.view.pickerview.WheelView;
import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import mac.MacSource;
import signer.ResourceAnchor;
import media.MediaController;
import swipe.HistorySwipeLayout;
import history.HistoryEntry;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends SpeechBaseActivity
  implements HybridInterface, TextWatcher
{
  public static final String TAG = "MainActivity";
  public static final String PAGE_SENTENCE_PARSER = "sentenceparser";
  public static final String PAGE_DAILY_ENGLISH = "dailyenglish";
  public static final String CUSTOM_TITLE_PAGE = "customtitle";
  public static final String COURSE_STUDY_NAME = "coursestudy";
  public static final String TTS_TEMP_DIR = "ttsTemp/";
  public static final int FLAG_TWO_SEVENTY_TWO = 272;
  public static final int MSG_PLAY_ERROR = 261;
  public static final String URL_TRANSLATE_FMT = "/dict.html#/%s/translate&ts=%s";
  public static final String EXAMPLE_URL_FORMAT = "/dict.html#/%s/example?query=%s&ts=%s";
  public static final String MENU_URL_FORMAT = "/dict.html#/menu?ts=%s";
  public static final String HOME_BACKGROUND_URL_FORMAT = "/dict.html#/%s/home-background?first=%s&ts=%s";
  public static final String TODAY_URL_FORMAT = "/dict.html#/%s/today&ts=%s";
  public static final String DICTATION_LIST_URL_FORMAT = "/dict.html#/%s/dictation-list&ts=%s";
  public static final String SPECIAL_ENGLISH_LIST_URL_FORMAT = "/dict.html#/%s/specialEnglish-list&ts=%s";
  public static final String QUIZ_LIST_URL_FORMAT = "/dict.html#/%s/quiz-list&ts=%s";
  public static final String SENTENCE_ANALYZE_URL_FORMAT = "/dict.html#/%s/sentenseanalyze&ts=%s";
  public static final int PAGE_TYPE_THREE_B = 3;
  public static final int TAB_INDEX_WORDSUP = 6;
  public static final String URL_WORDSUP_FOLDERLIST_FORMAT = "/dict.html#/%s/wordsup/folderlist&ts=%s";
  public static final String WORDSUP_TYPE = "wordsup";
  public static final String TODAY_EXPR_TYPE = "todayexpr";
  public ImageView viewFlipper;
  public LinearLayout emptyStateLayout;
  public TextView emptyTextView;
  public ImageView backButton;
  public ImageView writepadToggleButton;
  public CustomAutoCompleteTextView searchInput;
  public PullToLoadMoreListView listView1;
  public RelativeLayout noNetworkLayout;
  public HybridWebView autoCompleteWebView;
  public WritepadView writepadView;
  public HistorySwipeLayout audioPlayer;
  public RelativeLayout loadMoreFooter;
  public WheelView firstWheelView;
  public WheelView secondWheelView;
  public TextView hintTextView;
  public TextView labelTextView;
  public JSONObject configJson;
  public MediaController connectivityReceiver;
  public TtsPlayer pageManager;
  public ArrayList<HistoryEntry> navHistory = new ArrayList<>();
  public PopupWindow popupWindow;
  public WeakReference<TextView> weakTextView;
  public boolean keypadShown = false;

  public SerialExecutor cardExecutor = new SerialExecutor();
  public Runnable autoMarkerRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      Logger.debug("mAutoMarkerRunnable is disapach!!!");
      AutoCompleteAdapter adapter = MainActivity.getMarkerRequest(MainActivity.this);
      MainActivity.loadRequest(MainActivity.this, adapter, 0);
    }
  };
  public Runnable refreshRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      MainActivity.loadRequest(MainActivity.this, MainActivity.getRunnerRequest(MainActivity.this), 0);
    }
  };

  public class SearchResult
  {
    public String query;
    public JSONArray results;

    public String getQuery()
    {
      return this.query;
    }

    public JSONArray getResults()
    {
      return this.results;
    }

    public void setQuery(String query)
    {
      this.query = query;
    }

    public void setResults(JSONArray results)
    {
      this.results = results;
    }
  }

  public final void setupListeners()
  {
    this.searchInput.addTextChangedListener(this);
    this.searchInput.setOnKeyListener(new View.OnKeyListener()
    {
      @Override
      public boolean onKey(View view, int keyCode, KeyEvent event)
      {
        // Only the key-down of Enter is consumed. Its key-up and all other keys pass through.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
        {
          // When a plugin web view exists, the search is handed to its page script. The keyboard
          // is not hidden on that path.
          if (MainActivity.getPluginWebView(MainActivity.this) != null)
          {
            MainActivity.getPluginWebView(MainActivity.this).loadUrl("javascript:NaverDictWeb.keyBoardSearchBtnClick();");
          }
          else
          {
            // While the animator shows child 4, no result is opened.
            if (MainActivity.getViewAnimator(MainActivity.this).getDisplayedChild() != 4)
            {
              JSONObject item = (JSONObject) MainActivity.getMarkerRequest(MainActivity.this).getItem(0);
              if ((item != null) && (MainActivity.getViewAnimator(MainActivity.this).getDisplayedChild() == 2))
              {
                // A result is opened only when an entry is expanded, meaning the position is above
                // -1.
                if (MainActivity.getMarkerRequest(MainActivity.this).getExpandedPosition() > -1)
                {
                  if (AppUtils.getCurrentDict().equals("e2id"))
                    MainActivity.handleE2idResult(MainActivity.this, item);
                  else if (item.optString("a", "").length() > 0)
                    MainActivity.handleSearchResult(MainActivity.this, item);
                  else
                    MainActivity.handlePlainResult(MainActivity.this, item);
                }
              }
              else
              {
                JSONObject runnerItem = (JSONObject) MainActivity.getRunnerRequest(MainActivity.this).getItem(0);
                if ((runnerItem != null)
                        && (MainActivity.getViewAnimator(MainActivity.this).getDisplayedChild() == 3)
                        && (MainActivity.getRunnerRequest(MainActivity.this).getExpandedPosition() > -1))
                  MainActivity.handleSearchResult(MainActivity.this, runnerItem);
              }
            }
            MainActivity.this.hideInputMethod(false);
          }
          MainActivity.refreshViews(MainActivity.this);
          return true;
        }
        return false;
      }
    });
    this.searchInput.setOnTouchListener(this.searchTouchListener);
    if (this.autoCompleteWebView != null)
    {
      this.autoCompleteWebView.setOnTouchListener(new View.OnTouchListener()
      {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event)
        {
          // Action 1 is ACTION_UP. The event is never consumed, so the view still gets normal
          // handling.
          if (event.getAction() == 1)
              showWritePad();
          return false;
        }
      });
    }
    else
    {
      this.noNetworkLayout.setOnTouchListener(new View.OnTouchListener()
      {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event)
        {
          // Action 0 is ACTION_DOWN.
          if (event.getAction() == 0)
              showWritePad();
          return false;
        }
      });
      this.emptyStateLayout.setOnTouchListener(new View.OnTouchListener()
      {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event)
        {
          if (event.getAction() == 0)
              showWritePad();
          return false;
        }
      });
    }
    this.backButton.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      @SuppressLint("ClickableViewAccessibility")
      public boolean onTouch(View view, MotionEvent event)
      {
        if (event.getAction() == 0)
        {
          MainActivity.getSearchInput(MainActivity.this).requestFocus();
          // The search page is reloaded and the keyboard shown only while the writepad is hidden.
          // The text is cleared in both cases.
          if (MainActivity.getWritepadView(MainActivity.this).getVisibility() != View.VISIBLE)
          {
            showKeyboard();
            resetSearchPadding();
            // A fresh timestamp gives each load a distinct URL.
            String newUrl = String.format("/dict.html#/%s/search?ts=%s", new Object[] { AppUtils.getCurrentDict(), Long.valueOf(System.currentTimeMillis()) });
            loadAutoCompletePage(newUrl);
          }
          MainActivity.getSearchInput(MainActivity.this).setText("");
          NclickLogger.logCcClick("sch.del");
          return true;
        }
        return false;
      }
    });
    this.writepadToggleButton.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      @SuppressLint("ClickableViewAccessibility")
      public boolean onTouch(View view, MotionEvent event)
      {
        // This listener returns true for every event, so the button receives no other touch
        // handling.
        if (event.getAction() == 1)
        {
          // While the sound flag is set, the toggle only shows a message and the writepad state
          // stays as it is.
          if (DictionaryConfig.IS_SOUND_ENABLED)
          {
            DialogHelper.showMessage(MainActivity.getContext(MainActivity.this), R.string.resolution_low);
          }
          else if (MainActivity.getWritepadView(MainActivity.this).getVisibility() == View.VISIBLE)
          {
            MainActivity.refreshViewsFromWritepad(MainActivity.this);
            MainActivity.getInputMethodManager(MainActivity.this).showSoftInput(MainActivity.getSearchInput(MainActivity.this), 0);
            MainActivity.getSearchInput(MainActivity.this).setFocusable(true);
            MainActivity.getSearchInput(MainActivity.this).requestFocus();
            ((ImageView)view).setImageResource(R.drawable.writepad_show_btn);
          }
          else
          {
            String newUrl = String.format("/dict.html#/%s/search?ts=%s", new Object[] { AppUtils.getCurrentDict(), Long.valueOf(System.currentTimeMillis()) });
            loadAutoCompletePage(newUrl);
            MainActivity.getSearchInput(MainActivity.this).setFocusable(true);
            MainActivity.getSearchInput(MainActivity.this).requestFocus();
            // The soft keyboard is hidden before the writepad opens so the two do not show
            // together.
            MainActivity.getInputMethodManager(MainActivity.this).hideSoftInputFromWindow(MainActivity.getSearchInput(MainActivity.this).getWindowToken(), 0);
            ((ImageView)view).setImageResource(R.drawable.writepad_keypad_show_btn);

            MainActivity.openWritepad(MainActivity.this);
            NclickLogger.logCcClick("sch.wri");
          }
        }
        return true;
      }
    });
  }

  public final void reloadWebView(WebView webView)
  {
    if (webView != null) {
      // With the TTS flag set, the page is reloaded by loading its original URL through the
      // delayed loader instead of calling reload().
      if (!DictionaryConfig.IS_TTS_ENABLED)
        webView.reload();
      else
          AppUtils.loadUrlDelayed(webView, webView.getOriginalUrl(), getActivity());
    }
  }

  public final void showEnidPage()
  {
    // The footer is inflated and added only once. Both checks keep a second footer off the list.
    if ((this.loadMoreFooter == null) && (this.listView1.getFooterViewsCount() < 1))
    {
      this.loadMoreFooter = ((RelativeLayout)getLayoutInflater().inflate(R.layout.autocomplete_footer_loadmore_online, this.listView1, false));
      TextView footerButton = (TextView)this.loadMoreFooter.findViewById(R.id.loadmore_online_viewmore_btn);
      footerButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          MainActivity.handleStatus(MainActivity.this, 4, false);
          MainActivity.showTextDialog(MainActivity.this, true, MainActivity.getSearchWord(MainActivity.this));
        }
      });
      footerButton = (TextView)this.loadMoreFooter.findViewById(R.id.loadmore_online_network_unstable_retry_tv);
      footerButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          MainActivity.handleStatus(MainActivity.this, 4, false);
          MainActivity.showTextDialog(MainActivity.this, true, MainActivity.getSearchWord(MainActivity.this));
        }
      });
      this.listView1.addFooterView(this.loadMoreFooter);
    }
  }

  public final void showE2idPage()
  {
    // Clearing the field after removal lets the next call to showEnidPage inflate a fresh footer.
    if ((this.loadMoreFooter != null) && (this.listView1.getFooterViewsCount() > 0))
    {
      this.listView1.removeFooterView(this.loadMoreFooter);
      this.loadMoreFooter = null;
    }
  }

  /**
   * Any exception while creating the web view is swallowed and null is returned, so callers must
   * handle null.
   */
  @Override
  public HybridWebView getWebView()
  {
    try
    {
      return createHybridWebView();
    }
    catch (Exception e)
    {
    }
    return null;
  }

  public final void addNavHistory(String url, String pageName, String query, CustomTitle customTitle, boolean skipHistory)
  {
    // With skipHistory set, the entry is not recorded at all and nothing else changes.
    if (!skipHistory)
    {
      HistoryEntry historyEntry = new HistoryEntry();
      historyEntry.setQuery(query);
      historyEntry.setPageName(pageName);
      historyEntry.setUrl(url);
      historyEntry.setCustomTitle(customTitle);
      // The check runs before the add, so the list holds at most 21 entries. At 21 the oldest is
      // dropped and the new one makes 21 again.
      if (this.navHistory.size() > 20) {
        this.navHistory.remove(0);
      }
      this.navHistory.add(historyEntry);
    }
  }

  /**
   * The position is an index among the list's currently laid-out child views. An index with no
   * child does nothing.
   */
  public final void updatePlayIcon(final ListView listView, final int position)
  {
    if (listView != null)
    {
      View view = listView.getChildAt(position);
      if (view != null)
      {
        final ImageView playerIcon = (ImageView)view.findViewById(R.id.result_item_player_iv);
        if (playerIcon != null)
        {
          // The icon change is posted to the UI thread, so this method may be called from any
          // thread.
          runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              playerIcon.setImageResource(R.drawable.bt_play_default);
            }
          });
        }
      }
    }
  }

  public void playAudio(final String word)
  {
    // Only words containing "/" are played. The length test never rejects anything on its own.
    if ((word == null) || (word.length() < 0) || (!word.contains("/"))) {
      return;
    }
    // The previous player is released before a new one replaces it, so only one player from this
    // method is alive at a time.
    if (this.pageManager != null) {
      this.pageManager.release();
    }
    this.pageManager = new TtsPlayer("MainActivity");
    this.pageManager.setOnCompleteListener(new TtsPlayer.OnCompleteListener()
    {
      @Override
      public void onComplete()
      {
        // Completion from the first listener posts 97, and from the second posts 96.
        MainActivity.getMp3Handler(MainActivity.this).sendEmptyMessage(97);
      }
    });
    this.pageManager.setOnCompleteListener2(new TtsPlayer.OnCompleteListener2()
    {
      @Override
      public void onComplete()
      {
        MainActivity.getMp3Handler(MainActivity.this).sendEmptyMessage(96);
      }
    });
    final SafeHandler safeHandler = new SafeHandler(new Handler.Callback()
    {
      @Override
      public boolean handleMessage(Message message)
      {
        switch (message.what)
        {
        // This case falls through to default, so every message is reported as handled.
        case 641:
          String mp3URL = (String)message.obj;
          MainActivity.getTtsPlayer(MainActivity.this).play(MainActivity.getContext(MainActivity.this), Uri.parse(mp3URL), false, PAGE_TYPE_THREE_B);
        default:
          return true;
        }
      }
    });
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          String mp3URL;
          // Words starting with "http" are played as given. Anything else is resolved by a lookup
          // on this background thread.
          if (word.startsWith("http")) {
            mp3URL = word;
          } else {
            mp3URL = PronunciationApi.lookupPronunciation(word);
          }
          Message message = Message.obtain();
          message.what = 641;
          message.obj = mp3URL;
          safeHandler.sendMessage(message);
        }
        catch (Exception e)
        {
          // Any failure in the lookup posts 98 instead of playing.
          MainActivity.getMp3Handler(MainActivity.this).sendEmptyMessage(98);
        }
      }
    }).start();
  }

  /**
   * Runs the dictionary search off the UI thread and reports the outcome to the search handler as
   * a single message whose `what` encodes the case. Loaded-more pages use their own codes: 4145
   * for hits, 4161 for none, 4177 for an IOException. First pages use 259, 260 and 261, and an
   * empty word uses 256.
   */
  public final void searchAndPost(final boolean loadMore, final String word)
  {
    this.cardExecutor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        // Searches run at foreground priority on the executor's thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        String dictName = AppUtils.getCurrentDict();
        // The name is split after its second character below, so names shorter than two characters
        // end the run without posting any message.
        if (dictName.length() < 2)
            return;
        SearchResult searchResult = new SearchResult();
        searchResult.setQuery(word);
        searchResult.setResults(new JSONArray());
        // For "e2id" this gives suff "e2" and pref "id". The url is "e2id", or "ide2" when the
        // load count is 2.
        String suff = dictName.substring(0, 2);
        String pref = dictName.substring(2);
        String url = suff + pref;
        // Defaults are reset on every search. The query becomes "doubleTrans" only when the load
        // count is 0.
        MainActivity.setLastQuery(MainActivity.this, "oneTrans");
        MainActivity.setRetryCount(MainActivity.this, 0);
        MainActivity.setPendingCount(MainActivity.this, 9);
        if (MainActivity.getLoadCount(MainActivity.this) == 2)
          url = pref + suff;
        if (MainActivity.getLoadCount(MainActivity.this) == 0)
          MainActivity.setLastQuery(MainActivity.this, "doubleTrans");
        MainActivity.setCurrentUrl(MainActivity.this, url);
        try
        {
          JSONArray results;
          // An empty word never reaches the search manager. It posts 256 with an empty result
          // array.
          if (word.length() < 1)
            results = new JSONArray();
          else
            results = DictSearchManager.getInstance().search(word, MainActivity.getLoadCount(MainActivity.this));
          MainActivity.getRunnerRequest(MainActivity.this).setQuery(word);
          Message msg = Message.obtain();
          searchResult.setResults(results);
          msg.obj = searchResult;
          if (word.length() < 1)
            msg.what = 256;
          else if (results.length() > 0)
          {
            if (loadMore)
              msg.what = 4145;
            else
              msg.what = 259;
          }
          else if (loadMore)
            msg.what = 4161;
          else
            msg.what = 260;
          MainActivity.getSearchHandler(MainActivity.this).sendMessage(msg);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          Message msg = Message.obtain();
          msg.obj = searchResult;
          // Only IOException gets its own code. Any other failure is reported with the same code
          // as an empty result.
          if ((e instanceof IOException))
          {
            if (loadMore)
              msg.what = 4177;
            else
              msg.what = 261;
          }
          else if (loadMore)
            msg.what = 4161;
          else
            msg.what = 260;
          MainActivity.getSearchHandler(MainActivity.this).sendMessage(msg);
        }
      }
    });
  }

  // Downloads the speech audio for the word into a temp file, then plays it.
  public void downloadTts(final String word, final int id)
  {
    new Thread()
    {
      @Override
      public void run()
      {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream os = null;
        try
        {
          // Every call writes to the same fixed file, tts.temp. The file is deleted and recreated
          // first so a shorter download never keeps bytes from an earlier one.
          ResourceAnchor.setKey(MacSource.KEY, "YOUR_HMAC_SECRET_KEY");
          String url = ResourceAnchor.signUrl(word);
          String dirPath = AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + "ttsTemp/";
          String fileName = dirPath + "tts.temp";
          File dir = new File(dirPath);
          File file = new File(fileName);
          if (!dir.exists())
            if (dir.mkdirs())
              Logger.debug("Created success!");
            else
              Logger.debug("Created fail!");
          if (file.exists())
            if (file.delete())
              Logger.debug("delete success!");
            else
              Logger.debug("delete fail!");
          if (file.createNewFile())
            Logger.debug("Created success!");
          else
            Logger.debug("Created fail!");
          byte[] buffer = new byte[4018];
          int read;
          Logger.debug(url);
          conn = ApiClientHolder.getInstance().getClient().openConnection(new URL(url));
          // Both the connect and read timeouts are 15000 ms, which is 15 seconds each.
          conn.setConnectTimeout(15000);
          conn.setReadTimeout(15000);
          conn.connect();
          is = conn.getInputStream();
          os = new FileOutputStream(file, false);
          while ((read = is.read(buffer)) != -1)
                os.write(buffer, 0, read);
          // The old player is released before the new one is created, and 273 is posted in
          // between.
          if (MainActivity.getTtsPlayer(MainActivity.this) != null)
            MainActivity.getTtsPlayer(MainActivity.this).release();
          MainActivity.getTtsHandler(MainActivity.this).sendEmptyMessage(273);
          MainActivity.setTtsPlayer(MainActivity.this, new TtsPlayer("MainActivity"));
          MainActivity.getTtsPlayer(MainActivity.this).setOnCompleteListener(new TtsPlayer.OnCompleteListener()
          {
            @Override
            public void onComplete()
            {
              // An id of -1 means the caller wants no notice on completion. Any other id is posted
              // as a string with 546.
              if (id != -1)
              {
                Message message = Message.obtain();
                message.what = 546;
                message.obj = Integer.toString(id);
                MainActivity.getTtsHandler(MainActivity.this).sendMessage(message);
              }
            }
          });
          MainActivity.getTtsPlayer(MainActivity.this).sendMessageSearch(MainActivity.getPlayHandler(MainActivity.this));
          MainActivity.getTtsPlayer(MainActivity.this).play(MainActivity.getContext(MainActivity.this), Uri.parse(fileName), false, 3);

        }
        catch (Exception e)
        {
          e.printStackTrace();
          // Any failure, whether in the directory, the file, the network or playback, posts 819.
          MainActivity.getTtsHandler(MainActivity.this).sendEmptyMessage(819);
        }
        finally
        {
          // Cleanup runs on success and failure alike. Each close is tried separately so one
          // failing close does not skip the other.
          if (conn != null)
            conn.disconnect();
          if (is != null)
            try
            {
              is.close();
            }
            catch (IOException e)
            {
              e.printStackTrace();
            }
          if (os != null)
            try
            {
              os.close();
            }
            catch (IOException e)
            {
              e.printStackTrace();
            }
        }
      }
    }
    .start();
  }
}
