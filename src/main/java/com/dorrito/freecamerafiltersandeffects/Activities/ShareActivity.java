/*
 * Shows an image handed over as a Base64 string through Preferences, and lets the user save it and
 * send it to other apps. onCreate decodes the string on a background task and loads the result
 * into mainImage with Glide. The save button runs callSaveArea, which writes image_bitmap through
 * Utils and stores a FileProvider content URI in picAddress. Most share buttons read picAddress,
 * so they only work after a save. The instaImage button instead saves whatever mainImage currently
 * displays.
 */
package com.dorrito.freecamerafiltersandeffects.Activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.dorrito.freecamerafiltersandeffects.Helper.Preferences;
import com.dorrito.freecamerafiltersandeffects.Helper.Utils;
import com.dorrito.freecamerafiltersandeffects.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivity extends AppCompatActivity {
    RelativeLayout native_unit;
    /**
     * Bound by initView, which has to run before onCreate touches any of these views or sets their
     * listeners.
     */
    ImageView mainImage,fbImage,instaImage,whatsAppImage,messengerImage,shareOther,back_press;
    /**
     * Written by the background decode and read later by Glide and by callSaveArea. It stays null
     * if there is no stored string or the bytes are not an image, and also until the decode
     * finishes.
     */
    Bitmap image_bitmap;
    /**
     * Assigned near the end of onCreate. The click handlers that read it only run after onCreate
     * returns, so it is set by then.
     */
    Context context;
    /**
     * String form of the content URI made by callSaveArea. It stays null until the user saves, and
     * the share handlers check it before sending.
     */
    String picAddress;
    TextView save;
    /**
     * Taken from the "image_name" intent extra and passed to Utils as the saved file's name. It is
     * null if the extra is missing.
     */
    String image_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        native_unit=findViewById(R.id.native_unit);
        LinearLayout addview=findViewById(R.id.adView);
        initView();
        image_name = getIntent().getStringExtra("image_name");
        final Preferences preferences=new Preferences(ShareActivity.this);
        // A null result skips the decode entirely, so no dialog is shown and mainImage keeps its
        // layout content.
        String encodedImage=preferences.getByte();
        // The anonymous task below captures this local, so it has to be effectively final. That is
        // why it is assigned exactly once, inside the branch, before the task is created.
        ProgressDialog dialog;
        if (encodedImage!=null)
        {
            dialog=new ProgressDialog(ShareActivity.this);
            dialog.setTitle("Decoding");
            // Decode the Base64-encoded image off the UI thread, then show it
            new AsyncTask<Void,Void,Void>()
            {
                @Override
                protected void onPreExecute()
                {
                    super.onPreExecute();
                    dialog.show();
                }

                @Override
                protected Void doInBackground(Void... voids)
                {
                    // BitmapFactory.decodeByteArray returns null when the decoded bytes are not a
                    // readable image, so image_bitmap can be null even when encodedImage is set.
                    byte[] imageAsBytes = Base64.decode(encodedImage, Base64.DEFAULT);
                     image_bitmap = BitmapFactory.decodeByteArray( imageAsBytes, 0, imageAsBytes.length);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid)
                {
                    super.onPostExecute(aVoid);
                    // A screen closed during the decode has nothing left to show the image in.
                    if (isDestroyed()) {
                        return;
                    }
                    Glide.with(ShareActivity.this)
                            .load(image_bitmap)
                            .into(mainImage);
                    dialog.dismiss();

                }
            }.execute();


        }

        // Back simply closes the screen; the saved files, if any, stay on disk.
        back_press.setOnClickListener((v)->finish()
        );

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSaveArea();
            }
        });

        // Set before any click can arrive, because listeners fire only after onCreate has
        // returned.
        context = this;

        whatsAppImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picAddress != null && !TextUtils.isEmpty(picAddress)) {

                    Uri waImageuri = Uri.parse(picAddress);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.setPackage("com.whatsapp");
                    intent.putExtra(Intent.EXTRA_STREAM, waImageuri);
                    // This second setType replaces "text/plain", so the intent goes out with type
                    // image/jpeg.
                    intent.setType("image/jpeg");
                    // The read grant lets the receiving app open the FileProvider content URI held
                    // in picAddress.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try
                    {
                        context.startActivity(intent);
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Please save image first", Toast.LENGTH_SHORT).show();
                }
            }
        });




        fbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picAddress!=null && !TextUtils.isEmpty(picAddress)) {
                    Intent share = new Intent(Intent.ACTION_VIEW);
                    share.setType("image/*");
                    // setAction overrides the ACTION_VIEW given to the constructor, so the intent
                    // actually sent is ACTION_SEND.
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse(picAddress));
                    share.setPackage("com.facebook.orca");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        // The chooser wraps an intent that is already limited to one package.
                        startActivity(Intent.createChooser(share, "Share images..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(ShareActivity.this, "Install Facebook Messenger first", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(context, "Please save image first", Toast.LENGTH_SHORT).show();

                }
            }
        });

        instaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawing cache captures what the ImageView currently shows. This path
                // therefore needs no prior save and never updates picAddress.
                mainImage.buildDrawingCache();
                Bitmap bitmap = mainImage.getDrawingCache();
                // Writes a timestamped PNG copy into the app's external pictures folder.
                getLocalBitmapUri(bitmap);
                File file =  Utils.saveImage(context, bitmap, image_name);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setPackage("com.instagram.android");
                share.setType("image/*");
                // The authority passed here is the package name, the same one callSaveArea uses.
                // It has to match the authority declared for the FileProvider, or getUriForFile
                // throws.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                        context,
                        getPackageName(),
                        file));
                try {
                    startActivity(Intent.createChooser(share, "Share image..."));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ShareActivity.this, "Install instagram first",
                            Toast.LENGTH_LONG).show();
                }

            }
        });
        messengerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picAddress!=null && !TextUtils.isEmpty(picAddress)) {
                    Intent share = new Intent(Intent.ACTION_VIEW);
                    share.setType("image/*");
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse(picAddress));
                    share.setPackage("com.facebook.orca");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(Intent.createChooser(share, "Share images..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(ShareActivity.this, "Install Facebook Messenger first", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(context, "Please save image first", Toast.LENGTH_SHORT).show();

                }
            }
        });

        shareOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picAddress!=null && !TextUtils.isEmpty(picAddress)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(picAddress));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Send Via");
                    // No package and a wildcard type, so the system offers every app that handles
                    // ACTION_SEND.
                    intent.setType("*/*");
                    startActivity(intent);
                }
                else {
                    Toast.makeText(context, "Please save image first", Toast.LENGTH_SHORT).show();
                }}

        });



    }

    /**
     * Writes image_bitmap twice. The copy from saveImage becomes the shareable content URI in
     * picAddress, and the copy from saveExternalImage is only reported in the toast. picAddress is
     * set only after both calls return.
     */
    private void callSaveArea() {
        File file = Utils.saveImage(context, image_bitmap, image_name);
        File file2 = Utils.saveExternalImage(this, image_bitmap, image_name);
        picAddress = String.valueOf(FileProvider.getUriForFile(
                context,
                context.getPackageName(),
                file));
        Toast.makeText(this, file2.getAbsolutePath() + "saved to galery", Toast.LENGTH_LONG).show();
    }

    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {

            // The millisecond timestamp gives each call a new file name, so earlier copies are
            // never overwritten.
            File file =  new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 90 for this format.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    private void initView() {
        mainImage=findViewById(R.id.image);
        fbImage=findViewById(R.id.fb);
        instaImage=findViewById(R.id.instagram);
        whatsAppImage=findViewById(R.id.whatsapp);
        messengerImage=findViewById(R.id.messanger);
        shareOther=findViewById(R.id.share_external);
        back_press=findViewById(R.id.back_press);
        save=findViewById(R.id.save);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up item closes the screen, the same as back_press.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
