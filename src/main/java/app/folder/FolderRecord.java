/*
 * A mutable row holder for the folder table: four public fields, each with a getter and setter
 * that read or replace it unchanged.
 */
package app.folder;

/**
 * One row of the word book's folder table.
 */
public class FolderRecord {
    public int folderId;
    public String folderName;
    public long createdTime;
    /**
     * Stored as given; nothing here keeps it in step with the folder's actual entries.
     */
    public int entryCount;

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public void setEntryCount(int entryCount) {
        this.entryCount = entryCount;
    }
}
