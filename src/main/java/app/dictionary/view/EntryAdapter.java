/*
 * Implements the text and test hooks for items whose fields sit at top level: "b" title, "i"
 * superscript, "g" meanings and "f" pronunciation list. Each text override picks the meaning
 * separator from the "online" flag, ";" for online items and "|" otherwise. It then delegates to
 * buildOnlineEntry, buildNumberedList or buildCommaList. The exact-match test compares the
 * spaceless title length with the query length.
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

import app.config.DictionaryConfig;
import app.dictionary2.AppUtils;

public class EntryAdapter extends AutoCompleteAdapter {
    public EntryAdapter(Context context, JSONArray data) {
        super(context, data);
    }

    /**
     * The pipe is escaped because String.split takes a regular expression, in which a bare "|"
     * would split between every character.
     */
    @Override
    public SpannableStringBuilder buildHighlightedTitle(JSONObject item, String query) {

        String isOnline = item.optString("online", "0");

        if (isOnline.equals("1")) {
            return buildOnlineEntry(item, query, ";");
        } else {
            return buildOnlineEntry(item, query, "\\|");
        }
    }

    /**
     * Same separator choice as buildHighlightedTitle.
     */
    @Override
    public SpannableStringBuilder buildNumberedMeanings(JSONObject item) {
        String isOnline = item.optString("online", "0");

        if (isOnline.equals("1")) {
            return buildNumberedList(item, ";");
        } else {
            return buildNumberedList(item, "\\|");
        }
    }

    @Override
    public SpannableStringBuilder buildTitleWithSuperscript(JSONObject item) {
        SpannableStringBuilder titleSpan = new SpannableStringBuilder();
        String b = item.optString("b", "");
        titleSpan.append(b);
        String i = item.optString("i", "");
        // Empty and "0" both mean no superscript. The spans cover the number appended.
        if (i.length() > 0 && !i.equals("0")) {
            titleSpan.append(i);
            titleSpan.setSpan(new SuperscriptSpan(), titleSpan.length() - i.length(), titleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleSpan.setSpan(new AbsoluteSizeSpan(12, true), titleSpan.length() - i.length(), titleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return titleSpan;
    }

    /**
     * Same separator choice, for the comma-joined form.
     */
    @Override
    public SpannableStringBuilder buildMeaningText(JSONObject item) {
        String online = item.optString("online", "0");

        if (online.equals("1")) {
            return buildCommaList(item, ";");
        } else {
            return buildCommaList(item, "\\|");
        }
    }

    /**
     * Compares lengths only. With query "icecream", titles "ice cream" and "hot dog12" both match,
     * since each has 8 characters once spaces are removed. A null item counts as an empty title.
     */
    @Override
    public boolean isExactMatch(JSONObject item, String query) {
        String exTitle = item != null ? item.optString("b", "") : "";
        return exTitle.replace(" ", "").length() == query.length();
    }

    /**
     * Scans every entry of "f". An entry qualifies when its "c" region is "0" or maps through
     * LOCALE_REGION_MAP to the default pronunciation, and it also has "n" equal to "1" or a
     * non-empty "e". One qualifying entry is enough. A region missing from the map yields null and
     * fails the comparison.
     */
    @Override
    public boolean isPlayable(JSONObject item) {
        boolean playable = false;

        JSONArray pList = item.optJSONArray("f");

        if (pList != null && pList.length() > 0) {
            for (int i = 0; i < pList.length(); i++) {
                JSONObject p = pList.optJSONObject(i);

                if (p != null) {
                    String region = p.optString("c", "");

                    if (region.length() > 0) {
                        if (AppUtils.getDefaultPronunciation().equals(DictionaryConfig.LOCALE_REGION_MAP.get(region)) ||
                                region.equals("0")) {
                            String n = p.optString("n", "0");
                            String e = p.optString("e", "");

                            if (n.equals("1") || e.length() > 0) {
                                playable = true;
                            }
                        }
                    }
                }
            }
        }

        return playable;
    }


    /**
     * Builds the title at 22dp and an optional superscript at 12dp, then a space and the meanings.
     * Each meaning is trimmed, parsed as HTML and joined with ", ". Both online and offline items
     * come here; only splitChar differs.
     */
    public SpannableStringBuilder buildOnlineEntry(JSONObject item, String query, String splitChar) {
        SpannableStringBuilder string = new SpannableStringBuilder();
        string.append(item.optString("b", ""));

        AbsoluteSizeSpan sbigZiSize = new AbsoluteSizeSpan(22, true);
        string.setSpan(sbigZiSize, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String i = item.optString("i", "");
        if (i.length() > 0 && !i.equals("0")) {
            string.append(i);
            string.setSpan(new SuperscriptSpan(), string.length() - i.length(), string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new AbsoluteSizeSpan(12, true), string.length() - i.length(), string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Widens the green highlight by one for each space inside the typed prefix. A space counts
        // while its index is below the query length plus the spaces counted so far. Example: title
        // "ice cream", query "icec": the space at index 3 is below 4, so highlightIndex becomes 5,
        // "ice c" turns green and the rest black.
        int spaceCount = 0;
        int stringLen = query.length();

        // A title shorter than the query gets no colour spans. The search also runs over the
        // appended superscript.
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
            // If the counted spaces push the end past the text, no colour is applied.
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

        String g = item.optString("g");

        if (g != null) {
            String arrayS[] = g.split(splitChar);

            for (int i2 = 0, l = arrayS.length; i2 < l; i2++) {
                string.append(Html.fromHtml(arrayS[i2].trim()));
                if (i2 + 1 < l) string.append(", ");
            }
        }
        return string;
    }

    /**
     * With two or more meanings, each line starts with its number and a dot. The grey span covers
     * the last two characters appended and the italic span the one before the dot, so in "1." both
     * characters are grey and the digit is italic. Lines are joined by newlines, with none after
     * the last. A single meaning gets no number.
     */
    public SpannableStringBuilder buildNumberedList(JSONObject item, String splitChar) {
        String g = item.optString("g");
        SpannableStringBuilder builder = new SpannableStringBuilder();

        if (g != null) {
            String[] meanings = g.split(splitChar);
            int meaningCount = meanings.length;
            if (meaningCount > 0) {
                if (meaningCount > 1) {
                    for (int i = 0; i < meaningCount; i++) {
                        builder.append(Integer.toString(i + 1)).append(".");
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), builder.length() - 2, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new StyleSpan(Typeface.ITALIC), builder.length() - 2, builder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(" ");
                        builder.append(Html.fromHtml(meanings[i]));
                        if (i < meaningCount - 1) {
                            builder.append("\n");
                        }
                    }
                } else {
                    builder.append(Html.fromHtml(meanings[0]));
                }
            }
        }

        return builder;
    }

    /**
     * Trims each piece before HTML parsing and puts ", " only between pieces.
     */
    public SpannableStringBuilder buildCommaList(JSONObject item, String splitChar) {
        String g = item.optString("g");
        SpannableStringBuilder builder = new SpannableStringBuilder();

        if (g != null) {
            String meanings[] = g.split(splitChar);
            for (int i = 0, l = meanings.length; i < l; i++) {
                builder.append(Html.fromHtml(meanings[i].trim()));

                if (i + 1 < l) {
                    builder.append(", ");
                }
            }
        }

        return builder;
    }
}
