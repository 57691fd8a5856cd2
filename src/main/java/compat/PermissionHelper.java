/*
 * Both methods branch on the API level. From Android 6 the check uses the context's own permission
 * check; below that it checks this process's pid and uid. Below Android 6 a request does nothing,
 * so no permission result comes back.
 */
package compat;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Runtime permissions on every API level: before Android 6 a permission in the manifest is granted.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission);
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
