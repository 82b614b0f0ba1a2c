/*
 * Carries one document's id, revision, registered and updated values, formatted registered text,
 * badge flag, title and body as public mutable fields with plain accessors. Each setter writes
 * only its own field, so nothing here keeps fmtRegistered in step with registered, and callers
 * must set both.
 */
package app.board;

public class DocumentContent {
    public String documentId;
    public long revision;
    public long registered;
    public long updated;
    public String fmtRegistered;
    /**
     * Stays false until setNewBadge is called; this class never works it out from registered or
     * updated.
     */
    public boolean newBadge;
    public String title;
    public String body;

    public String getBody() {
        return body;
    }

    public String getFmtRegistered() {
        return fmtRegistered;
    }

    public String getDocumentId() {
        return documentId;
    }

    public long getRegistered() {
        return registered;
    }

    public long getRevision() {
        return revision;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdated() {
        return updated;
    }

    public boolean isNewBadge() {
        return newBadge;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setFmtRegistered(String fmtRegistered) {
        this.fmtRegistered = fmtRegistered;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setNewBadge(boolean newBadge) {
        this.newBadge = newBadge;
    }

    public void setRegistered(long registered) {
        this.registered = registered;
    }

    public void setRevision(long revision) {
        this.revision = revision;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    @Override
    public String toString() {
        // Prints documentId under the label "id" and the body in full, so a long body makes the
        // whole string just as long.
        return "DocumentContent [id=" + documentId + ", revision=" + revision + ", registered=" + registered
                + ", fmtRegistered=" + fmtRegistered + ", updated=" + updated + ", newBadge=" + newBadge + ", title=" + title
                + ", body=" + body + "]";
    }

}
