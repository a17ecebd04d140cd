/*
 * Builds a one-off MyContentImages on the given GL and returns the texture ID that its loadTexture
 * makes for the resource.
 */
package jp.co.teltetia.livewallpaper_lib;

import android.content.res.Resources;

import javax.microedition.khronos.opengles.GL10;

public class GraphicUtil {
	/**
	 * リソースをテクスチャにする(MyContentImages.loadTexture と同じ)
	 * @return テクスチャのOpenGLID
	 */
	public static int loadTexture(GL10 gl, Resources res, int resId) {
		return new MyContentImages(res, gl).loadTexture(resId, 0);
	}
}
