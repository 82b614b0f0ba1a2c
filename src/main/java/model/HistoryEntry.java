package model;

import com.naver.android.globaldict.model.CustomTitle;

/**
 * One page shown in the main screen's web view: its path, page type, the search word it was
 * opened for and, for custom-title pages, the title. MainActivity keeps these as its back stack.
 */
public class HistoryEntry {
    public String query;
    public String pageType;
    public String url;
    public CustomTitle customTitle;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public CustomTitle getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(CustomTitle customTitle) {
        this.customTitle = customTitle;
    }
}
