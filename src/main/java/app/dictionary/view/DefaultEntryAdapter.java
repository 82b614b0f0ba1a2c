/*
 * Adds nothing to EntryAdapter; it only passes on the context and array.
 */
package app.dictionary.view;

import android.content.Context;

import org.json.JSONArray;

public class DefaultEntryAdapter extends EntryAdapter {
    public DefaultEntryAdapter(Context context, JSONArray data) {
        super(context, data);
    }
}
