/*
 * Wraps one page of document results: a nextSeq value, a count and the list of DocumentContent
 * items. The count is stored on its own and never checked against documents.size().
 */
package app.board;

import java.util.List;

public class DocumentListResponse {
    public long nextSeq;
    public int count;
    public List<DocumentContent> documents;

    public int getCount() {
        return count;
    }

    public List<DocumentContent> getDocuments() {
        return documents;
    }

    public long getNextSeq() {
        return nextSeq;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDocuments(List<DocumentContent> documents) {
        this.documents = documents;
    }

    public void setNextSeq(long nextSeq) {
        this.nextSeq = nextSeq;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("nextSeq : ");
        sb.append(nextSeq);
        sb.append(", count : ");
        sb.append(count);
        sb.append("\n");
        sb.append("[document list]\n");
        // A null list prints only the two header lines; with two documents, each document's
        // toString follows, each one ending in a blank line.
        if (null != documents) {
            for (DocumentContent item : documents) {
                sb.append(item.toString());
                sb.append("\n\n");
            }
        }
        return sb.toString();
    }
}
