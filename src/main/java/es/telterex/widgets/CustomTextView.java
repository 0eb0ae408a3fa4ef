/*
 * Renders text in a font and size given either by custom XML attributes or by setters. The XML
 * constructor reads both values and applies them; each setter stores its value and reapplies both,
 * so the latest values win.
 */
package es.telterex.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import es.telterex.extras.TypeFaceProvider;

public class CustomTextView extends TextView {
    /**
     * -1 means no font; only other values are looked up and applied.
     */
    private int mFont = -1;
    private static final String XMLNS = "http://idalgo.sportsdk.fr/custom-attrs";
    private String mSize = null;

    public CustomTextView(Context context) {
        super(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor preview, so neither attribute is read or applied there.
        if (!isInEditMode()) {
            // declare all our attributes that could be found in the XML
            mFont = attrs.getAttributeResourceValue(XMLNS, "font", -1);
            mSize = attrs.getAttributeValue(XMLNS, "size");

            // apply our custom attributes
            applyCustomAttributes();
        }
    }

    public void setmFont(int mFont) {
        this.mFont = mFont;
        applyCustomAttributes();
    }

    public void setmSize(String mSize) {
        this.mSize = mSize;
        applyCustomAttributes();
    }

    private void applyCustomAttributes() {
        try {
            if (mFont != -1) {
                Typeface tf = getFontFromRes(mFont);
                if (tf != null) {
                    // apply it to yourself
                    setTypeface(tf);
                }
            }
            if (mSize != null) {
                // The factor (density/2)/density is 0.5 for any nonzero density, so a size of "24"
                // gives 12 sp.
                float result = Float.parseFloat(mSize)* ((getResources().getDisplayMetrics().density / 2)/getResources().getDisplayMetrics().density);
                this.setTextSize(TypedValue.COMPLEX_UNIT_SP, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Typeface getFontFromRes(int resource) {
        return TypeFaceProvider.getInstance().getFontFromRes(resource, this.getContext());
    }
}
