/*
 * Exercises three board tasks against the test server's notice API: the new-document count, the
 * document list and a single document. The run helper executes a task with a callback that stores
 * the response, then polls until it is set. The tasks share per-board preferences through
 * PreferenceUtil: board_request_timestamp_<board> marks the last visit, new_document_count_<board>
 * holds the count, and BoardCache.resetNewDocumentCount clears that count.
 */
package app.notice;

import com.naver.android.globaldict.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.board.BoardNewCount;
import app.board.DocumentContent;
import app.board.DocumentListResponse;
import app.util.PreferenceUtil;
import jp.quatenex.common.android.notice.model.NoticeError;
import jp.quatenex.common.android.notice.model.NoticeResponse;
import notice.NoticeAsyncTask;
import notice.NoticeCallback;
import server.NoticeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The board requests: new-document count, document list and document, with the boards' timestamps. */
@RunWith(RobolectricTestRunner.class)
public class BoardTasksTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The L suffix makes the product a
     * long.
     */
    static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** Runs the task as the SDK does and hands back what its callback received. */
    @SuppressWarnings("unchecked")
    static <T> NoticeResponse<T> run(java.util.function.Function<NoticeCallback<T>, NoticeAsyncTask<T>> task) throws Exception {
        // A one-element array lets the lambda store the response, since a lambda cannot assign a
        // local variable.
        NoticeResponse<T>[] result = new NoticeResponse[1];
        task.apply((success, response) -> result[0] = response).execute();
        TestServer.waitFor("the board request", () -> result[0] != null);
        return result[0];
    }

    @Test
    public void newDocumentCountIsCountedFromTheBoardsLastVisit() throws Exception {
        // the board was last opened a day ago: of the documents of the last three days, one is newer
        PreferenceUtil.putLong("board_request_timestamp_notice", System.currentTimeMillis() - DAY);
        // Taking the request count first lets the test find the new request at that index, and
        // later show that the cached call added none.
        int requests = NoticeApi.requests.size();
        NoticeResponse<BoardNewCount> count = run(cb -> new NewDocumentCountTask("notice", cb));
        assertEquals(1, count.getResult().getNewCount());
        // The request sends the stored visit time as timestamp and a three-day window as newTerm.
        assertTrue(NoticeApi.requests.get(requests).matches("/v1/globaldictenth/android/count/notice\\?isNewly=true&timestamp=\\d+&newTerm=3"));

        // within the cache time the count is not asked again
        assertEquals(1, BoardTasksTest.<BoardNewCount>run(cb -> new NewDocumentCountTask("notice", cb)).getResult().getNewCount());
        // Across both calls the server saw a single request, so the second count came from the
        // cache.
        assertEquals(requests + 1, NoticeApi.requests.size());

        // opening the board clears it
        BoardCache.resetNewDocumentCount("notice");
        assertEquals(0, BoardTasksTest.<BoardNewCount>run(cb -> new NewDocumentCountTask("notice", cb)).getResult().getNewCount());
    }

    @Test
    public void documentListPagesNewestFirstAndMarksTheBoardSeen() throws Exception {
        DocumentListResponse list = BoardTasksTest.<DocumentListResponse>run(cb -> new BoardSinceTask("notice", 0, cb)).getResult();
        assertEquals(3, list.getCount());
        assertEquals("What is new in 1.6", list.getDocuments().get(0).getTitle());
        // The list leaves bodies empty; the body comes with the single-document task.
        assertEquals("", list.getDocuments().get(0).getBody());
        assertEquals(0, list.getNextSeq());
        // Fetching the list records a visit time for the board.
        assertTrue(PreferenceUtil.getLong("board_request_timestamp_notice", 0) > 0);

        // Starting from sequence 2, a different, older document comes first.
        list = BoardTasksTest.<DocumentListResponse>run(cb -> new BoardSinceTask("notice", 2, cb)).getResult();
        assertEquals("Welcome to the dictionary", list.getDocuments().get(0).getTitle());
    }

    @Test
    public void documentIsFetchedByIdAndAnUnknownOneIsAServerError() throws Exception {
        DocumentContent document = BoardTasksTest.<DocumentContent>run(cb -> new BoardRequestTask("help", "2", cb)).getResult();
        assertEquals("Using the word book", document.getTitle());
        assertTrue(document.getBody().startsWith("Tap the star"));
        // The visit time and count are set before the failing fetch, so they can be compared after
        // it.
        long seen = PreferenceUtil.getLong("board_request_timestamp_help", 0);
        PreferenceUtil.putInt("new_document_count_help", 2);

        NoticeResponse<DocumentContent> missing = run(cb -> new BoardRequestTask("help", "9", cb));
        assertFalse(missing.isSuccess());
        assertEquals(NoticeError.ErrorType.SERVER_ERROR, missing.getError().type);
        // a failed fetch leaves the board's visit time and new-document count as they were
        assertEquals(seen, PreferenceUtil.getLong("board_request_timestamp_help", 0));
        assertEquals(2, PreferenceUtil.getPreferences().getInt("new_document_count_help", 0));
    }
}
