// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): a line of one colour, width and style.
package com.esri.core.symbol;

public class SimpleLineSymbol implements Symbol {

	public enum STYLE {
		DASH, SOLID
	}

	private final int color;
	private final float width;
	private final STYLE style;

	public SimpleLineSymbol(int color, float width) {
		this(color, width, STYLE.SOLID);
	}

	public SimpleLineSymbol(int color, float width, STYLE style) {
		this.color = color;
		this.width = width;
		this.style = style;
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public STYLE getStyle() {
		return style;
	}
}
