package com.esri.arcgis.android;

/**
 * generated.
 */
public final class R {

	public static final class style {
		public static final int AppTheme = 0x7f0b008b;
	}

	public static final class string {
		public static final int app_name = 0x7f080022;
	}
}
