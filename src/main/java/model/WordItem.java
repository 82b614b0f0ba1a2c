package model;

/**
 * One word-list filter or sort order: a column of the word card table with the value it is
 * compared to (filters) or the clause appended to it (sort orders), the string resource that names
 * it and its click-log code.
 */
public class WordItem {
    public String name;
    public int titleResId;
    public String column;
    public String sortClause;
    public String logKey;

    public void setName(String name) {
        this.name = name;
    }

    public int getNameResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public String getColumnName() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getValue() {
        return sortClause;
    }

    public void setSortClause(String sortClause) {
        this.sortClause = sortClause;
    }

    public String getNclickCode() {
        return logKey;
    }

    public void setLogKey(String logKey) {
        this.logKey = logKey;
    }
}
