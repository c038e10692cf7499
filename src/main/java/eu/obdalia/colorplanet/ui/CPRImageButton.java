/*
 * Image button that dims its image to about a quarter opacity while disabled, unless it is
 * activated. When built from XML, it remembers the numeric src resource so it can reapply the
 * image whenever the enabled state changes.
 */
package eu.obdalia.colorplanet.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Custom image button that changes alpha based on enabled state
 */
public class CPRImageButton extends AppCompatImageButton {

    int imgRes =0;

    public CPRImageButton(Context context) {
        super(context);
    }

    public CPRImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        extractImageResource(attrs);
    }

    public CPRImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        extractImageResource(attrs);
    }

    void extractImageResource(AttributeSet attrs) {
        String srcResource = null;
        for (int i=0; i<attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals("src")) {
                srcResource = attrs.getAttributeValue(i);
                break;
            }
        }
        if (srcResource!=null) {
            try {
                imgRes = Integer.parseInt(srcResource.substring(1));
            } catch (NumberFormatException nfe) {
                Log.w("CPRIB", "NaN:"+srcResource);
            }
        }
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // The alpha and image are only touched on a real state change, which keeps repeated calls
        // with the same value cheap.
        if (isEnabled() != enabled) {

            // Update opacity for enabled state
            setImageAlpha(enabled || isActivated() ? 255 : 63);

            // Instances created without attributes keep imgRes at 0 and skip the image reload.
            if (imgRes>0) setImageResource(imgRes);
        }

        super.setEnabled(enabled);
    }
}
