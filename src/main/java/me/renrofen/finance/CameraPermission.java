package me.renrofen.finance;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import g.a.g_2;
import g.a.h;

import java.lang.ref.WeakReference;

/**
 * Routes the camera permission flow for Home: grant opens the scanner, otherwise rationale, denial
 * or never-ask callbacks are chosen.
 */
final class CameraPermission {
    /**
     * Must be fed the result for REQUEST_CODE_CAMERA; other request codes are ignored.
     */
    static void onRequestResult(Home target, int requestCode, int[] grantResults){
        switch (requestCode){
            case REQUEST_CODE_CAMERA:
                if (h.i(grantResults)){
                    target.openCameraScanner();
                }else if (!h.f(target,PERMISSIONS)) {
                    target.onCameraPermissionNeverAsk();
                }else {
                    target.onCameraPermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    private static final int REQUEST_CODE_CAMERA = 2;
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    private CameraPermission() {
    }

    /**
     * Already granted opens the scanner at once; if a rationale is due, Home shows it and requests
     * only when the user proceeds.
     */
    static void requestCamera(Home target){
        if (h.c(target,PERMISSIONS)){
            target.openCameraScanner();
        }else if (h.f(target,PERMISSIONS)){
            target.onCameraRationale(new CameraPermissionRequest(target));
        }else {
            ActivityCompat.requestPermissions(target,PERMISSIONS,REQUEST_CODE_CAMERA);
        }
    }

    /**
     * Holds Home weakly so a pending rationale dialog does not keep a destroyed activity alive;
     * both actions do nothing once it is collected.
     */
    private static final class CameraPermissionRequest implements g_2 {
        private final WeakReference<Home> homeRef;

        private CameraPermissionRequest(Home target) {
            this.homeRef = new WeakReference<>(target);
        }

        @Override
        public void a() {
            Home target = this.homeRef.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_CODE_CAMERA);
            }
        }

        @Override
        public void cancel() {
            Home target = this.homeRef.get();
            if(target != null) {
                target.onCameraPermissionDenied();
            }
        }
    }
}
