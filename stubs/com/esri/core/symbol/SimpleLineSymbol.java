// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): a line of one colour, width and style; the stand-in draws no graphics, so it keeps none of them.
package com.esri.core.symbol;

public class SimpleLineSymbol implements Symbol {

	public enum STYLE {
		DASH, SOLID
	}

	public SimpleLineSymbol(int color, float width) {
	}

	public SimpleLineSymbol(int color, float width, STYLE style) {
	}
}
