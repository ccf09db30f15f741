/*
 * Shows a start screen with two cards, one to pick a gallery image and one to take a photo, and
 * hands the chosen image to FiltersActivity. Each tap first shows a loaded interstitial ad if
 * there is one, and the ad's dismiss callback then runs the tapped action, chosen by
 * actionAfterAd. Without an ad, the action runs at once. Picker and camera results return in
 * onActivityResult, where the image is rotated, resized and saved under imageName before
 * FiltersActivity starts. The fields imageName, imagePath and condition carry state from the tap
 * to the permission and result callbacks.
 */
package com.dorrito.freecamerafiltersandeffects.Activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider

import com.dorrito.freecamerafiltersandeffects.Helper.AppConfig
import com.dorrito.freecamerafiltersandeffects.Helper.Utils
import com.dorrito.freecamerafiltersandeffects.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics

import java.io.File
import java.io.IOException

class MainActivity : AppCompatActivity() {

    private lateinit var captureImageCardBtn: CardView
    private lateinit var chooseImageCardBtn: CardView
    private var context: Context? = null
    private var outputFileUri: Uri? = null
    /**
     * Set to "img_<millis>.png" on each tap that leads to an image. It names both the camera's
     * cache file and the saved output, so it must be set before the camera or picker starts.
     */
    private var imageName: String = ""
    /**
     * Set only to "gallery", which tells onRequestPermissionsResult to open the picker. Any other
     * value, including the initial empty string, opens the camera there.
     */
    var condition: String = ""
    var imagePath: File? = null
    private val CAPTURE_IMAGE = 222;
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * 1 means gallery and 2 means camera, as the dismiss callback reads it. 0, the initial value,
     * runs nothing after an ad.
     */
    private var actionAfterAd = 0
    private var privacy_policy: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        title = "Choose ID Card Images"
        initView()
        var templateView = findViewById<RelativeLayout>(R.id.native_id)
        var banner = findViewById<LinearLayout>(R.id.adView)
        try {
            var adRequest = AdRequest.Builder().build()

            val fullScreenCallback = object : FullScreenContentCallback() {
                /** Called when fullscreen content is dismissed. */
                override fun onAdDismissedFullScreenContent() {
                    // A shown ad cannot be shown again, so later taps run their action at once.
                    mInterstitialAd = null
                    // This branch repeats the no-ad branch of the choose button, so the gallery
                    // flow is the same with or without an ad.
                    if (actionAfterAd == 1) {
                        Log.d("TAG", "The interstitial ad wasn't ready yet.")
                        imageName = "img_" + System.currentTimeMillis() + ".png"
                        if (checkPermission()) {
                            selectGalleryImage()
                        } else {
                            val permissions = arrayOf(AppConfig.STORAGE_PERMISSION, Manifest.permission.CAMERA)
                            // checkPermission returns true below API 23, so the else branch is
                            // only reached on API 23 and up. Request code 500 is not read back by
                            // onRequestPermissionsResult.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(permissions, 500)
                                condition = "gallery"
                            }
                        }
                    }else if (actionAfterAd == 2){
                        captureImage()
                    }
                }

                /** Called when fullscreen content failed to show. */
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.d("TAG", "Ad failed to show.")
                    // The tapped action still runs, as it would after the ad.
                    onAdDismissedFullScreenContent()
                }

                /** Called when fullscreen content is shown. */
                override fun onAdShowedFullScreenContent() {
                    Log.d("TAG", "Ad showed fullscreen content.")
                }
            }

            // Loading is asynchronous. Until onAdLoaded runs, or after a failed load,
            // mInterstitialAd is null and taps take the no-ad branches. Only one load is made per
            // onCreate, so after the first ad is shown, no other ad appears in this activity.
            InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("TAG", adError.message)
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d("TAG", "Ad was loaded.")
                    mInterstitialAd = interstitialAd
                    // The callback is attached only to an ad that has loaded. Every later show of
                    // this ad reuses it, and the callback reads actionAfterAd.
                    interstitialAd.fullScreenContentCallback = fullScreenCallback
                }
            })

            // onActivityResult dereferences context with !!. It is assigned inside this try, so an
            // exception thrown earlier in the block would leave it null.
            context = this@MainActivity
            privacy_policy = findViewById(R.id.privacy_policy)
            privacy_policy!!.setOnClickListener(View.OnClickListener {
                try {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacy-policy/"))
                    startActivity(browserIntent)
                } catch (e: Error) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })

            // The "first_run" event is logged each time onCreate runs.
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString("first", "first_run")
            firebaseAnalytics.logEvent("first_run", bundle)


            // Ask for the permissions that are not granted yet
            AppConfig.askPermissions(this)

            chooseImageCardBtn.setOnClickListener(View.OnClickListener {
                if (mInterstitialAd!= null) {
                    // actionAfterAd is set before show(), so a callback that comes at once still
                    // sees it.
                    actionAfterAd = 1
                    mInterstitialAd?.show(this)
                } else {
                    Log.d("TAG", "The interstitial ad wasn't ready yet.")
                    imageName = "img_" + System.currentTimeMillis() + ".png"
                    if (checkPermission()) {
                        selectGalleryImage()
                    } else {
                        val permissions = arrayOf(AppConfig.STORAGE_PERMISSION, Manifest.permission.CAMERA)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(permissions, 500)
                            condition = "gallery"
                        }
                    }
                }
            })

            // This path calls captureImage without checkPermission, unlike the gallery button.
            captureImageCardBtn.setOnClickListener(View.OnClickListener{
                if (mInterstitialAd!= null) {
                    actionAfterAd = 2
                    mInterstitialAd?.show(this)
                } else {
                    captureImage()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * requestCode is not checked, so any permission result whose first entry is granted reaches
     * the picker or camera here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is examined. For the array requested above, that is
        // AppConfig.STORAGE_PERMISSION.
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                if (condition.equals("gallery", ignoreCase = true)) {
                    selectGalleryImage()
                } else {
                    openCameraIntent()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Both the storage permission and CAMERA must be granted. If either one is missing, the
     * gallery tap takes the request branch.
     */
    private fun checkPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(AppConfig.STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Log.v("error", "Permission is granted")
                true
            } else {
                false
            }
        } else {
            true
        }
    }

    private fun initView() {
        chooseImageCardBtn = findViewById(R.id.choose_image_card_btn)
        captureImageCardBtn = findViewById(R.id.capture_image_card_btn)
    }

    /**
     * The home button triggers onBackPressed, and super is still called, so its return value
     * decides whether the event is consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reached only from onRequestPermissionsResult. It reuses the imageName set at the tap, so
     * imagePath and the saved output share that name. The result returns under CAPTURE_IMAGE, and
     * onActivityResult then reads the imagePath set here.
     */
    private fun openCameraIntent() {
        try {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            imagePath = File(this.cacheDir, imageName)
            val fileUri = FileProvider.getUriForFile(applicationContext, this.packageName, imagePath!!)
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            startActivityForResult(cameraIntent, CAPTURE_IMAGE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun captureImage() {
        try {
            // Reset the VM policy
            val builder = StrictMode.VmPolicy.Builder()
            // A builder with nothing enabled gives a policy with no VM checks, so any checks set
            // up earlier no longer apply to this process.
            StrictMode.setVmPolicy(builder.build())
            // This name is new for each capture, so earlier captures in the cache are not
            // overwritten.
            imageName = "img_" + System.currentTimeMillis() + ".png"
            imagePath = File(this.cacheDir, imageName)
            try {
                // createNewFile returns false if the file already exists. An IOException is only
                // logged, and the FileProvider Uri is still built.
                imagePath!!.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // The camera app writes through a content Uri, as it cannot reach the app's cache folder
            outputFileUri = FileProvider.getUriForFile(applicationContext, this.packageName, imagePath!!)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
            // From API 21 the flag on the intent grants write access to the camera activity that
            // handles it. On older versions, the loop grants read and write access to each package
            // that can resolve the intent.
            if (Build.VERSION.SDK_INT >= 21) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } else {
                val resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    grantUriPermission(packageName, outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

            }
            startActivityForResult(intent, CAPTURE_IMAGE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            var photo: String? = null
            // The request code tells the source apart: 222 is the camera, whose file path is
            // already known, and 111 is the picker, whose content Uri Utils turns into a path. If
            // the picker returns no data, data!! throws, and the outer catch swallows it.
            if (resultCode == Activity.RESULT_OK && requestCode == CAPTURE_IMAGE) {
                photo = imagePath!!.absolutePath
            } else if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE) {
                photo = Utils.getRealPathFromURI(context!!, data!!.data)
            }

            // A cancelled or failed request leaves photo null, so nothing happens and no message
            // is shown.
            if (photo != null) {
                // rotate back to original
                val originalImageBitmap = Utils.rotateAutoImage(photo)
                // 2000 is the size argument passed to Utils.getResizedBitmap.
                val resizedBitmap = Utils.getResizedBitmap(originalImageBitmap, 2000)
                var outputFile: File? = null
                if (resizedBitmap != null) {
                    // The bitmap is saved under imageName, so for a gallery pick the output takes
                    // the name set when the card was tapped.
                    outputFile = Utils.saveImage(context!!, resizedBitmap, imageName)
                }
                if (outputFile != null) {
                    // FiltersActivity receives the saved file's absolute path as "image_path" and
                    // its file name as "image_name".
                    val originalImageIntent = Intent(context, FiltersActivity::class.java)
                    originalImageIntent.putExtra("image_path", outputFile.absolutePath)
                    originalImageIntent.putExtra("image_name", outputFile.name)
                    startActivity(originalImageIntent)
                } else {
                    // Shown when either the resize or the save yields null.
                    Toast.makeText(this, "Failed to get image", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun selectGalleryImage() {
        try {
            val gallery = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            // The result returns under PICK_IMAGE, and onActivityResult resolves data.data to a
            // file path.
            startActivityForResult(gallery, PICK_IMAGE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        /**
         * Must differ from CAPTURE_IMAGE (222), because onActivityResult picks the image source
         * only by request code.
         */
        private val PICK_IMAGE = 111
    }
}
