package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class PlatformUtil {

    /**
     * Offers the image to the apps that take an ACTION_SEND of image/*. It goes through the media
     * store, which hands them a content uri that they may read.
     */
    public static void originalShareImage(Activity activity, String path) throws FileNotFoundException {
        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), path,
                new File(path).getName(), null);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
