package request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * GET request for a dictionary API address whose answer is read as text.
 */
public class ApiRequest extends StringRequest {

    public ApiRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
