/*
 * Extends the Cocos2d-x GL view so that whatever renderer the engine installs is wrapped in a
 * CaptureRender. The wrapper forwards surface and frame callbacks to the real renderer. capture
 * only records a request; on the next drawn frame the wrapper reads the framebuffer on the GL
 * thread and hands the pixels to a background thread that writes a PNG and reports through
 * FunCallback. One request can wait at a time.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.AttributeSet;

import java.io.FileOutputStream;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Cocos2dxGLSurfaceViewPlus extends Cocos2dxGLSurfaceView {

    private final CaptureRender mRender = new CaptureRender();

    public Cocos2dxGLSurfaceViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Cocos2dxGLSurfaceViewPlus(Context context) {
        this(context, null);
    }

    /**
     * Casts the base-class singleton, so it only works when the view created is this subclass.
     */
    public static Cocos2dxGLSurfaceViewPlus getInstance() {
        return (Cocos2dxGLSurfaceViewPlus) Cocos2dxGLSurfaceView.getInstance();
    }

    @Override
    public void setRenderer(Renderer renderer) {
        // GLSurfaceView calls the wrapper, and the engine's renderer is kept inside it, so capture
        // works for any renderer passed in.
        super.setRenderer(mRender);
        mRender.setRenderer(renderer);
    }

    public static void capture(String fileName, FunCallback<String> callback) {
        // The pixels are read later in onDrawFrame because glReadPixels needs the GL context that
        // is current only on the render thread.
        getInstance().mRender.captureToFile(fileName, callback);
    }

    static class CaptureRender implements Renderer {

        private String mCaptureFile = "";

        private Renderer mRealRender;

        private boolean isCapturePending = false;

        private FunCallback<String> mResultCallback;

        /**
         * Surface size from the last onSurfaceChanged; the capture always covers this whole area.
         */
        private int mRenderWidth, mRenderHeight;

        public void captureToFile(String captureFile, FunCallback<String> callback) {
            // A second request while one waits is refused with -100 and the first request stays in
            // place.
            if (isCapturePending) {
                callback.onResult(-100, null);
                return;
            }
            this.mCaptureFile = captureFile;
            this.isCapturePending = true;
            this.mResultCallback = callback;
        }

        public void setRenderer(Renderer renderer) {
            mRealRender = renderer;
        }

        @Override
        public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
            if (mRealRender != null) {
                mRealRender.onSurfaceCreated(gl10, eglConfig);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl10, int width, int height) {
            if (mRealRender != null) {
                mRealRender.onSurfaceChanged(gl10, width, height);
            }
            mRenderWidth = width;
            mRenderHeight = height;
        }

        @Override
        public void onDrawFrame(GL10 gl10) {
            if (mRealRender != null) {
                // Reading after the real renderer draws captures the frame it just drew, before
                // GLSurfaceView swaps it to the screen.
                mRealRender.onDrawFrame(gl10);
            }
            if (isCapturePending) {
                // One int holds the four RGBA bytes of a pixel; e.g. a 1080x1920 surface needs
                // 2,073,600 ints.
                int[] newBuffer = new int[mRenderWidth * mRenderHeight];
                IntBuffer intBuffer = IntBuffer.wrap(newBuffer);
                intBuffer.position(0);
                GLES20.glReadPixels(0, 0, mRenderWidth, mRenderHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);
                // Cleared before the write starts, so a new request may arrive while the file is
                // written; the writer works from copies of the file name and callback.
                isCapturePending = false;
                writeToFileWithBuffer(newBuffer, mRenderWidth, mRenderHeight, gl10);
            }

        }

        private void writeToFileWithBuffer(final int[] bitmapBuffer, final int w, final int h, GL10 gl10) {
            // Taken now: a request made while this frame is being written must not change them.
            final String captureFile = mCaptureFile;
            final FunCallback<String> resultCallback = mResultCallback;
            // Conversion and compression run off the GL thread so the frame loop is not held up.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int[] bitmapSource = new int[w * h];
                        int offset1, offset2;
                        for (int i = 0; i < h; i++) {
                            offset1 = i * w;
                            // glReadPixels returns rows bottom-up, so row i goes to row h-i-1;
                            // e.g. with h=4, row 0 becomes row 3.
                            offset2 = (h - i - 1) * w;
                            for (int j = 0; j < w; j++) {
                                int texturePixel = bitmapBuffer[offset1 + j];
                                int blue = (texturePixel >> 16) & 0xff;  //swap red and blue channels, flip rows
                                int red = (texturePixel << 16) & 0x00ff0000;
                                // On a little-endian device an RGBA pixel read as an int is
                                // 0xAABBGGRR; swapping bytes 0 and 2 gives 0xAARRGGBB as ARGB_8888
                                // expects, e.g. 0xFF0000FF (opaque red) becomes 0xFFFF0000.
                                int pixel = (texturePixel & 0xff00ff00) | red | blue;
                                bitmapSource[offset2 + j] = pixel;
                            }
                        }
                        Bitmap bmp = Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
                        try (FileOutputStream out = new FileOutputStream(captureFile)) {
                            // PNG is lossless, so the quality value 80 has no effect.
                            bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
                        }
                        resultCallback.onResult(1, captureFile);
                    } catch (Throwable e) {
                        if (resultCallback != null) {
                            resultCallback.onResult(-1, null);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Result callback for capture: errorCode 1 with the written path, -1 when writing fails, -100
     * when a capture is already waiting.
     */
    public interface FunCallback<T> {
        /**
         * @param errorCode : if success , code is 1.
         */
        public void onResult(int errorCode, T data);

    }

}
