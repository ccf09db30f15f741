/*
 * Tests ShareActivity, which shows an image stored as base64 PNG text in Preferences and offers
 * save, share and back buttons. setUp writes a 30x20 blue bitmap there, opens the screen with
 * image_name img_1.png and waits until the image is drawn. Each test then clicks buttons and reads
 * the Intent or toast that followed. The send buttons need a save first, which writes img_1.png to
 * the app's files folder, and their intents carry a content Uri for that file. The Instagram
 * button works without a prior save.
 */
package com.dorrito.freecamerafiltersandeffects.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.dorrito.freecamerafiltersandeffects.Helper.Preferences;
import com.dorrito.freecamerafiltersandeffects.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * These four buttons are checked in this order against the package list in
     * afterASaveEachButtonSharesTheImage.
     */
    private static final int[] SEND_BUTTONS = {R.id.whatsapp, R.id.fb, R.id.messanger, R.id.share_external};

    private Bitmap image;
    private ShareActivity activity;

    /** FileProvider keeps its folders from the first test, but each test has folders of its own. */
    static void forgetFileProviderFolders() throws Exception {
        // Reads androidx FileProvider's private static sCache by reflection. If the library
        // renames that field, getDeclaredField throws NoSuchFieldException.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Stores the image through Preferences as the editor does, then opens the share screen. */
    @Before
    public void setUp() throws Exception {
        // Makes each AsyncTask run its background work at once on the calling thread, so decoding
        // finishes inside the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        forgetFileProviderFolders();
        image = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        new Preferences(RuntimeEnvironment.getApplication())
                .setByte(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("image_name", "img_1.png");
        activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ImageView shown = activity.findViewById(R.id.image);
        // Glide decodes on its own threads
        for (int i = 0; i < 200 && shown.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The intent a button sent: the one it started, or the one inside its chooser. */
    private Intent sent(int button) {
        activity.findViewById(button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Some buttons wrap their send Intent in a chooser. Unwrapping it lets every button be
        // checked the same way.
        return Intent.ACTION_CHOOSER.equals(started.getAction())
                ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    @Test
    public void showsTheSavedImage() {
        assertNotNull(((ImageView) activity.findViewById(R.id.image)).getDrawable());
        // sameAs compares size, config and pixels, so the decoded image must match the stored PNG
        // exactly.
        assertTrue(activity.image_bitmap.sameAs(image));
    }

    @Test
    public void leavingWhileTheImageIsDecodedDoesNotCrash() {
        List<Runnable> decodes = new ArrayList<>();
        // Queues the decode tasks instead of running them, so the screen can be destroyed before
        // any decode finishes.
        ShadowPausedAsyncTask.overrideExecutor(decodes::add);
        ActivityController<ShareActivity> left = Robolectric.buildActivity(ShareActivity.class, activity.getIntent()).setup();
        left.pause().stop().destroy();
        // The decodes run only after destroy(), and no drawable may then reach the ImageView.
        decodes.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ImageView) left.get().findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void saveWritesBothFilesAndToastsTheOutsidePath() {
        activity.findViewById(R.id.save).performClick();
        assertTrue(BitmapFactory.decodeFile(new File(activity.getFilesDir(), "img_1.png").getPath()).sameAs(image));
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast must begin with the outside path and be followed by "saved to galery". If that
        // text is missing, indexOf gives -1 and substring throws.
        String outside = toast.substring(0, toast.indexOf("saved to galery"));
        assertTrue(outside.endsWith("img_1.png"));
        assertTrue(BitmapFactory.decodeFile(outside).sameAs(image));
    }

    @Test
    public void afterASaveEachButtonSharesTheImage() {
        activity.findViewById(R.id.save).performClick();
        // Packages per button: fb and messanger both target com.facebook.orca. Null for
        // share_external means no package is set, so the system offers every app.
        String[] packages = {"com.whatsapp", "com.facebook.orca", "com.facebook.orca", null};
        for (int i = 0; i < SEND_BUTTONS.length; i++) {
            Intent send = sent(SEND_BUTTONS[i]);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            // The Uri is the app's provider authority followed by the files path and img_1.png.
            assertEquals(Uri.parse("content://com.dorrito.freecamerafiltersandeffects/files/img_1.png"),
                    send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void instagramSharesAFreshCopy() {
        Intent send = sent(R.id.instagram);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dorrito.freecamerafiltersandeffects", stream.getAuthority());
        // No save came first, yet the click must still have written a non-empty img_1.png.
        assertTrue(new File(activity.getFilesDir(), "img_1.png").length() > 0);
    }

    @Test
    public void beforeASaveTheButtonsOnlyAskForIt() {
        for (int button : SEND_BUTTONS) {
            activity.findViewById(button).performClick();
            // Before a save, each send button must only show this toast and start no activity.
            assertEquals("Please save image first", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void backClosesTheScreen() {
        activity.findViewById(R.id.back_press).performClick();
        assertTrue(activity.isFinishing());
    }
}
