/*
 * Puts photo capture on the record-edit screen behind camera and external-storage permissions.
 * requestPermissions calls takePhoto at once when all are held. Otherwise it shows a rationale
 * whose callback later makes the system request, or it makes that request directly. The activity
 * must pass its permission result to onPermissionResult, which matches the shared request code and
 * then calls takePhoto, onCameraNeverAskAgain or onCameraDenied.
 */
package me.renrofen.finance.ui.finance;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class RecordEditPermissions {
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * The direct request and the rationale callback both use this code, and onPermissionResult
     * ignores results carrying any other code.
     */
    private static final int REQUEST_CODE = 1;

    private RecordEditPermissions() {
    }

    static void onPermissionResult(AcFinanceRecordEdit2 edit2, int requestCode, int[] grantResults) {
        if (REQUEST_CODE != requestCode) {
            return;
        }
        // takePhoto runs only when the grant results verify as granted for the requested set.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            edit2.takePhoto();
        } else {
            // When no rationale is due after a denial, the outcome is reported as never-ask-again;
            // when one is due, as a plain denial.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(edit2, PERMISSIONS)) {
                edit2.onCameraNeverAskAgain();
            } else {
                edit2.onCameraDenied();
            }
        }

    }

    static void requestPermissions(AcFinanceRecordEdit2 edit2) {
        if (PermissionUtils.hasSelfPermissions(edit2, PERMISSIONS)) {
            edit2.takePhoto();
        } else {
            // When a rationale is due, it is shown first and the system request is made only if
            // the user accepts it through the callback.
            if (PermissionUtils.shouldShowRequestPermissionRationale(edit2, PERMISSIONS)) {
                // The callback gets the activity so it can either make the system request or
                // report a denial later, depending on the user's choice.
                edit2.onCameraRationale(new RecordEditPermissionCallback(edit2));
            } else {
                ActivityCompat.requestPermissions(edit2, PERMISSIONS, REQUEST_CODE);
            }
        }
    }

    /**
     * Holds the activity weakly so a pending rationale prompt does not keep it reachable; both
     * methods do nothing once it has been collected.
     */
    private static final class RecordEditPermissionCallback
            implements PermissionRequest {
        private final WeakReference<AcFinanceRecordEdit2> editRef;


        @Override
        public void proceed() {
            AcFinanceRecordEdit2 edit2 = editRef.get();
            if (edit2 == null) {
                return;
            }
            // Uses the same permission set and request code so the answer comes back through
            // onPermissionResult.
            ActivityCompat.requestPermissions(edit2, PERMISSIONS, REQUEST_CODE);
        }

        @Override
        public void cancel() {
            AcFinanceRecordEdit2 edit2 = editRef.get();
            if (edit2 == null) {
                return;
            }
            // Declining the rationale counts as a plain denial, never as never-ask-again.
            edit2.onCameraDenied();
        }

        private RecordEditPermissionCallback(AcFinanceRecordEdit2 edit2) {
            this.editRef = new WeakReference<>(edit2);
        }
    }
}
