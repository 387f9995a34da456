package com.melsaria.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Starts the camera or the gallery for a fragment; the result comes to its onActivityResult.
 */
public class ImagePicker {

    public static final int REQUEST_CAMERA = 5001;
    public static final int REQUEST_ALBUM = 5002;

    // Authority of com.melsaria.luckykoi.main.MyFileProvider in the manifest.
    private static final String AUTHORITY = "com.melsaria.luckykoi.fileprovider";

    // Where the last openCamera asked the camera to write its picture.
    public static Uri cameraUri;

    // The picture goes to <cache>/camera_<time>.jpg, shared with the camera through MyFileProvider.
    public static void openCamera(Fragment fragment) {
        Context context = fragment.getContext();
        File file = new File(context.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        cameraUri = FileProvider.getUriForFile(context, AUTHORITY, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(intent, REQUEST_CAMERA);
    }

    // The picked picture's Uri comes back in the result Intent's data.
    public static void openAlbum(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_ALBUM);
    }
}
