/*
 * Stand-in for the system's wallpaper host: under Robolectric no host attaches an engine, so
 * Engine.isPreview() would throw and isVisible() would stay false. This shadow answers them as the
 * host would: visible as the last onVisibilityChanged said, in the preview when `preview` is set.
 */
package standin;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
	/** the engine shows in the wallpaper chooser's preview */
	public boolean preview;
	private boolean visible;

	@Implementation
	protected boolean isPreview() {
		return preview;
	}

	@Implementation
	protected boolean isVisible() {
		return visible;
	}

	@Implementation
	protected void onVisibilityChanged(boolean visible) {
		// Unlike Android, only super.onVisibilityChanged sets this.
		this.visible = visible;
	}
}
