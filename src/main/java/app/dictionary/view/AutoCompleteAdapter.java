/*
 * Backs a list of dictionary suggestions held in a JSONArray of JSONObjects, one per row, and
 * draws each row in one of two layouts: a compact suggestion row or a fuller entry row with
 * meanings, a play button and word-card toggles. getView picks the layout from mode, the sound
 * setting and the subclass's isExactMatch, and records expandedPosition, which getItemViewType
 * reads later. Subclasses supply all JSON-specific text building and the match and playability
 * tests through the abstract methods. Callers set mode, query, data and listeners, then refresh
 * the list. Button events come back as row positions through OnItemActionListener.
 */
package app.dictionary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.naver.android.globaldictenth.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.DictionaryConfig;
import app.dictionary2.AppUtils;
import common.CheckChangeListener;

public abstract class AutoCompleteAdapter extends BaseAdapter {
    /**
     * Values for the mode field. MODE_PLAIN puts every row in the entry layout with a delete
     * button. MODE_EXPANDED adds the mark toggle to compact rows and the second word-card toggle
     * to entry rows.
     */
    public static final int NO_MODE = -1;
    public static final int MODE_PLAIN = 0;
    public static final int MODE_EXPANDED = 1;

    public Context context;
    /**
     * Indexed by list position. addItem, clear, removeItem and setData change it without calling
     * notifyDataSetChanged, so callers must do that for the list to redraw.
     */
    public JSONArray data;
    public OnItemActionListener itemListener;
    public CheckChangeListener checkListener;
    /**
     * getView and the subclasses call length() on this, so it must never be set to null.
     */
    public String query = "";
    /**
     * Starts at NO_MODE. In that mode compact rows have no mark button, and entry rows have no
     * second word-card toggle.
     */
    public int mode = -1;
    /**
     * Last position that getView bound as an exact match or in plain mode, or -1 for none. Because
     * getView updates it while binding, its value depends on which rows have been bound so far,
     * not on the data alone.
     */
    public int expandedPosition = -1;

    public AutoCompleteAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Appends at the end of the current array.
     */
    public void addItem(JSONObject item) {
        data.put(item);
    }

    /**
     * Swaps in a new empty array instead of emptying the old one, so an array the caller passed in
     * earlier keeps its items.
     */
    public void clear() {
        data = new JSONArray();
    }

    public int getExpandedPosition() {
        return expandedPosition;
    }
    
    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        // opt returns null for an index outside the array instead of throwing.
        return data.opt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an earlier row is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 10 for every row in plain mode. It also returns 10 when sound is disabled
        // outside expanded mode, for positions 0 through expandedPosition. Otherwise it falls back
        // to BaseAdapter's type. Example: mode NO_MODE, sound disabled and expandedPosition 2 give
        // 10 for positions 0 to 2 and the default for 3.
        if ((!DictionaryConfig.IS_SOUND_ENABLED && mode != MODE_EXPANDED && (position > -1 && position <= expandedPosition)) || mode == 0) {
            return 10;
        }

        return super.getItemViewType(position);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String query = this.query;

        ItemHolder holder;
        ExactMatchHolder plainHolder;

        JSONObject item = (JSONObject) data.opt(position);
        JSONObject item2;

        // Next item
        int position2 = position + 1;

        // Next title
        String title2 = "";
        // The next row's top-level "b" title decides later whether an entry row draws its bottom
        // divider. It stays empty on the last row.
        if (position2 < data.length()) {
            item2 = (JSONObject) data.opt(position2);
            title2 = item2 != null ? item2.optString("b", "") : "";
        }

        // Current item
        String online = item != null ? item.optString("online", "0") : "0";
        // Only the string "1" counts as online; a missing key falls back to "0".
        boolean fOnline = online.equals("1");


        // Prev item
        boolean preFOnline = false;
        String preTitle = "";
        // The previous row's online flag and title decide the online header and the divider of
        // this row; row 0 has neither.
        if (position > 0) {
            item2 = (JSONObject) data.opt(position - 1);
            if (item2 != null) {
                String preOnline = item2.optString("online", "0");
                preTitle = item2.optString("b", "");

                preFOnline = preOnline.equals("1");
            }
        }

        boolean exactMatch = isExactMatch(item, query);

        // The first online row after an offline one is never an exact match, so outside plain mode
        // it takes the compact layout, where the online header can be shown.
        if (position > 0 && !preFOnline && fOnline) {
            exactMatch = false;
        }

        // Binding row 0 as a non-match resets expandedPosition to -1, so a pass from the top
        // starts clean. A non-match at a later position leaves the previous value in place.
        if (!exactMatch && mode != MODE_PLAIN) {
            if (position == 0) {
                expandedPosition = -1;
            }
        } else { // Exact match or plain mode
            expandedPosition = position;
        }

        // The compact layout is used for non-matches, and for matches too when sound is enabled.
        // Plain mode, and exact matches with sound disabled, get the entry layout.
        if ((!exactMatch || DictionaryConfig.IS_SOUND_ENABLED) && mode != MODE_PLAIN) {

            // Both layouts share one pool of recycled views, so the holder class in the tag
            // decides whether convertView can be reused. A view of the other layout is replaced by
            // a fresh inflation.
            if (convertView == null || !(convertView.getTag() instanceof ItemHolder)) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.auto_complete_item, parent, false);

                holder.dataText = (TextView) convertView.findViewById(R.id.auto_data_tv);
                holder.front = (RelativeLayout) convertView.findViewById(R.id.front);
                holder.markButton = (ToggleButton) convertView.findViewById(R.id.auto_complete_mark_btn);
                holder.onlineHintHeader = (RelativeLayout) convertView.findViewById(R.id.result_item_online_hint_header); // 在线词典 标识
                holder.splitLine = convertView.findViewById(R.id.result_item_split_line);
                holder.itemContent = convertView.findViewById(R.id.item_content);

                convertView.setTag(holder);
            } else
                holder = (ItemHolder) convertView.getTag();

            // A recycled view keeps the previous row's text, background, header and divider state,
            // so these are reset before this item's values are applied.
            holder.dataText.setText("");
            holder.itemContent.setBackgroundResource(R.drawable.autocomplete_result_layer_item_default);
            holder.onlineHintHeader.setVisibility(View.GONE); // 在线词典 标识
            holder.splitLine.setVisibility(View.VISIBLE);

            if (mode == MODE_EXPANDED) {
                holder.markButton.setVisibility(View.VISIBLE);
                holder.markButton.setTag(position);
                // Clearing the listener before setChecked below stops a reused row's old listener
                // from reporting a change the user never made. The tag holds the position that the
                // listener reads at click time.
                holder.markButton.setOnCheckedChangeListener(null);
            } else {
                holder.markButton.setVisibility(View.GONE);
            }

            // A null item leaves the row blank after the resets above.
            if (item != null) {

                SpannableStringBuilder string = buildHighlightedTitle(item, query);

                holder.dataText.setText(string);
                if (mode == MODE_EXPANDED) {
                    String mark = item.optString("mark", "0");

                    if (mark.equals("1")) {
                        holder.markButton.setChecked(true);
                    } else {
                        holder.markButton.setChecked(false);
                    }

                    // Attached only after setChecked, so only user toggles reach onMarkChanged.
                    holder.markButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                            if (itemListener != null) itemListener.onMarkChanged((Integer) arg0.getTag(), arg1);
                        }
                    });
                }

                // Hides the divider when the previous row's title, with spaces removed, has the
                // query's length. This is the length test the subclasses use for an exact match.
                if (preTitle.replace(" ", "").length() == query.length()) {
                    holder.splitLine.setVisibility(View.GONE);
                }

                // 在线词典 标识
                if (position > 0 && !preFOnline && fOnline) {
                    holder.onlineHintHeader.setVisibility(View.VISIBLE);
                }

            }
        } else {

            // The entry-layout holder carries the play, word-card and delete buttons as well as
            // the title and meaning views.
            if (convertView == null || !(convertView.getTag() instanceof ExactMatchHolder)) {
                plainHolder = new ExactMatchHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.auto_complete_item_exactmatch, parent, false);

                plainHolder.entryName = (TextView) convertView.findViewById(R.id.entry_name);
                plainHolder.entryMean = (TextView) convertView.findViewById(R.id.entry_mean);
                plainHolder.splitLine = convertView.findViewById(R.id.split_line);
                // 发音
                plainHolder.playButton = (ImageView) convertView.findViewById(R.id.result_item_player_iv);
                plainHolder.addWordCardButton = (ToggleButton) convertView.findViewById(R.id.add_word_card_btn);
                plainHolder.addWordCardType2Button = (ToggleButton) convertView.findViewById(R.id.add_word_card_type2_btn);
                plainHolder.deleteWordCardButton = (ImageView) convertView.findViewById(R.id.del_word_card_btn);
                plainHolder.front = (LinearLayout) convertView.findViewById(R.id.front);
                plainHolder.itemContent = convertView.findViewById(R.id.item_content);

                convertView.setTag(plainHolder);
            } else
                plainHolder = (ExactMatchHolder) convertView.getTag();

            plainHolder.entryName.setText("");

            // The entry title is black in plain mode and green otherwise, the same green the
            // subclasses use for the query highlight.
            if (mode == MODE_PLAIN) {
                plainHolder.entryName.setTextColor(Color.parseColor("#000000"));
            } else {
                plainHolder.entryName.setTextColor(Color.parseColor("#2AC426"));
            }
            plainHolder.entryMean.setText("");

            // Each button carries the row position as its tag, which the listeners read back. The
            // null listeners keep setChecked below from firing callbacks on a reused view.
            plainHolder.playButton.setTag(position);
            plainHolder.addWordCardButton.setTag(position);
            plainHolder.addWordCardButton.setOnCheckedChangeListener(null);
            if (mode == MODE_EXPANDED) {
                plainHolder.addWordCardType2Button.setVisibility(View.VISIBLE);
                plainHolder.addWordCardType2Button.setTag(position);
                plainHolder.addWordCardType2Button.setOnCheckedChangeListener(null);
            } else {
                plainHolder.addWordCardType2Button.setVisibility(View.GONE);
            }
            plainHolder.deleteWordCardButton.setTag(position);

            // The click handler swaps the play icon to its on image, so each bind restores the
            // default image. The button stays hidden unless isPlayable passes.
            plainHolder.playButton.setImageResource(R.drawable.bt_play_default);
            plainHolder.playButton.setVisibility(View.GONE);
            plainHolder.itemContent.setBackgroundResource(R.drawable.autocomplete_result_layer_item_default);

            // Clears any horizontal offset left on a reused row's front layer.
            plainHolder.front.setTranslationX(0.0F);

            // Each bind of an entry-layout row reports that row to checkListener as unchecked.
            if (checkListener != null) {
                checkListener.onCheckChanged(position, false);
            }

            if (item != null) {
                SpannableStringBuilder titleSpan = buildTitleWithSuperscript(item);
                plainHolder.entryName.setText(titleSpan);

                // Plain mode shows the meanings as one comma-joined line; other modes show a
                // numbered list.
                SpannableStringBuilder textSpan = mode == MODE_PLAIN ?
                        buildMeaningText(item) :
                        buildNumberedMeanings(item);

                plainHolder.entryMean.setText(textSpan);

                // The divider shows only outside plain mode, when a next row exists whose
                // spaceless title length differs from the query length. Example: with query "run",
                // a next title of "run" hides it and "runner" shows it.
                if (mode != MODE_PLAIN && title2.length() > 0 && (title2.replace(" ", "").length() != query.length())) {
                    plainHolder.splitLine.setVisibility(View.VISIBLE);
                } else {
                    plainHolder.splitLine.setVisibility(View.GONE);
                }

                if (isPlayable(item)) {
                    plainHolder.playButton.setVisibility(View.VISIBLE);
                    plainHolder.playButton.setClickable(true);
                }
                // The on image stays until the row is bound again.
                plainHolder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView) v).setImageResource(R.drawable.bt_play_on);

                        if (itemListener != null)
                            itemListener.onPlayClicked((Integer) v.getTag());
                    }
                });

                // Both word-card toggles mirror the same "mark" value and report through
                // onMarkChanged.
                if (mode != MODE_PLAIN) {
                    String aString = item.optString("mark", "0");

                    if (aString.equals("1")) {
                        plainHolder.addWordCardButton.setChecked(true);
                    } else {
                        plainHolder.addWordCardButton.setChecked(false);
                    }

                    plainHolder.addWordCardButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                            if (itemListener != null) itemListener.onMarkChanged((Integer) arg0.getTag(), arg1);
                        }
                    });

                    // Type2
                    if (mode == MODE_EXPANDED) {
                        if (aString.equals("1")) {
                            plainHolder.addWordCardType2Button.setChecked(true);
                        } else {
                            plainHolder.addWordCardType2Button.setChecked(false);
                        }

                        plainHolder.addWordCardType2Button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                                if (itemListener != null)
                                    itemListener.onMarkChanged((Integer) arg0.getTag(), arg1);
                            }
                        });
                    }
                } else {
                    // Only plain mode gives the delete button a listener.
                    plainHolder.deleteWordCardButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemListener != null)
                                itemListener.onDeleteClicked((Integer) v.getTag());
                        }
                    });
                }
            }
        }

        return convertView;
    }

    public void removeItem(int position) {
        // Replaces data with whatever AppUtils.removeJsonArrayItem returns, without refreshing the
        // list.
        data = AppUtils.removeJsonArrayItem(data, position);
    }

    /**
     * Takes effect on the next bind of each row.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setItemActionListener(OnItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setCheckListener(CheckChangeListener checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * getView uses buildHighlightedTitle for compact rows. Entry rows use
     * buildTitleWithSuperscript plus buildMeaningText or buildNumberedMeanings. isExactMatch and
     * isPlayable choose the layout and the play button.
     */
    public abstract SpannableStringBuilder buildHighlightedTitle(JSONObject item, String query);

    public abstract SpannableStringBuilder buildNumberedMeanings(JSONObject item);

    public abstract SpannableStringBuilder buildTitleWithSuperscript(JSONObject item);

    public abstract SpannableStringBuilder buildMeaningText(JSONObject item);

    public abstract boolean isExactMatch(JSONObject item, String query);

    public abstract boolean isPlayable(JSONObject item);

    /**
     * Each callback receives the position stored in the button's tag at bind time.
     */
    public interface OnItemActionListener {
        void onMarkChanged(int position, boolean checked);

        void onDeleteClicked(int position);

        void onPlayClicked(int position);
    }

    /**
     * Caches the entry layout's views. It is stored as the row view's tag, so getView can tell the
     * two layouts apart.
     */
    public static class ExactMatchHolder {
        public TextView entryName;
        public TextView entryMean;
        public View splitLine;

        public ImageView playButton;
        public ToggleButton addWordCardButton;
        public ToggleButton addWordCardType2Button;
        public ImageView deleteWordCardButton;
        public LinearLayout front;
        public View itemContent;

    }

    /**
     * Caches the compact layout's views; its class is how getView recognises a reusable compact
     * row.
     */
    public static class ItemHolder {
        public RelativeLayout front;
        public TextView dataText;
        public ToggleButton markButton;
        public RelativeLayout onlineHintHeader;
        public View splitLine;
        public View itemContent;
    }

    /**
     * Empty callbacks for callers that need a listener but ignore the events.
     */
    public static class NoOpItemActionListener implements OnItemActionListener {
        @Override
        public void onMarkChanged(int position, boolean checked) {

        }

        @Override
        public void onDeleteClicked(int position) {

        }

        @Override
        public void onPlayClicked(int position) {

        }
    }
}
