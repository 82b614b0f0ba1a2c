/*
 * A list of name-value pairs used as form or query parameters. The String overloads wrap each name
 * and value in a BasicNameValuePair. Each append method adds like its add counterpart and returns
 * this list, so calls chain: new RenderConfig().append("a", "1").append("b", "2") holds two pairs
 * in that order.
 */
package app.net;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RenderConfig extends ArrayList<NameValuePair> {
    
    private static final long serialVersionUID = 8858917074268334427L;
    
    public RenderConfig() {

    }

    public RenderConfig(String name, String value) {
        add(name, value);
    }

    public RenderConfig(NameValuePair ... pairs) {
        add(pairs);
    }

    public RenderConfig(int initialCapacity) {
        super(initialCapacity);
    }
    
    public void add(String name, String value) {
        add(new BasicNameValuePair(name, value));
    }
    
    public void add(NameValuePair ... pairs) {
        // A null array adds nothing, but a null element inside the array is still added.
        if (pairs == null) {
            return;
        }
        for (int i = 0; i < pairs.length; i++) {
            // Overload resolution picks ArrayList.add(E) for a single element, since non-varargs
            // methods win, so this never calls back into this varargs method.
            add(pairs[i]);
        }
    }
    
    public RenderConfig append(String name, String value) {
        add(name, value);
        return this;
    }
    
    public RenderConfig append(NameValuePair pair) {
        add(pair);
        return this;
    }
    
    public RenderConfig append(NameValuePair ... pairs) {
        add(pairs);
        return this;
    }
    
}
