/*
 * Decompresses a gzip-encoded HTTP entity. getContent builds one GZIPInputStream over the wrapped
 * content on its first call and returns that same stream after that. consumeContent closes the
 * stream, logging any failure, and then lets the wrapped entity consume its own content. The
 * decompressed size is unknown, so the length is reported as -1.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import app.util.NoticeLog;

/**
 * Gzip wrapper.
 * Note: the length of decoded stream is unknown, and {@link #getContentLength()}
 * will always return -1.
 */
public class GzipEntity extends HttpEntityWrapper {
    
    public volatile GZIPInputStream gzipStream;
    
    public GzipEntity(HttpEntity wrapped) {
        super(wrapped);
    }

    @Override
    public void consumeContent() throws IOException {
        GZIPInputStream st = this.gzipStream;
        if (st != null) {
            try {
                st.close();
            } catch (Exception e) {
                NoticeLog.logger.log(e);
            }
        }
        wrappedEntity.consumeContent();
    }

    @Override
    public InputStream getContent() throws IOException {
        if (gzipStream != null) {
            return gzipStream;
        }
        InputStream in = wrappedEntity.getContent();
        return gzipStream = new GZIPInputStream(in);
    }

    @Override
    public long getContentLength() {
        return -1;
    }
    
}
