// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): how a graphic is drawn.
package com.esri.core.symbol;

public interface Symbol {
}
