/*
 * Tests MyContent and MyContentAnim timing, frame playback, size fallback and image reference
 * counting. Each test drives update with explicit times instead of a clock. JUnit makes a new
 * instance for each test, so every test starts with its own StandInGL, image store, and a node
 * with easing 5.
 */
package jp.co.teltetia.livewallpaper_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInGL;
import uistore.fieldsystem.papertown.R;

/** The rules the scene rests on: steps, frames, sizes, and the texture store's counts. */
@RunWith(RobolectricTestRunner.class)
public class MyContentTest {
	final Resources res = RuntimeEnvironment.getApplication().getResources();
	final StandInGL gl = new StandInGL();
	final MyContentImages images = new MyContentImages(res, gl.gl);
	final MyContent c = new MyContent(images, 5);

	@Test
	public void moveAndFadeReachTheirTargetsAtTheEndOfTheirTime() {
		c.addAnim(1000);
		c.getAnim(0).toMove(100, 50);
		c.getAnim(0).toAlpha(0);
		c.startAnim();
		// The first update starts the step's clock at 0.
		c.update(0);
		c.update(500);
		// At 500 of 1000 ms, p is 0.5: x goes 0 → 50, and alpha goes 255 → 127.5.
		assertEquals(50, c.nowX, 0.01f);
		assertEquals(127.5f, c.nowAlpha, 0.01f);
		assertTrue(c.animStartFlag);
		// 1200 is past the end, so p is clamped to 1. The single non-looping step ends, which
		// clears the flag.
		c.update(1200);
		assertEquals(100, c.nowX, 0);
		assertEquals(50, c.nowY, 0);
		assertEquals(0, c.nowAlpha, 0);
		assertFalse(c.animStartFlag);
	}

	@Test
	public void loopingStepsPlayInOrderAndStartOverFromTheFirstPassValues() {
		c.addAnim(250);
		c.addAnim(250);
		// With steps = 1, p becomes floor(p) / 1. It stays 0 until the step's time is fully used
		// up.
		c.getAnim(0).toMove(0, 2, 0, 1);
		c.getAnim(1).toMove(0, 0, 0, 1);
		c.startAnim(true);
		c.update(0);
		c.update(249);
		assertEquals(0, c.nowY, 0);	// one jump, at the end of the step
		// At 250, p reaches 1 and y jumps to 2. The next step begins at 250, the first step's end.
		c.update(250);
		assertEquals(2, c.nowY, 0);
		c.update(500);
		assertEquals(0, c.nowY, 0);
		// By 1000, four 250 ms steps have run in one update, and looping keeps the flag on.
		c.update(1000);
		assertTrue(c.animStartFlag);
		c.stopAnim();
		assertFalse(c.animStartFlag);

		MyContent sun = new MyContent(images, 5);
		sun.addAnim(10000);
		sun.getAnim(0).toRotate(360, 0, 16);
		sun.startAnim(true);
		sun.update(0);
		sun.update(10625);	// a turn, and one jump of the next
		// The first pass ends at 10000, and the wrapped pass starts from the first pass's 0
		// degrees. 625 / 10000 * 16 = 1 jump, and 360 / 16 = 22.5.
		assertEquals(22.5f, sun.nowDegrees, 0.01f);
	}

	@Test
	public void framesPlayOnceOrLoopAndStopGoesBackToTheFirst() {
		c.addImage(R.drawable.nightowl0, 200);
		c.addImage(R.drawable.nightowl1, 200);
		c.startImage();
		c.update(0);
		// The first frame's 200 ms runs from 0 to 200, so frame 1 is shown at 200.
		c.update(200);
		assertEquals(1, c.frame);
		// The second frame's time ends at 400. Without a loop, playback stops there.
		c.update(1000);
		assertEquals(1, c.frame);	// once: stays on the last
		c.startImage(true);
		// Restarting sets frame 0 and starts the clock at 1000. At 1400 both 200 ms frames have
		// passed, so the loop is back on frame 0.
		c.update(1000);
		c.update(1400);
		assertEquals(0, c.frame);	// looped round
		c.update(1600);
		// stopImage always returns to the first frame, wherever playback had reached.
		c.stopImage();
		assertEquals(0, c.frame);
	}

	@Test
	public void widthIsSetOrTheImagesOrTheChildrens() {
		c.set("car").addImage(R.drawable.daytruck0);
		c.set("b").nowX = 200;
		c.get("b").addImage(R.drawable.day_truck);
		// car has its own image, which is 220 px wide. c has no image, so its width comes from the
		// children: max(0 + 220, 200 + 40) = 240.
		assertEquals(220, c.get("car").getWidth());
		assertEquals(240, c.getWidth());
		c.setWidth(60);
		// An explicit width overrides both the image and the children.
		assertEquals(60, c.getWidth());
	}

	@Test
	public void imagesAreCountedAndFreedWithTheirLastUser() {
		c.addImage(R.drawable.daycat0);
		c.set("other").addImage(R.drawable.daycat0);
		long key = R.drawable.daycat0;
		// The same resource added twice shares one entry, counted twice, under a key equal to its
		// resource ID.
		assertEquals(2, images.getCounter(key));
		assertEquals(60, images.getWidth(key));
		assertEquals(60, images.getHeight(key));
		int texture = images.getOpenGLID(key);
		// Only one GL texture exists for the two uses.
		assertEquals(1, gl.live.size());
		c.removeAllImage();
		assertEquals(1, images.getCounter(key));
		// release recurses into other, which drops the last use, so the store deletes the texture.
		c.release();
		assertFalse(gl.live.contains(texture));

		// GraphicUtil goes through MyContentImages.loadTexture, which records the texture in
		// TextureManager.
		int snow = GraphicUtil.loadTexture(gl.gl, res, R.drawable.day_snow);
		assertEquals(Integer.valueOf(snow), TextureManager.textures.get(R.drawable.day_snow));
		assertTrue(gl.live.contains(snow));
	}
}
