/* Stand-in for the sign-in SDK (an outside sign-in service; no real sign-in happens). */
package lib.neoid.sdk.core.data;

import java.io.Serializable;

/** An identity provider the token login checks. */
public class IdpInfo implements Serializable {
}
