/*
 * Drives the app end to end under Robolectric, playing the launcher, the wallpaper chooser, the
 * home screen and the user, and prints what each stage shows instead of asserting. run starts
 * Start, picks the wallpaper, and runs frames, a scroll and a tap. It then flips both settings and
 * adds the clock widget. pick, frames and tap are static so WallpaperTest can reuse them. show and
 * describe walk the scene tree and the per-texture draw counts that StandInGL keeps for the last
 * frame.
 */
package jp.co.teltetia.livewallpaper_lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import standin.ShadowWallpaperEngine;
import standin.StandInGL;
import uistore.fieldsystem.papertown.Action;
import uistore.fieldsystem.papertown.AnalogClockWidgetProvider;
import uistore.fieldsystem.papertown.R;
import uistore.fieldsystem.papertown.Start;

/**
 * The app's Android host under Robolectric: does what the system and the user do, and prints what
 * each screen shows. Run it with `mvn test -Dtest=Host` (add -Dhour=H for the wallpaper's hour).
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
	/**
	 * This is the Robolectric application context, used for resources, the package manager and
	 * widgets.
	 */
	final Context context = RuntimeEnvironment.getApplication();

	/** Sets the default time zone so that the clock reads hour h (and about half past). */
	public static void setHour(int h) {
		// The current UTC time is the base for the zone offset below.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// This is the offset in minutes that makes local time h:30. Adding 720 + 1440 keeps the %
		// operand positive, and the result falls between -720 and 719. For example, at 14:10 UTC
		// with h = 10: -240 - 10 + 30 = -220, then +2160 = 1940, % 1440 = 500, and -720 = -220,
		// which reads 10:30.
		int minutes = ((h - utc.get(Calendar.HOUR_OF_DAY)) * 60 - utc.get(Calendar.MINUTE) + 30 + 720 + 1440) % 1440 - 720;
		// Calendar.getInstance in later calls uses this default zone.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(minutes * 60)));
	}

	/** The chooser picks the wallpaper: the engine gets a surface and is shown. */
	public static MyWallpaperService.MyEngine pick(StandInGL gl, boolean preview, int w, int h) {
		// setupService creates the Action service and calls its onCreate.
		WallpaperService service = Robolectric.setupService(Action.class);
		MyWallpaperService.MyEngine engine = (MyWallpaperService.MyEngine) service.onCreateEngine();
		((ShadowWallpaperEngine) Shadow.extract(engine)).preview = preview;
		// These calls come in the order the host would make them: create, surface created, surface
		// changed, then shown. Showing sets restart, so the first frame rebuilds the scene once
		// more.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(gl.gl, null);
		engine.onSurfaceChanged(gl.gl, w, h);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** Runs ms of frames, 16 ms apart, as the GL thread would. */
	public static void frames(MyWallpaperService.MyEngine engine, StandInGL gl, int ms) {
		// The loop runs ms / 16 frames, rounded up. For example, 3000 ms gives 188 frames.
		for (int t = 0; t < ms; t += 16) {
			// Under Robolectric this sleep advances the uptime that onDrawFrame reads, so each
			// frame sees 16 ms pass.
			SystemClock.sleep(16);
			// Clearing the counts before each frame leaves only the last frame's draws for show to
			// report.
			gl.clear();
			engine.onDrawFrame(gl.gl);
		}
	}

	public static void tap(MyWallpaperService.MyEngine engine, float x, float y) {
		// The point is given in screen pixels. onTouchEvent converts it to stage coordinates.
		engine.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void run() throws Exception {
		// The launcher starts Start; the chooser it opens comes back.
		Activity start = Robolectric.buildActivity(Start.class).setup().get();
		System.out.println("Start toast: " + ShadowToast.getTextOfLatestToast());
		// This is the intent that Start opened for a result.
		Intent chooser = shadowOf(start).getNextStartedActivityForResult().intent;
		System.out.println("Start sends: " + chooser);
		// Reporting RESULT_OK is how the chooser comes back to Start.
		shadowOf(start).receiveResult(chooser, Activity.RESULT_OK, null);
		System.out.println("Start finishing after the chooser: " + start.isFinishing());

		// The chooser picks the wallpaper for the home screen.
		setHour(Integer.getInteger("hour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
		StandInGL gl = new StandInGL();
		// The surface is a 480x854 portrait screen, not in preview.
		MyWallpaperService.MyEngine engine = pick(gl, false, 480, 854);
		frames(engine, gl, 3000);
		show("Wallpaper at " + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":00, 3 s", engine, gl);

		// The engine uses only the first two values. An xOffset of 1 is the rightmost page.
		engine.onOffsetsChanged(1, 0, 0.25f, 0, -374, 0);
		frames(engine, gl, 1000);
		show("Home screen scrolled to its last page", engine, gl);

		MyContent cat = engine.get("catMC"), owl = engine.get("owlMC");
		// The cat is tapped when its cat0 child has frames. Otherwise the owl is tapped.
		MyContent tapped = cat.children.isEmpty() || cat.get("cat0").frames.isEmpty() ? owl : cat;
		// Stage coordinates become screen pixels when multiplied by uiPer. The point is 30 px in
		// from the object's left and top.
		tap(engine, (tapped.left() + 30) * engine.getUiPer(), (tapped.top() + 30) * engine.getUiPer());
		frames(engine, gl, 700);
		show("0.7 s after a tap on the " + (tapped == cat ? "cat" : "owl"), engine, gl);

		// The wallpaper's Settings button opens the activity that xml/wallpaper names.
		WallpaperInfo info = new WallpaperInfo(context, context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
		// The settings activity class is named by the wallpaper's metadata and built by
		// reflection.
		PreferenceActivity setting = (PreferenceActivity) Robolectric.buildActivity(
				Class.forName(info.getSettingsActivity()).asSubclass(Activity.class)).setup().get();
		setting.onWindowFocusChanged(true);
		CheckBoxPreference furu = (CheckBoxPreference) setting.findPreference("furu");
		CheckBoxPreference tumoru = (CheckBoxPreference) setting.findPreference("tumoru");
		System.out.println("Settings (" + info.getSettingsActivity() + "): " + furu.getTitle() + " / " + tumoru.getTitle());
		// Flipping a box writes to the preferences, and the engine hears the change through its
		// listener.
		furu.setChecked(!furu.isChecked());
		tumoru.setChecked(!tumoru.isChecked());
		System.out.println("Settings after ticking both: " + furu.getTitle() + " / " + tumoru.getTitle());
		frames(engine, gl, 2000);
		show("Wallpaper shown again with the new settings", engine, gl);

		// The home screen adds the clock widget that the receiver's meta-data describes.
		ComponentName provider = new ComponentName(context, AnalogClockWidgetProvider.class);
		// These are the provider's meta-data XML resources for the widget.
		XmlResourceParser xml = context.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA)
				.loadXmlMetaData(context.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		// This skips to the first start tag, which is the provider element holding the attributes.
		while (xml.next() != XmlResourceParser.START_TAG) { }
		// initialLayout is read from the Android XML namespace. The default is 0 when it is
		// absent.
		int layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
		// Robolectric's AppWidgetManager shadow creates the widget from that layout and returns
		// its ID.
		int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(AnalogClockWidgetProvider.class, layout);
		View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id);
		System.out.println("Clock widget " + id + ": " + views(widget));
	}

	static String views(View v) {
		// Each line gives the view's class name and, when the view has an ID, that ID's resource
		// entry name. Child groups follow in brackets.
		String s = v.getClass().getSimpleName() + (v.getId() > 0 ? " " + v.getResources().getResourceEntryName(v.getId()) : "");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += " [" + views(((ViewGroup) v).getChildAt(i)) + "]";
		}
		return s;
	}

	void show(String title, MyWallpaperService.MyEngine engine, StandInGL gl) {
		System.out.println(title + ":");
		// Only top-level objects are listed here. describe handles their descendants.
		for (Map.Entry<String, MyContent> e : engine.scene.children.entrySet()) {
			System.out.println("  " + describe(e.getKey(), e.getValue()));
		}
		int quads = 0, snow = 0;
		// gl.drawn maps texture IDs to the number of quads drawn with each texture in the last
		// frame.
		for (Map.Entry<Integer, Integer> e : gl.drawn.entrySet()) {
			quads += e.getValue();
			// The snow textures are found through the resource-to-texture map in TextureManager.
			if (e.getKey().equals(TextureManager.textures.get(R.drawable.day_snow))
					|| e.getKey().equals(TextureManager.textures.get(R.drawable.yoru_snow))) snow += e.getValue();
		}
		System.out.println("  last frame drew " + quads + " images, of them " + snow + " snowflakes");
	}

	String describe(String name, MyContent c) {
		String s = name + String.format("(%.0f,%.0f)", c.left(), c.top());
		if (!c.visible) s += " hidden";
		// A frame key is read back as the resource ID, in the same way the tests treat keys.
		if (!c.frames.isEmpty()) s += " " + context.getResources().getResourceEntryName(c.frames.get(c.frame).intValue());
		if (c.nowScaleX < 0) s += " mirrored";
		// % 360 folds whole turns from a looping rotation into a single angle.
		if (c.nowDegrees != 0) s += String.format(" %.1f°", c.nowDegrees % 360);
		if (c.nowAlpha != 255) s += String.format(" alpha %.0f", c.nowAlpha);
		String kids = "";
		for (Map.Entry<String, MyContent> e : c.children.entrySet()) {
			MyContent k = e.getValue();
			// Children with no frames and no children are left out, to keep the line short.
			if (!k.frames.isEmpty() || !k.children.isEmpty()) kids += (kids.isEmpty() ? "" : ", ") + describe(e.getKey(), k);
		}
		return kids.isEmpty() ? s : s + " {" + kids + "}";
	}
}
