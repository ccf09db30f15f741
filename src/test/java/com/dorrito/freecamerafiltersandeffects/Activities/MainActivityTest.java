/*
 * Drives MainActivity under Robolectric through its start screen, its permission request, the
 * gallery pick, the camera capture and the privacy link. Each test grants a set of permissions
 * before it builds the activity, clicks a card, and takes the Intent the activity started from
 * Robolectric's queue. It then feeds a result back with receiveResult, as the other app would.
 * Images that reach the editor are checked by decoding the file named in the FiltersActivity
 * intent, so size and rotation are measured on the saved output.
 */
package com.dorrito.freecamerafiltersandeffects.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.dorrito.freecamerafiltersandeffects.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Uses the share tests' helper so that FileProvider paths resolve to this test's own app
        // folders.
        ShareActivityTest.forgetFileProviderFolders();
    }

    private MainActivity start(String... granted) {
        Application application = RuntimeEnvironment.getApplication();
        // Permissions must be granted before the activity is built, because setup() runs onCreate
        // and onResume, which read them.
        shadowOf(application).grantPermissions(granted);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity startGranted() {
        // what Android 15 can grant: it never grants storage write access
        return start(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Fills the image with opaque red and writes it at quality 100, then returns the same file so
     * it can be passed straight on.
     */
    private static File writeImage(File file, int width, int height, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF0000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /** Checks that the editor was started with the saved image and returns that image. */
    private static Bitmap editorImage(MainActivity activity) {
        // getNextStartedActivity removes the Intent from Robolectric's queue, so each call sees
        // only activities started after the previous call.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(FiltersActivity.class.getName(), editor.getComponent().getClassName());
        String path = editor.getStringExtra("image_path");
        // The editor must get a name equal to the last path segment of image_path.
        assertEquals(new File(path).getName(), editor.getStringExtra("image_name"));
        return BitmapFactory.decodeFile(path);
    }

    @Test
    public void startShowsTheScreenAndAsksForMissingPermissions() {
        MainActivity activity = start(Manifest.permission.CAMERA);
        assertNotNull(activity.findViewById(R.id.choose_image_card_btn));
        assertNotNull(activity.findViewById(R.id.capture_image_card_btn));
        assertNotNull(activity.findViewById(R.id.privacy_policy));
        assertNotNull(activity.findViewById(R.id.adView));
        assertNotNull(activity.findViewById(R.id.native_id));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only CAMERA was granted, so the request must list just the one permission that is still
        // missing.
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);
    }

    @Test
    public void galleryPickGoesResizedToTheEditor() throws Exception {
        MainActivity activity = startGranted();
        activity.findViewById(R.id.choose_image_card_btn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image is 2500x500. The test expects the saved copy scaled by 0.8 to 2000x400,
        // which keeps the 5:1 ratio.
        File picked = writeImage(new File(activity.getCacheDir(), "picked.png"), 2500, 500, Bitmap.CompressFormat.PNG);
        // receiveResult hands this data to onActivityResult with the request code that the pick
        // was started with.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Bitmap saved = editorImage(activity);
        assertEquals(2000, saved.getWidth());
        assertEquals(400, saved.getHeight());
    }

    @Test
    public void cameraPhotoComesOutUpright() throws Exception {
        MainActivity activity = startGranted();
        activity.findViewById(R.id.capture_image_card_btn).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture Intent must carry a content Uri, not a file Uri, for the camera app to write
        // into.
        assertEquals(ContentResolver.SCHEME_CONTENT, output.getScheme());
        File photo = writeImage(new File(activity.getFilesDir(), "camera.jpg"), 40, 20, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Marks the JPEG as needing a 90 degree turn, so an upright result must swap its width and
        // height.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // the camera app writes through the Uri it was given
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Files.copy(photo.toPath(), out);
        }
        // The data is null because the photo is already at EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Bitmap saved = editorImage(activity);
        // After the 90 degree turn, the 40x20 photo must come out 20x40.
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());
    }

    @Test
    public void privacyLineOpensThePolicy() {
        MainActivity activity = startGranted();
        activity.findViewById(R.id.privacy_policy).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the scheme is checked, not the address of the policy page.
        assertEquals("https", browser.getData().getScheme());
    }

    @Test
    public void withoutPermissionTheChooseCardAsksAndTheGrantOpensTheGallery() {
        // Nothing is granted, so the click must request permissions instead of opening the
        // gallery.
        MainActivity activity = start();
        activity.findViewById(R.id.choose_image_card_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(500, request.requestCode);
        // Clears any activity already started, so the assertion below sees only what the grant
        // started.
        shadowOf(activity).clearNextStartedActivities();
        // Answers with two results of 0, which is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{0, 0});
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cancelledPickStartsNothing() {
        MainActivity activity = startGranted();
        activity.findViewById(R.id.choose_image_card_btn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // Null means that a cancelled pick opens neither the editor nor anything else.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
