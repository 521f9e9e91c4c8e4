/*
 * Static bridge that the script side calls into for ads, analytics, device info, screenshots,
 * notifications, links and sharing. init must run first: it stores the activity that most other
 * methods need, and several of them return a fallback ("000", "", false) or do nothing while it is
 * still null. showRewardAd loads a reward video and forwards each listener event name to the JS
 * function the caller names, then shows the ad on the main thread once loading succeeds.
 * Screenshot, gallery, vibration, notification and sharing work is passed on to helper classes.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.umeng.commonsdk.utils.UMUtils;
import com.solnevik.cn.core.AdManager;
import com.solnevik.cn.core.StatisticsManager;
import com.solnevik.cn.core.callback.RewardedAdListener;
import com.solnevik.cn.core.rewardvideo.RewardVideo;
import com.solnevik.notification.local.NotificationUtil;

import java.io.File;

public class SDKUtils {

    /**
     * One shared instance: every showRewardAd call loads into this same object, and the show step
     * posted on load success calls showRewardedVideoAd on it.
     */
    static RewardVideo rewardVideo = new RewardVideo();
	/**
	 * Set only by init and read by every bridge method that needs a Context, so calls made before
	 * init see null.
	 */
	private static Activity mActivity;

    /**
     * sdk初始化
     *
     * @param activity
     */
    public static void init(final Activity activity, String adAppId, String adAppKey, String adPlacement, String umAppKey, String umMessageSecret) {

        // Stored before the SDKs start, so the bridge methods can use the activity as soon as init
        // has begun.
        mActivity = activity;
        // 广告sdk初始化
        AdManager.initAdSdk(activity, adAppId, adAppKey, adPlacement);

        // 统计分析初始化
        StatisticsManager.initStatistics(activity, umAppKey, umMessageSecret, "",
                UMUtils.getChannelByXML(activity));
    }


	/**
	 * Vibrator
	 *
	 * @param ms
	 *            停留时间，手机震动ms
	 */
	public static void startVibrator(int ms) {
		if (mActivity != null) {
			VibratorUtils.startVibrator(mActivity, ms);
		}
	}

    /**
     * 获取设备ID
     *
     * @return
     */
    public static String getDeviceId() {
        if (mActivity != null) {
            return DeviceIdUtil.getDeviceId(mActivity);
        } else {
            // Fixed fallback returned before init, so callers get a string instead of null.
            return "000";
        }
    }

	/**
	 * 激励视频广告
	 */
    public static boolean showRewardAd(final String callbackName) {

        // Each callback passes a fixed event name as the only argument to the JS function named by
        // callbackName, so the script tells events apart by that string; for example, a successful
        // load calls it with "onRewardedVideoLoadSuccess".
        rewardVideo.loadRewardedVideoAd("normal_reward_video", new RewardedAdListener() {
            @Override
            public void onRewardedVideoLoadSuccess() {
                CocoUtils.invokeJsMethod(mActivity, callbackName, "onRewardedVideoLoadSuccess");
                // 在主线程播放激励视频
                Handler mainHandler = new Handler(mActivity.getMainLooper());
                // Showing is posted to the activity's main looper, so it runs on the UI thread
                // whatever thread delivered the load callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        rewardVideo.showRewardedVideoAd();
                    }
                });
            }

            @Override
            public void onRewardedVideoLoadFailure(String reason) {
                // The failure reason is not forwarded; the script only sees the fixed event name.
                CocoUtils.invokeJsMethod(mActivity, callbackName, "onRewardedVideoFailed");
            }

            @Override
            public void onRewardedVideoClicked() {
                CocoUtils.invokeJsMethod(mActivity, callbackName, "onRewardedVideoClicked");
            }

            @Override
            public void onRewardedVideoClosed() {
                CocoUtils.invokeJsMethod(mActivity, callbackName, "onRewardedVideoClosed");
            }

            @Override
            public void onRewardedVideoCompleted() {
                CocoUtils.invokeJsMethod(mActivity, callbackName, "onRewardedVideoCompleted");
            }

            @Override
            public void onRewardedVideoStarted() {
                CocoUtils.invokeJsMethod(mActivity, callbackName, "onRewardedVideoStarted");

            }
        });
        // Returns true as soon as loading is requested; the outcome reaches the script only
        // through the callbacks above.
        return true;
    }

    /**
     * 当前广告渠道
     *
     * @return 返回渠道标识字符串
     */
    public static String getCurrentChannel() {
        // Constant value; no channel lookup is done.
        return "2";
    }

	/**
	 * 是否有激励视频广告，始终返回true
	 * @return
	 */
	public static boolean hasRewardAd() {
			// Fixed true, whether or not an ad has been loaded.
			return true;
	}

    /**
     * 统计事件
     *
     * @param eventID    事件ID
     * @param eventLabel 事件一些信息
     */
    public static void trackEvent(String eventID, String eventLabel) {
        StatisticsManager.customEvent(eventID, eventLabel);
    }

	/**
	 * 保存当前屏幕为图片, 返回图片名路径
	 *
	 * @return 图片在手机存储目录的路径
	 */
	public static String saveScreenImage() {
		if (mActivity != null) {
			return ScreenUtils.saveScreenImage(mActivity);
		}
		// Empty string means no activity yet, the same failure signal ScreenUtils.saveScreenImage
		// returns.
		return "";
	}

	/**
	 * @param filePath
	 *            图片路径
	 */
	public static void saveToPhoto(String filePath) {
		if (mActivity != null) {
			ScreenUtils.saveToGallery(mActivity, filePath);
		}
	}

	/**
	 * 添加截屏监听
	 * methodName为监听截屏后回到调js方法名，例如didScreenShoot
	 */
	public static void setScreenCutListener(String methodName) {
		// Static setter, so it takes effect before any detector exists and applies to every
		// instance.
		ScreenshotDetector.setNotifyMethodName(methodName);
	}

	/**
	 * cocos 截图
	 */
	public static void getScreenShot(final String callbackName) {
		// Named by the current time in milliseconds inside the app's private files directory,
		// giving "<millis>.png".
		String filePath = mActivity.getFileStreamPath(System.currentTimeMillis() + ".png").getAbsolutePath();
		//返回调用js方法名
		Cocos2dxGLSurfaceViewPlus.capture(filePath, new Cocos2dxGLSurfaceViewPlus.FunCallback<String>() {
			@Override
			public void onResult(int statusCode, String filePath) {
				// Only the file path is passed to the script; statusCode is not forwarded.
				CocoUtils.invokeJsMethod(mActivity, callbackName, filePath);
			}
		});
	}

    /**
     * 设置 本地通知
     *
     * @param id    通知id
     * @param title 通知标题
     * @param text  通知内容
     * @param local
     */

    public static void setLocalNotification(String id, String title, String text, int local) {
        // Integer.valueOf throws NumberFormatException for a non-numeric id, and it is not caught
        // here; "7" becomes 7.
        NotificationUtil.SetLocalNotification(Integer.valueOf(id), title, text, local);
    }

    /**
     * 取消 某本地通知
     *
     * @param id 通知id
     */
    public static void cancelLocalNotification(String id) {
        // Uses the same string-to-int conversion as setLocalNotification, so the ids must match as
        // numbers.
        NotificationUtil.CancelLocalNotification(Integer.valueOf(id));

    }

    /**
     * 取消 所有本地通知
     */
    public static void cancelAllLocalNotification() {
        NotificationUtil.CancelAllLocalNotification();
    }


    /**
     * 打开 URL 地址
     *
     * @param url
     * @return
     */

    public static boolean openLink(String url) {
        // Without an activity there is nothing to start the intent from, so it reports false.
        if (mActivity == null) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // NEW_TASK lets the viewer open in its own task rather than on top of the game's
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Any failure, such as no app handling the URI, comes back as false instead of
            // reaching the script as an exception.
            return false;
        }
    }

    /**
     * 分享 图片
     *
     * @param type 分享类型
     * @param path 图片路径
     * @return
     */
    public static boolean originalShareImage(String type, String path) {
        if (mActivity == null) {
            return false;
        }
        try {
            // Only path is passed on; type is not used.
            PlatformUtil.originalShareImage(mActivity, path);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getExternalDir() {
        String name = "pubTapUniversity";
        File file = new File(Environment.getExternalStorageDirectory() + File.separator, name);
        if (!file.exists()) {
            file.mkdir();
        }
        // The trailing slash lets callers append a file name directly; mkdir creates only the last
        // level under the external storage root.
        return file.getAbsolutePath() + "/";
    }
}
