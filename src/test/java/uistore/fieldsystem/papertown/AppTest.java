/*
 * Runs Robolectric tests against three parts of the app: the launcher activity, the settings
 * activity and the clock widget. The launcher test checks the toast, the live wallpaper chooser it
 * starts for a result, and that it finishes once a result comes back. The settings test checks
 * that each checkbox title follows its state, and that changes land in the shared preferences
 * named by Action.SHARED_PREFS_NAME. The widget test checks that the widget's view holds an analog
 * clock.
 */
package uistore.fieldsystem.papertown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.AnalogClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen, the wallpaper settings and the clock widget. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Application context shared by the tests for reading strings and preferences.
	 */
	final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void startShowsTheToastOpensTheChooserAndFinishesWhenItReturns() {
		Activity start = Robolectric.buildActivity(Start.class).setup().get();
		assertEquals("Choose Paper Town from the list to make it your wallpaper.", ShadowToast.getTextOfLatestToast());
		Intent chooser = shadowOf(start).getNextStartedActivityForResult().intent;
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", chooser.getAction());
		assertFalse(start.isFinishing());
		// Before this, isFinishing is false; the returned result, here a cancel, is what makes the
		// activity finish.
		shadowOf(start).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertTrue(start.isFinishing());
	}

	@Test
	public void settingTitlesShowEachBoxStateAndTheValueIsSavedForTheWallpaper() {
		// Stores tumoru as true before the activity starts, so its first title must come from the
		// stored value.
		context.getSharedPreferences(Action.SHARED_PREFS_NAME, 0).edit().putBoolean("tumoru", true).commit();
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		// Window focus is delivered by hand before the titles are read.
		setting.onWindowFocusChanged(true);
		CheckBoxPreference furu = (CheckBoxPreference) setting.findPreference("furu");
		CheckBoxPreference tumoru = (CheckBoxPreference) setting.findPreference("tumoru");
		assertEquals(context.getString(R.string.cb0_summ_off), furu.getTitle());
		assertEquals(context.getString(R.string.cb1_summ_on), tumoru.getTitle());

		furu.setChecked(true);
		tumoru.setChecked(false);
		assertEquals(context.getString(R.string.cb0_summ_on), furu.getTitle());
		assertEquals(context.getString(R.string.cb1_summ_off), tumoru.getTitle());
		// Each read uses the default opposite to the expected value, so an unwritten key fails the
		// assertion.
		assertTrue(context.getSharedPreferences(Action.SHARED_PREFS_NAME, 0).getBoolean("furu", false));
		assertFalse(context.getSharedPreferences(Action.SHARED_PREFS_NAME, 0).getBoolean("tumoru", true));
	}

	@Test
	public void clockWidgetShowsAnAnalogClock() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		// Creates a widget instance for the provider with this layout and returns its id.
		int id = widgets.createWidget(AnalogClockWidgetProvider.class, R.layout.analog_clock_widget_layout);
		assertTrue(widgets.getViewFor(id).findViewById(R.id.analogclock) instanceof AnalogClock);
	}
}
