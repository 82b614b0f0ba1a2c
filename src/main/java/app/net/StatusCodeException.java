/*
 * An unchecked exception that carries an HTTP status code; for example, code 404 gives the message
 * "fail response : status code = 404".
 */
package app.net;

public class StatusCodeException extends RuntimeException {
    private static final long serialVersionUID = -5665978289296272925L;
    
    public final int statusCode;

    public StatusCodeException(int code) {
        this.statusCode = code;
    }
    
    @Override
    public String getMessage() {
        return "fail response : status code = " + statusCode;
    }
    
}
