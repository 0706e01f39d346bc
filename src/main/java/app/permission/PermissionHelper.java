/*
 * Singleton wrapper over AndroidX permission calls: one method asks for permissions and the other
 * checks a single grant.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionHelper {
    /**
     * This is the only instance, since the constructor is private.
     */
    public final static PermissionHelper instance = new PermissionHelper();

    private PermissionHelper() {
    }

    /**
     * A null argument throws before the request; the outcome arrives later at the activity's
     * permission-result callback together with requestCode.
     */
    public void requestPermission(Activity activity, String[] permissions, int requestCode) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Returns true only for PERMISSION_GRANTED.
     */
    public boolean hasPermission(Context context, String permission) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(permission, "permission");
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
