/*
 * Saves screen images and publishes them to the gallery. saveScreenImage draws the activity's
 * decor view into an ARGB bitmap and writes it as JPEG to a "university" folder under the external
 * cache. It returns that path, or "" on any failure. saveToGallery copies an existing image file
 * into MediaStore and broadcasts a media-scan request for it.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenUtils {

    /**
     * 截取当前屏幕画面并保存
     */
    public static String saveScreenImage(Activity activity) {
        // Created on demand; mkdir makes only this last folder, under the app's external cache
        // directory.
        File externalPath = new File(activity.getExternalCacheDir() + File.separator, "university");
        if(!externalPath.exists()){
            externalPath.mkdir();
        }
        // Millisecond timestamp name, for example "<millis>.jpg", so repeated captures get
        // separate files.
        String fileName = System.currentTimeMillis() + ".jpg";

        File imageFile = new File(externalPath, fileName);
        String imagePath = imageFile.getPath();
        View decorView = activity.getWindow().getDecorView();
        Bitmap bitmap = null;
        try {
            //2、生成bitmap
            bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
            //3、绑定到bitmap上
            Canvas canvas = new Canvas();
            // The canvas draws into the bitmap, so decorView.draw fills the bitmap directly.
            canvas.setBitmap(bitmap);
            //4、将decorView的内容画到canvas上，同时也就画到了bitmap上
            decorView.draw(canvas);

            //5、保存获取到的bitmap到手机
            try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                // JPEG quality 50 on the 0–100 scale, which keeps files small at some cost in
                // detail.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                // The path is returned once the stream is closed. "" is the only failure signal to
                // callers.
                return imagePath;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Reached when the file cannot be opened, for example if the folder could not be
                // created.
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Catches other failures too: Bitmap.createBitmap throws IllegalArgumentException when
            // the view has zero width or height, for example before layout.
            return "";
        }
    }

    /**
     * 将图片文件插入系统相册并通知媒体扫描
     * @param context  Application context
     * @param filePath 图片路径
     */
    public static void saveToGallery(Context context, String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            // A missing source file is ignored without any signal to the caller.
            return;
        }

        // Display name for the gallery copy, independent of the source file's name.
        String fileName = System.currentTimeMillis() + ".jpg";

        try {
            // FileNotFoundException for an unreadable source file is an IOException, so it lands
            // in the catch below and is only logged.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath, fileName, null);
            Uri outUri = Uri.fromFile(file);
            // The scan request names the source file's URI, not the inserted copy.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri);
            context.sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
