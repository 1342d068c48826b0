/*
 * Drives a full failed unlock through LockScreenActivity and checks what leaves the device. setUp
 * starts a local e-mail server, points the JVM's HTTP proxy at it, fakes a front camera, mounted
 * storage and a Wi-Fi connection, and sets up a single PIN lock with the camera on and two of
 * three addresses checked. failToUnlock types a wrong PIN and waits for the server's outbox, and
 * each test then inspects the outbox and the saved photo folder.
 */
package galvorix.lockscreenapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubs.EmailServerStub;

/**
 * A final failure with the camera flag on takes a front-camera photo and mails it to the
 * checked addresses through the e-mail server (its stand-in in stubs/, reached through the JVM's
 * proxy setting).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IntruderPhotoTest.PhotoCamera.class)
public class IntruderPhotoTest {

    /**
     * The exact bytes the camera shadow delivers; the first test expects them unchanged in the
     * mailed photo.
     */
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 7, 7, 7, (byte) 0xFF, (byte) 0xD9};

    /** Robolectric's camera hands its picture callbacks no bytes; this one hands them a picture. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        @RealObject
        private Camera mCamera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The JPEG callback is called at once with the real Camera, so the activity's callback
            // runs inside takePicture and can release that camera.
            jpeg.onPictureTaken(JPEG, mCamera);
        }
    }

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Application mApp;
    private HttpServer mServer;
    private File mOutbox;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mOutbox = mFolder.newFolder("outbox");
        // Port 0 lets the server pick a free port, which the proxy setting below then uses.
        mServer = EmailServerStub.start(0, mOutbox);
        // HttpURLConnection honours these properties, so the request to the host in
        // Common.POST_EMAIL_URL ends up at the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));

        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // Mounted external storage, under which photos() lists the CameraTest folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // online through Wi-Fi, the networks named as a phone names them
        network().setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", true));
        network().setNetworkInfo(ConnectivityManager.TYPE_MOBILE, networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));

        Prefs.setFirstStartFlag(mApp, false);
        Prefs.setCurrentLockKind(mApp, "single_lock");
        Prefs.setSingleLockType(mApp, "PIN");
        LockScreenTest.setPin("4071");
        // With the secret question off, the failure that reaches the try limit ends the session at
        // once, and that is what takes the photo.
        Prefs.setUseSecretQuestionFlag(mApp, false);
        Prefs.setUseCameraFlag(mApp, true);
        Prefs.setEmail(mApp, "ann@example.org", 1);
        Prefs.setEmail(mApp, "bob@example.org", 2);
        Prefs.setEmail(mApp, "cy@example.org", 3);
        // Only addresses 1 and 3 are checked, so the expected recipient list joins those two with
        // a comma.
        Prefs.setEmailToUse(mApp, 1, true);
        Prefs.setEmailToUse(mApp, 3, true);
    }

    @After
    public void tearDown() {
        mServer.stop(0);
        // Cleared so later tests in the same JVM do not route HTTP through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Removes camera 0 so the next setUp can register it again from scratch.
        ShadowCamera.clearCameraInfo();
    }

    private void failToUnlock() throws InterruptedException {
        LockScreenActivity activity = LockScreenTest.lockScreen(LockScreenTest.TARGET, "PACKAGE LISTENER").get();
        LockScreenTest.typePin(activity.findViewById(R.id.fragment_container), "1111");
        assertTrue(activity.isFinishing());
        // the photo goes out in the background
        for (int i = 0; i < 40 && mOutbox.list().length == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static NetworkInfo networkInfo(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        // newInstance takes no type name, so the name is set by reflection.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    private ShadowConnectivityManager network() {
        return shadowOf((ConnectivityManager) mApp.getSystemService(ConnectivityManager.class));
    }

    private static File[] photos() {
        File[] photos = new File(Environment.getExternalStorageDirectory(), "CameraTest").listFiles();
        // listFiles gives null while the folder does not exist, which counts as no photos.
        return photos == null ? new File[0] : photos;
    }

    @Test
    public void aFinalFailureMailsThePhotoToTheCheckedAddresses() throws Exception {
        failToUnlock();
        File[] messages = mOutbox.listFiles();
        // Exactly one message directory per failure, holding recipients.txt and photo.jpg.
        assertEquals(1, messages.length);
        assertEquals("ann@example.org,cy@example.org",
                new String(Files.readAllBytes(new File(messages[0], "recipients.txt").toPath()), "UTF-8"));
        assertArrayEquals(JPEG, Files.readAllBytes(new File(messages[0], "photo.jpg").toPath()));
    }

    @Test
    public void withTheCameraOffNoPhotoIsTaken() throws Exception {
        Prefs.setUseCameraFlag(mApp, false);
        failToUnlock();
        assertEquals(0, photos().length);
        assertEquals(0, mOutbox.list().length);
    }

    @Test
    public void offlineThePhotoIsKeptButNotSent() throws Exception {
        // Only Wi-Fi was connected, so disconnecting it leaves no network; the photo is still
        // saved but never reaches the server.
        network().setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", false));
        failToUnlock();
        assertEquals(1, photos().length);
        assertEquals(0, mOutbox.list().length);
    }
}
