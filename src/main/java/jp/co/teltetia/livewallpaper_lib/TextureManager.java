package jp.co.teltetia.livewallpaper_lib;

import java.util.HashMap;

/**
 * Remembers the GL texture that MyContentImages.loadTexture made for each resource.
 */
public class TextureManager {
	/**
	 * Static, so it outlives any engine. Loading the same resource again replaces its entry.
	 */
	static final HashMap<Integer, Integer> textures = new HashMap<Integer, Integer>();	// リソースIDとテクスチャ

	public static void addTexture(int resId, int texture) {
		textures.put(resId, texture);
	}
}
