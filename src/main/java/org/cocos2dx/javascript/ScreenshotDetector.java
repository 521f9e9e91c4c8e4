/*
 * Detects screenshots by watching the MediaStore external images table while the activity is in
 * the foreground. On each change it queries the newest row and checks that its path contains a
 * screenshot keyword and that it was added within 10 seconds. If both hold, it calls the script
 * function named by the static methodName with the file path. init must receive an Activity,
 * onResume registers the observer after first unregistering it, and onPause unregisters it and
 * clears the foreground flag. The observer is created lazily and reused, so register and
 * unregister always act on the same object until onDestroy drops it.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

public class ScreenshotDetector {
    private static final String TAG = "ScreenShotDetector";
    static final boolean DEBUG = true;
    /**
     * Only DATA and DATE_ADDED are read from the query results.
     */
    private static final String[] PROJECTION = new String[] {
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED  };
    /**
     * Newest first, so moveToFirst lands on the most recently added image.
     */
    private static final String SORT_ORDER = MediaStore.Images.ImageColumns.DATE_ADDED  + " DESC";
    /**
     * Seconds, matching the unit of DATE_ADDED.
     */
    private static final long DEFAULT_DETECT_WINDOW_SECONDS = 10;

    //匹配的uri
    private static final String EXTERNAL_CONTENT_URI_MATCHER = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();

    Activity mProviderActivity;
    /**
     * Delivery to the script happens only while this is true, between onResume and onPause.
     */
    boolean isFrontState = false;
    private ContentResolver mScreenResolver;
    private ContentObserver mScreenShotFileObserver;
    /**
     * Static default, shared by all instances and replaced by setNotifyMethodName.
     */
    private static String methodName = "didScreenShoot";

    public ScreenshotDetector() {
    }

    /**
     * Case-insensitive for the Latin keywords, so "/DCIM/Screenshots/Screenshot_1.png" matches;
     * the two non-Latin keywords are matched as written.
     */
    private static boolean matchPath(String data) {
        //匹配路径，加入各种定制机型适配
        return data.toLowerCase().contains("screenshot") ||
                data.contains("截屏") ||
                data.contains("截图") ||
                data.toLowerCase().contains("screenshots");
    }

    /**
     * 匹配当前时间与添加时间
     * @param currentTimeSeconds 当前时间(秒为单位)
     * @param dateAddedSeconds 文件创建时间(秒为单位)
     * @return
     */
    private static boolean matchTime(long currentTimeSeconds, long dateAddedSeconds) {
        // Uses the absolute difference, so small clock skew either way is tolerated: now 1000 and
        // added 995 gives 5 ≤ 10, a match; added 985 gives 15, no match.
        return Math.abs(currentTimeSeconds - dateAddedSeconds) <= DEFAULT_DETECT_WINDOW_SECONDS;
    }

    private ContentObserver peekObserver() {

        if (mScreenShotFileObserver == null) {
            // No Handler is given, so onChange runs on whatever thread delivers the notification,
            // not on the main thread.
            mScreenShotFileObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    // 忽略MTP通知
                    if (uri != null && uri.toString().endsWith("notifyMtp=1")) {
                        return;
                    }
                    // Only changes under the external images URI are handled, and only while a
                    // resolver is set; onDestroy clears it.
                    if (uri != null && uri.toString().startsWith(EXTERNAL_CONTENT_URI_MATCHER) && mScreenResolver != null) {
                        //说明是媒体库相关的变化，所以触发查询数据库操作，以便得到真实生成文件的文件名
                        Cursor cursor = null;
                        try {
                            // Queries the changed URI itself; for a whole-table URI the sort order
                            // puts the newest image first.
                            cursor = mScreenResolver.query(uri, PROJECTION, null, null, SORT_ORDER);
                            if(cursor != null && cursor.moveToFirst()) {
                                final String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                                final long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                                // Converted from milliseconds to seconds to compare with
                                // DATE_ADDED.
                                final long currentTime = System.currentTimeMillis() / 1000;
                                if (matchPath(data) && matchTime(currentTime, dateAdded)) {
                                    onScreenShotEvent(data);
                                }
                            }
                        } catch (Throwable e) {
                            // Any error is logged and the observer stays registered for later
                            // changes.
                            e.printStackTrace();
                        } finally {
                            // The cursor is closed on every path, including after an exception.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }

                    super.onChange(selfChange, uri);
                }
            };
        }

        return mScreenShotFileObserver;
    }

    public void init(Context context) {
        // The cast throws ClassCastException when the context is not an Activity.
        mProviderActivity = (Activity) context;
    }


    public static void setNotifyMethodName(String name){
        methodName = name;
    }

    public void onResume() {
        isFrontState = true;

        //先注销已有的监听，避免重复注册
        if (mScreenResolver != null) {
            // Removes the shared observer first, so two onResume calls without an onPause in
            // between leave only one registration.
            mScreenResolver.unregisterContentObserver(peekObserver());
        }
        Log.d(TAG, "onResume: ");

        // Without init there is no activity, so nothing is registered.
        if (null == mProviderActivity) return;
        mScreenResolver = mProviderActivity.getContentResolver();
        mScreenResolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, peekObserver() );

    }

    public void onPause() {
        Log.d(TAG, "onPause: ");
        isFrontState = false;
        if (mScreenResolver != null) {
            mScreenResolver.unregisterContentObserver(peekObserver());
        }
    }

    public void onDestroy() {
        mScreenResolver = null;
        // Both references are dropped; a later onResume would build a new observer and fetch the
        // resolver again.
        mScreenShotFileObserver = null;
    }

    private void onScreenShotEvent(final String path) {
        // Drops the event when in the background or when the method name is empty.
        if (isFrontState) {
            if ( ! TextUtils.isEmpty(methodName)){
                CocoUtils.invokeJsMethod(mProviderActivity, methodName, path);
            }
        }
    }
}
