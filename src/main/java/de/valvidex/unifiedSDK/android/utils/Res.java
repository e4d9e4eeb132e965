/*
 * Wraps an existing Resources object's assets, display metrics and configuration so that color
 * lookups for five entry names return values from Config instead of resource values, while every
 * other id uses the normal lookup. Matching goes by entry name alone, ignoring package and
 * resource type.
 */
package de.valvidex.unifiedSDK.android.utils;

import android.content.res.Resources;

import de.valvidex.unifiedSDK.android.Config;

public class Res extends Resources {

	public Res(Resources resource) {
		super(resource.getAssets(), resource.getDisplayMetrics(),resource.getConfiguration());
	}

	@Override
	public int getColor(int id)throws NotFoundException {
		// Delegates with a null theme, so both overloads apply the same name-based overrides.
		return getColor(id, null);
	}

	@Override
	public int getColor(int id, Theme theme) throws NotFoundException {
		final String name = getResourceEntryName(id);


		switch (name) {
			case "primaryColor":

				return Config.PRIMARY_COLOR;
			case "bgPrimaryColor":

				return Config.BG_PRIMARY_COLOR;
			case "primarytextColor":

				return Config.PRIMARY_TEXT_COLOR;
			case "secondarytextColor":

				return Config.SECONDARY_TEXT_COLOR;
			case "primaryVariantColor":

				return Config.PRIMARY_VARIANT_COLOR;
				default:
			return super.getColor(id, theme);
		}
	}

}
