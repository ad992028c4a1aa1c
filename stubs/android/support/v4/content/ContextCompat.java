/*
 * Stand-in for the Android support library's ContextCompat, which the registries these machines
 * reach do not serve: asks the Context whether this process holds the permission.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    /**
     * A null permission is not rejected here, unlike the support library, which throws
     * IllegalArgumentException.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
