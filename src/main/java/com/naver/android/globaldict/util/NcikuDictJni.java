package com.naver.android.globaldict.util;

import app.config.DictionaryConfig;
import app.dictionary2.AppUtils;

/**
 * The offline dictionary engine, the native library "ncikudict" that GlobalDictApplication loads.
 * It holds the word list of one dictionary, the current one, from that dictionary's dbRes folder:
 * UTF-8 text, one entry a line, tab-separated columns headword, language, then the entry's other
 * fields (see DictApi). Lines that are empty or begin with "#" are skipped.
 */
public class NcikuDictJni {
    public static final String WORD_LIST = "words.tsv";

    /**
     * Opens the current dictionary's word list in place of the one open before. Returns false,
     * with no dictionary open, when the list is missing.
     */
    public static boolean initialNcikuDict() {
        return open(AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + "dbRes/" + AppUtils.getCurrentDict() + "/" + WORD_LIST);
    }

    public static synchronized native boolean open(String path);

    /**
     * The lines whose headword begins with query (equals it when exact), ASCII case and spaces
     * ignored, in headword order, limited to language lang unless it is empty, from match number
     * start to end inclusive, joined by "\n". Null when no dictionary is open.
     */
    public static synchronized native String search(String query, String lang, boolean exact, int start, int end);
}
