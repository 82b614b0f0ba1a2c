/*
 * Implements the text and test hooks for items with nested fields. The title "b" and superscript
 * "d" come from the first object in "a". Meanings come from the "o" of each "n" entry, or, when
 * "n" is missing or empty, from the "g" of each "f" entry. Playability reads the first "p" entry
 * of that first "a" object, unless online pronunciation is off. Title styling and highlighting
 * follow the same steps as EntryAdapter.
 */
package app.dictionary.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dictionary2.AppUtils;

public class ListEntryAdapter extends AutoCompleteAdapter {

    public ListEntryAdapter(Context context, JSONArray data) {
        super(context, data);
    }

    /**
     * When "a" or its first object is missing, the title stays empty and only the space and the
     * meanings remain.
     */
    @Override
    public SpannableStringBuilder buildHighlightedTitle(JSONObject item, String query) {
        SpannableStringBuilder string = new SpannableStringBuilder();

        JSONArray aList = item.optJSONArray("a");

        if (aList != null) {
            JSONObject a = aList.optJSONObject(0);

            if (a != null) {
                string.append(a.optString("b", ""));
                AbsoluteSizeSpan sbigZiSize = new AbsoluteSizeSpan(22, true);
                string.setSpan(sbigZiSize, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // A "d" of "0" is treated like an empty one, so no superscript is added.
                String i = a.optString("d", "");
                if (i.length() > 0 && !i.equals("0")) {
                    string.append(i);
                    string.setSpan(new SuperscriptSpan(), string.length() - i.length(), string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    string.setSpan(new AbsoluteSizeSpan(12, true), string.length() - i.length(), string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }


        // Same space-skipping highlight as EntryAdapter. Example: title "a b" with query "ab": the
        // space at index 1 is below 2, so highlightIndex becomes 3 and the whole title turns
        // green.
        int spaceCount = 0;
        int stringLen = query.length();

        if (string.length() >= stringLen) {
            int position = string.toString().indexOf(" ");
            while (position != -1) {

                if (position < (stringLen + spaceCount)) {
                    spaceCount++;
                } else {
                    break;
                }

                position = string.toString().indexOf(" ", position + 1);
            }
            int highlightIndex = spaceCount + stringLen;
            if (highlightIndex <= string.length()) {
                ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.parseColor("#2AC426"));
                string.setSpan(highlightSpan, 0, highlightIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (highlightIndex < string.length()) {
                    ForegroundColorSpan normalSpan = new ForegroundColorSpan(Color.parseColor("#000000"));
                    string.setSpan(normalSpan, highlightIndex, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }


        string.append(" ");

        // The ", " separator is added by index, whether or not the entry at that index was an
        // object.
        JSONArray nList = item.optJSONArray("n");

        if (nList != null && nList.length() > 0) {

            int length = nList.length();
            for (int i = 0; i < length; i++) {
                JSONObject position = nList.optJSONObject(i);

                if (position != null) {
                    string.append(Html.fromHtml(position.optString("o")));
                }

                if (i + 1 < length) {
                    string.append(", ");
                }
            }
        } else {
            // Reached only when "n" is missing or empty; "f" entries supply their "g" text
            // instead.
            JSONArray f = item.optJSONArray("f");

            if (f != null) {
                int length = f.length();
                for (int i = 0; i < length; i++) {
                    JSONObject p = f.optJSONObject(i);

                    if (p != null) {
                        string.append(Html.fromHtml(p.optString("g")));
                    }

                    if (i + 1 < length) {
                        string.append(", ");
                    }
                }
            }
        }
        return string;
    }

    /**
     * Numbered lines are built as in EntryAdapter.buildNumberedList, from "n" entries or, failing
     * those, from "f" entries. A single entry is shown without a number.
     */
    @Override
    public SpannableStringBuilder buildNumberedMeanings(JSONObject item) {
        SpannableStringBuilder string = new SpannableStringBuilder();

        JSONArray nList = item.optJSONArray("n");

        if (nList != null && nList.length() > 0) {
            int length = nList.length();

            // With two or more entries, each gets a number whether or not it is an object. Only
            // object entries add text and a following newline.
            if (length > 1) {
                for (int i = 0; i < length; i++) {
                    string.append(Integer.toString(i + 1)).append(".");
                    string.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), string.length() - 2, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    string.setSpan(new StyleSpan(Typeface.ITALIC), string.length() - 2, string.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    string.append(" ");

                    JSONObject item0 = nList.optJSONObject(i);

                    if (item0 != null) {
                        string.append(Html.fromHtml(item0.optString("o")));
                        if (i + 1 < length) {
                            string.append("\n");
                        }
                    }
                }
            } else {
                JSONObject position = nList.optJSONObject(0);

                if (position != null) {
                    string.append(Html.fromHtml(position.optString("o")));
                }
            }

        } else {
            // The "f" fallback uses the same numbering and styling, reading "g" in place of "o".
            JSONArray f = item.optJSONArray("f");

            if (f != null) {
                int length = f.length();

                if (length > 0) {
                    if (length > 1) {
                        for (int i = 0; i < length; i++) {
                            string.append(Integer.toString(i + 1)).append(".");
                            string.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), string.length() - 2, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            string.setSpan(new StyleSpan(Typeface.ITALIC), string.length() - 2, string.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            string.append(" ");

                            JSONObject position = f.optJSONObject(i);

                            if (position != null) {
                                string.append(Html.fromHtml(position.optString("g")));
                                if (i + 1 < length) {
                                    string.append("\n");
                                }
                            }
                        }
                    } else {
                        JSONObject position = f.optJSONObject(0);

                        if (position != null) {
                            string.append(Html.fromHtml(position.optString("g")));
                        }
                    }
                }
            }
        }
        return string;
    }

    /**
     * Title and superscript from the first "a" object, without the size and colour spans of the
     * highlighted title.
     */
    @Override
    public SpannableStringBuilder buildTitleWithSuperscript(JSONObject item) {
        SpannableStringBuilder string = new SpannableStringBuilder();

        JSONArray aList = item.optJSONArray("a");

        if (aList != null) {
            JSONObject a = aList.optJSONObject(0);

            if (a != null) {
                string.append(a.optString("b", ""));
                String i = a.optString("d", "");
                if (i.length() > 0 && !i.equals("0")) {
                    string.append(i);
                    string.setSpan(new SuperscriptSpan(), string.length() - i.length(), string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    string.setSpan(new AbsoluteSizeSpan(12, true), string.length() - i.length(), string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return string;
    }

    /**
     * Comma-joined meanings with the same "n" then "f" fallback. Unlike EntryAdapter, the pieces
     * are not trimmed.
     */
    @Override
    public SpannableStringBuilder buildMeaningText(JSONObject item) {

        SpannableStringBuilder builder = new SpannableStringBuilder();

        JSONArray nList = item.optJSONArray("n");

        if (nList != null && nList.length() > 0) {
            for (int i = 0, l = nList.length(); i < l; i++) {
                JSONObject n = nList.optJSONObject(i);

                if (n != null) {
                    builder.append(Html.fromHtml(n.optString("o")));
                }

                if (i + 1 < l) {
                    builder.append(", ");
                }
            }
        } else {
            JSONArray f = item.optJSONArray("f");

            if (f != null && f.length() > 0) {
                for (int i = 0, l = f.length(); i < l; i++) {
                    JSONObject p = f.optJSONObject(i);

                    if (p != null) {
                        builder.append(Html.fromHtml(p.optString("g")));
                    }

                    if (i + 1 < l) {
                        builder.append(", ");
                    }
                }
            }
        }

        return builder;
    }

    /**
     * Same length-only test as EntryAdapter, on the first "a" object's title. Any missing level
     * gives an empty title, which matches only an empty query.
     */
    @Override
    public boolean isExactMatch(JSONObject item, String query) {
        String exTitle = "";

        if (item != null) {
            JSONArray aList = item.optJSONArray("a");

            if (aList != null) {
                JSONObject a = aList.optJSONObject(0);

                if (a != null) {
                    exTitle = a.optString("b", "");
                }
            }
        }

        return exTitle.replace(" ", "").length() == query.length();
    }

    /**
     * When AppUtils reports online pronunciation off, every item counts as playable without its
     * data being read. Otherwise only the first "p" entry of the first "a" object decides, through
     * "q" equal to "1". optString returns an empty string for a missing "q", so the comparison
     * never sees null.
     */
    @Override
    public boolean isPlayable(JSONObject item) {
        if (!AppUtils.getOnlinePronunciation()) {
            return true;
        }

        boolean playable = false;

        JSONArray aList = item.optJSONArray("a");

        if (aList != null) {
            JSONObject a = aList.optJSONObject(0);

            if (a != null) {
                JSONArray pList = a.optJSONArray("p");

                if (pList != null && pList.length() > 0) {
                    JSONObject p = pList.optJSONObject(0);

                    if (p != null) {
                        playable = p.optString("q").equals("1");
                    }
                }
            }
        }

        return playable;
    }
}
