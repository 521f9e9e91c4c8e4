/*
 * Picks one of two optional reward-video modules at runtime, finds their classes by name and
 * drives them only through reflection, so this class works whether either module is packaged. A
 * load call reads the stored config for the position, picks a module, creates a fresh instance of
 * its class, and calls that instance's setters and its load method; showByteDance records which
 * module was picked. showRewardedVideoAd later posts to the main thread, reads the picked
 * instance's public ad field to see whether loading has produced an ad, and calls its show method
 * only then. A listener goes in either through the two-argument load or through
 * setOnRewardVideoAdListener, which reaches only instances already created, so it must follow a
 * load. Checked exceptions from each reflective step are printed and swallowed, and no method
 * returns a result to the caller.
 */
package com.solnevik.cn.core.rewardvideo;

import android.app.Activity;
import android.os.Handler;

import com.solnevik.cn.core.AdManager;
import com.solnevik.cn.core.Constants;
import com.solnevik.cn.core.bean.ConfigBean;
import com.solnevik.cn.core.callback.RewardedAdListener;
import com.solnevik.cn.core.utils.DataUtil;
import com.solnevik.cn.core.utils.LogUtils;
import com.solnevik.cn.core.utils.RandomUtil;
import com.solnevik.cn.core.utils.SPUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class RewardVideo {

    private static final String TAG = "RewardVideo";

    // 当前广告位Id
    private String mPosId;
    /**
     * Set true just before a show method is invoked and reset to false after each load attempt
     * that found config data; it is not reset when params is null.
     */
    private boolean isShow = false;//是否已展示过广告
    /**
     * Class objects found in the constructor; they stay null when their class is absent, and the
     * has-flags below guard every use in the load methods.
     */
    private Class<?> mByteDanceRewardVideo;
    /**
     * These two flags are fixed at construction and choose the load branch: both true lets the
     * TTAD rate decide, exactly one true forces that module, and both false only logs.
     */
    private boolean hasByteDance;
    private Class<?> mTencentRewardVideo;
    private boolean hasTencent;
    /**
     * Each load that picks a module replaces that module's instance with a new one; the other
     * module's instance from an earlier load is kept as it was.
     */
    private Object newByteDanceInstance;
    private Object newTencentInstance;
    /**
     * Copies of each instance's public ad field, read on the main thread inside
     * showRewardedVideoAd; they keep their previous value when the reflective read fails or when
     * no instance exists.
     */
    private Object mttRewardVideoAd;
    private Object rewardVideoAD;
    /**
     * True when the last load picked the ByteDance class. It is set after the constructor succeeds
     * but before the setters run, so it stays true even if setPosId or the load call then throws.
     */
    private boolean showByteDance = false;

    /**
     * Class.forName runs once per RewardVideo object, so a module added later is seen only by a
     * newly built RewardVideo.
     */
    public RewardVideo() {
        try {
            mByteDanceRewardVideo = Class.forName("com.solnevik.bytedance.rewardvideo.ByteDanceRewardVideo");
            hasByteDance = true;
        } catch (ClassNotFoundException e) {
            // A missing module class is an expected case here: the trace is printed and the flag
            // is set false, and construction goes on.
            e.printStackTrace();
            hasByteDance = false;
        }
        try {
            mTencentRewardVideo = Class.forName("com.solnevik.tencent.rewardvideo.TencentRewardVideo");
            hasTencent = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            hasTencent = false;
        }
    }

    /**
     * 加载广告
     *
     * @param posId    激励视频广告ID
     */
    public void loadRewardedVideoAd(String posId) {
        // Stored before the SDK check, so it changes even when the method then returns without
        // loading anything.
        mPosId = posId;
        // AdManager.mActivity is needed later for the Tencent load and for the show calls, so
        // nothing is attempted without it.
        if (AdManager.mActivity == null) {
            LogUtils.e("SDK未初始化");
            return;
        }

        // Looks up this position's settings in the config string kept by SPUtils; a null result
        // skips the load and only logs. An unchecked exception from getTTAD or getGDTAD is not
        // among the caught types and leaves this method.
        ConfigBean params = DataUtil.getParams(SPUtils.getInstance().getString(Constants.ConfigData), posId, "2");
        // Worked case: with only ByteDanceRewardVideo packaged, hasByteDance is true and
        // hasTencent is false, so this branch runs and the rate in the config is never read.
        if (hasByteDance && !hasTencent) {//穿山甲
            if (params != null) {
                try {
                    // getConstructor finds only a public no-argument constructor; if it is
                    // missing, NoSuchMethodException is caught below and no new instance is made,
                    // so the earlier instance and showByteDance stay as they were.
                    newByteDanceInstance = mByteDanceRewardVideo.getConstructor().newInstance();

                    showByteDance = true;
                    // This overload attaches no listener to the fresh instance; call
                    // setOnRewardVideoAdListener after this returns if callbacks are needed.
                    mByteDanceRewardVideo.getMethod("setPosId", String.class).invoke(newByteDanceInstance, posId);
                    // The ByteDance load takes only the advert id, while the Tencent load below
                    // also needs the Activity and the app id from the GDTAD settings.
                    mByteDanceRewardVideo.getMethod("loadTTRewardVideo", String.class).invoke(newByteDanceInstance, params.getTTAD().getAdvertId());

                    LogUtils.e("穿山甲视频广告ID", params.getTTAD().getAdvertId());
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                // Reached even when a reflective call failed, since every checked reflection
                // exception is caught inside the try.
                isShow = false;
            } else {
                LogUtils.e(TAG, "广告配置数据异常");
            }
        } else if (!hasByteDance && hasTencent) {
            if (params != null) {
                try {
                    newTencentInstance = mTencentRewardVideo.getConstructor().newInstance();

                    showByteDance = false;
                    mTencentRewardVideo.getMethod("setPosId", String.class).invoke(newTencentInstance, posId);
                    // getMethod must match the parameter types Activity, String, String exactly,
                    // or NoSuchMethodException is caught and the instance is left created but not
                    // loading.
                    mTencentRewardVideo.getMethod("loadTencentRewardedVideoAd", Activity.class, String.class, String.class).invoke(newTencentInstance, AdManager.mActivity, params.getGDTAD().getAppid(), params.getGDTAD().getAdvertId());

                    LogUtils.e("优量汇视频广告ID", params.getGDTAD().getAdvertId());
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                isShow = false;
            } else {
                LogUtils.e(TAG, "广告配置数据异常");
            }
        } else if (hasByteDance && hasTencent) {
            if (params != null) {
                // With both modules packaged, selectPlatform decides from the TTAD rate: a true
                // result takes the ByteDance branch and false the Tencent one, so consecutive
                // loads for the same position may pick different modules.
                if (RandomUtil.selectPlatform(params.getTTAD().getRate())) {//穿山甲
                    try {
                        newByteDanceInstance = mByteDanceRewardVideo.getConstructor().newInstance();

                        showByteDance = true;
                        mByteDanceRewardVideo.getMethod("setPosId", String.class).invoke(newByteDanceInstance, posId);
                        mByteDanceRewardVideo.getMethod("loadTTRewardVideo", String.class).invoke(newByteDanceInstance, params.getTTAD().getAdvertId());

                        LogUtils.e("穿山甲视频广告ID", params.getTTAD().getAdvertId());
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                } else {//广点通
                    try {
                        newTencentInstance = mTencentRewardVideo.getConstructor().newInstance();

                        showByteDance = false;
                        mTencentRewardVideo.getMethod("setPosId", String.class).invoke(newTencentInstance, posId);
                        mTencentRewardVideo.getMethod("loadTencentRewardedVideoAd", Activity.class, String.class, String.class).invoke(newTencentInstance, AdManager.mActivity, params.getGDTAD().getAppid(), params.getGDTAD().getAdvertId());

                        LogUtils.e("优量汇视频广告ID", params.getGDTAD().getAdvertId());
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                // Shared by both random branches, so isShow is reset whichever module was picked
                // and whether or not its calls succeeded.
                isShow = false;
            } else {
                LogUtils.e(TAG, "广告配置数据异常");
            }
        } else {
            // Reached only when neither class was found in the constructor; no instance is created
            // and showByteDance is left unchanged.
            LogUtils.e("穿山甲和广点通SDK都未配置");
        }
    }

    /**
     * 加载广告
     *
     * @param posId    激励视频广告ID
     */
    public void loadRewardedVideoAd(String posId, RewardedAdListener rewardedAdListener) {
        // Same flow as the one-argument overload, except the listener is set on the fresh instance
        // before setPosId and the load call, so it is already attached when loading begins.
        mPosId = posId;
        if (AdManager.mActivity == null) {
            LogUtils.e("SDK未初始化");
            return;
        }

        ConfigBean params = DataUtil.getParams(SPUtils.getInstance().getString(Constants.ConfigData), posId, "2");
        if (hasByteDance && !hasTencent) {//穿山甲
            if (params != null) {
                try {
                    newByteDanceInstance = mByteDanceRewardVideo.getConstructor().newInstance();

                    showByteDance = true;
                    // An exception wrapped in InvocationTargetException here skips setPosId and
                    // the load call for this instance, since they share one try block.
                    mByteDanceRewardVideo.getMethod("setRewardedAdListener", RewardedAdListener.class).invoke(newByteDanceInstance, rewardedAdListener);
                    mByteDanceRewardVideo.getMethod("setPosId", String.class).invoke(newByteDanceInstance, posId);
                    mByteDanceRewardVideo.getMethod("loadTTRewardVideo", String.class).invoke(newByteDanceInstance, params.getTTAD().getAdvertId());

                    LogUtils.e("穿山甲视频广告ID", params.getTTAD().getAdvertId());
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                isShow = false;
            } else {
                LogUtils.e(TAG, "广告配置数据异常");
            }
        } else if (!hasByteDance && hasTencent) {
            if (params != null) {
                try {
                    newTencentInstance = mTencentRewardVideo.getConstructor().newInstance();

                    showByteDance = false;
                    mTencentRewardVideo.getMethod("setRewardedAdListener", RewardedAdListener.class).invoke(newTencentInstance, rewardedAdListener);
                    mTencentRewardVideo.getMethod("setPosId", String.class).invoke(newTencentInstance, posId);
                    mTencentRewardVideo.getMethod("loadTencentRewardedVideoAd", Activity.class, String.class, String.class).invoke(newTencentInstance, AdManager.mActivity, params.getGDTAD().getAppid(), params.getGDTAD().getAdvertId());

                    LogUtils.e("优量汇视频广告ID", params.getGDTAD().getAdvertId());
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                isShow = false;
            } else {
                LogUtils.e(TAG, "广告配置数据异常");
            }
        } else if (hasByteDance && hasTencent) {
            if (params != null) {
                // Same random choice as in the one-argument overload; a listener passed here
                // reaches only the instance created in the chosen branch.
                if (RandomUtil.selectPlatform(params.getTTAD().getRate())) {//穿山甲
                    try {
                        newByteDanceInstance = mByteDanceRewardVideo.getConstructor().newInstance();

                        showByteDance = true;
                        mByteDanceRewardVideo.getMethod("setRewardedAdListener", RewardedAdListener.class).invoke(newByteDanceInstance, rewardedAdListener);
                        mByteDanceRewardVideo.getMethod("setPosId", String.class).invoke(newByteDanceInstance, posId);
                        mByteDanceRewardVideo.getMethod("loadTTRewardVideo", String.class).invoke(newByteDanceInstance, params.getTTAD().getAdvertId());

                        LogUtils.e("穿山甲视频广告ID", params.getTTAD().getAdvertId());
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                } else {//广点通
                    try {
                        newTencentInstance = mTencentRewardVideo.getConstructor().newInstance();

                        showByteDance = false;
                        mTencentRewardVideo.getMethod("setRewardedAdListener", RewardedAdListener.class).invoke(newTencentInstance, rewardedAdListener);
                        mTencentRewardVideo.getMethod("setPosId", String.class).invoke(newTencentInstance, posId);
                        mTencentRewardVideo.getMethod("loadTencentRewardedVideoAd", Activity.class, String.class, String.class).invoke(newTencentInstance, AdManager.mActivity, params.getGDTAD().getAppid(), params.getGDTAD().getAdvertId());

                        LogUtils.e("优量汇视频广告ID", params.getGDTAD().getAdvertId());
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                isShow = false;
            } else {
                LogUtils.e(TAG, "广告配置数据异常");
            }
        } else {
            LogUtils.e("穿山甲和广点通SDK都未配置");
        }
    }

    /**
     * 展示激励视频广告
     */
    public void showRewardedVideoAd() {
        // Checked on the caller's thread before posting, because the Handler below needs the
        // Activity's main Looper.
        if (AdManager.mActivity == null) {
            LogUtils.e(TAG, "SDK未初始化");
            return;
        }
        // Posting defers the show to the main thread even when the caller is already on it, so
        // fields are read when the Runnable runs, not when this method is called.
        Handler handler = new Handler(AdManager.mActivity.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // Decided by the flag from the last load, not by which instances exist, so an
                // older instance of the other module is never shown here.
                if (showByteDance) {
                    try {
                        // getField finds only public fields, so the module class must expose
                        // mttRewardVideoAd as public for readiness to be detected.
                        Field field = mByteDanceRewardVideo.getField("mttRewardVideoAd");
                        field.setAccessible(true);
                        LogUtils.e(field.getName());
                        if (newByteDanceInstance != null) {
                            // Read only when an instance exists; otherwise the previous value of
                            // mttRewardVideoAd stays, but the null-instance check below logs
                            // before that value is used.
                            mttRewardVideoAd = field.get(newByteDanceInstance);
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    if (newByteDanceInstance == null) {
                        LogUtils.e(TAG, "未开始缓存");
                    } else if (mttRewardVideoAd == null) {
                        // A load was started but its ad object is not set yet, or a show used it
                        // up; this call shows nothing and is not retried.
                        LogUtils.e(TAG, "暂未缓存完毕");
                    } else {
                        try {
                            // Set before invoking, so it stays true even if the show call throws.
                            isShow = true;
                            // The ByteDance show takes the Activity from AdManager, while the
                            // Tencent show below takes no arguments.
                            mByteDanceRewardVideo.getMethod("showTTRewardedVideo", Activity.class).invoke(newByteDanceInstance, AdManager.mActivity);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (!hasTencent) {
                    // Nothing loaded, and no Tencent module to look in.
                    LogUtils.e(TAG, "未开始缓存");
                } else {
                    try {
                        // Reached when the last load did not pick ByteDance and the Tencent class
                        // exists, including when no load has run yet; the null-instance check
                        // below covers that case.
                        Field field = mTencentRewardVideo.getField("rewardVideoAD");
                        field.setAccessible(true);
                        LogUtils.e(field.getName());
                        if (newTencentInstance != null) {
                            // Refreshes the cached copy only while an instance exists, mirroring
                            // the ByteDance path above.
                            rewardVideoAD = field.get(newTencentInstance);
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // Distinguishes the two not-ready cases: no instance means no Tencent load has
                    // run, while a null ad field means the instance's load has not produced an ad
                    // yet.
                    if (newTencentInstance == null) {
                        LogUtils.e(TAG, "未开始缓存");
                    } else if (rewardVideoAD == null) {
                        LogUtils.e(TAG, "暂未缓存完毕");
                    } else {
                        try {
                            isShow = true;
                            // Each call invokes this only after a fresh reflective read finds a
                            // non-null rewardVideoAD.
                            mTencentRewardVideo.getMethod("showTencentRewardVideo").invoke(newTencentInstance);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 重置展示状态
     */
    public void destroyRewardVideo() {
        // Only clears flags; the instances and cached ad objects are kept. Until the next load, a
        // show call takes the Tencent path, which only logs when that module is not packaged.
        isShow = false;
        showByteDance = false;
    }

    /**
     * Attaches the listener to each module instance that exists, both if both have been loaded;
     * before any load it does nothing. A later load replaces the instance, so the listener must be
     * set again after it.
     */
    public void setOnRewardVideoAdListener(RewardedAdListener rewardedAdListener) {
        // The checks on the two instances are independent, so a failure while setting the first
        // listener still lets the second be set.
        if (newByteDanceInstance != null) {
            try {
                mByteDanceRewardVideo.getMethod("setRewardedAdListener", RewardedAdListener.class).invoke(newByteDanceInstance, rewardedAdListener);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Reached even when the ByteDance instance is null or its call threw, because each block
        // catches its own exceptions.
        if (newTencentInstance != null) {
            try {
                mTencentRewardVideo.getMethod("setRewardedAdListener", RewardedAdListener.class).invoke(newTencentInstance, rewardedAdListener);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
