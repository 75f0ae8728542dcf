/*
 * Drives the widget from start to finish under Robolectric. Each test places one widget, clicks
 * its image, and creates PendingActivity from the intent that the click started. The tests then
 * check what followed: the drawable the widget shows, the MyService start or stop recorded on the
 * application shadow, the camera's flash mode and preview, the "running" flag in the torchPro
 * preferences, and the latest toast. The tests grant or withhold the camera permission one by one,
 * and BusyCamera makes Camera.open fail for one test.
 */
package com.qualevel.prashant.flashlightpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.RemoteViews;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** Places the widget on Robolectric's home screen and taps it, as a person would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewAppWidgetTest.Launcher.class)
public class NewAppWidgetTest {

    /** The launcher's part: views pushed for a provider reach its widgets. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        /**
         * Sends an update addressed by ComponentName to each widget id bound to that provider, so
         * getViewFor shows it just as it shows updates made by id.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** Another app holds the camera. */
    @Implements(Camera.class)
    public static class BusyCamera {
        @Implementation
        protected static Camera open() {
            // Throwing from open models a camera that another app holds, and the test expects
            // MyService to stop itself.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the manager that placeWidget creates fresh before each test, so every test starts
     * with the widget showing off.
     */
    private ShadowAppWidgetManager homeScreen;
    private int widget;

    @Before
    public void placeWidget() {
        homeScreen = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget instantiates NewAppWidget and runs its onUpdate, so the click handler is
        // bound before any test taps.
        widget = homeScreen.createWidget(NewAppWidget.class, R.layout.new_app_widget);
    }

    private Intent clickImage() {
        // The click fires the PendingIntent, and the shadow only records the launch, so
        // getNextStartedActivity returns the intent, or null if nothing started.
        homeScreen.getViewFor(widget).findViewById(R.id.imageView).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private PendingActivity tap() {
        // Only create runs, so whatever PendingActivity does in onCreate is what the tests see,
        // and the activity is never resumed or destroyed.
        return Robolectric.buildActivity(PendingActivity.class, clickImage()).create().get();
    }

    private int shownImage() {
        ImageView image = homeScreen.getViewFor(widget).findViewById(R.id.imageView);
        // Reads back the resource the drawable was built from, so on and off can be compared as
        // R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private ServiceController<MyService> startedService() {
        // Takes the oldest recorded start, and if none was recorded, getComponent on null fails
        // the test.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, MyService.class), started.getComponent());
        // Flags 0 and start id 1 run onStartCommand after onCreate, as the system would.
        return Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
    }

    private boolean running() {
        // Mode 0 is MODE_PRIVATE, and a missing key reads as false.
        return app.getSharedPreferences("torchPro", 0).getBoolean("running", false);
    }

    @Test
    public void tappingThePlacedWidgetOpensPendingActivity() {
        assertEquals(R.drawable.off, shownImage());
        assertEquals(new ComponentName(app, PendingActivity.class), clickImage().getComponent());
    }

    @Test
    public void tapTurnsTheTorchOn() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(tap().isFinishing());
        assertEquals(R.drawable.on, shownImage());

        Camera camera = startedService().get().camera;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(running());
        assertEquals("Flashlight On", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapAfterARestartWithTheTorchOnStartsItAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The flag says the torch is on, yet no service is alive, as after a restart;
        // startedService below fails unless one of the two taps started the service.
        app.getSharedPreferences("torchPro", 0).edit().putBoolean("running", true).commit();
        tap();
        tap();
        startedService();
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void tapWhileTheCameraIsBusyLeavesTheTorchOff() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        tap();
        // After the failed open, the service must stop itself, and the flag must stay false.
        assertTrue(shadowOf(startedService().get()).isStoppedBySelf());
        assertFalse(running());
    }

    @Test
    public void tapAgainTurnsTheTorchOff() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        tap();
        ServiceController<MyService> torch = startedService();
        tap();
        // The second tap must stop the service rather than start another.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(new ComponentName(app, MyService.class), stopped.getComponent());
        assertEquals(R.drawable.off, shownImage());

        Camera camera = torch.get().camera;
        // Destroying the controller runs onDestroy, after which the camera must be off, not
        // previewing and released.
        torch.destroy();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(running());
        assertEquals("Flashlight Off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapWithoutCameraAsksAndActsOnTheGrant() {
        PendingActivity activity = tap();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The same code 99 is fed back to onRequestPermissionsResult below.
        assertEquals(99, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Without the permission nothing starts, and the activity stays open to await the answer.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(activity.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(99, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        startedService();
        assertEquals(R.drawable.on, shownImage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedOrCancelledAnswersStartNothingAndRationaleIsShown() {
        String[] camera = {Manifest.permission.CAMERA};
        // An empty results array, as Android delivers when the request is cancelled, must be
        // handled the same as a denial; reset keeps each pass checking only its own toast.
        for (int[] answer : new int[][]{{PackageManager.PERMISSION_DENIED}, {}}) {
            ShadowToast.reset();
            tap().onRequestPermissionsResult(99, camera, answer);
            assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedService());
        }

        // With the rationale flag set, a tap still requests the permission and also shows the
        // explanatory toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], true);
        assertEquals(99, shadowOf(tap()).getLastRequestedPermission().requestCode);
        assertTrue(ShadowToast.showedToast("Allow Permission CAMERA"));
    }
}
