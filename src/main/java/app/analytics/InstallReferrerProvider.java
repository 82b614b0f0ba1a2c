/*
 * Resolves the install referrer by loading the saved value through ReferrerStore with the context
 * given at construction. The lookup is optionally scoped by a component name taken from the
 * COMPONENT dependency. A missing referrer yields an absent value rather than null.
 */
package app.analytics;

import android.content.Context;
import app.proto.Messages;
import schema.Environment;
import schema.Fields;
import java.util.Map;

public class InstallReferrerProvider extends PropertyProvider {
    @Override
    public Messages.Node resolve(Map<String, Messages.Node> dependencyValues) {
        String component = null;

        // Without a component dependency, null is passed as the component.
        if (dependencyValues.get(componentKey) != null) {
            component = ValueUtils.asString(dependencyValues.get(componentKey));
        }

        String installReferrer = ReferrerStore.loadReferrer(context, component);

        return installReferrer != null ? ValueUtils.of(installReferrer) : ValueUtils.absent();

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    public static final String installReferrerKey = Environment.INSTALL_REFERRER.toString();
    public static final String componentKey = Fields.COMPONENT.toString();

    public static String getInstallReferrerKey() {
        return installReferrerKey;
    }

    public final Context context;

    public InstallReferrerProvider(Context context){
        super(installReferrerKey);
        this.context = context;
    }
}
