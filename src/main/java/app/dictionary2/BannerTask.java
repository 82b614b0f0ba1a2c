/*
 * Runs in the background: doInBackground reads the notice answer, picks the first banner notice,
 * and takes its image from the bitmap cache or downloads and caches it. It then records the image
 * address and link in the static fields. onPostExecute puts the bitmap into the image view, if the
 * view still exists, and makes the view clickable. The static current marks the task started last:
 * onPreExecute sets it and onPostExecute clears it only when it still points to this task. Any
 * failure yields a null bitmap and leaves the view unchanged.
 */
package app.dictionary2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.naver.android.globaldict.GlobalDictApplication;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the home banner. The notice API answer (params[0]) may hold a notice of type "banner":
 * its contentUrl is the image and its linkUrl the page a tap opens. The image is kept in the
 * application's bitmap cache under its address, so a later home screen shows it at once.
 */
public class BannerTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Assigned only after an image is obtained, so a run that finds no banner leaves the previous
     * values in place.
     */
    public static String bannerUrl = null;
    public static String bannerLink = null;
    public static BannerTask current = null;

    /**
     * Weak, so a pending task does not keep the view of a closed screen alive.
     */
    public final WeakReference<ImageView> imageRef;

    public BannerTask(ImageView imageView) {
        imageRef = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected void onPreExecute() {
        current = this;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            JSONObject notice = findBanner(new JSONObject(read(params[0])));
            if (notice == null) {
                return null;
            }
            String imageUrl = notice.optString("contentUrl", "");
            if (imageUrl.length() < 1) {
                return null;
            }
            Bitmap bitmap = GlobalDictApplication.getInstance().getBitmapCache().getCached(imageUrl);
            if (bitmap == null) {
                HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                InputStream in = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                // decodeStream gives null for data that is not an image, and nothing is cached
                // then.
                if (bitmap == null) {
                    return null;
                }
                GlobalDictApplication.getInstance().getBitmapCache().put(imageUrl, bitmap);
            }
            bannerUrl = imageUrl;
            // Null when the notice has no linkUrl.
            bannerLink = notice.optString("linkUrl", null);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A newer task may have replaced current; clearing it only when it is this one keeps that
        // newer task recorded.
        if (current == this) {
            current = null;
        }
        ImageView imageView = imageRef.get();
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setClickable(true);
        }
    }

    public static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        return AppUtils.readStreamToString(connection.getInputStream());
    }

    /**
     * The first notice of type "banner" in the answer's notifications section, or null.
     */
    public static JSONObject findBanner(JSONObject answer) {
        // Both the answer and its section may be wrapped in "result", as in
        // {"result":{"notifications":{"notifications":[...]}}}.
        JSONObject section = unwrap(unwrap(answer).optJSONObject("notifications"));
        JSONArray notices = section != null ? section.optJSONArray("notifications") : null;
        if (notices == null) {
            return null;
        }
        for (int i = 0; i < notices.length(); i++) {
            JSONObject notice = notices.optJSONObject(i);
            if (notice != null && notice.optString("type").equals("banner")) {
                return notice;
            }
        }
        return null;
    }

    public static JSONObject unwrap(JSONObject json) {
        // An object with a "result" key yields that value, or null when the value is not an
        // object.
        if (json != null && json.has("result")) {
            return json.optJSONObject("result");
        }
        return json;
    }
}
