package app.notice3;

/**
 * appVer targets compare the app version; osVer targets the OS version.
 */
public enum TargetType {
    appVer, osVer
}
