/*
 * Runs the check-capture module end to end without a real camera. MainActivity is set up, the MRDC
 * module from MobModuleStore is started for request code 2, and the RDCCameraActivity it launched
 * is built from the started intent. The camera helper plays the system camera: it takes the
 * ACTION_IMAGE_CAPTURE request, writes the picture bytes to the file behind the offered
 * FileProvider URI, and returns a result code. The tests check the result intent's files and
 * extras for both sides, for one side and for a cancel. They also check that handing that result
 * back to MainActivity posts a sticky RDCCheckImagesReceivedEvent. The activity and sticky events
 * are cleared after each test.
 */
package com.q2.q2_mrdc_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.q2.app.core.events.mrdc.RDCCheckImagesReceivedEvent;
import com.q2.app.core.modules.MobModuleStore;
import com.q2.app.core.modules.ModuleTypes;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.Settings;
import com.q2.module_interfaces.MrdcModule;
import com.q2.module_interfaces.rdc.RdcImageResult;
import com.q2.q2_mrdc_camera.camera.RDCCameraActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** The app's check-capture module, through the system camera, back to MainActivity as request 2. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointTest {
    // The keys MainActivity reads for request 2 (two prefixes, as it spells them).
    private static final String KEY = "com.q2.module_interface.rdccamera.intentresultkeys.image_result_";
    /**
     * Picture files are read under KEY plus the side; submission-data files under DATA_KEY plus
     * the side plus _submission_data.
     */
    private static final String DATA_KEY = "com.q2.module_interfaces.rdccamera.intentresultkeys.image_result_";

    /**
     * Built in a field initializer, so each test gets its own created, started and resumed
     * MainActivity; tearDown takes it down again.
     */
    private final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    private final Activity host = main.get();
    /**
     * Kept so a test can hand the camera activity's result back to MainActivity for the same
     * request.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void forgetEarlierTestsFilesDir() {
        // FileProvider keeps each authority's roots for the process; every test has its own files dir.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        // Otherwise sticky events outlive the test, and a later test could read a stale
        // RDCCheckImagesReceivedEvent.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private RDCCameraActivity start(String requiredCheckCapture) {
        // requiredCheckCapture is front, back or both in these tests. With nativeMrdc off the
        // store returns null, as noModuleWhenNativeMrdcIsOff shows, and this call would then
        // throw.
        MobModuleStore.getInstance().getModuleByType(MrdcModule.class, ModuleTypes.MRDC).start(host, 2, requiredCheckCapture);
        started = shadowOf(host).getNextStartedActivityForResult();
        // The module starts its activity for a result under the request code it was given.
        assertEquals(2, started.requestCode);
        // The camera activity is built from the intent MainActivity started, so it sees the same
        // extras.
        return Robolectric.buildActivity(RDCCameraActivity.class, started.intent).setup().get();
    }

    /** Plays the camera app: writes the picture through the offered URI and answers with result. */
    private static void camera(RDCCameraActivity activity, int result, byte[] picture) throws Exception {
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // RDCCameraActivity must ask for a full-size picture written to the URI in EXTRA_OUTPUT.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The authority must be the app's FileProvider for the file to land where the activity
        // reads it.
        assertEquals("com.q2.app.core.fileprovider", output.getAuthority());
        // The URI's last segment is used as a file name under filesDir/rdc, where the test expects
        // the provider's root to point. An empty array leaves an empty file.
        Files.write(new File(new File(activity.getFilesDir(), "rdc"), output.getLastPathSegment()).toPath(), picture);
        // The returned intent is empty because, with EXTRA_OUTPUT, the camera delivers the picture
        // only through the file.
        shadowOf(activity).receiveResult(capture.intent, result, new Intent());
    }

    @Test
    public void bothSidesReturnTheirFilesAndSubmissionData() throws Exception {
        RDCCameraActivity activity = start("both");
        camera(activity, Activity.RESULT_OK, new byte[] {1, 2, 3});
        // After the front picture the activity stays open for the back one.
        assertFalse(activity.isFinishing());
        camera(activity, Activity.RESULT_OK, new byte[] {4, 5});

        // The second picture completes both sides and ends the activity with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // File lengths match the bytes written: 3 for the front, 2 for the back.
        assertEquals(3, ((File) result.getSerializableExtra(KEY + "front")).length());
        assertEquals(2, ((File) result.getSerializableExtra(KEY + "back")).length());
        File frontData = (File) result.getSerializableExtra(DATA_KEY + "front_submission_data");
        // Each side's submission data is a JSON file; for the front it records side front and size
        // 3, the byte count of that picture.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(frontData.toPath())));
        assertEquals("front", data.getString("side"));
        assertEquals(3, data.getLong("size"));
        assertTrue(((File) result.getSerializableExtra(DATA_KEY + "back_submission_data")).exists());
        // A successful capture carries no error extras.
        assertNull(result.getStringExtra(KEY + "error_title"));

        // Hands the result to MainActivity as request 2, as the system would when the camera
        // activity finishes.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, result);
        // getStickyEvent returns null when nothing was posted, so this line also asserts that
        // MainActivity posted the event.
        RdcImageResult images = EventBus.getDefault().getStickyEvent(RDCCheckImagesReceivedEvent.class).getRdcImageResult();
        assertEquals(frontData, images.getFrontSubmissionData());
        assertEquals(2, images.getBack().length());
    }

    @Test
    public void noModuleWhenNativeMrdcIsOff() throws Exception {
        // With nativeMrdc set to false in the app's settings, the store must offer no MRDC module.
        Settings.getInstance().updateSettings(new JSONObject().put("nativeMrdc", false), RuntimeEnvironment.getApplication());
        assertNull(MobModuleStore.getInstance().getModuleByType(MrdcModule.class, ModuleTypes.MRDC));
    }

    @Test
    public void oneSideTakesOnePicture() throws Exception {
        RDCCameraActivity activity = start("back");
        // A single-side capture finishes after one picture and returns only that side's file.
        camera(activity, Activity.RESULT_OK, new byte[] {7});
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull(result.getSerializableExtra(KEY + "back"));
        assertNull(result.getSerializableExtra(KEY + "front"));
    }

    @Test
    public void cancelledCaptureReturnsErrorTitleAndMessage() throws Exception {
        RDCCameraActivity activity = start("front");
        // A cancel with zero bytes still leaves an empty file behind; the result must carry an
        // error and no front file.
        camera(activity, Activity.RESULT_CANCELED, new byte[0]);

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        // Both the error title and the error message are set, under the same KEY prefix as the
        // pictures.
        assertNotNull(result.getStringExtra(KEY + "error_title"));
        assertNotNull(result.getStringExtra(KEY + "error_message"));
        assertNull(result.getSerializableExtra(KEY + "front"));
    }
}
