/*
 * Gates the camera and image-picker actions of BonfireMainActivity behind runtime permissions.
 * Each request method runs its action at once when the permissions are held, shows the activity's
 * rationale dialog when the system says one is due, and otherwise asks the system directly. The
 * system's answer comes back through the activity's onRequestPermissionsResult to
 * handlePermissionResult, which uses the request code to choose the action or denial callback. A
 * rationale dialog gets a callback whose proceed() repeats the same request, so that answer also
 * ends up in handlePermissionResult.
 */
package com.draretra.bonfire.android;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Requests the camera and storage permissions for {@link BonfireMainActivity}
 * and routes the results back to it.
 */
 final class PermissionHelper {

    /**
     * Permissions required to take a picture.
     */
    private static final String[] cameraPermissions
            = {Manifest.permission.CAMERA,
               Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Picking an image needs only write access; cameraPermissions is this same permission plus
     * CAMERA.
     */
    private static final String[] storagePermissions
            = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Id to identify a camera permission request.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Passed as the request code to requestPermissions and matched in handlePermissionResult, so
     * it must differ from REQUEST_CAMERA. These codes are separate from the activity-result codes
     * 0 and 1 in BonfireMainActivity, which arrive through onActivityResult instead.
     */
    private static final int REQUEST_STORAGE=0;


    /**
     * If the permission is granted, runs pickImage. If a rationale is due, shows showEditRationale
     * with a callback. Otherwise the system dialog opens and its answer reaches
     * handlePermissionResult with REQUEST_STORAGE.
     */
    static void requestStoragePermission(final BonfireMainActivity mainActivity){
        if(PermissionUtils.hasSelfPermissions(mainActivity,storagePermissions)){
            // All required permission are allowed
            mainActivity.pickImage();
        }else{
            if(PermissionUtils.shouldShowRequestPermissionRationale(mainActivity,storagePermissions)){
                // Explain why the permission is needed before asking again
                mainActivity.showEditRationale(new StoragePermissionCallback(mainActivity));
            }else{
                ActivityCompat.requestPermissions(mainActivity,storagePermissions,REQUEST_STORAGE);
            }
        }
    }

    /**
     * Same three-way flow for the camera set. hasSelfPermissions needs both CAMERA and storage, so
     * holding only one of them still leads to a request.
     */
    static void requestCameraPermission(final BonfireMainActivity mainActivity){
        if(PermissionUtils.hasSelfPermissions(mainActivity,cameraPermissions)){
            // All required permission are allowed
            mainActivity.takePhoto();
        }else{
            if(PermissionUtils.shouldShowRequestPermissionRationale(mainActivity,cameraPermissions)){
                mainActivity.showCameraRationale(new CameraPermissionCallback(mainActivity));
            }else{
                ActivityCompat.requestPermissions(mainActivity,cameraPermissions,REQUEST_CAMERA);
            }
        }
    }

    /**
     * A request code that matches neither case does nothing.
     */
    static void handlePermissionResult(BonfireMainActivity mainActivity,
                                              int requestCode,
                                              int[] grantResults){
        switch (requestCode){
            case REQUEST_STORAGE:{
                // Below API level 23, check the granted permissions directly
                if(PermissionUtils.getTargetSdkVersion(mainActivity)<Build.VERSION_CODES.M){
                    if(!PermissionUtils.hasSelfPermissions(mainActivity,storagePermissions)) {
                        mainActivity.onEditPermissionDenied();
                        return;
                    }
                }
                // verifyPermissions needs every entry in grantResults to be granted, so one
                // refusal in a multi-permission request counts as a denial.
                if(PermissionUtils.verifyPermissions(grantResults)){
                    // All permission are allowed
                    mainActivity.pickImage();
                }else{
                    // After a refusal, no rationale due means the user chose never to be asked
                    // again, so the never-ask message is shown instead of the plain denial.
                    if(!PermissionUtils.shouldShowRequestPermissionRationale(mainActivity,storagePermissions)){
                        // should not show rationale
                        mainActivity.onEditPermissionNeverAsked();
                    }else{
                        mainActivity.onEditPermissionDenied();
                    }
                }
                break;
            }
            case REQUEST_CAMERA:{
                // Below API level 23, check the granted permissions directly
                if(PermissionUtils.getTargetSdkVersion(mainActivity)<Build.VERSION_CODES.M){
                    if(!PermissionUtils.hasSelfPermissions(mainActivity,cameraPermissions)){
                        mainActivity.onCameraPermissionDenied();
                        return;
                    }
                }
                // Same decision as the storage case: if all are granted, runs takePhoto; otherwise
                // the rationale state chooses between the never-ask and the denied message.
                if(PermissionUtils.verifyPermissions(grantResults)){
                    // All permission are allowed
                    mainActivity.takePhoto();
                }else{
                    if(!PermissionUtils.shouldShowRequestPermissionRationale(mainActivity,cameraPermissions)){
                        // should not show rationale
                        mainActivity.onCameraPermissionNeverAsked();
                    }else{
                        mainActivity.onCameraPermissionDenied();
                    }
                }
            }
        }
    }

    /**
     * Held by the rationale dialog until the user answers. The weak reference lets a finished
     * activity be collected, and in that case proceed and cancel do nothing.
     */
    private static final class StoragePermissionCallback implements PermissionRequest {

        private final WeakReference<BonfireMainActivity> activityRef;

        private StoragePermissionCallback(BonfireMainActivity activity){
            activityRef=new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            BonfireMainActivity activity=activityRef.get();
            if(activity!=null) {
                // Reuses REQUEST_STORAGE, so the answer goes through the same storage branch as a
                // first-time request.
                ActivityCompat.requestPermissions(activity, storagePermissions, REQUEST_STORAGE);
            }
        }

        @Override
        public void cancel() {
            BonfireMainActivity activity=activityRef.get();
            if(activity!=null){
                // Declining the rationale is reported the same way as a denial.
                activity.onEditPermissionDenied();
            }
        }
    }


    /**
     * Camera counterpart of StoragePermissionCallback: proceed requests again with REQUEST_CAMERA,
     * and cancel reports onCameraPermissionDenied.
     */
    private static final class CameraPermissionCallback implements PermissionRequest{

        private final WeakReference<BonfireMainActivity> activityRef;

        private CameraPermissionCallback(BonfireMainActivity activity){
            activityRef=new WeakReference<BonfireMainActivity>(activity);
        }

        @Override
        public void proceed() {
            BonfireMainActivity activity=activityRef.get();
            if(activity!=null) {
                ActivityCompat.requestPermissions(activity, cameraPermissions, REQUEST_CAMERA);
            }
        }

        @Override
        public void cancel() {
            BonfireMainActivity activity=activityRef.get();
            if(activity!=null) {
                activity.onCameraPermissionDenied();
            }
        }
    }
}
