package app.startup;

/**
 * Resource ids used by the startup code.
 */
public final class StartupResources {

    public static final class Ids {
        public static final int androidx_startup;

        static {
            // Resource id of the string StartupManager compares meta-data values against.
            androidx_startup = 2131558428;
        }
    }
}
