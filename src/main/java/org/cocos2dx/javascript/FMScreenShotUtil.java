/*
 * Reads a rectangle of the current GL framebuffer into a Bitmap, fixing channel order and flipping
 * rows as in the capture renderer. It then saves the Bitmap as a JPEG in the external storage root
 * and broadcasts a media-scan intent for the file. screenShot must run on the thread whose GL
 * context is current, since it reads pixels directly through the given GL10.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLException;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class FMScreenShotUtil {

	public static void screenShot(Context con, GL10 gl, int x, int y, int w, int h) {
		saveAndRefresh(con, createBitmapFromGLSurface(con, 0, 0, w, h, gl));
	}


	/**
	 * Returns null when glReadPixels throws GLException; the two w*h int arrays mean a large area
	 * can throw OutOfMemoryError, which passes to the caller.
	 */
	private static Bitmap createBitmapFromGLSurface(Context con, int x, int y, int w, int h, GL10 gl)
			throws OutOfMemoryError {

		int bitmapBuffer[] = new int[w * h];
		int bitmapSource[] = new int[w * h];
		IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
		intBuffer.position(0);

		try {

			gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
					intBuffer);
			int offset1, offset2;
			for (int i = 0; i < h; i++) {
				offset1 = i * w;
				offset2 = (h - i - 1) * w;
				for (int j = 0; j < w; j++) {
					int texturePixel = bitmapBuffer[offset1 + j];
					int blue = (texturePixel >> 16) & 0xff;  //swap red and blue channels, flip rows
					int red = (texturePixel << 16) & 0x00ff0000;
					int pixel = (texturePixel & 0xff00ff00) | red | blue;
					bitmapSource[offset2 + j] = pixel;
				}
			}
		} catch (GLException e) {
			return null;
		}

		return Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
	}

	private static String saveAndRefresh(Context con, Bitmap bitmap) {
		// The file is named by the current time in milliseconds.
		String path =
				Environment.getExternalStorageDirectory().getPath()
						+ File.separator + System.currentTimeMillis() + ".jpg";
		File f = new File(path);
		FileOutputStream fos=null;
		try{
			fos = new FileOutputStream(f);
			// Quality 100 is the highest JPEG setting; JPEG has no alpha, so transparency is lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		}catch(Exception e){
			return null;
		}finally{
			// Runs even after a failed write: closes the stream, frees the bitmap's pixels and
			// asks the media scanner to index the file so galleries list it, swallowing any error.
			try{
				fos.close();
				bitmap.recycle();
				Intent scanIntent = new Intent();
				scanIntent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanIntent.setData(Uri.fromFile(f));
				con.sendBroadcast(scanIntent);
			}catch(Exception e){}
		}
		// Returns the path once written, or null when the write failed.
		return path;
	}
}
