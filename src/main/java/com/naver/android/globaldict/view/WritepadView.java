/*
 * A handwriting pad that sends each finished set of strokes to a remote recognizer and shows the
 * candidate words on paged results. The gesture listener collects touch points, writes every
 * stroke of the drawing into a text format, URL-encodes it onto the recognize query and fetches it
 * on a pool thread. The "content" field of the JSON reply becomes up to 16 candidates, which go
 * back on the UI thread to populateResults, filling ten slots per pager page. requestSeq and
 * shownSeq, shared by the listener, reset and the UI callback, stop an older reply from replacing
 * a newer one or reappearing after a reset. setCustomACTV must be called before show or a modify
 * click, since both read inputField.
 */
package com.naver.android.globaldict.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.gesture.GestureOverlayView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.naver.android.globaldictenth.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import app.dictionary2.AppConfig;
import app.dictionary2.NetworkUtils;
import app.dictionary2.NclickLogger;

public class WritepadView extends LinearLayout{
    /**
     * Path appended to the configured base URL; the encoded stroke text goes after inputStr=.
     */
    public static final String RECOGNIZE_URL = "/zh/recognize?reqNum=143690291850039&auto=1&charset=1&inputStr=";
	public Context context;
	public CustomAutoCompleteTextView inputField;
	public LinearLayout writepadContainer;
	public ImageView modifyButton;
	public ViewPager resultPager;
	public GestureOverlayView gestureOverlay;
	public ArrayList<String> results;
	public PageAdapter resultAdapter;
	public ExecutorService executor;
	/**
	 * Processor count, used as the size of each fixed pool made in init and show.
	 */
	public int threadCount;
	/**
	 * Every request thread started, kept so hide can cancel them.
	 */
	public ArrayList<Thread> threads = new ArrayList<Thread>();
	/**
	 * requestSeq counts requests sent; shownSeq is the sequence of the reply on screen, or
	 * requestSeq at the last reset. A reply is shown only if its sequence is greater than
	 * shownSeq.
	 */
	private int requestSeq;
	private int shownSeq;
	public ImageView prevButton;
	public ImageView nextButton;
	public TextView pageNumText;

	@TargetApi(11)
	public WritepadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public WritepadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public WritepadView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Order matters: initListeners and reset use the views that inflateViews looks up, and reset
	 * needs resultPager already set.
	 */
	public final void init() {
		inflateViews();
		initListeners();
		reset();
		threadCount = Runtime.getRuntime().availableProcessors();
		executor = Executors.newFixedThreadPool(threadCount);
	}

	public final void initListeners() {
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // The arrows reach only pages 0 and 1; with at most 16 candidates, populateResults
                // builds at most two pages.
                resultPager.setCurrentItem(1);
			}
		});
		prevButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resultPager.setCurrentItem(0);
			}
		});
		resultPager.setOnPageChangeListener(new PageChangeListener());
		modifyButton.setOnClickListener(modifyClickListener);
		gestureOverlay.addOnGestureListener(gestureListener);
	}
	
	/**
	 * Setting shownSeq to requestSeq makes the seq check in the UI callback drop any reply still
	 * in flight. clear(false) clears without the fade animation.
	 */
	public void reset(){
		resultAdapter = new PageAdapter(new ArrayList<View>());
		resultPager.setAdapter(resultAdapter);
		populateResults(new ArrayList<String>());
		shownSeq = requestSeq;
        gestureOverlay.clear(false);
	}

	/**
	 * Inflated without attaching to this view, then added once every child is found.
	 */
	public final void inflateViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		writepadContainer = (LinearLayout) inflater.inflate(
				R.layout.main_activity_writepad, this, false);
		modifyButton = (ImageView) writepadContainer
				.findViewById(R.id.gesture_main_modify_btn);
		modifyButton.setEnabled(false);
		gestureOverlay = (GestureOverlayView) writepadContainer
				.findViewById(R.id.gesture_main_writepad_gs);
		nextButton = (ImageView) writepadContainer
				.findViewById(R.id.writepad_next_btn);
		pageNumText = (TextView) writepadContainer
				.findViewById(R.id.writepad_page_num);
		prevButton = (ImageView) writepadContainer
				.findViewById(R.id.writepad_prev_btn);
		resultPager = (ViewPager) writepadContainer
				.findViewById(R.id.writepad_result_vp);
		this.addView(writepadContainer);
	}
	
	public OnClickListener modifyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.gesture_main_modify_btn) {
				// With strokes on the pad the button clears the pad and the results; with none it
				// works as backspace on the input field. Either way it disables itself once the
				// field is empty.
				if (gestureOverlay.getGesture() != null && gestureOverlay.getGesture().getStrokesCount() > 0) {
                    reset();
                    if(inputField.getEditableText().length() < 1)
                        modifyButton.setEnabled(false);
				} else {
					int cursorPos = inputField.getSelectionStart();
					// At position 0 nothing is deleted.
					if (cursorPos > 0)
                        inputField.getEditableText().delete(cursorPos - 1, cursorPos);
                    if(inputField.getEditableText().length() < 1)
                        modifyButton.setEnabled(false);
				}
                NclickLogger.logCcClick("sch.del");
			}
		}
	};
	
	public GestureOverlayView.OnGestureListener gestureListener = new GestureOverlayView.OnGestureListener() {
		// Holds every stroke of the current drawing, so each request resends the whole drawing,
		// not just the newest stroke.
		public ArrayList<ArrayList<int[]>> strokes = new ArrayList<ArrayList<int[]>>();
		public ArrayList<int[]> currentStroke;

		@Override
		public void onGestureStarted(GestureOverlayView arg0, MotionEvent arg1) {
			currentStroke = new ArrayList<int[]>();
			// An overlay gesture with no strokes means this is the first stroke since clearing, so
			// the last drawing's strokes are dropped.
			if (arg0.getGesture().getStrokesCount() == 0)
                strokes.clear();
            modifyButton.setEnabled(true);
		}

		@Override
		public void onGesture(GestureOverlayView arg0, MotionEvent arg1) {
			int[] intArr = new int[2];
			intArr[0] = (int) arg1.getX();
			intArr[1] = (int) arg1.getY();
			currentStroke.add(intArr);
		}

		@Override
		public void onGestureEnded(GestureOverlayView arg0, MotionEvent arg1) {
			// Network type 0 is handled as no connection: a dialog is shown and hide clears the
			// pad and cancels requests, and the stroke is not kept.
			if(NetworkUtils.getNetworkType() == 0) {
                showNetworkErrorDialog();
                hide();
			} else {
				strokes.add(currentStroke);
				// "=R <stroke count>", then per stroke "=S <point count>" and its "x y " pairs
				StringBuilder sb = new StringBuilder();
				// Example: strokes [(1,2),(3,4)] and [(5,6)] give "=R 2\n=S 2\n1 2 3 4 \n=S 1\n5 6
				// \n".
				sb.append("=R ").append(strokes.size()).append("\n");
				for (ArrayList<int[]> points : strokes) {
					sb.append("=S ").append(points.size()).append("\n");
					for (int[] point : points) {
						sb.append(point[0]).append(" ").append(point[1])
								.append(" ");
					}
					sb.append("\n");
				}
				String url = AppConfig.getInstance().getBaseUrl() + RECOGNIZE_URL + URLEncoder.encode(sb.toString());
				// Each request captures its own sequence for the check on the UI thread.
				final int seq = ++requestSeq;
				Thread t = new CancellableThread() {
					@Override
					public void cancel() {
						// Only sets the interrupt flag; run tests it after parsing, so a request
						// already sent still finishes its read.
						interrupt();
					}

					@Override
					public void run() {
						HttpClient httpClient = new DefaultHttpClient();
						try {
							HttpGet httpGet = new HttpGet(url);
							InputStream content = httpClient.execute(httpGet)
									.getEntity().getContent();
							BufferedReader in = new BufferedReader(
									new InputStreamReader(content));
							String line;
							StringBuilder sb = new StringBuilder();
							try {
								while ((line = in.readLine()) != null) {
									sb.append(line);
								}
							} finally {
								in.close();
							}
							JSONObject json = new JSONObject(sb.toString());
							// Entries are split on ';' and the word is the text before the first
							// ','. Example: "ab,1;c d,2" keeps "ab" and drops "c d" because it
							// contains a space.
							String[] arr = json.getString("content").split(";");
							ArrayList<String> resultList = new ArrayList<String>();
							// At most the first 16 entries are read.
							for (int i = 0, len = Math.min(16, arr.length); i < len; i++) {
								String word = arr[i].split(",")[0];
								if(word != null && !word.trim().contains(" "))
                                    resultList.add(word);
							}
							// A cancelled thread posts nothing to the UI.
							if (Thread.currentThread().isInterrupted())
								return;
							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Example: requests 3 and 4 are in flight; if 4 returns first
									// it sets shownSeq to 4, and the later reply 3 is discarded.
									if (seq <= shownSeq)
										return;
									shownSeq = seq;
                                    results = resultList;
                                    populateResults(results);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs on success and on failure, releasing the client's connections.
							httpClient.getConnectionManager().shutdown();
						}
					}
				};
				threads.add(t);
				executor.execute(t);
			}
		}

		@Override
		public void onGestureCancelled(GestureOverlayView arg0, MotionEvent arg1) {
		}
	};

    /**
     * One button with an empty listener, so pressing it just dismisses the dialog.
     */
    public final void showNetworkErrorDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setMessage(getResources().getString(R.string.netwrokerror_network_unavaliable_error_content));
        dialog.setButton(getResources().getString(R.string.netwrokerror_network_unavaliable_error_btn1), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * The modify button is enabled only when the input field holds text, and the slide-in
     * animation runs only when the view was not already visible.
     */
    public void show() {
        if (getVisibility() != View.VISIBLE) {
            if(inputField.getEditableText().length() > 0)
                modifyButton.setEnabled(true);
            else
                modifyButton.setEnabled(false);
            this.setVisibility(View.VISIBLE);
            startAnimation(AnimationUtils.loadAnimation(context, R.anim.writepad_bottom_in));
        }
		// Each call swaps in a new pool; shutdown lets tasks already queued on the old pool
		// finish.
		if (executor != null)
			executor.shutdown();
		executor = Executors.newFixedThreadPool(threadCount);
	}
	
	/**
	 * reset runs before cancelling, so replies that still arrive fail the seq check; shutdownNow
	 * also interrupts running tasks.
	 */
	public void hide() {
		if (getVisibility() == View.VISIBLE) {
			this.setVisibility(View.GONE);
			startAnimation(AnimationUtils.loadAnimation(context, R.anim.writepad_bottom_out));
		}
        reset();
		if (threads != null && threads.size() > 0) {
            for(int i = 0; i < threads.size(); i++)
                ((CancellableThread)threads.get(i)).cancel();
			threads.clear();
		}
		if (executor != null)
			executor.shutdownNow();
	}
	
	public class PageAdapter extends PagerAdapter{
		
		public List<View> pages;
		
		public PageAdapter(List<View> pages){
			this.pages = pages;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public int getCount() {
			return pages.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the
			// old views.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are prebuilt views; the pager only attaches them.
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			return container == (View)object;
		}
		
		public List<View> getItems(){
			return pages;
		}
	}
	
	public abstract class CancellableThread extends Thread{
		public abstract void cancel();
	}
	
	public final void populateResults(ArrayList<String> results) {
		// One page per ten candidates, plus one: 0 results give one empty page, 10 give two pages
		// with the second blank, 16 give two.
		int pages = (int) (results.size() / 10) + 1;
		int pageAdapterCount = resultAdapter.getCount();
		// Runs only when the adapter holds more pages than are needed.
		if (pageAdapterCount > pages) {
			for (int k = pages; k < pageAdapterCount; k++)
				resultAdapter.getItems().remove(k);
			resultAdapter.notifyDataSetChanged();
		}
		for (int i = 1; i <= pages; i++) {
			int start = (i - 1) * 10;
			int end = i * 10 >= results.size() ? results.size() : i * 10;
			// Reuses the pager's child at this index; a page is inflated and added only when that
			// child is missing.
			LinearLayout page = (LinearLayout) resultPager.getChildAt(i - 1);
			if (page == null) {
				page = (LinearLayout) LayoutInflater.from(context).inflate(
						R.layout.writepad_result_list_item, this, false);
				resultAdapter.getItems().add(page);
				resultAdapter.notifyDataSetChanged();
			}
			LinearLayout firstRow = (LinearLayout) page
					.findViewById(R.id.writepad_item_ll_01);
			LinearLayout secondRow = (LinearLayout) page
					.findViewById(R.id.writepad_item_ll_02);
			// Each page holds two rows of five TextViews: slots 0–4 of a page go in the first row,
			// 5–9 in the second. Example: j = 17 is slot 7, so it lands at index 2 of the second
			// row. Slots at or past end get empty text.
			for (int j = start; j < start + 10; j++) {
				String text = j < end ? results.get(j) : "";
				if(j%10 < 5)
					((TextView)firstRow.getChildAt(j%10)).setText(text);
				else
					((TextView)secondRow.getChildAt((j%10)-5)).setText(text);
			}
		}	
		updatePageIndicator();
		// With no candidates the arrows and page number are hidden.
		if(results.size() <= 0){
			prevButton.setVisibility(GONE);
			pageNumText.setVisibility(GONE);
			nextButton.setVisibility(GONE);		
		}else{
			prevButton.setVisibility(VISIBLE);
			pageNumText.setVisibility(VISIBLE);
			nextButton.setVisibility(VISIBLE);				
		}
	}

	public void setCustomACTV(CustomAutoCompleteTextView inputField) {
		this.inputField = inputField;
	}
	
	public class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
            // The indicator is refreshed only once scrolling settles into the idle state, 0.
            if(arg0 == 0)
                updatePageIndicator();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageSelected(int arg0) {
		}		
		
	}
	
	public final void updatePageIndicator(){
		// Example: two pages with item 0 showing give "1/2", prev disabled and next enabled.
		int position = this.resultPager.getCurrentItem() + 1;
		int	total = this.resultPager.getAdapter().getCount();
		pageNumText.setText(position + "/" + total );
		if(position == 1){
			prevButton.setEnabled(false);
		}else{
			prevButton.setEnabled(true);
		}
		if(total == 1 || position == total){
			nextButton.setEnabled(false);
		}else{
			nextButton.setEnabled(true);
		}
	}
}
