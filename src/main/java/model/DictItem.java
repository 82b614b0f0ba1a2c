/*
 * Holds the data of one dictionary as public fields, each with plain accessors and no checks or
 * logic. Some fields, such as entryCount and downloaded, have only a setter, so readers use the
 * field itself. Nothing ties the download flags to each other or to progress; callers keep them
 * consistent.
 */
package model;

import org.json.JSONObject;

/**
 * One dictionary of the dictionary manager: its names and details from the resource config, its
 * sizes in MB, its place in the saved order and its download state.
 */
public class DictItem {
    public String type;
    public String simpleName;
    public String leftName;
    public String rightName;
    public String description;
    /**
     * Has a setter but no getter; read the field directly.
     */
    public int entryCount;
    public boolean hasOnlineSearch;
    /**
     * setConfig stores the given object itself, so later changes to that object show through here.
     */
    public JSONObject config;
    /**
     * Size in MB, held as a float, while installedSize is an int.
     */
    public float size;
    /**
     * Download progress as a float; no range is enforced here.
     */
    public float progress;
    public int installedSize;
    public int order;
    /**
     * The state flags are independent booleans, so downloaded, downloading and completed can all
     * be true at once unless callers prevent it.
     */
    public boolean downloaded;
    public boolean downloading;
    public boolean completed;
    public boolean hasUpdate;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public String getLeftName() {
        return leftName;
    }

    public void setLeftName(String leftName) {
        this.leftName = leftName;
    }

    public String getRightName() {
        return rightName;
    }

    public void setRightName(String rightName) {
        this.rightName = rightName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEntryCount(int entryCount) {
        this.entryCount = entryCount;
    }

    public boolean hasOnlineSearch() {
        return hasOnlineSearch;
    }

    public void setHasOnlineSearch(boolean hasOnlineSearch) {
        this.hasOnlineSearch = hasOnlineSearch;
    }

    public JSONObject getConfig() {
        return config;
    }

    public void setConfig(JSONObject config) {
        this.config = config;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public int getInstalledSize() {
        return installedSize;
    }

    public void setInstalledSize(int installedSize) {
        this.installedSize = installedSize;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * No getter pairs with this setter; the public field is the only way to read it.
     */
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        // Sets only this flag; downloading and downloaded stay as they were.
        this.completed = completed;
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        // Marks an update as available; this has no effect on the download flags.
        this.hasUpdate = hasUpdate;
    }
}
