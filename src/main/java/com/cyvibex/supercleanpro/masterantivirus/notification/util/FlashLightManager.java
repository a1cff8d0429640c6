/*
 * Keeps one camera id and a flag, and open must run before turnOn, since turnOn passes cameraId to
 * setTorchMode unchecked. The flag records what this class last asked for and is not read back
 * from the camera service, so a torch switched elsewhere leaves isOn unchanged.
 */
package com.cyvibex.supercleanpro.masterantivirus.notification.util;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * The torch of the first camera that has a flash, switched through the camera service (API 23+).
 * open finds the camera, turnOn/turnOff switch its torch, release turns it off and forgets it.
 */
public class FlashLightManager {
    private CameraManager cameraManager;
    private String cameraId;
    private boolean on = false;

    public FlashLightManager(Context context) {
        // Below API 23 the manager stays null, and open then throws UnsupportedOperationException.
        if (Build.VERSION.SDK_INT >= 23) {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }
    }

    /**
     * Picks the first camera with a flash; throws when there is no camera service or no flash.
     */
    public void open() throws CameraAccessException {
        if (cameraManager == null) {
            throw new UnsupportedOperationException("no torch before API 23");
        }
        for (String id : cameraManager.getCameraIdList()) {
            // The characteristic can be null; Boolean.TRUE.equals counts null as no flash instead
            // of failing on unboxing.
            if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id)
                    .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                cameraId = id;
                return;
            }
        }
        throw new IllegalStateException("no camera with a flash");
    }

    public void turnOn() throws CameraAccessException {
        cameraManager.setTorchMode(cameraId, true);
        on = true;
    }

    public void turnOff() throws CameraAccessException {
        // Before open, or after release, there is no camera to switch, so only the flag is
        // cleared.
        if (cameraId != null) {
            cameraManager.setTorchMode(cameraId, false);
        }
        on = false;
    }

    public boolean isOn() {
        return on;
    }

    /**
     * Turns the torch off if it is on and forgets the camera. Never throws.
     */
    public void release() {
        try {
            turnOff();
        } catch (Exception e) {
            // A failed turnOff still leaves the flag off.
            on = false;
        }
        cameraId = null;
    }
}
