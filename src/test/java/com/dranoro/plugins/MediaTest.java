/*
 * Follows the photo, gallery, location and microphone flows of the shell by answering the
 * activities it starts for results and the shadowed location and permission services. Saved photos
 * are found through the path carried in each photoResult event sent to Unity.
 */
package com.dranoro.plugins;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.app.Activity.*;
import static android.location.LocationManager.*;
import static com.dranoro.plugins.MainActivity.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.*;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

public class MediaTest extends ShellTestBase {

    /**
     * Idles first so the start posted by the shell is recorded, then checks it used the expected
     * request code.
     */
    private Intent next(int requestCode) {
        idle();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    private File saved(int index) {
        // Strips the event wrapper to leave the saved path, e.g.
        // GameRoot.OnSdk(photoResult::/a/b.jpg) becomes /a/b.jpg.
        return new File(unity().get(index).replaceAll("^GameRoot.OnSdk\\(photoResult::|\\)$", ""));
    }

    @Test
    public void photosGoToCropAndSave() throws Exception {
        start(true);
        // Drops activities started during start so next() only sees those of this test.
        shadowOf(main).clearNextStartedActivities();
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        File photo = new File(Environment.getExternalStorageDirectory(), TEMP_NAME);
        main.TakePhoto();
        shadowOf(main).receiveResult(next(PHOTOHRAPH), RESULT_OK, null);
        Intent crop = next(PHOTORESOULT);
        assertEquals(Uri.fromFile(photo), crop.getData());
        // The crop result carries the bitmap under "data", which the shell writes out as the first
        // saved photo.
        shadowOf(main).receiveResult(crop, RESULT_OK, new Intent().putExtra("data", image));
        assertTrue(saved(0).length() > 0);

        main.OpenGallery();
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(main).receiveResult(next(PHOTO_REQUEST_CODE), RESULT_OK, new Intent().setData(picked));
        // A gallery pick is cropped from the chosen content URI instead of the camera file.
        assertEquals(picked, next(PHOTORESOULT).getData());

        main.TakePhotoAndSave();
        Intent save = next(PHOTOHRAPH_SAVE);
        // The shadow camera writes nothing, so the test puts a real JPEG where the shell expects
        // the photo before answering.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(save, RESULT_OK, null);
        assertTrue(saved(1).length() > 0);

        // DCIM taken by a plain file: the photo cannot be written, and Unity hears nothing
        File dcim = saved(1).getParentFile();
        for (File f : dcim.listFiles()) f.delete();
        assertTrue(dcim.delete() && dcim.createNewFile());
        main.TakePhotoAndSave();
        shadowOf(main).receiveResult(next(PHOTOHRAPH_SAVE), RESULT_OK, null);

        main.TakePhoto();
        // A cancelled camera must start no crop and send nothing, leaving only the two saved-photo
        // events.
        shadowOf(main).receiveResult(next(PHOTOHRAPH), RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(2, unity().size());
    }

    @Test
    public void locationLaterFixThenBestLastKnown() {
        start(true);
        ShadowLocationManager manager = shadowOf(main.getSystemService(LocationManager.class));
        manager.setProviderEnabled(GPS_PROVIDER, true);
        // No location is known yet, so startLocation answers false and the later simulated update
        // sends updateLocation.
        assertFalse(main.startLocation());
        assertTrue(unity().isEmpty());
        manager.simulateLocation(fix(GPS_PROVIDER, 1.5, 50));
        assertEquals(asList(sdk("updateLocation")), unity());
        assertEquals("1.5 2.5 7", main.GetLatitude() + " " + main.GetLongitude() + " " + main.GetLocationTime());
        manager.setLastKnownLocation(NETWORK_PROVIDER, fix(NETWORK_PROVIDER, 3.5, 10));
        // With a last known network location in place, startLocation answers true at once and the
        // test expects its latitude, 3.5, to be reported.
        assertTrue(main.startLocation());
        assertEquals("3.5", main.GetLatitude());
        assertEquals(2, unity().size());
    }

    private static Location fix(String provider, double latitude, float accuracy) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(2.5);
        fix.setAccuracy(accuracy);
        fix.setTime(7);
        return fix;
    }

    @Test
    public void microphoneAskedOrGrantedAnswersCallback() {
        start(true);
        List<Boolean> answers = new ArrayList<>();
        // the start's storage request is still open, so Android answers at once with empty arrays
        main.requestMicrophonePermission(answers::add);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(4, asked.requestCode);
        assertArrayEquals(new String[] {RECORD_AUDIO}, asked.requestedPermissions);
        // Answering request code 4 with a grant gives true; once the permission is held, the next
        // call answers true without a new request.
        main.onRequestPermissionsResult(4, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(main.getApplication()).grantPermissions(RECORD_AUDIO);
        main.requestMicrophonePermission(answers::add);
        assertEquals(asList(false, true, true), answers);
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }
}
