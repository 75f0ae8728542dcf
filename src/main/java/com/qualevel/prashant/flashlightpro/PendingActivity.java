/*
 * Toggles the torch from the home-screen widget: each launch reads "running" and either starts or
 * stops MyService, then repaints the widget image to on or off. On Android M and later, the toggle
 * goes through allPermission, which acts at once when CAMERA is already granted. Otherwise it
 * requests the permission and defers the toggle and the widget update to
 * onRequestPermissionsResult. The fields start_stop and temp_views carry the intended direction
 * and the RemoteViews across that wait. The activity finishes once the toggle is done or the
 * permission answer arrives.
 */
package com.qualevel.prashant.flashlightpro;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

public class PendingActivity extends Activity {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    static final int MY_PERMISSIONS_REQUEST_CAMERA = 99;
    SharedPreferences sp;
    /**
     * true means the torch should be started, false that it should be stopped; allPermission sets
     * it before any permission request.
     */
    boolean start_stop = false;
    /**
     * Same RemoteViews object as the local views in onCreate, so image changes made through it
     * show up in the updateAppWidget call there.
     */
    RemoteViews temp_views = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending);
        ComponentName thisWidget = new ComponentName(PendingActivity.this, NewAppWidget.class);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.new_app_widget);
        temp_views = views;
        sp = getSharedPreferences("torchPro", MODE_PRIVATE);
        // For example, with "running" true on Android M or later, allPermission(false) runs, which
        // stops the service and sets the off image if CAMERA is granted.
        if(sp.getBoolean("running",false)){//---running
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                allPermission(false);
            }else {
                stopTorch();
                views.setImageViewResource(R.id.imageView, R.drawable.off);
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                allPermission(true);
            }else {
                startService(new Intent(PendingActivity.this, MyService.class));
                views.setImageViewResource(R.id.imageView, R.drawable.on);
            }
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(PendingActivity.this);
        // When the permission request is still pending, this pushes the widget unchanged; the new
        // image is pushed later from onRequestPermissionsResult.
        appWidgetManager.updateAppWidget(thisWidget, views);
        // While CAMERA is being asked for, the activity stays until onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) finish();
    }

    /**
     * The parameter shadows the field, so it is copied into the field first for use by
     * onRequestPermissionsResult.
     */
    private void allPermission(boolean start_stop) {
        this.start_stop = start_stop;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                // Show a short explanation, then request the permission again.
                Toast.makeText(this,"Allow Permission CAMERA",Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            }
        } else {
            // Permission has already been granted
            if(start_stop){
                startService(new Intent(PendingActivity.this, MyService.class));
                temp_views.setImageViewResource(R.id.imageView, R.drawable.on);
            }else{
                stopTorch();
                temp_views.setImageViewResource(R.id.imageView, R.drawable.off);
            }
        }
    }

    /** Stops MyService, or clears a stale "running" when no service was there to stop. */
    private void stopTorch() {
        if(!stopService(new Intent(PendingActivity.this, MyService.class)))
            sp.edit().putBoolean("running",false).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(start_stop){
                        startService(new Intent(PendingActivity.this, MyService.class));
                        temp_views.setImageViewResource(R.id.imageView, R.drawable.on);
                    }else{
                        stopTorch();
                        temp_views.setImageViewResource(R.id.imageView, R.drawable.off);
                    }
                    // A second update is needed because the one in onCreate ran before the image
                    // was changed.
                    AppWidgetManager.getInstance(PendingActivity.this).updateAppWidget(
                            new ComponentName(PendingActivity.this, NewAppWidget.class), temp_views);
                } else {
                    Toast.makeText(this,"Permission Denied",Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Runs for every request code and for denial too, closing the activity that onCreate left
        // open while waiting.
        finish();
    }
}
