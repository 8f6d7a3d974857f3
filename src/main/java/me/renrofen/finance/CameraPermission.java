/*
 * Runs the camera permission flow for Home: a request opens the scanner when already granted,
 * hands Home a rationale request to proceed or cancel, or asks the system. The system's answer
 * comes back through onRequestResult, which tells granted, permanently refused and denied apart.
 */
package me.renrofen.finance;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class CameraPermission {
    /**
     * Results for any other request code are ignored.
     */
    static void onRequestResult(Home target, int requestCode, int[] grantResults){
        switch (requestCode){
            case REQUEST_CODE_CAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)){
                    target.openCameraScanner();
                }else if (!PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSIONS)) {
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

    static void requestCamera(Home target){
        if (PermissionUtils.hasSelfPermissions(target,PERMISSIONS)){
            target.openCameraScanner();
        }else if (PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSIONS)){
            target.onCameraRationale(new CameraPermissionRequest(target));
        }else {
            ActivityCompat.requestPermissions(target,PERMISSIONS,REQUEST_CODE_CAMERA);
        }
    }

    private static final class CameraPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale request does not keep the activity alive; if it has
         * gone, proceed and cancel do nothing.
         */
        private final WeakReference<Home> homeRef;

        private CameraPermissionRequest(Home target) {
            this.homeRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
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
