/*
 * Reads a configured list of Android setting names and gathers their current values into one
 * attribute. Each name is looked up in the secure settings first and the system settings second,
 * and names found in neither are left out.
 */
package io.velvato.logic.imc.collectors;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import io.velvato.logic.imc.attributes.Attribute;
import io.velvato.logic.imc.attributes.SettingsAttribute;

import java.util.Locale;

/**
 * Collects android settings
 */

public class SettingsCollector implements Collector{

	private final ContentResolver mContentResolver;
	private final String[] mSettings;


	public SettingsCollector(Context context, String settings[]) {
		mContentResolver = context.getContentResolver();
		mSettings = settings;
	}

	@Override
	public Attribute getMeasurement() {
		// An absent or empty list yields null rather than an empty attribute.
		if (mSettings == null || mSettings.length == 0) {
			return null;
		}
		SettingsAttribute measurement = new SettingsAttribute();
		for (String setting: mSettings) {
			// The lookup lower-cases the name with a fixed US locale, so it does not depend on the
			// device language, while the stored key keeps the caller's spelling.
			String value = Settings.Secure.getString(mContentResolver, setting.toLowerCase(Locale.US));
			if (value == null) {
				value = Settings.System.getString(mContentResolver, setting.toLowerCase(Locale.US));
			}
			if (value != null) {
				measurement.addSetting(setting, value);
			}
		}
		return measurement;
	}

}
