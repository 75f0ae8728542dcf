/*
 * Keeps the camera flash lit as a torch for as long as the service runs. onCreate opens the camera
 * once, and onStartCommand switches the flash to torch mode, or stops the service when no camera
 * was obtained. onDestroy turns the flash off and releases the camera. The "running" flag in the
 * "torchPro" preferences records the torch state, which PendingActivity reads to decide whether to
 * start or stop the service.
 */
package com.qualevel.prashant.flashlightpro;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.IBinder;
import android.widget.Toast;

public class MyService extends Service {

    SharedPreferences sp;
    SharedPreferences.Editor editor;

    /**
     * Binding always throws, so the service works only through startService and stopService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        status = "onBind";
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    String status = "";
    public MyService(){
        status = "contractor";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        status="onCreate";
        initCamera();
        sp = getSharedPreferences("torchPro", MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Both fields are set only when Camera.open succeeded in onCreate, so this check tells
        // whether a camera is held.
        if(camera!=null && parameters!=null){
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            camera.startPreview();
        }else stopSelf();

        // "running" stays false when the camera was unavailable and stopSelf was called above.
        editor = sp.edit();
        editor.putBoolean("running",camera!=null && parameters!=null);
        // commit writes synchronously, so the flag is already stored when PendingActivity next
        // reads it.
        editor.commit();
        Toast.makeText(this,"Flashlight On",Toast.LENGTH_SHORT).show();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        if(camera!=null && parameters!=null){
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
            // Once released, the camera object cannot be used again; a new start runs onCreate,
            // which opens a fresh one.
            camera.release();
            editor = sp.edit();
            editor.putBoolean("running",false);
            editor.commit();
        }else stopSelf();

        Toast.makeText(this,"Flashlight Off",Toast.LENGTH_SHORT).show();
    }

    Camera camera = null;
    Camera.Parameters parameters = null;
    private void initCamera() {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // Another app holds the camera; onStartCommand then stops the service.
        }
        if (camera != null) parameters = camera.getParameters();
    }

}
