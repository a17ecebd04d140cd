/*
 * Tests the wallpaper built by the Action service through Host.pick and Host.frames, at set hours
 * and settings on a 480x854 surface. Helpers find objects by slash-separated paths below the
 * scene's top level and read the resource each node shows. They also count the images the tree
 * should show and compare that count with the quads StandInGL recorded in the last frame. The
 * tests cover day, evening and night scenes, falling and lying snow, taps, settings changes, eased
 * scrolling and the landscape layout.
 */
package jp.co.teltetia.livewallpaper_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import standin.ShadowWallpaperEngine;
import standin.StandInGL;
import uistore.fieldsystem.papertown.Action;
import uistore.fieldsystem.papertown.R;

/** The live wallpaper's jobs, through Action's engine as the host runs it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/**
	 * Each test gets a new StandInGL, and start reuses it when a test picks the wallpaper again.
	 */
	final StandInGL gl = new StandInGL();
	MyWallpaperService.MyEngine engine;

	/** Picks the wallpaper at the hour with the settings given, and runs its first frame. */
	void start(int hour, boolean furu, boolean tumoru, boolean preview) {
		// The settings are written before picking, so the first scene build reads them.
		settings(furu, tumoru);
		Host.setHour(hour);
		engine = Host.pick(gl, preview, 480, 854);
		// One frame runs so that the rebuild set off by becoming visible has happened before the
		// test looks.
		frames(16);
	}

	void settings(boolean furu, boolean tumoru) {
		// Mode 0 is private. This is the same file the engine listens to, so a change fires its
		// listener.
		RuntimeEnvironment.getApplication().getSharedPreferences(Action.SHARED_PREFS_NAME, 0).edit()
				.putBoolean("furu", furu).putBoolean("tumoru", tumoru).commit();
	}

	void frames(int ms) {
		Host.frames(engine, gl, ms);
	}

	MyContent get(String path) {
		// For example, "carALL/carMC0/b" starts at the top-level carALL and walks down child by
		// child.
		String[] names = path.split("/");
		MyContent c = engine.get(names[0]);
		for (int i = 1; i < names.length; i++) c = c.get(names[i]);
		return c;
	}

	int image(String path) {
		MyContent c = get(path);
		// Frame keys are compared with resource IDs, as the scene's keys equal them.
		return c.frames.get(c.frame).intValue();
	}

	int snowflakes(int resId) {
		// This gives 0 when the texture was not drawn in the last frame.
		return gl.drawn.getOrDefault(TextureManager.textures.get(resId), 0);
	}

	/** Images that the scene shows: visible objects with an image, under visible parents. */
	int shown(MyContent c) {
		// A hidden node counts nothing and adds nothing for its children, which matches draw
		// skipping the whole subtree.
		int n = c.visible && !c.frames.isEmpty() ? 1 : 0;
		for (MyContent k : c.children.values()) n += c.visible ? shown(k) : 0;
		return n;
	}

	int drawn() {
		// This totals the quads over all textures in the last frame.
		return gl.drawn.values().stream().mapToInt(Integer::intValue).sum();
	}

	/** Cars move their own way, or have wrapped round to the side they enter from. */
	void assertCarsDrive(float[] before) {
		for (int c = 0; c <= 5; c++) {
			MyContent car = get("carALL/carMC" + c);
			// Multiplying by the scale makes movement in the direction a car faces positive. A
			// mirrored car moving left therefore also gives about +90 in one second.
			float moved = (car.nowX - before[c]) * car.nowScaleX;
			// A car that moved the wrong distance passes only if it has wrapped off the side it
			// enters from.
			assertTrue("car " + c, Math.abs(moved - 90) < 1 || car.nowX * car.nowScaleX < 0 || car.nowX > 854);
		}
	}

	float[] carsX() {
		float[] x = new float[6];
		for (int c = 0; c <= 5; c++) x[c] = get("carALL/carMC" + c).nowX;
		return x;
	}

	@Test
	public void dayScene() {
		start(10, false, false, false);
		assertEquals(R.drawable.daysky, image("sky"));
		assertEquals(R.drawable.dayhouse, image("house"));
		assertTrue(get("sunMC").visible && get("kumoMC").visible);
		float cloud = get("kumoMC/cloud0").nowX, dog = get("INU/dogMC").nowX;
		float[] cars = carsX(), birds = new float[4];
		for (int i = 0; i <= 3; i++) birds[i] = get("birdMC/bird" + i).nowX;
		frames(1000);
		for (int i = 0; i <= 3; i++) {	// 1000 px in 20 s, or wrapped round to 900
			MyContent bird = get("birdMC/bird" + i);
			// 1000 px in 20 s is 50 px per second leftwards.
			assertTrue(!bird.visible || Math.abs(bird.nowX - birds[i] + 50) < 1 || bird.nowX > 800);
		}
		// 360 / 16 = 22.5. Only one 625 ms jump fits in the first second or so.
		assertEquals(22.5f, get("sunMC/sun1").nowDegrees, 0.01f);	// 10 s a turn, in 16 jumps
		assertTrue(get("kumoMC/cloud0").nowX < cloud);
		assertEquals(dog + 11, get("INU/dogMC").nowX, 0.01f);	// 1100 px in 100 jumps of 700 ms
		assertCarsDrive(cars);
		assertTrue(get("catMC/cat0").visible);
		assertEquals(shown(engine.scene), drawn());	// every image shown is drawn, once
		assertEquals(0, snowflakes(R.drawable.day_snow));
	}

	@Test
	public void eveningScene() {
		start(17, false, false, false);
		assertEquals(R.drawable.eveningsky, image("sky"));
		assertEquals(R.drawable.eveningtree, image("tree"));
		// Evening birds are mirrored and start at the right edge of the stage.
		assertEquals(-1, get("birdMC").nowScaleX, 0);
		assertEquals(854, get("birdMC").nowX, 0);
		float[] cars = carsX();
		frames(1000);
		assertCarsDrive(cars);
		assertTrue(get("sunMC/sun0").frames.isEmpty());
	}

	@Test
	public void nightScene() {
		start(22, false, false, false);
		assertEquals(R.drawable.nightsky, image("sky"));
		assertEquals(R.drawable.nightmoon, image("sunMC/sun0"));
		assertEquals(R.drawable.nightowl0, image("owlMC"));
		float[] alpha = new float[9];
		for (int i = 0; i <= 8; i++) alpha[i] = get("hosiMC/star" + i).nowAlpha;
		frames(500);
		// Every star's alpha must have changed within 500 ms.
		for (int i = 0; i <= 8; i++) assertNotEquals(alpha[i], get("hosiMC/star" + i).nowAlpha, 0.01f);
		// over many passes a car on the road is sometimes seen and sometimes not
		boolean[] seen = new boolean[6], unseen = new boolean[6];
		// 150 passes of 2 s give 300 s of frames.
		for (int pass = 0; pass < 150; pass++) {
			frames(2000);
			for (int c = 0; c <= 5; c++) {
				if (get("carALL/carMC" + c + "/car" + c).visible) seen[c] = true; else unseen[c] = true;
			}
		}
		boolean both = false;
		// At least one car must have been both seen and unseen.
		for (int c = 0; c <= 5; c++) both |= seen[c] && unseen[c];
		assertTrue(both);
	}

	@Test
	public void sceneIsRebuiltOnReachingEveningWhateverHourItStartedIn() {
		// Each setHour is followed by a frame so the engine can notice the new hour.
		start(10, false, false, false);
		Host.setHour(15);
		frames(16);
		assertEquals(R.drawable.daysky, image("sky"));
		Host.setHour(16);
		// 15:30 is still day and 16:30 is already evening.
		frames(16);
		assertEquals(R.drawable.eveningsky, image("sky"));
		Host.setHour(18);
		frames(16);
		Host.setHour(19);
		frames(16);
		assertEquals(R.drawable.nightsky, image("sky"));
	}

	@Test
	public void fallingSnow() {
		start(10, true, false, false);
		// 35 quads use the day snow texture.
		assertEquals(35, snowflakes(R.drawable.day_snow));
		assertFalse(get("sunMC").visible || get("kumoMC").visible || get("hosiMC").visible);
		// The snowflakes are drawn on top of the scene's own images.
		assertEquals(shown(engine.scene) + 35, drawn());
		start(22, true, false, false);
		assertEquals(35, snowflakes(R.drawable.yoru_snow));
	}

	@Test
	public void lyingSnow() {
		start(10, false, true, false);
		// Lying snow swaps the house and vehicle images, and each time of day has its own set.
		assertEquals(R.drawable.day_house_with_s, image("house"));
		assertEquals(R.drawable.day_truck, image("carALL/carMC0/b"));
		assertEquals(R.drawable.day_car, image("carALL/carMC5/b"));
		start(17, false, true, false);
		assertEquals(R.drawable.evening_house_with_s, image("house"));
		assertEquals(R.drawable.eve_bus, image("carALL/carMC1/b"));
		start(22, false, true, false);
		assertEquals(R.drawable.night_house_with_s, image("house"));
		assertEquals(R.drawable.yoru_car, image("carALL/carMC2/b"));
	}

	void tap(MyContent c) {
		// The point is 10 px in from left() in the direction the object faces, 10 px below its
		// top, and is converted to screen pixels.
		Host.tap(engine, (c.left() + 10 * c.nowScaleX) * engine.getUiPer(), (c.top() + 10) * engine.getUiPer());
	}

	@Test
	public void tapOnTheCatWalksItTheOtherWayEachTime() {
		start(10, false, false, false);
		MyContent cat = get("catMC");
		tap(cat);
		frames(3000);
		// The cat now walks mirrored.
		assertEquals(-1, cat.nowScaleX, 0);
		assertTrue(get("catMC/cat1").visible);
		assertTrue(cat.nowX < 322 && cat.nowX > 222);	// 323 - 1, then 10 jumps of -10
		frames(3500);
		assertTrue(get("catMC/cat0").visible);
		// The walk ends at 222 with cat0 shown again.
		assertEquals(222, cat.nowX, 0.01f);
		tap(cat);
		// A second tap walks the cat back the other way to 323, unmirrored.
		frames(6500);
		assertEquals(1, cat.nowScaleX, 0);
		assertEquals(323, cat.nowX, 0.01f);
	}

	@Test
	public void tapOnTheOwlBlinksOnce() {
		start(22, false, false, false);
		tap(get("owlMC"));
		frames(300);
		// At 300 ms the blink has moved to the second owl image.
		assertEquals(R.drawable.nightowl1, image("owlMC"));
		frames(2000);
		assertEquals(R.drawable.nightowl0, image("owlMC"));
		// After the blink the owl is on frame 4, which shows nightowl0 again.
		assertEquals(4, get("owlMC").frame);
	}

	@Test
	public void changedSettingsRestartTheScene() {
		start(10, false, false, false);
		settings(true, true);	// the Setting screen writes to the same file
		frames(16);
		// Outside preview, the settings change rebuilds the scene at the next frame.
		assertEquals(R.drawable.day_house_with_s, image("house"));
		assertEquals(35, snowflakes(R.drawable.day_snow));

		// in the preview the scene stops until it is shown again
		start(10, true, false, true);
		settings(true, true);
		frames(16);
		// In preview the same change shows nothing until the wallpaper is made visible again.
		assertEquals(0, snowflakes(R.drawable.day_snow));
		assertEquals(R.drawable.dayhouse, image("house"));
		// onVisibilityChanged(true) sets restart, so the next frame rebuilds with the new
		// settings.
		engine.onVisibilityChanged(true);
		frames(16);
		assertEquals(R.drawable.day_house_with_s, image("house"));
		assertEquals(35, snowflakes(R.drawable.day_snow));
	}

	@Test
	public void layersFollowTheHomeScreenOffsetEased() {
		start(10, false, false, false);
		// An xOffset of 1 scrolls to the far right, and the target for the road is -374.
		engine.onOffsetsChanged(1, 0, 0.25f, 0, -374, 0);
		frames(16);
		assertEquals(-374 / 5f, get("road").left(), 0.01f);	// a fifth of the way each frame
		frames(2000);
		// After 2 s the easing has closed the gap.
		assertEquals(-374, get("road").left(), 0.01f);
		// The house follows 0.75 of the scroll, and the sky does not follow it.
		assertEquals(-374 * 0.75f, get("house").left(), 0.01f);
		assertEquals(0, get("sky").left(), 0.01f);

		start(10, false, false, true);	// the preview sits at setPreviewX
		engine.onOffsetsChanged(1, 0, 0.25f, 0, -374, 0);
		frames(16);
		// In preview, xOffset is ignored and previewX 0.5 gives half of -374.
		assertEquals(-187, get("road").left(), 0.01f);
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeMovesTheLowerSceneUp() {
		start(10, false, false, false);
		// Changing to a landscape size calls reStartAction directly, which rebuilds the scene for
		// 854x480.
		engine.onSurfaceChanged(gl.gl, 854, 480);
		// In landscape the lower scene sits 80 px higher, and the sun and stars are hidden.
		assertEquals(543 - 80, get("road").nowY, 0);
		assertEquals(289 - 80, get("catMC").nowY, 0);
		assertFalse(get("sunMC").visible || get("hosiMC").visible);
	}
}
