package app.compat.permission;

import android.annotation.SuppressLint;
import android.content.pm.PermissionInfo;
import android.os.Build;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

/**
 * A compat wrapper for the new {@link PermissionInfo#getProtection()} API to older versions of the
 * framework which previously accessed the {@code protectionLevel} field directly.
 */
public final class PermissionInfoCompat {

    /**
     * Gets the protection level of the given {@link PermissionInfo}.
     *
     * <p class="note"><strong>Note:</strong> {@link PermissionInfo#getProtection()} is available API level 28+,
     * earlier API versions will access the {@code protectionLevel} field of the given
     * {@link PermissionInfo} and apply the base protection mask, {@link PermissionInfo#PROTECTION_MASK_BASE}.
     */
    @SuppressLint("WrongConstant")
    public static int getProtectionLevel(@NonNull PermissionInfo permissionInfo) {
        // On API 28 and later the framework getter is used as-is. Older versions fall back to
        // masking the raw field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return permissionInfo.getProtection();
        } else {
            // The base level sits in the low bits under PROTECTION_MASK_BASE (0xf). For example,
            // protectionLevel 0x12 gives base 0x2.
            return permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
        }
    }

    /**
     * Gets the protection flags of the given {@link PermissionInfo}.
     *
     * <p class="note"><strong>Note:</strong> {@link PermissionInfo#getProtectionFlags()} is available API level 28+,
     * earlier API versions will access the {@code protectionLevel} field of the given
     * {@link PermissionInfo} and clear the bits of the base protection mask,
     * {@link PermissionInfo#PROTECTION_MASK_BASE}.
     */
    @SuppressLint("WrongConstant")
    public static int getProtectionFlags(@NonNull PermissionInfo permissionInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return permissionInfo.getProtectionFlags();
        } else {
            // This keeps every bit outside the base mask, so 0x12 gives flags 0x10. OR-ing this
            // result with the base result rebuilds protectionLevel.
            return permissionInfo.protectionLevel & ~PermissionInfo.PROTECTION_MASK_BASE;
        }
    }

    /**
     * Source-only marker. It is not available at runtime through reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public @interface PermissionProtectionMarker {}

    @Retention(RetentionPolicy.SOURCE)
    @SuppressLint("UniqueConstants")
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public @interface PermissionFlagsMarker {}
}
