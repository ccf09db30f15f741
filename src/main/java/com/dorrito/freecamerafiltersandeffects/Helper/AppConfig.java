package com.dorrito.freecamerafiltersandeffects.Helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppConfig {
    private static final int PERMISSIONS_REQUEST = 100;
    /** Storage access that a gallery image needs; from Android 13 on, storage access is never granted. */
    public static final String STORAGE_PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.CAMERA, STORAGE_PERMISSION}
            : new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE_PERMISSION};

    /** Asks for those of the camera and storage permissions that are not granted yet. */
    public static void askPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSIONS_REQUEST);
        }
    }

    /** The Uri of the image that Utils.saveImage stored under this name. */
    public static Uri getImageUri(Context context, String name) {
        return Uri.fromFile(new File(Utils.imageFolder(context), name));
    }

    /** Writes the bitmap under this name in the outside pictures folder (nothing for null) and returns its Uri. */
    public static Uri getImageUriFromBitmap(Bitmap bitmap, String name) {
        File file = new File(Utils.externalFolder(), name);
        if (bitmap != null) {
            Utils.writePng(bitmap, file);
        }
        return Uri.fromFile(file);
    }
}
