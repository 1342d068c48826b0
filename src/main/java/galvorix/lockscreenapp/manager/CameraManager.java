/*
 * Opens a device camera by facing direction and writes picture bytes to a new .jpg file on
 * external storage. openCamera scans the camera ids and returns the first camera of the requested
 * facing that opens, or null. savePicture gets a timestamped Uri under a CameraTest folder from
 * generateFile and writes the bytes through the ContentResolver. It returns null whenever storage
 * is unavailable or the write fails.
 */
package galvorix.lockscreenapp.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.OutputStream;

public class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    private Context mContext;
    private Camera mCamera;
    private Camera.PictureCallback mPictureCallback;

    public CameraManager (Context context) {
        mContext = context;
    }

    public Camera openCamera(int camType) {
        Camera cam = null;
        // Without the camera feature, no camera lookup is made.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return null;
        }
        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        final int cameraCount = Camera.getNumberOfCameras();
        for (int camId = 0; camId < cameraCount; camId++) {
            Camera.getCameraInfo(camId, cameraInfo);
            // camType is compared with CameraInfo.facing, for example
            // Camera.CameraInfo.CAMERA_FACING_FRONT. The cam == null check keeps the first camera
            // that opened, while a failed open lets the loop try the next match.
            if (cameraInfo.facing == camType && cam == null) {
                try {
                    cam = Camera.open(camId);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }
        return cam;
    }
    
    
    public Uri savePicture(byte[] data) {
        Uri pictureFile = generateFile();
        try {
            savePhotoInFile(data, pictureFile);
            Log.d(TAG, "Save file: " + pictureFile.getPath());

        } catch (Exception e) {         
            Log.d(TAG,"Error: can't save file "+ (pictureFile != null ? pictureFile.getPath() : null));
            // Any failure, including a null Uri from generateFile, ends as a null result instead
            // of an exception.
            pictureFile = null;
        }
        return pictureFile;
    }
    
    private Uri generateFile() {
    	String state = Environment.getExternalStorageState();

    	Uri result = null;
        // The Uri stays null when external storage is not mounted, and null is also returned when
        // the folder cannot be created.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
       
                File path = new File(Environment.getExternalStorageDirectory(), "CameraTest");
                
                if (!path.exists()) {
                    if (!path.mkdirs()) {
                        return null;
                    }   
                }

                // The file name is the current time in milliseconds, for example
                // 1234567890123.jpg.
                String timeStamp = String.valueOf(System.currentTimeMillis());
                File newFile = new File(path.getPath() + File.separator + timeStamp + ".jpg");
                result = Uri.fromFile(newFile);
        }

        return result;
    }
    
    private void savePhotoInFile(byte[] data, Uri pictureFile) throws Exception {
        // A null Uri is turned into an exception, so savePicture's catch handles it like any other
        // failure.
        if (pictureFile == null) {
            throw new Exception();
        }

        OutputStream os = mContext.getContentResolver().openOutputStream(pictureFile);
        try {
            os.write(data);
        } finally {
            os.close();
        }
    }
    

}
