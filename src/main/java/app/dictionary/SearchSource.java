/*
 * Base type for dictionary search sources, whose subclasses fill dictTypes in their constructors
 * and implement search2.
 */
package app.dictionary;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public abstract class SearchSource {

    public Map<String, String> dictTypes;

    public SearchSource() {
        dictTypes = new HashMap<>();
    }

    public abstract JSONArray search2(String query, int strict) throws Exception;
}
