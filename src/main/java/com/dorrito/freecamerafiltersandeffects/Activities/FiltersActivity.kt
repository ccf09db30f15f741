/*
 * Runs a photo-editing screen that decodes a bitmap from a file path in the launching intent and
 * lets the user apply filters, flips, rotations, crops and slider adjustments before handing the
 * result to ShareActivity. Three bitmap fields carry the editing state. originalImage is the base
 * that sliders start from, filteredImage holds a filter's output until the next adjustment or
 * geometric tool consumes it, and tempImage holds the result that is shown. Panels and sliders
 * slide in and out by rewriting ConstraintSet anchors on the root layout, and boolean flags let
 * the back action close them one at a time. Saving compresses the most processed bitmap on a
 * background task, stores it as Base64 through Preferences and then starts ShareActivity.
 */
package com.dorrito.freecamerafiltersandeffects.Activities

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ImageView
import android.widget.SeekBar

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.viewpager.widget.ViewPager

import com.dorrito.freecamerafiltersandeffects.Adapters.ViewPagerEffects.ViewPagerEffects
import com.dorrito.freecamerafiltersandeffects.Adapters.ViewPagerEffects.ViewPagerFilters
import com.dorrito.freecamerafiltersandeffects.Adapters.adjustments.AdapterMainAdjustment
import com.dorrito.freecamerafiltersandeffects.Adapters.adjustments.BlurBuilder
import com.dorrito.freecamerafiltersandeffects.Adapters.adjustments.EnumAdjustment
import com.dorrito.freecamerafiltersandeffects.Adapters.effects.EffectsViewAdapter
import com.dorrito.freecamerafiltersandeffects.Fragments.effects.Type1EffectsFragment
import com.dorrito.freecamerafiltersandeffects.Fragments.effects.Type2EffectsFragment
import com.dorrito.freecamerafiltersandeffects.Fragments.filters.FiltersListAndroidHivFragment
import com.dorrito.freecamerafiltersandeffects.Helper.AppConfig
import com.dorrito.freecamerafiltersandeffects.Helper.Preferences
import com.dorrito.freecamerafiltersandeffects.Helper.Utils
import com.dorrito.freecamerafiltersandeffects.Models.tools.EditingToolsAdapter
import com.dorrito.freecamerafiltersandeffects.Models.tools.ToolType
import com.dorrito.freecamerafiltersandeffects.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import com.jsibbold.zoomage.ZoomageView
import com.yalantis.ucrop.UCrop
import com.zomato.photofilters.imageprocessors.Filter
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubfilter

import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Implements the callbacks of the filter list fragment, the tool and adjustment adapters, the
 * effects adapter and fragment, and all five seek bars, so UI events from those parts arrive in
 * this activity.
 */
class FiltersActivity : AppCompatActivity(), FiltersListAndroidHivFragment.FiltersListFragmentListener,
    EditingToolsAdapter.OnItemSelected,
    AdapterMainAdjustment.OnItemSelected, EffectsViewAdapter.Type1EffectsFragmentListener,
    Type2EffectsFragment.Type2EffectsFragmentListener, SeekBar.OnSeekBarChangeListener {


    /**
     * Holds the flip constants and helper. Its init block runs when FiltersActivity is first
     * loaded, so the native library is in place before any filter code runs.
     */
    companion object {

        private const val FLIP_VERTICAL = 0
        private const val FLIP_HORIZONTAL = 1

        init {
            // loading the native lib
            System.loadLibrary("NativeImageProcessor")
        }

        /**
         * Flips the supplied Bitmap vertically or horizontally
         *
         * @param src  the Bitmap to be flipped
         * @param type 0 for vertical flip, 1 for horizontal flip
         * @return flipped Bitmap, or null for an unknown type
         */
        fun flip(src: Bitmap?, type: Int): Bitmap? {
            // A mirror is a scale of -1 on one axis; createBitmap below applies it while building
            // a new bitmap of the same width and height.
            val matrix: Matrix = Matrix()
            when (type) {
                // A negative y scale swaps top and bottom rows; the horizontal case below negates
                // x instead, swapping left and right columns.
                FLIP_VERTICAL -> matrix.preScale(1.0f, -1.0f)
                FLIP_HORIZONTAL -> matrix.preScale(-1.0f, 1.0f)
                else -> return null
            }
            // src!! throws when src is null, even for a known type. The last argument asks for
            // filtered sampling, and the source bitmap is left unchanged.
            return Bitmap.createBitmap(src!!, 0, 0, src.width, src.height, matrix, true)
        }
    }

    /**
     * Result currently shown after the latest slider, flip, rotation, blur or crop. A new filter
     * pick starts from this bitmap when it is set.
     */
    var tempImage: Bitmap? = null
    /**
     * Output of the last filter pick. The next slider change, flip, rotation, blur or crop takes
     * it as input or drops it, and then sets it to null.
     */
    var filteredImage: Bitmap? = null
    /**
     * Base that slider adjustments start from. Flips, rotations, crops and opening an adjustment
     * slider reassign it, so later changes build on the new result.
     */
    var originalImage: Bitmap? = null
    private lateinit var context: Context
    /**
     * File path taken from the image_path extra and decoded by initOriginalBitmap.
     */
    var picAddress: String? = null
    private var viewPager: ViewPager? = null
    private var viewPagerEffects: ViewPager? = null
    private var cancel: ImageView? = null
    private var tabLayout: TabLayout? = null
    private var tabLayoutEffects: TabLayout? = null
    private var filtersListFragment: FiltersListAndroidHivFragment? = null
    private var type1EffectsFragment: Type1EffectsFragment? = null
    private var type2EffectsFragment: Type2EffectsFragment? = null

    /**
     * Taken from the image_name extra; it is passed to AppConfig when building crop URIs and
     * forwarded to ShareActivity on save.
     */
    var imageName: String = ""
    private var mRvTools: RecyclerView? = null
    private var mRvEffects: RecyclerView? = null
    private var mRvAdjustments: RecyclerView? = null
    private var mainImage: ZoomageView? = null
    /**
     * Each flag is set by its matching show method. onBackPressed reads them all to pick what to
     * close, and resetControls reads the five slider flags.
     */
    private var mIsFilterVisible = false
    private var mIsAdjustmentVisible = false
    private var mIsEffectVisible = false
    private var mIsBrightnessSbVisible = false
    private var mIsContrastSbVisible = false
    private var mIsSaturationSbVisible = false
    private var mIsBlurVisible = false
    private var mIsVignetteSbVisible = false
    /**
     * Root layout whose constraints every show method clones, edits and reapplies.
     */
    private var mRootView: ConstraintLayout? = null
    private var viewPagerLayout: ConstraintLayout? = null
    private var viewPagerLayoutEffects: ConstraintLayout? = null
    private var SB_Brightness: SeekBar? = null
    private var SB_Contrast: SeekBar? = null
    private var SB_Saturation: SeekBar? = null
    private var SB_Blur: SeekBar? = null
    private var SB_Vignette: SeekBar? = null
    /**
     * Each adapter receives this activity and reports selections back through the interfaces the
     * class implements.
     */
    private val mEditingToolsAdapter = EditingToolsAdapter(this)
    private val mEffectsViewAdapter = EffectsViewAdapter(this)
    private val mAdapterMainAdjustment = AdapterMainAdjustment(this)
    /**
     * Reused by every show method. Each call clones the live root layout into it before editing,
     * so anchors left from an earlier call do not carry over.
     */
    private val mConstraintSet = ConstraintSet()

    var preferences: Preferences? = null


    /**
     * The order matters. initView must run before initOriginalBitmap because that method writes
     * into mainImage, and the extras must be read before the file is decoded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filters)
        initView()

        context = this
        preferences = Preferences(this)

        val toolbar = findViewById<MaterialToolbar>(R.id.filter_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        picAddress = intent.getStringExtra("image_path")
        // The !! makes a launch without the image_name extra throw here, before any bitmap is
        // loaded.
        imageName = intent.getStringExtra("image_name")!!
        initOriginalBitmap()

        mRvTools!!.setHasFixedSize(true)
        // Tools and adjustments are laid out five per row, while effects scroll in a single
        // horizontal row.
        mRvTools!!.layoutManager = GridLayoutManager(context, 5)
        mRvTools!!.adapter = mEditingToolsAdapter
        val effectsLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mRvEffects!!.layoutManager = effectsLayoutManager
        mRvEffects!!.adapter = mEffectsViewAdapter
        mRvAdjustments!!.setHasFixedSize(true)
        mRvAdjustments!!.layoutManager = GridLayoutManager(context, 5)
        mRvAdjustments!!.adapter = mAdapterMainAdjustment

        // The cancel button goes through onBackPressed, so an open panel or slider closes before
        // the screen itself does.
        cancel!!.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Creates a new adapter and filter list fragment each time the filters panel opens. The
     * fragment reports picks to onFilterSelected through setListener.
     */
    private fun setupFiltersViewPager(viewPager: ViewPager?) {
        val adapter = ViewPagerFilters(supportFragmentManager)
        filtersListFragment = FiltersListAndroidHivFragment()
        filtersListFragment!!.setListener(this)
        adapter.addFragment(
            filtersListFragment!!, "Filters"
        )
        viewPager!!.adapter = adapter
    }

    /**
     * Builds two effect tabs. The second fragment gets this activity as its effects listener; the
     * first is added without a listener call here.
     */
    private fun setupEffectsViewPager(viewPager: ViewPager?) {
        val adapter = ViewPagerEffects(supportFragmentManager)
        type1EffectsFragment = Type1EffectsFragment()
        adapter.addFragment(
            type1EffectsFragment!!,
            "Effects 1"
        )
        type2EffectsFragment = Type2EffectsFragment()
        type2EffectsFragment!!.setEffectsListener(this)
        adapter.addFragment(
            type2EffectsFragment!!,
            "Effects 2"
        )
        viewPager!!.adapter = adapter
    }


    /**
     * On selecting filter from recycler view
     * apply that filter to main image
     */
    override fun onFilterSelected(filter: Filter) {
        // Slider state goes back to neutral first, because the filtered bitmap replaces whatever
        // adjustment was being shown.
        resetControls()
        // Trace: with tempImage null, a first pick A gives filteredImage = A(original) and
        // tempImage = a copy of it. A second pick B then gives B(A(original)), and a third pick C
        // gives C(A(original)). Later picks replace one another on top of the first filter rather
        // than stacking further.
        if (tempImage != null) {
            filteredImage = tempImage!!.copy(Bitmap.Config.ARGB_8888, true)
            filteredImage = filter.processFilter(filteredImage)
        } else {
            filteredImage = filter.processFilter(originalImage!!.copy(Bitmap.Config.ARGB_8888, true))
            tempImage = filteredImage!!.copy(Bitmap.Config.ARGB_8888, true)
        }
        mainImage!!.setImageBitmap(filteredImage)
    }

    /**
     * Inflates the menu that holds the save action handled below.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            // Saving hands the edited image to ShareActivity through Preferences rather than
            // through the intent.
            R.id.action_save -> {
                try {
                    // Captured by the background task, which fills it during compression.
                    val outputStream = ByteArrayOutputStream()

                    val dialog = ProgressDialog(this)
                    dialog.setTitle("Loading Image")

                    // AsyncTask runs onPreExecute and onPostExecute on the main thread and
                    // doInBackground on a worker thread. The dialog therefore shows before
                    // compression starts, and ShareActivity starts only after the string has been
                    // stored.
                    object : AsyncTask<Void, Void, Void>() {
                        override fun onPreExecute() {
                            super.onPreExecute()
                            dialog.show()
                        }

                        override fun doInBackground(vararg voids: Void?): Void? {
                            // The export uses the most processed image available, checking
                            // filteredImage, then tempImage, then originalImage.
                            if (filteredImage != null) {
                                // PNG is lossless, so the quality value of 50 does not change the
                                // output in any of the three branches.
                                filteredImage!!.compress(Bitmap.CompressFormat.PNG, 50, outputStream)
                            } else if (tempImage != null) {
                                tempImage!!.compress(Bitmap.CompressFormat.PNG, 50, outputStream)
                            } else {
                                originalImage!!.compress(Bitmap.CompressFormat.PNG, 50, outputStream)
                            }

                            // The whole PNG becomes one string that is about a third larger than
                            // the compressed bytes; DEFAULT also inserts line breaks into it.
                            val encodedByteStr = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)

                            // preferences is assigned in onCreate, so it is set by the time the
                            // menu can be used.
                            preferences!!.setByte(encodedByteStr)

                            return null
                        }

                        override fun onPostExecute(result: Void?) {
                            super.onPostExecute(result)
                            dialog.dismiss()

                            // Only the name travels in the intent; ShareActivity gets the image
                            // data from what was stored through Preferences.
                            val intent = Intent(this@FiltersActivity, ShareActivity::class.java)
                            intent.putExtra("image_name", imageName)
                            startActivity(intent)
                        }
                    }.execute()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)

        }
    }

    override fun onClick(bitmap: Bitmap) {

    }

    fun onEditCompleted() {
    }

    /**
     * show the current photo and build the filter thumbnails from it
     */
    private fun renderImage() {
        // Thumbnails come from tempImage when it is set, so the previews show flips, crops and
        // adjustments. filtersListFragment must already exist; showFilter creates it before
        // posting this call.
        if (tempImage != null) {
            mainImage!!.setImageBitmap(tempImage)
            filtersListFragment!!.prepareThumbnail(tempImage)
        } else {
            mainImage!!.setImageBitmap(originalImage)
            filtersListFragment!!.prepareThumbnail(originalImage)
        }
    }

    override fun onToolSelected(toolType: ToolType) {
        when (toolType) {

            // Handler() with no Looper argument binds to the calling thread, here the main thread,
            // so the crop starts there after one second.
            ToolType.CROP -> {
                Handler().postDelayed({

                    val tempImageUri = AppConfig.getImageUriFromBitmap(tempImage, imageName)
                    val filteredImageUri = AppConfig.getImageUriFromBitmap(filteredImage, imageName)
                    val savedImageUri = AppConfig.getImageUri(this, imageName)

                    // The source is tempImage, then filteredImage, then the stored file for
                    // imageName. Source and destination are the same URI, so the crop result
                    // replaces its input and returns through onActivityResult.
                    if (tempImage != null) {
                        openCropActivity(tempImageUri, tempImageUri)
                    } else if (filteredImage != null) {
                        openCropActivity(filteredImageUri, filteredImageUri)
                    } else {
                        openCropActivity(savedImageUri, savedImageUri)
                    }

                }, 1000)
            }
            // Picks the most processed bitmap, filteredImage first, and mirrors it into tempImage.
            // Clearing filteredImage makes later sliders and tools read the flipped result
            // instead.
            ToolType.FLIP -> {
                if (filteredImage != null) {
                    tempImage = flip(filteredImage!!, FLIP_HORIZONTAL)
                    mainImage!!.setImageBitmap(tempImage)
                    filteredImage = null
                } else if (tempImage != null) {
                    tempImage = flip(tempImage!!, FLIP_HORIZONTAL)
                    mainImage!!.setImageBitmap(tempImage)
                } else {
                    // flip dereferences its argument, so a null originalImage here throws.
                    tempImage = flip(originalImage, FLIP_HORIZONTAL)
                    mainImage!!.setImageBitmap(tempImage)
                }
                // The sliders work on the flipped image from now on, starting from neutral.
                originalImage = tempImage
                resetControls()
            }
            // Only slides in the adjustments list; a slider appears once an item in it is picked.
            ToolType.ADJUSTMENTS -> {
                showAdjustments(true)
            }
            // Uses the same source priority as FLIP, with Utils.rotateImage producing the new
            // bitmap.
            ToolType.ROTATE -> {
                if (filteredImage != null) {
                    tempImage = Utils.rotateImage(filteredImage!!)
                    mainImage!!.setImageBitmap(tempImage)
                    filteredImage = null
                } else if (tempImage != null) {
                    tempImage = Utils.rotateImage(tempImage!!)
                    mainImage!!.setImageBitmap(tempImage)
                } else {
                    tempImage = Utils.rotateImage(originalImage!!)
                    mainImage!!.setImageBitmap(tempImage)
                }
                // The sliders work on the rotated image from now on, starting from neutral.
                originalImage = tempImage
                resetControls()

            }
            ToolType.FILTERS -> {
                showFilter(true)
            }
            else -> {
            }
        }
    }

    /**
     * Leaves exactly one slider visible for the chosen adjustment and hides the other four, each
     * through its own animated constraint change. WARM opens the saturation slider. Any other enum
     * value changes no slider but still runs the reset below.
     */
    override fun onAdjustmentSelected(toolType: EnumAdjustment) {
        when (toolType) {
            EnumAdjustment.BRIGHTNESS -> {
                showBrightnessSeekbar(true)
                showContrastSeekbar(false)
                showBlurSeekbar(false)
                showSaturationSeekbar(false)
                showVignetteSeekbar(false)
            }
            EnumAdjustment.VIGNETTE -> {
                showSaturationSeekbar(false)
                showBrightnessSeekbar(false)
                showContrastSeekbar(false)
                showBlurSeekbar(false)
                showSaturationSeekbar(false)
                showVignetteSeekbar(true)
            } EnumAdjustment.BLUR -> {
                showBrightnessSeekbar(false)
                showContrastSeekbar(false)
                showBlurSeekbar(true)
                showSaturationSeekbar(false)
                showVignetteSeekbar(false)
            }
            EnumAdjustment.CONTRAST -> {
                showBrightnessSeekbar(false)
                showContrastSeekbar(true)
                showBlurSeekbar(false)
                showSaturationSeekbar(false)
                showVignetteSeekbar(false)
            }
            EnumAdjustment.WARM -> {
                showSaturationSeekbar(false)
                showBrightnessSeekbar(false)
                showContrastSeekbar(false)
                showBlurSeekbar(false)
                showSaturationSeekbar(true)
                showVignetteSeekbar(false)
            }
            else -> {
            }

        }
        // The opened slider starts from neutral on the image as it is shown now.
        if (tempImage != null) {
            originalImage = tempImage
        }
        // Setting a slider's progress fires onProgressChanged when the value actually changes. A
        // slider that had been moved therefore pushes its neutral value through the image pipeline
        // once more.
        resetControls()
    }

    /**
     * To show the panel, both its start and end are pinned to the parent. To hide it, its start is
     * anchored to the parent's end, so it sits just past the right edge. Either way the change
     * animates over 350 ms with a slight overshoot.
     */
    fun showFilter(isVisible: Boolean) {

        mIsFilterVisible = isVisible
        // Cloning the live layout first keeps every other view where it currently is; only the
        // panel's anchors are edited below.
        mConstraintSet.clone(mRootView)

        if (isVisible) {

            // The old start anchor is cleared before reconnecting, so it cannot pull against the
            // new one.
            mConstraintSet.clear((viewPagerLayout!!.id), ConstraintSet.START)
            mConstraintSet.connect((viewPagerLayout!!.id), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            mConstraintSet.connect((viewPagerLayout!!.id), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            // The pager and its tab strip are rebuilt on every opening, not only the first.
            setupFiltersViewPager(viewPager)
            tabLayout!!.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"))
            tabLayout!!.setTabTextColors(Color.parseColor("#727272"), Color.parseColor("#ffffff"))
            tabLayout!!.setupWithViewPager(viewPager)
            // renderImage runs 500 ms later on the main thread, after the new adapter has been
            // set. An exception inside it is only printed, and the panel stays open.
            Handler().postDelayed({
                try {
                    renderImage()

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }, 500)

        } else {

            // With END cleared and START at the parent's end, the panel keeps its width but moves
            // off screen to the right.
            mConstraintSet.connect((viewPagerLayout!!.id), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END)
            mConstraintSet.clear((viewPagerLayout!!.id), ConstraintSet.END)
        }

        val changeBounds = ChangeBounds()
        changeBounds.setDuration(350)
        changeBounds.interpolator = AnticipateOvershootInterpolator(1.0f)
        // The transition must begin before applyTo, so that the layout change it records is
        // animated.
        TransitionManager.beginDelayedTransition(mRootView!!, changeBounds)
        mConstraintSet.applyTo(mRootView)
    }

    /**
     * Uses the same slide mechanism as showFilter for the effects panel. Both effect tabs are
     * rebuilt on each opening, and there is no delayed thumbnail step.
     */
    fun showEffects(isVisible: Boolean) {

        mIsEffectVisible = isVisible
        mConstraintSet.clone(mRootView)

        if (isVisible) {

            mConstraintSet.clear((viewPagerLayoutEffects!!.id), ConstraintSet.START)
            mConstraintSet.connect((viewPagerLayoutEffects!!.id), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            mConstraintSet.connect((viewPagerLayoutEffects!!.id), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            setupEffectsViewPager(viewPagerEffects)
            tabLayoutEffects!!.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"))
            tabLayoutEffects!!.setTabTextColors(Color.parseColor("#727272"), Color.parseColor("#ffffff"))
            tabLayoutEffects!!.setupWithViewPager(viewPagerEffects)

        } else {

            mConstraintSet.connect((viewPagerLayoutEffects!!.id), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END)
            mConstraintSet.clear((viewPagerLayoutEffects!!.id), ConstraintSet.END)
        }

        val changeBounds = ChangeBounds()
        changeBounds.setDuration(350)
        changeBounds.interpolator = AnticipateOvershootInterpolator(1.0f)
        TransitionManager.beginDelayedTransition(mRootView!!, changeBounds)
        mConstraintSet.applyTo(mRootView)
    }

    /**
     * Slides the adjustments RecyclerView itself rather than a wrapping layout.
     */
    fun showAdjustments(isVisible: Boolean) {

        mIsAdjustmentVisible = isVisible
        mConstraintSet.clone(mRootView)

        if (isVisible) {

            mConstraintSet.clear((mRvAdjustments!!.id), ConstraintSet.START)
            mConstraintSet.connect((mRvAdjustments!!.id), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            mConstraintSet.connect((mRvAdjustments!!.id), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

        } else {

            mConstraintSet.connect((mRvAdjustments!!.id), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END)
            mConstraintSet.clear((mRvAdjustments!!.id), ConstraintSet.END)
        }

        val changeBounds = ChangeBounds()
        changeBounds.setDuration(350)
        changeBounds.interpolator = AnticipateOvershootInterpolator(1.0f)
        TransitionManager.beginDelayedTransition(mRootView!!, changeBounds)
        mConstraintSet.applyTo(mRootView)
    }

    /**
     * Each slider method changes only its own flag and anchors; onAdjustmentSelected calls all
     * five so that just one is on screen.
     */
    fun showBrightnessSeekbar(isVisible: Boolean) {

        mIsBrightnessSbVisible = isVisible
        mConstraintSet.clone(mRootView)

        if (isVisible) {

            mConstraintSet.clear((SB_Brightness!!.id), ConstraintSet.START)
            mConstraintSet.connect((SB_Brightness!!.id), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            mConstraintSet.connect((SB_Brightness!!.id), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

        } else {

            mConstraintSet.connect((SB_Brightness!!.id), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END)
            mConstraintSet.clear((SB_Brightness!!.id), ConstraintSet.END)
        }

        val changeBounds = ChangeBounds()
        changeBounds.setDuration(350)
        changeBounds.interpolator = AnticipateOvershootInterpolator(1.0f)
        TransitionManager.beginDelayedTransition(mRootView!!, changeBounds)
        mConstraintSet.applyTo(mRootView)
    }

    fun showContrastSeekbar(isVisible: Boolean) {

        mIsContrastSbVisible = isVisible
        mConstraintSet.clone(mRootView)

        if (isVisible) {

            mConstraintSet.clear((SB_Contrast!!.id), ConstraintSet.START)
            mConstraintSet.connect((SB_Contrast!!.id), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            mConstraintSet.connect((SB_Contrast!!.id), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        } else {

            mConstraintSet.connect((SB_Contrast!!.id), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END)
            mConstraintSet.clear((SB_Contrast!!.id), ConstraintSet.END)
        }

        val changeBounds = ChangeBounds()
        changeBounds.setDuration(350)
        changeBounds.interpolator = AnticipateOvershootInterpolator(1.0f)
        TransitionManager.beginDelayedTransition(mRootView!!, changeBounds)
        mConstraintSet.applyTo(mRootView)
    }

    /**
     * This slider also serves the WARM adjustment.
     */
    fun showSaturationSeekbar(isVisible: Boolean) {

        mIsSaturationSbVisible = isVisible
        mConstraintSet.clone(mRootView)

        if (isVisible) {

            mConstraintSet.clear((SB_Saturation!!.id), ConstraintSet.START)
            mConstraintSet.connect((SB_Saturation!!.id), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            mConstraintSet.connect((SB_Saturation!!.id), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

        } else {

            mConstraintSet.connect((SB_Saturation!!.id), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END)
            mConstraintSet.clear((SB_Saturation!!.id), ConstraintSet.END)
        }

        val changeBounds = ChangeBounds()
        changeBounds.setDuration(350)
        changeBounds.interpolator = AnticipateOvershootInterpolator(1.0f)
        TransitionManager.beginDelayedTransition(mRootView!!, changeBounds)
        mConstraintSet.applyTo(mRootView)
    }

    fun showVignetteSeekbar(isVisible: Boolean) {

        mIsVignetteSbVisible = isVisible
        mConstraintSet.clone(mRootView)

        if (isVisible) {

            mConstraintSet.clear((SB_Vignette!!.id), ConstraintSet.START)
            mConstraintSet.connect((SB_Vignette!!.id), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            mConstraintSet.connect((SB_Vignette!!.id), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

        } else {

            mConstraintSet.connect((SB_Vignette!!.id), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END)
            mConstraintSet.clear((SB_Vignette!!.id), ConstraintSet.END)
        }

        val changeBounds = ChangeBounds()
        changeBounds.setDuration(350)
        changeBounds.interpolator = AnticipateOvershootInterpolator(1.0f)
        TransitionManager.beginDelayedTransition(mRootView!!, changeBounds)
        mConstraintSet.applyTo(mRootView)
    }

    /**
     * Its flag is mIsBlurVisible, which onBackPressed checks after the vignette flag.
     */
    fun showBlurSeekbar(isVisible: Boolean) {

        mIsBlurVisible = isVisible
        mConstraintSet.clone(mRootView)

        if (isVisible) {

            mConstraintSet.clear((SB_Blur!!.id), ConstraintSet.START)
            mConstraintSet.connect((SB_Blur!!.id), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            mConstraintSet.connect((SB_Blur!!.id), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

        } else {

            mConstraintSet.connect((SB_Blur!!.id), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END)
            mConstraintSet.clear((SB_Blur!!.id), ConstraintSet.END)
        }

        val changeBounds = ChangeBounds()
        changeBounds.setDuration(350)
        changeBounds.interpolator = AnticipateOvershootInterpolator(1.0f)
        TransitionManager.beginDelayedTransition(mRootView!!, changeBounds)
        mConstraintSet.applyTo(mRootView)
    }

    /**
     * withAspectRatio(5f, 5f) gives a square 1:1 crop. UCrop starts its own activity, and the
     * result comes back to onActivityResult with UCrop.REQUEST_CROP.
     */
    private fun openCropActivity(sourceUri: Uri, destinationUri: Uri) {
        val uCrop = UCrop.of(sourceUri, destinationUri)
        uCrop.withAspectRatio(5f, 5f)
        uCrop.start(this)
    }

    /**
     * Each listener is registered after the slider's range and start value are set, so setup does
     * not push any adjustment into the image. Any failure is only printed, leaving the later
     * fields null.
     */
    private fun initView() {
        try {
            viewPager = findViewById<ViewPager>(R.id.viewpager)
            viewPagerEffects = findViewById<ViewPager>(R.id.viewpagerEffects)
            tabLayout = findViewById<TabLayout>(R.id.tabs)
            tabLayoutEffects = findViewById<TabLayout>(R.id.tabsEffects)
            cancel = findViewById(R.id.cancel_action)
            mRvTools = findViewById(R.id.rvConstraintTools)
            mRvEffects = findViewById<RecyclerView>(R.id.rvEffectsView)
            mRvAdjustments = findViewById<RecyclerView>(R.id.rvAdjustmentView)
            mainImage = findViewById(R.id.mainImage)
            mRootView = findViewById(R.id.rootView)
            viewPagerLayout = findViewById(R.id.viewPagerLayout)
            viewPagerLayoutEffects = findViewById(R.id.viewPagerLayoutEffects)
            SB_Brightness = findViewById(R.id.SB_Brightness)
            // Brightness ranges over 0..100 and starts at 50, which onProgressChanged turns into a
            // neutral offset of 0.
            SB_Brightness!!.max = 100
            SB_Brightness!!.progress = 50
            SB_Brightness!!.setOnSeekBarChangeListener(this)
            SB_Contrast = findViewById(R.id.SB_Contrast)
            // Contrast ranges over 0..20 from 0, saturation over 0..30 from 10, and vignette over
            // 0..255 from 0. These start values are the ones resetControls restores.
            SB_Contrast!!.max = 20
            SB_Contrast!!.progress = 0
            SB_Contrast!!.setOnSeekBarChangeListener(this)
            SB_Saturation = findViewById(R.id.SB_Saturation)
            SB_Saturation!!.max = 30
            SB_Saturation!!.progress = 10
            SB_Saturation!!.setOnSeekBarChangeListener(this)
            SB_Vignette = findViewById(R.id.SB_Vignette)
            SB_Vignette!!.max = 255
            SB_Vignette!!.progress = 0
            SB_Vignette!!.setOnSeekBarChangeListener(this)
            SB_Blur = findViewById(R.id.SB_Blur)
            // Blur ranges over 1..25 and starts at 1, so onProgressChanged never sends a radius
            // below 0.5.
            SB_Blur!!.max = 25
            SB_Blur!!.min = 1
            SB_Blur!!.progress = 1
            SB_Blur!!.setOnSeekBarChangeListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * Each press closes one open panel in a fixed order: filters, effects, each slider, then the
     * adjustments list. Sliders therefore close before the list that opened them, and the activity
     * finishes as usual only when nothing is open.
     */
    override fun onBackPressed() {
        if (mIsFilterVisible) {
            showFilter(false)
        } else if (mIsEffectVisible) {
            showEffects(false)
        } else if (mIsBrightnessSbVisible) {
            showBrightnessSeekbar(false)
        } else if (mIsContrastSbVisible) {
            showContrastSeekbar(false)
        } else if (mIsSaturationSbVisible) {
            showSaturationSeekbar(false)
        } else if (mIsVignetteSbVisible) {
            showVignetteSeekbar(false)
        } else if (mIsBlurVisible) {
            showBlurSeekbar(false)
        } else if (mIsAdjustmentVisible) {
            showAdjustments(false)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Runs for user drags and for progress set in code alike, since fromUser is not checked. Each
     * bar maps its progress to the value its handler expects.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        Log.i("input ${seekBar.id}", "$progress")

        if (seekBar.id == R.id.SB_Brightness) {
            // Maps 0..100 to -50..50, so 60 gives +10 and the start value 50 gives 0.
            onBrightnessChanged(progress - 50)

        }

        if (seekBar.id == R.id.SB_Vignette) {
            // Vignette passes the raw progress of 0..255 straight through.
            onVignetteChanged(progress)
        }
        if (seekBar.id == R.id.SB_Contrast) {

            // Maps 0..20 to 1.0..3.0, so 5 gives 1.5 and the start value 0 gives 1.0.
            onContrastChanged(.1f * (10 + progress))
        }
        if (seekBar.id == R.id.SB_Saturation) {
            // Maps 0..30 to 0.0..3.0, so the start value 10 gives 1.0.
            onSaturationChanged(progress * .1f)
        }
        if (seekBar.id == R.id.SB_Blur) {
            // Maps 1..25 to a radius of 0.5..12.5, so 10 gives 5.0.
            onBlurChanged(progress * .5f)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    /**
     * Runs when a drag ends, after the last onProgressChanged for that drag.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        onEditCompleted()
    }

    /**
     * Only visible sliders have their progress reset; hidden ones keep their positions. All five
     * stored values return to neutral either way.
     */
    fun resetControls() {
        if (mIsBrightnessSbVisible) {
            SB_Brightness!!.progress = 50
        }
        if (mIsContrastSbVisible) {
            SB_Contrast!!.progress = 0
        }
        if (mIsSaturationSbVisible) {
            SB_Saturation!!.progress = 10
        }
        if (mIsVignetteSbVisible) {
            SB_Vignette!!.progress = 0
        }
        if (mIsBlurVisible) {
            SB_Blur!!.progress = 1
        }
        brightnessFinal = 0
        saturationFinal = 1.0f
        contrastFinal = 1.0f
        blurFinal = 1.0f
        vignetteFinal = 0
    }

    /**
     * Last value each handler received. Nothing in this class reads them back; resetControls
     * restores them to neutral.
     */
    var brightnessFinal = 0
    var saturationFinal = 1.0f
    var contrastFinal = 1.0f
    var blurFinal = 1.0f
    var vignetteFinal = 0

    /**
     * Each change builds a fresh Filter with a single subfilter, so only the latest value applies.
     * It is applied to the base chosen by applyAdjustments, not on top of the previous slider
     * result.
     */
    fun onBrightnessChanged(brightness: Int) {
        Log.e("TAG", "onBrightnessChanged: ")
        brightnessFinal = brightness
        val myFilter = Filter()
        myFilter.addSubFilter(BrightnessSubFilter(brightness))
        applyAdjustments(myFilter)
    }

    fun onContrastChanged(contrast: Float) {
        Log.e("TAG", "onContrastChanged: ")
        contrastFinal = contrast
        val myFilter = Filter()
        myFilter.addSubFilter(ContrastSubFilter(contrast))
        applyAdjustments(myFilter)
    }

    fun onSaturationChanged(saturation: Float) {
        Log.e("TAG", "onSaturationChanged: ")
        saturationFinal = saturation
        val myFilter = Filter()
        myFilter.addSubFilter(SaturationSubfilter(saturation))
        applyAdjustments(myFilter)
    }

    fun onVignetteChanged(effectRadius: Int) {
        Log.e("TAG", "onVignetteChanged: ")
        vignetteFinal = effectRadius
        val myFilter = Filter()
        // This subfilter takes a Context as well as the radius, unlike the other three.
        myFilter.addSubFilter(VignetteSubfilter(this, effectRadius))
        applyAdjustments(myFilter)
    }

    /**
     * Blur bypasses Filter and calls BlurBuilder directly, choosing its base the same way as
     * applyAdjustments. A pending filteredImage is blurred and becomes originalImage; otherwise
     * originalImage is blurred. When both are null nothing changes.
     */
    fun onBlurChanged(radius: Float) {
        Log.e("TAG", "onBlurChanged: ")
        blurFinal = radius
        if (filteredImage != null) {
            tempImage = BlurBuilder.applyBlur(this, filteredImage!!, radius)
            mainImage!!.setImageBitmap(tempImage)
            originalImage = filteredImage
            filteredImage = null
        } else if (originalImage != null) {

            tempImage = BlurBuilder.applyBlur(this, originalImage!!, radius)
            mainImage!!.setImageBitmap(tempImage)
        }
    }

    /**
     * Trace: after a filter pick F, moving brightness to 60 sets tempImage to F+10, originalImage
     * to F and filteredImage to null. Moving to 70 then gives F+20, computed from a fresh copy of
     * F, not from the +10 result.
     */
    private fun applyAdjustments(filter: Filter) {
        if (filteredImage != null) {

            val finalImage = filteredImage!!.copy(Bitmap.Config.ARGB_8888, true)
            tempImage = filter.processFilter(finalImage)
            mainImage!!.setImageBitmap(tempImage)
            // filteredImage is consumed by the first adjustment and becomes originalImage, which
            // later changes start from. tempImage holds the shown result.
            originalImage = filteredImage
            filteredImage = null
        } else if (originalImage != null) {

            // Working on a copy leaves originalImage untouched, so every later change starts again
            // from the same base.
            val finalImage = originalImage!!.copy(Bitmap.Config.ARGB_8888, true)
            tempImage = filter.processFilter(finalImage)
            mainImage!!.setImageBitmap(tempImage)

        }
    }

    /**
     * BitmapFactory.decodeFile returns null for a missing or undecodable file. The copy call then
     * throws, the catch prints the error, and originalImage stays null.
     */
    private fun initOriginalBitmap() {
        try {
            Log.i("picAddress", "$picAddress")
            val bitmap = BitmapFactory.decodeFile(picAddress)
            // The mutable ARGB_8888 copy means originalImage no longer depends on the config and
            // mutability of the decoded bitmap.
            originalImage = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            mainImage!!.setImageBitmap(originalImage)
            // The view's tag keeps the source path alongside the shown bitmap.
            mainImage!!.tag = picAddress
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    //handle crop result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful crop result is handled here. A cancelled crop matches neither branch
        // and leaves every bitmap as it was.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val resultUri = UCrop.getOutput(data!!)

            try {
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, resultUri)

                // The cropped bitmap replaces both the working and the original image, and a
                // filtered image, which the crop started from, is dropped. Later adjustments and
                // filters then start from the cropped version, and each field gets its own mutable
                // copy.
                tempImage = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                originalImage = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                filteredImage = null
                mainImage!!.setImageBitmap(tempImage)

            } catch (e: IOException) {
                e.printStackTrace()
            }


        } else if (resultCode == UCrop.RESULT_ERROR) {
            Log.e("TAG", "onActivityResultError: ")
            UCrop.getError(data!!)
        }
    }
}
