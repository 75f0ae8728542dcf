// Stand-in for the Android Support Library's ActivityCompat, which no registry reachable here
// serves: the members the app calls, each handed on to the framework's Activity method.
package android.support.v4.app;

import android.app.Activity;

/**
 * Unlike the library, neither method checks for API levels below 23, where these Activity methods
 * don't exist.
 */
public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
