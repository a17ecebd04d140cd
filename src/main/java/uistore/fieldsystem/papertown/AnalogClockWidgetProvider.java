/*
 * Widget provider that inherits every AppWidgetProvider callback unchanged.
 */
package uistore.fieldsystem.papertown;

import android.appwidget.AppWidgetProvider;

public class AnalogClockWidgetProvider extends AppWidgetProvider {
}
