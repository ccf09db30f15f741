/*
 * Robolectric tests that drive the editing screen through its tool rows, adjustment rows, sliders,
 * menu actions and back key, then compare the shown and saved images pixel for pixel with images
 * rebuilt from the same filters and transforms. Each start writes a fresh 40 by 20 PNG, its left
 * half one colour and its right half another, so a flip or rotate shows up as which colour sits at
 * a corner. AsyncTasks run inline and the main looper is idled after taps, so posted work finishes
 * before the checks.
 */
package com.dorrito.freecamerafiltersandeffects.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorrito.freecamerafiltersandeffects.Helper.Preferences;
import com.dorrito.freecamerafiltersandeffects.Helper.Utils;
import com.dorrito.freecamerafiltersandeffects.R;
import com.yalantis.ucrop.UCrop;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FiltersActivityTest {
    /**
     * Rows of the tools list in EditingToolsAdapter's TOOLS order; the adjustments list is tapped
     * by index 0 to 4, in EnumAdjustment's order.
     */
    private static final int CROP = 0, FLIP = 1, ADJUSTMENTS = 2, ROTATE = 3, FILTERS = 4;
    /**
     * Red leads in LEFT and blue in RIGHT, so the halves stay tellable apart by comparing channels
     * even after a filter shifts the colours.
     */
    private static final int LEFT = Color.rgb(200, 80, 40), RIGHT = Color.rgb(40, 80, 200);

    private Bitmap original;
    private List<Filter> pack;

    @Before
    public void setUp() {
        // Makes AsyncTask work run on the calling thread, so a task the activity starts is done
        // when the starting call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        original = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        original.eraseColor(LEFT);
        // Paints columns 20 to 39 with RIGHT, so before any edit (0,0) is LEFT and (39,0) is
        // RIGHT.
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                original.setPixel(x, y, RIGHT);
            }
        }
        // The same pack the filters panel loads, so index 2 here is the third thumbnail there, and
        // the thumbnail count should equal its size.
        pack = FilterPack.getFilterPack(RuntimeEnvironment.getApplication());
    }

    private FiltersActivity start() throws Exception {
        // Each start overwrites the same file with the untouched original, so a test that starts
        // several activities begins each from it.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "img_1.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            original.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiltersActivity.class)
                .putExtra("image_path", file.getAbsolutePath()).putExtra("image_name", file.getName());
        // setup drives the activity through create, start, resume and becoming visible before the
        // test touches it.
        return Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void tap(Activity activity, int list, int position) {
        RecyclerView recyclerView = activity.findViewById(list);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idles 400 ms of main-looper time so delayed posts and panel transitions from the click
        // run before the test looks.
        idle(400);
    }

    private static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.mainImage)).getDrawable()).getBitmap();
    }

    private static boolean isShown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Checks the start constraint, not visibility: a panel counts as shown only when its start
        // is tied to the parent's start.
        return ((ConstraintLayout.LayoutParams) view.getLayoutParams()).startToStart == ConstraintLayout.LayoutParams.PARENT_ID;
    }

    /** Saves through the toolbar action; checks that the share screen opens and returns the image it gets. */
    private static Bitmap save(FiltersActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle(100);
        // Takes the next recorded start off the queue; in the crop test the crop launch has
        // already been taken, so this gets the share screen.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("img_1.png", share.getStringExtra("image_name"));
        // The edited image travels as a Base64 string in Preferences; decoding yields a new
        // bitmap, and sameAs then compares size and pixels.
        byte[] bytes = Base64.decode(new Preferences(activity).getByte(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The thumbnails list of the filters panel's current page. */
    private static RecyclerView thumbnails(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Child 0 is taken as the page, and the fragment's view is the RecyclerView itself, since
        // its onCreateView returns it.
        return (RecyclerView) pager.getChildAt(0);
    }

    private static Bitmap thumbnail(RecyclerView list, int position) {
        ImageView view = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void openShowsTheImageAndFiveTools() throws Exception {
        FiltersActivity activity = start();
        assertTrue(shown(activity).sameAs(original));
        RecyclerView tools = activity.findViewById(R.id.rvConstraintTools);
        // getChildCount counts rows laid out, so this holds only if all five tools fit in the
        // list.
        assertEquals(5, tools.getChildCount());
    }

    @Test
    public void filtersPanelAppliesTheTappedThumbnailAndReopensOnTheCurrentImage() throws Exception {
        FiltersActivity activity = start();
        tap(activity, R.id.rvConstraintTools, FILTERS);
        idle(200);
        assertTrue(isShown(activity, R.id.viewPagerLayout));
        RecyclerView list = thumbnails(activity);
        assertEquals(pack.size(), list.getAdapter().getItemCount());
        // Thumbnail 0 is built from the unflipped image, whose top-left is LEFT, so red should
        // still beat blue after the filter.
        int left = thumbnail(list, 0).getPixel(0, 0);
        assertTrue(Color.red(left) > Color.blue(left));
        // Checked without idling: picking a thumbnail must update the shown image within the click
        // itself.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(shown(activity).sameAs(pack.get(2).processFilter(original)));

        activity.onBackPressed();
        idle(400);
        assertFalse(isShown(activity, R.id.viewPagerLayout));
        tap(activity, R.id.rvConstraintTools, FLIP);
        tap(activity, R.id.rvConstraintTools, FILTERS);
        idle(200);
        // After the flip, the reopened panel must build thumbnails from the current image, whose
        // top-left is now RIGHT, so blue wins.
        left = thumbnail(thumbnails(activity), 0).getPixel(0, 0);
        assertTrue(Color.blue(left) > Color.red(left));
    }

    /** Robolectric's MediaStore answers a made-up bitmap; this one decodes the crop's output file. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @Config(shadows = DecodingMedia.class)
    public void cropOpensOnTheImageAndItsResultReplacesIt() throws Exception {
        FiltersActivity activity = start();
        // A filter goes on first, so the crop's input can be checked to be the filtered image and
        // not the file the activity opened.
        activity.onFilterSelected(pack.get(0));
        Bitmap filtered = pack.get(0).processFilter(original);
        tap(activity, R.id.rvConstraintTools, CROP);
        idle(1000);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        // An aspect of 5 by 5 asks the crop screen for a square frame.
        assertEquals(5f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(5f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        Uri input = crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        assertTrue(BitmapFactory.decodeFile(input.getPath()).sameAs(filtered));

        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Plays the crop screen's part: writes a 20 by 20 square taken from column 10 to the
        // output Uri the activity chose, then returns RESULT_OK with that Uri.
        Bitmap cropped = Bitmap.createBitmap(filtered, 10, 0, 20, 20);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // Both the shown and the saved image must be exactly the crop result, with the earlier
        // filter already inside it and not applied again.
        assertTrue(shown(activity).sameAs(cropped));
        assertTrue(save(activity).sameAs(cropped));
    }

    @Test
    public void flipAndRotateChangeTheImageAndTheSavedOne() throws Exception {
        FiltersActivity activity = start();
        tap(activity, R.id.rvConstraintTools, FLIP);
        // A horizontal flip swaps the halves: RIGHT moves to column 0 and LEFT to column 39.
        assertEquals(RIGHT, shown(activity).getPixel(0, 0));
        assertEquals(LEFT, shown(activity).getPixel(39, 0));
        tap(activity, R.id.rvConstraintTools, ROTATE);
        Bitmap rotated = shown(activity);
        // A 90 degree clockwise turn makes the 40 by 20 image 20 wide and 40 tall; new row y comes
        // from old column y, so row 0 is RIGHT and row 39 LEFT after the flip.
        assertEquals(20, rotated.getWidth());
        assertEquals(RIGHT, rotated.getPixel(0, 0));
        assertEquals(LEFT, rotated.getPixel(0, 39));
        assertTrue(save(activity).sameAs(rotated));
    }

    @Test
    public void eachSliderChangesTheImage() throws Exception {
        FiltersActivity activity = start();
        tap(activity, R.id.rvConstraintTools, ADJUSTMENTS);
        assertTrue(isShown(activity, R.id.rvAdjustmentView));
        int[] bars = {R.id.SB_Brightness, R.id.SB_Contrast, R.id.SB_Saturation, R.id.SB_Vignette, R.id.SB_Blur};
        // Each bar is set to one value that must visibly change the image; row 2, WARM, is
        // expected to show the bar with id SB_Saturation.
        int[] values = {80, 10, 25, 255, 10};
        for (int i = 0; i < bars.length; i++) {
            tap(activity, R.id.rvAdjustmentView, i);
            assertTrue(isShown(activity, bars[i]));
            ((SeekBar) activity.findViewById(bars[i])).setProgress(values[i]);
            assertFalse("bar " + i, shown(activity).sameAs(original));
        }
    }

    /**
     * Builds a one-step filter, so expected images go through the same library code the screen
     * uses.
     */
    private static Bitmap adjust(Bitmap image, SubFilter change) {
        Filter filter = new Filter();
        filter.addSubFilter(change);
        return filter.processFilter(image);
    }

    @Test
    public void slidersKeepTheEditsMadeBeforeThem() throws Exception {
        FiltersActivity activity = start();
        tap(activity, R.id.rvConstraintTools, FLIP);
        activity.onFilterSelected(pack.get(0));
        tap(activity, R.id.rvConstraintTools, ADJUSTMENTS);
        tap(activity, R.id.rvAdjustmentView, 0);
        SeekBar brightness = activity.findViewById(R.id.SB_Brightness);
        brightness.setProgress(60);
        // Set twice: the second value must replace the first, not add to it.
        brightness.setProgress(70);
        tap(activity, R.id.rvAdjustmentView, 1);
        SeekBar contrast = activity.findViewById(R.id.SB_Contrast);
        contrast.setProgress(10);
        Bitmap flipped = FiltersActivity.Companion.flip(original, 1 /* horizontal */);
        Bitmap expected = pack.get(0).processFilter(flipped);
        // Expected from progress: brightness 70 − 50 = 20, then contrast 0.1 × (10 + 10) = 2.0,
        // applied in that order on the filtered, flipped image, with the earlier 60 leaving no
        // trace.
        expected = adjust(adjust(expected, new BrightnessSubFilter(20)), new ContrastSubFilter(.1f * (10 + 10)));
        assertTrue(shown(activity).sameAs(expected));

        tap(activity, R.id.rvConstraintTools, ROTATE);
        contrast.setProgress(2);
        // The rotate keeps brightness 20 and contrast 2.0 inside the rotated image; the contrast
        // bar then starts over from it, adding 0.1 × (10 + 2) = 1.2 on top.
        expected = adjust(Utils.rotateImage(expected), new ContrastSubFilter(.1f * (10 + 2)));
        assertTrue(shown(activity).sameAs(expected));
        assertTrue(save(activity).sameAs(expected));
    }

    @Test
    public void saveHandsTheImageToTheShareScreen() throws Exception {
        // With no edits, the share screen must get the original pixels back.
        assertTrue(save(start()).sameAs(original));
    }

    @Test
    public void backCancelAndHomeCloseOnePanelAtATime() throws Exception {
        FiltersActivity activity = start();
        tap(activity, R.id.rvConstraintTools, ADJUSTMENTS);
        tap(activity, R.id.rvAdjustmentView, 0);
        // Back closes only the open bar and leaves the adjustments list; the cancel button then
        // closes the list, and the toolbar's home item finishes the activity.
        activity.onBackPressed();
        assertFalse(isShown(activity, R.id.SB_Brightness));
        assertTrue(isShown(activity, R.id.rvAdjustmentView));
        activity.findViewById(R.id.cancel_action).performClick();
        assertFalse(isShown(activity, R.id.rvAdjustmentView));
        assertFalse(activity.isFinishing());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFilterPickedWhileTheBrightnessBarIsOpenIsNotBrightened() throws Exception {
        FiltersActivity activity = start();
        tap(activity, R.id.rvConstraintTools, ADJUSTMENTS);
        tap(activity, R.id.rvAdjustmentView, 0);
        ((SeekBar) activity.findViewById(R.id.SB_Brightness)).setProgress(80);
        // Picking a filter must start from the unadjusted image, dropping the pending brightness
        // rather than stacking the filter on it.
        activity.onFilterSelected(pack.get(1));
        assertTrue(shown(activity).sameAs(pack.get(1).processFilter(original)));
    }

    @Test
    public void editsAfterAFilterStayOnScreenAndInTheSavedImage() throws Exception {
        Bitmap filtered = pack.get(0).processFilter(original);
        FiltersActivity flipped = start();
        flipped.onFilterSelected(pack.get(0));
        tap(flipped, R.id.rvConstraintTools, FLIP);
        // Flip must work on the filtered image: its pixel (0,0) equals the filtered image's
        // (39,0).
        assertEquals(filtered.getPixel(39, 0), shown(flipped).getPixel(0, 0));
        assertTrue(save(flipped).sameAs(shown(flipped)));

        FiltersActivity rotated = start();
        rotated.onFilterSelected(pack.get(0));
        tap(rotated, R.id.rvConstraintTools, ROTATE);
        assertEquals(20, shown(rotated).getWidth());
        assertTrue(save(rotated).sameAs(shown(rotated)));

        FiltersActivity twice = start();
        twice.onFilterSelected(pack.get(0));
        twice.onFilterSelected(pack.get(1));
        // A second filter applies on top of the first: expected is pack 1 run over pack 0's
        // result, not over the original.
        assertTrue(save(twice).sameAs(pack.get(1).processFilter(filtered)));
    }
}
