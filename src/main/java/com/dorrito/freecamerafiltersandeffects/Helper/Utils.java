package com.dorrito.freecamerafiltersandeffects.Helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

    /** The path of the image behind a Uri; a Uri that no provider answers, such as a file Uri, gives its own path. */
    public static String getRealPathFromURI(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return uri.getPath();
    }

    /** Decodes the file and turns it upright by its EXIF orientation. */
    public static Bitmap rotateAutoImage(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotate(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotate(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotate(bitmap, 270);
            default:
                return bitmap;
        }
    }

    /** Scales the bitmap down so that its longer side is at most maxSize, keeping the aspect (null for null). */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (Math.max(width, height) <= maxSize) {
            return image;
        }
        float ratio = (float) width / height;
        if (ratio > 1) {
            width = maxSize;
            height = Math.max(1, Math.round(maxSize / ratio));
        } else {
            height = maxSize;
            width = Math.max(1, Math.round(maxSize * ratio));
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public static Bitmap rotateImage(Bitmap bitmap) {
        return rotate(bitmap, 90);
    }

    /** Writes the bitmap as a PNG inside the app's storage, where the FileProvider shares it from. */
    public static File saveImage(Context context, Bitmap bitmap, String name) {
        return writePng(bitmap, new File(imageFolder(context), name));
    }

    /** Writes a copy of the bitmap as a PNG in the outside pictures folder. */
    public static File saveExternalImage(Context context, Bitmap bitmap, String name) {
        return writePng(bitmap, new File(externalFolder(), name));
    }

    static File imageFolder(Context context) {
        return context.getFilesDir();
    }

    static File externalFolder() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "FreeCameraFilters");
        folder.mkdirs();
        return folder;
    }

    static File writePng(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
