/*
 * Draws one vertical bar per color, filled in proportion to value over max, with a drop shadow and
 * a percentage label. An optional icon sits above each bar's middle, and in big mode "value /" and
 * "max" lines appear near the bottom. setData supplies parallel arrays indexed by color and
 * triggers a redraw. A requested height of 1 or 2 pixels is treated by onMeasure as a code for a
 * height derived from the width, and 1 also turns off big mode.
 */
package eu.obdalia.colorplanet.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.Util;

/**
 * View that draws several color "crystals" with score values for each color.
 */

public class CrystalBarChart extends View {

    private Paint barPaint;
    private Paint textPaint;
    private Paint smallTextPaint;

    /**
     * values and max are read in parallel by index; max must be at least as long as values.
     */
    private int[] values;
    private int[] max;
    private Drawable[] images;

    /**
     * Cleared only by onMeasure when the requested height is 1, and never set back to true.
     */
    boolean big = true;

    public CrystalBarChart(Context context, AttributeSet attributes) {
        super(context, attributes);
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setDither(true);
        barPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        smallTextPaint = new Paint();
        smallTextPaint.setAntiAlias(true);
        smallTextPaint.setDither(true);
        smallTextPaint.setStyle(Paint.Style.FILL);
        smallTextPaint.setColor(0xFFFFFFFF);
        smallTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Icons are loaded as drawables into an array sized to the color count. Passing null for
     * images keeps any icons loaded earlier.
     */
    public void setData(int[] values, int[] max, int[] images) {
        this.values = values;
        this.max = max;
        if (images!=null) {
            this.images = new Drawable[Constants.COLORS.length];
            for (int i = 0; i < images.length; i++)
                this.images[i] = getContext().getResources().getDrawable(images[i]);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {

        int measuredWidth  = MeasureSpec.getSize(wMeasureSpec);
        int hMode          = MeasureSpec.getMode(hMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(hMeasureSpec);
        // For example, a width of 600 with six colors gives a height of 100, roughly one square
        // cell per bar.
        if (measuredHeight==1) {
            big = false;
            measuredHeight = measuredWidth/Constants.COLORS.length;
            hMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, hMode);
        }
        /* A height of 2 means twice the width of one bar */
        if (measuredHeight==2) {
            // For example, a width of 600 with six colors gives a height of 200.
            measuredHeight = measuredWidth*2/Constants.COLORS.length;
            hMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, hMode);
        }

        super.onMeasure(wMeasureSpec, hMeasureSpec);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        if (values!=null) { /* Only draw when we have values to show */

            int height = this.getHeight();
            int width = this.getWidth();
            // Padding is 1% of the width, shadow 0.5%, and the icon half-size 5%. For example, a
            // width of 600 gives 6, 3 and 30.
            int pad = width / 100;
            int shadow = width / 200;
            int imgSize = width / 20;

            textPaint.setTextSize(Util.dpToPx(12));
            smallTextPaint.setTextSize(Util.dpToPx(8));
            int toPix = Util.dpToPx(1);

            for (int i = 0; i < values.length; i++) {
                // Columns split the width by integer division. For example, a width of 600 and six
                // values give column 1 the range 106 to 194.
                int x1 = i * width / values.length + pad;
                int x2 = (i + 1) * width / values.length - pad;

                int y1 = pad;
                int y3 = height - y1;
                // The bar top drops from y3 by its share of the inner height. For example, a
                // height of 300 and pad 6 give y3 294; value 50 of max 200 gives 294-288*50/200 =
                // 222. A max of 0 gives an empty bar.
                int y2 = max[i] > 0 ? y3 - (height - y1 * 2) * values[i] / max[i] : y3;

                /* Draw shadow */
                barPaint.setColor(0x77777777);
                canvas.drawRect(x1 - shadow, y1 - shadow, x2 + shadow, y3 + shadow, barPaint);

                /* Draw bar */
                barPaint.setColor(Constants.COLORS[i] - 0x01000000);
                canvas.drawRect(x1, y2, x2, y3, barPaint);

                /* Draw image */
                if (images!=null) {
                    // The icon is centered on the column and spans 2*imgSize, ending at the
                    // vertical middle so the label below it does not overlap.
                    int cx = (int) ((i + 0.5) * width / values.length);
                    int cy = height / 2;
                    images[i].setBounds(cx - imgSize, cy - imgSize*2, cx + imgSize, cy);
                    images[i].draw(canvas);
                }

                /* Draw text */
                String n = max[i] > 0 ? values[i] * 100 / max[i] + "%" : "?";
                // A black copy offset by 1dp right and down is drawn first, and the white text on
                // top forms a shadow.
                textPaint.setColor(0xFF000000);
                canvas.drawText(n, 0, n.length(),
                                (float)((i + 0.5f) * width / values.length + toPix),
                                (float)(height / 2 + (images!=null ? imgSize : textPaint.getTextSize() /4) + toPix),
                                textPaint);
                textPaint.setColor(0xFFFFFFFF);
                canvas.drawText(n, 0, n.length(),
                        (float)(     (i + 0.5f) * width / values.length),
                        (float)(height / 2 + (images!=null ? imgSize : textPaint.getTextSize() / 4)),
                        textPaint);

                textPaint.setColor(0xFFFFFFFF);
                // Both small lines are spaced using the 12dp text size even though they are drawn
                // at 8dp, placing them one and two lines above the bottom.
                if (big) {
                    n = values[i] + " /";
                    String m = "" + max[i];
                    smallTextPaint.setColor(0xFF000000);
                    canvas.drawText(n, 0, n.length(),
                            (float)((i + 0.5f) * width / values.length + toPix),
                            (float)(height - textPaint.getTextSize() * 2  + toPix),
                            smallTextPaint);
                    canvas.drawText(m, 0, m.length(),
                            (float)((i + 0.5f) * width / values.length + toPix),
                            (float)(height - textPaint.getTextSize() + toPix),
                            smallTextPaint);
                    smallTextPaint.setColor(0xFFFFFFFF);
                    canvas.drawText(n, 0, n.length(),
                            (float)((i + 0.5f) * width / values.length),
                            (float)(height - textPaint.getTextSize() * 2),
                            smallTextPaint);
                    canvas.drawText(m, 0, m.length(),
                            (float)((i + 0.5f) * width / values.length),
                            (float)(height - textPaint.getTextSize()),
                            smallTextPaint);
                }
            }
        }

    }

}
