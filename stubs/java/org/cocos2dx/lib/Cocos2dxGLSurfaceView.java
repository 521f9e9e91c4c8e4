package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the engine's GL view. There is no GL here, so it starts no GL thread: it keeps the
 * renderer, tells it the view's size, and while attached draws a frame every 16 ms on the main
 * looper, running the queued events before each frame.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private static final long FRAME_MS = 16;
    private static Cocos2dxGLSurfaceView sInstance;

    private final Queue<Runnable> mEvents = new ConcurrentLinkedQueue<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Renderer mRenderer;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            Runnable event;
            while ((event = mEvents.poll()) != null) {
                event.run();
            }
            if (mRenderer != null) {
                mRenderer.onDrawFrame(null);
            }
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    public Cocos2dxGLSurfaceView(Context context) {
        this(context, null);
    }

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    @Override
    public void setRenderer(Renderer renderer) {
        mRenderer = renderer;
        renderer.onSurfaceCreated(null, null);
    }

    @Override
    public void queueEvent(Runnable runnable) {
        mEvents.add(runnable);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mRenderer != null) {
            mRenderer.onSurfaceChanged(null, w, h);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.removeCallbacks(mFrame);
        mHandler.postDelayed(mFrame, FRAME_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mFrame);
        super.onDetachedFromWindow();
    }
}
