package com.solnevik.cn.core.callback;

/**
 * Result of a request made by GetPostUrl, delivered on the main thread.
 */
public interface NetCallback {

    void success(String result);

    void failed(String result);
}
