/*
 * Resolves a pronunciation identifier to an audio URL by asking the server's dictPronunciation
 * endpoint and taking the first entry of the url array in the JSON reply, returning an empty
 * string on any failure. lookupPronunciation answers blank ids without a request, and hashPath
 * turns a string into a six-digit path component.
 */
package app.dictionary2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PronunciationApi {
    public static final String DICT_NAME = "sampledic";

    /**
     * Computed once when the class is first loaded, so AppConfig must already hold the server URL
     * at that point.
     */
    public static final String BASE_URL = AppConfig.getInstance().getServerUrl() + "/sample/dic/";
    public static final String PRONUNCIATION_PATH = "/dictPronunciation.dict";


    public static String fetchPronunciationUrl(String extPronunciationId) {
        String pronunciationURL = "";
        try {
            String httpPathString = AppConfig.getInstance().getServerUrl() + PRONUNCIATION_PATH
                    + "?filePaths=" + URLEncoder.encode(extPronunciationId, "utf-8");
            URL connectUrl = new URL(httpPathString);

            HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
            // Example: a default locale of English, United States sends accept-language en-US.
            conn.addRequestProperty("accept-language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            InputStream inStream = conn.getInputStream();
            String responseJSON = AppUtils.readStreamToString(inStream);

            JSONObject jsonObject = new JSONObject(responseJSON);
            JSONArray jsonArray = jsonObject.getJSONArray("url");
            // A missing url key, an empty array or any network error lands in the catch, leaving
            // the empty string.
            pronunciationURL = jsonArray.getString(0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return pronunciationURL;
    }

    public static String readStream(InputStream in) throws IOException {

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        // Reads one byte at a time until -1; toString decodes with the platform default charset.
        for (int ch; (ch = in.read()) != -1; ) {
            buffer.write(ch);
        }

        return buffer.toString();
    }

    public static String lookupPronunciation(String documentId) throws Exception {
        String pronunciationSrc = "";
        // Null or whitespace-only ids return the empty string without any network request.
        if (documentId == null || documentId.trim().equals("")) {
            return pronunciationSrc;
        } else {
            pronunciationSrc = fetchPronunciationUrl(documentId);
        }

        return pronunciationSrc;
    }

    public static String hashPath(String s) {
        String path = "";

        // multiply-by-33 string hash, folded into a six-digit non-negative number
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            // Example: ab gives h = 97, then 33 * 97 + 98 = 3299, formatted as 003299. Long
            // strings overflow int and wrap, possibly to a negative value.
            h = 33 * h + s.charAt(i);
        }

        // The remainder lies between -999999 and 999999, so flipping the sign cannot overflow and
        // %06d always yields exactly six digits.
        h = h % 1000000;
        if (h < 0) {
            h *= -1;
        }

        path = String.format(Locale.US, "%06d", h);

        return path;
    }
}
