/* Stand-in for the NeoID sign-in SDK (an outside sign-in service; no real sign-in happens). */
package lib.neoid.sdk.core.data;

import java.io.Serializable;

/** An identity provider the token login checks. */
public class IdpInfo implements Serializable {
    public final String name;

    public IdpInfo(String name) {
        this.name = name;
    }
}
