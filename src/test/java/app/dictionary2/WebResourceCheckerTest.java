/*
 * Checks WebResourceChecker.filterLatestResources, which takes a server manifest of web resources
 * and per-dictionary db resources. It keeps only the entries whose version differs from the one
 * recorded in the WebResourceChecker SharedPreferences, and it sets flags for whether any remain
 * and whether a forced web update is due. Recorded versions are keyed as _webRes_<name> and
 * <dictType>_dbRes_<name>, and a true second argument leaves db resources out of the check.
 */
package app.dictionary2;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebResourceCheckerTest {

    /**
     * Three web resources and two enid db resources. Only c has a minimumVersion above 1, so c is
     * the only entry that can force an update.
     */
    private static JSONObject manifest() throws Exception {
        return new JSONObject("{\"supportedDictTypes\":[\"enid\"],"
                + "\"webRes\":[{\"name\":\"a\",\"version\":2,\"minimumVersion\":1},{\"name\":\"b\",\"version\":3,\"minimumVersion\":1},"
                + "{\"name\":\"c\",\"version\":5,\"minimumVersion\":4}],"
                + "\"dbRes\":{\"enid\":[{\"name\":\"x\",\"version\":1},{\"name\":\"y\",\"version\":2}]}}");
    }

    @Test
    public void filterLatestResourcesKeepsWhatDiffersFromTheRecordedVersions() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("WebResourceChecker", Context.MODE_PRIVATE).edit()
                .putInt("_webRes_a", 2).putInt("_webRes_b", 3).putInt("_webRes_c", 3).putInt("enid_dbRes_x", 1).commit();

        // two current entries in a row are both dropped; c is below its minimum version
        JSONObject json = WebResourceChecker.filterLatestResources(manifest(), false);
        // a and b match their recorded 2 and 3 and drop out. c has 3 recorded against version 5,
        // so it stays, and because 3 is below its minimumVersion 4 a forced update is flagged.
        assertEquals("[{\"name\":\"c\",\"version\":5,\"minimumVersion\":4}]", json.getJSONArray("webRes").toString());
        // x matches its recorded 1 and drops out; y has no recorded version and stays.
        assertEquals("[{\"name\":\"y\",\"version\":2}]", json.getJSONObject("dbRes").getJSONArray("enid").toString());
        assertTrue(json.getBoolean("isLatestWebResourceExsit"));
        assertTrue(json.getBoolean("isLatestDBResourceExsit"));
        assertTrue(json.getBoolean("isLatestWebResShouldBeForceUpdate"));

        // db resources left out of the check; a newer web version above the recorded minimum is no forced update
        RuntimeEnvironment.getApplication().getSharedPreferences("WebResourceChecker", Context.MODE_PRIVATE).edit()
                .putInt("_webRes_c", 4).commit();
        // With c recorded at 4, version 5 still differs and c stays, but 4 meets the minimum of 4,
        // so the update is not forced.
        json = WebResourceChecker.filterLatestResources(manifest(), true);
        assertEquals(1, json.getJSONArray("webRes").length());
        // The true argument empties the enid list, even though y is still unrecorded.
        assertEquals(0, json.getJSONObject("dbRes").getJSONArray("enid").length());
        assertFalse(json.getBoolean("isLatestDBResourceExsit"));
        assertFalse(json.getBoolean("isLatestWebResShouldBeForceUpdate"));

        RuntimeEnvironment.getApplication().getSharedPreferences("WebResourceChecker", Context.MODE_PRIVATE).edit()
                .putInt("_webRes_c", 5).commit();
        json = WebResourceChecker.filterLatestResources(manifest(), true);
        // The recorded 5 equals the manifest's 5, so no web entry remains and the flag turns
        // false.
        assertEquals(0, json.getJSONArray("webRes").length());
        assertFalse(json.getBoolean("isLatestWebResourceExsit"));
    }

    @Test
    public void filterLatestResourcesSkipsASupportedDictionaryWithoutDbRes() throws Exception {
        // enth is listed first and has no dbRes entry; it must be passed over without losing
        // enid's two entries, neither of which is recorded here.
        JSONObject manifest = manifest().put("supportedDictTypes", new JSONArray("[\"enth\",\"enid\"]"));
        JSONObject json = WebResourceChecker.filterLatestResources(manifest, false);
        assertEquals(2, json.getJSONObject("dbRes").getJSONArray("enid").length());
        assertTrue(json.getBoolean("isLatestDBResourceExsit"));
    }
}
