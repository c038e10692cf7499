/*
 * Draws a bar chart of two integer series over a bordered background, with a solid bar and an
 * outlined bar in each slot. The bar rectangles are computed only when both the data (setValues)
 * and the view size (onSizeChanged) are known. Whichever call comes second runs calcBoxes, and
 * onDraw only paints the cached rectangles. The paints are static, so setValues recolors them from
 * the current dialog styler for every instance.
 */
package eu.obdalia.colorplanet.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.dialog.DialogStyler;

public class ScoreHistoryView extends View {

    static final int BORDER_WIDTH = 1;
    static Paint borderPaint;
    static Paint bkgrPaint;
    static Paint boxPaint;
    static Paint otherBoxPaint;
    int[] values;
    int[] otherValues;
    int max;
    int otherMax;
    Rect[] rectOtherBoxes;
    Rect[] rectBoxes;

    Rect rectAll;

    boolean sizeSet = false;
    boolean valuesSet = false;

    public ScoreHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(BORDER_WIDTH);

        bkgrPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bkgrPaint.setColor(Color.WHITE);
        bkgrPaint.setStyle(Paint.Style.FILL);

        boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boxPaint.setColor(Color.BLACK);
        boxPaint.setStyle(Paint.Style.FILL);

        otherBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherBoxPaint.setColor(0xff777777);
        otherBoxPaint.setStrokeWidth(0);
        otherBoxPaint.setStyle(Paint.Style.STROKE);
    }

    public void setValues(int[] values, int[] otherValues) {
        DialogStyler styler = CPApplication.getInstance().getDialogStyler();

        borderPaint.setColor(styler.pTextColor);
        bkgrPaint.setColor(styler.pTextBackgroundColor);
        boxPaint.setColor(styler.pTextColor);
        otherBoxPaint.setColor(styler.pTextColor);

        this.values = values;
        this.otherValues = otherValues;
        // The scale has a floor of 10, so small values do not fill the full height. For example,
        // values {2, 5} give a max of 10 and bars at 20% and 50% of the height.
        max = 10;
        for (int v : values) {
            if (max < v)
                max = v;
        }
        otherMax = 10;
        for (int o : otherValues) {
            if (otherMax < o)
                otherMax = o;
        }
        valuesSet = true;

        if (sizeSet) {
            calcBoxes();
        }
    }


    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        int ow = BORDER_WIDTH;
        // The right and bottom edges are inset by the border width so the stroke stays inside the
        // view.
        rectAll = new Rect(0, 0, width-ow, height-ow);
        sizeSet = true;
        if (valuesSet) {
            calcBoxes();
        }
    }

    protected void calcBoxes() {
        int b = BORDER_WIDTH;
        // Each slot of width bw is split into quarters: the solid bar spans quarters 1 to 3 and
        // the outlined bar spans quarters 2 to 4, so the two overlap. Example: a view width of 401
        // gives rectAll width 400, and 4 values give bw 100 and lw 25, so slot 0 has its solid bar
        // at 25–75 and its other bar at 50–100.
        int bw = rectAll.width() / values.length; // width of one box including border
        int lw = bw / 4; // left border of one box
        int m = rectAll.height()-(6 * b); // max height of one box
        int h; // height of each box
        // All bars share this bottom edge, three border widths above the bottom of rectAll.
        int y = rectAll.height() - (3 * b); // bottom corner for each box

        rectBoxes = new Rect[values.length];

        for (int i = 0; i < values.length; i++) {
            // Heights are scaled to m by max, with a minimum of 2 pixels so a zero value still
            // shows. Multiplying before dividing keeps integer precision. Example: m 94, max 10
            // and value 5 give 47.
            h = Math.max(2, values[i] * m / max);
            rectBoxes[i] = new Rect(i * bw + lw, y - h, i * bw + lw * 3, y);
        }

        // Sized by otherValues.length; otherValues must not be longer than values.
        rectOtherBoxes = new Rect[otherValues.length];

        for (int i = 0; i < otherValues.length; i++) {
            h = Math.max(2, otherValues[i] * m / otherMax);
            rectOtherBoxes[i] = new Rect(i * bw + lw*2, y - h, i * bw + lw * 4, y);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(rectAll, bkgrPaint);
        canvas.drawRect(rectAll, borderPaint);

        // Both arrays are null until calcBoxes runs, so before that only the background and border
        // are drawn.
        if (rectOtherBoxes != null) {
            for (Rect r : rectOtherBoxes)
                canvas.drawRect(r, otherBoxPaint);
        }

        if (rectBoxes != null) {
            for (Rect r : rectBoxes)
                canvas.drawRect(r, boxPaint);
        }


    }
}
