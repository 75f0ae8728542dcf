// Stand-in for the Android Support Library's ContextCompat, which no registry reachable here
// serves: the member the app calls, handed on to the framework's Context method.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /**
     * Unlike the library, which falls back to checkPermission, this needs API 23 or higher.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
