package app.dictionary;

import com.naver.android.globaldict.util.NcikuDictJni;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dictionary2.AppUtils;
import app.dictionary2.Logger;

/**
 * Offline search of the current dictionary through NcikuDictJni. Word list columns: headword "b",
 * language, "dicType", entry id "a", homonym number "i", sequence "o", level "h", phonetic
 * symbol, meanings "g" separated by "|". Each hit becomes an entry in the shape the search list
 * reads, marked "online" 0 and with "mark" 1 when the word book holds it.
 */
public class DictApi {
    public static final int MAX_LOOKUP = 100;

    /**
     * dictCode is the language pair searched from, such as "enth" or "then": with mode "oneTrans"
     * only headwords of its first language match, with "doubleTrans" headwords of both. start and
     * end are the first and last hit numbers wanted, counted from 0.
     */
    public static JSONArray search(String query, String dictCode, String mode, int start, int end) {
        String lang = mode.equals("doubleTrans") || dictCode.length() < 2 ? "" : dictCode.substring(0, 2);
        return find(query, lang, false, start, end);
    }

    /**
     * Entries whose headword is word (or begins with it when exact is false), of the first
     * language of dictCode or of any when dictCode is empty.
     */
    public static JSONArray lookup(String word, String dictCode, boolean exact) {
        return find(word, dictCode.length() < 2 ? "" : dictCode.substring(0, 2), exact, 0, MAX_LOOKUP - 1);
    }

    public static JSONArray find(String query, String lang, boolean exact, int start, int end) {
        JSONArray results = new JSONArray();
        String lines = NcikuDictJni.search(query, lang, exact, start, end);
        // The dictionary opens on first use when the start-up initialisation has not run yet.
        if (lines == null && NcikuDictJni.initialNcikuDict()) {
            lines = NcikuDictJni.search(query, lang, exact, start, end);
        }
        if (lines == null || lines.length() < 1) {
            return results;
        }
        for (String line : lines.split("\n")) {
            try {
                results.put(toEntry(line.split("\t", -1)));
            } catch (JSONException e) {
                Logger.debug("bad word list line: " + line);
            }
        }
        return results;
    }

    public static JSONObject toEntry(String[] cols) throws JSONException {
        if (cols.length < 9) {
            throw new JSONException("expected 9 columns");
        }
        JSONObject entry = new JSONObject();
        entry.put("b", cols[0]);
        entry.put("dicType", cols[2]);
        entry.put("a", cols[3]);
        entry.put("i", cols[4]);
        entry.put("o", cols[5]);
        entry.put("h", cols[6]);
        JSONObject sound = new JSONObject();
        // English headwords carry the US pronunciation; the others are read by TTS.
        sound.put("c", cols[1].equals("en") ? "1" : "0");
        sound.put("d", cols[7]);
        sound.put("n", "1");
        entry.put("f", new JSONArray().put(sound));
        entry.put("g", cols[8]);
        entry.put("online", "0");
        boolean saved = StudyDataStore.getInstance().getEntryByAssembledId(AppUtils.getDictionaryKey(entry)) != null;
        entry.put("mark", saved ? "1" : "0");
        return entry;
    }
}
