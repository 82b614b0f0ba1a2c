package app.dictionary;

/**
 * Names of the word book tables. Each dictionary family keeps its own word card and folder
 * tables, so the names are switched to the current dictionary's before queries.
 */
public class DictContract {

    public static class WordCardTable {
        public static String tableName = "wordcard";
    }

    public static class FolderInfoTable {
        public static String tableName = "folderinfo";
    }
}
