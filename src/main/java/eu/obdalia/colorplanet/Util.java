/*
 * Static helpers shared across the app: they build colored spannable text for per-color cost
 * arrays and color names, compute and round cost arrays, do distance and longitude-offset math,
 * format durations and set up styled spinners. Cost arrays are indexed by color, with one slot per
 * entry of Constants.COLORS, and every cost builder ends by passing its array through roundCost.
 * The text helpers fetch drawables and localized strings through the CPApplication singleton, so
 * that instance must exist before they are called. No state is kept between calls apart from the
 * shared NumberFormat and MathContext.
 */
package eu.obdalia.colorplanet;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

public class Util {
    /**
     * Divisor that lngDiff uses to turn a distance into an angle; changing it rescales every
     * longitude offset.
     */
    final static double EARTH_RADIUS=101397.61424384652;

    /**
     * Default-locale formatter used by formatCost, so large costs get grouping separators, for
     * example 12000 as 12,000 in English.
     */
    static NumberFormat nf = NumberFormat.getInstance();
    final static int MYTHRESHOLD=0;
    final static int NEARTHRESHOLD=1;
    final static int OTHERTHRESHOLD=2;
    /**
     * Two significant digits for roundCost; this MathContext rounds HALF_UP, so 1250 becomes 1300
     * and 1249 becomes 1200.
     */
    final static MathContext mc=new MathContext(2);

    /**
     * Joins each color with a positive cost as number, space and icon, separated by commas; zero
     * and negative entries are skipped, and cost needs at least one slot per color.
     */
    public static SpannableStringBuilder formatCost(int[] cost) {
        if (cost==null) return null;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (int i=0; i<Constants.COLORS.length; i++) {
            if (cost[i]>0) {
                if (ssb.length()>0) ssb.append(", ");
                int start=ssb.length();
                // Integer.MAX_VALUE marks an unaffordable cost and shows localized text instead of
                // a number.
                if (cost[i]==Integer.MAX_VALUE) {
                    ssb.append(CPApplication.getInstance().getLocalizedString(R.string.costTooMuch));
                }else{
                    ssb.append(nf.format(cost[i]));
                }
                // This trailing space is the character that the ImageSpan below replaces with the
                // color icon.
                ssb.append(' ');

                Drawable image = ResourcesCompat.getDrawable(CPApplication.getInstance().getResources(), Constants.COLOR_IMAGE[i], null);
                if (image != null) {
                    image.setBounds(0, 0, 24, 24);
                    ssb.setSpan(new ImageSpan(image, ImageSpan.ALIGN_BASELINE), ssb.length()-1, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                int color = Constants.COLORS_DARK[i]-0xFF000000;
                // Tints the whole entry, from the number through the icon slot.
                ssb.setSpan(new ForegroundColorSpan(color), start, ssb.length(), 0);
            }
        }
        return ssb;
    }

    /**
     * Same layout as formatCost, but with plain Integer.toString digits, so there is no grouping
     * and no icon.
     */
    public static SpannableStringBuilder formatColorNoImage(int[] cost) {
        if (cost==null) return null;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (int i=0; i<Constants.COLORS.length; i++) {
            if (cost[i]>0) {
                if (ssb.length()>0) ssb.append(", ");

                int start=ssb.length();

                ssb.append(Integer.toString(cost[i]));

                int color = Constants.COLORS_DARK[i]-0xFF000000;
                ssb.setSpan(new ForegroundColorSpan(color), start, ssb.length(), 0);
            }
        }
        return ssb;
    }

    public static SpannableStringBuilder formatColor(int colorIndex, boolean light) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The icon replaces the first of the two leading spaces, and the second space separates it
        // from the name.
        ssb.append("  ").append(Constants.COLOR_NAME[colorIndex]);

        Drawable image = ResourcesCompat.getDrawable(CPApplication.getInstance().getResources(), Constants.COLOR_IMAGE[colorIndex], null);
        if (image != null) {
            image.setBounds(0, 0, 24, 24);
            ssb.setSpan(new ImageSpan(image, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        int color = (light)?Constants.COLORS[colorIndex]:Constants.COLORS_DARK[colorIndex];
        // The color span starts at 1, after the icon slot, and covers the remaining space and the
        // name.
        ssb.setSpan(new ForegroundColorSpan(color-0xFF000000), 1, ssb.length(), 0);

        return ssb;
    }

    /**
     * Rounds every entry in place to two significant digits and returns the same array; 87 stays
     * 87 and 1234 becomes 1200.
     */
    public static int[] roundCost(int[] cost) {
        for (int i=0; i<cost.length; i++) {
            cost[i]=
                    (new BigDecimal(cost[i]).round(mc)).intValueExact();
        }
        return cost;
    }

    /**
     * Costs grow exponentially with val in rings around a color: the color itself is charged from
     * val 1, its two cyclic neighbours from val 2 and all other colors from val 3, each ring one
     * step behind in the exponent. For example, with scale 0.5 and val 2 the color costs
     * cost0*e^1, its neighbours cost1*e^0.5 and the rest 0.
     */
    public static int[] getColorBasedExpCost(int color, int val, int cost0, int cost1, int cost2, double scale) {
        // Neighbours wrap around the color list, so the first and last colors are adjacent; adding
        // the length keeps color 0's previous index from going negative.
        int nextColor = (color+1)%Constants.COLORS.length;
        int prevColor = (color-1+Constants.COLORS.length)%Constants.COLORS.length;
        int[] cost = new int[Constants.COLORS.length];
        for (int i=0; i<Constants.COLORS.length; i++) {
            if (val>0 && i==color) {
                // The double is truncated to int before roundCost sees it.
                cost[i]=(int)(cost0*Math.exp(val*scale));
            }else if (val>1 && (i==nextColor || i==prevColor)) {
                cost[i]=(int)(cost1*Math.exp((val-1)*scale));
            }else if (val>2) {
                cost[i]=(int)(cost2*Math.exp((val-2)*scale));
            }
        }
        return roundCost(cost);
    }

    /**
     * Linear counterpart of getColorBasedExpCost: with color 0, val 3 and costs 10, 5 and 2, color
     * 0 costs 30, its neighbours 10 and every other color 2.
     */
    public static int[] getColorBasedLowCost(int color, int val, int cost0, int cost1, int cost2) {
        int nextColor = (color+1)%Constants.COLORS.length;
        int prevColor = (color-1+Constants.COLORS.length)%Constants.COLORS.length;
        int[] cost = new int[Constants.COLORS.length];
        for (int i=0; i<Constants.COLORS.length; i++) {
            if (val>0 && i==color) {
                cost[i]=cost0*val;
            }else if (val>1 && (i==nextColor || i==prevColor)) {
                cost[i]=cost1*(val-1);
            }else if (val>2) {
                cost[i]=cost2*(val-2);
            }
        }
        return roundCost(cost);
    }

    /**
     * Every color gets the same amount, cost times 2 to the power val; val 3 and cost 5 give 40
     * per color.
     */
    public static int[] getConstantDoubledCost(int val, int cost) {
        int[] ret = new int[Constants.COLORS.length];
        for (int i=0; i<Constants.COLORS.length; i++) {
            ret[i] = pow(2, val)*cost;
        }
        return roundCost(ret);
    }

    /**
     * Goes through the natural log, so a negative base yields NaN, and a zero base yields 0 for a
     * positive power.
     */
    public static double pow(double base, double power) {
        // X^y = (e^ln(x))^y = e^y*ln(x)
        return Math.exp((Math.log(base)*power));
    }

    /**
     * Repeated multiplication: power 0 returns 1, and pow(2,3) steps through 2, 4, 8; products
     * beyond the int range wrap around as Java int arithmetic does.
     */
    public static int pow(int base, int power) {
        if (power==0) return 1;
        int ans=base;
        power--;
        while(power>0) {
            ans*=base;
            power--;
        }
        return ans;
    }

    public static float distance(LatLng p, LatLng q) {
        // A missing point gives infinity, so it compares as farther than any real distance.
        if (p==null || q==null) return Float.POSITIVE_INFINITY;
        float[] dist = new float[1];
        // Android writes the distance in meters into the first array slot.
        Location.distanceBetween(p.latitude, p.longitude, q.latitude, q.longitude, dist);
        return dist[0];
    }

    /**
     * Linear scaling that does not depend on position: 500 gives 0.005.
     */
    public static double latDiff(double dist) {
        return dist/100000.0;
    }

    /**
     * At latitude 0, atan2(sin a, cos a) returns a itself, which is dist/EARTH_RADIUS degrees.
     * Toward the poles cos(lat) shrinks, so the same distance spans more longitude, roughly twice
     * as much at 60 degrees for small distances.
     */
    public static double lngDiff(double lat, double dist) {
        double radiansAngle = Math.toRadians(dist / EARTH_RADIUS);

        return Math.toDegrees(Math.atan2(Math.sin(radiansAngle), Math.cos(radiansAngle) * Math.cos(Math.toRadians(lat))));
    }

    /**
     * Euclid's algorithm: gcd(12, 18) runs gcd(18, 12), gcd(12, 6) and gcd(6, 0), and returns 6.
     */
    public static int gcd(int a,int b){
        return (b==0) ? a : gcd(b, a%b);
    }

    /**
     * Appends one space and puts the icon, sized in dp, over it; a non-null text also makes that
     * character clickable, showing text as a short toast.
     */
    public static void addImage(SpannableStringBuilder ssb, int resourceId, String text, int size) {
        try {
            Drawable image = ResourcesCompat.getDrawable(CPApplication.getInstance().getResources(), resourceId, null);
            ssb.append(" ");
            int pixelSize=dpToPx(size);
            image.setBounds(0, 0, pixelSize, pixelSize);
            ssb.setSpan(new ImageSpan(image, ImageSpan.ALIGN_BASELINE), ssb.length()-1, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (text != null) {
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        Toast.makeText(CPApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
                    }
                }, ssb.length() - 1, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } catch (java.lang.OutOfMemoryError e) {
            // When memory runs out the icon may be missing, a collection is requested and the user
            // is warned, so the surrounding text still renders.
            System.gc();
            CPApplication a=CPApplication.getInstance();
            Toast.makeText(CPApplication.getInstance(), a.getLocalizedString(R.string.warningLowMemory), Toast.LENGTH_SHORT).show();
        }
    }
    public static int dpToPx(int dp) {
        // Truncates toward zero: 24 dp at density 2.75 gives 66 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Size in pixels of the default display, read through the application context's WindowManager.
     */
    public static Point getDisplaySize() {
        WindowManager wm = (WindowManager) CPApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static String timeFromMilliSec(long milliSec) {
        // Drops the millisecond remainder before formatting.
        return timeFromSec((int)(milliSec/1000), false);
    }

    public static String timeFromMilliSecShort(long milliSec) {
        return timeFromSec((int)(milliSec/1000), true);
    }

    public static String timeFromSec(int sec, boolean shortFormat) {

        // Show only the largest one or two units of days, hours and minutes
        int min = sec/60;
        int hour = min/60;
        int days = hour/24;
        CPApplication a=CPApplication.getInstance();

        // Remainders are taken only after days and hours have been derived from the full totals.
        min=min%60;
        hour=hour%24;

        // Example: 200000 s gives 2 days, 7 hours and 33 minutes, which uses the days-only format
        // when shortFormat is set and the days-and-hours format otherwise.
        if (days > 2 || (days > 0 && shortFormat)) {
            return a.getLocalizedString(R.string.timeDays, days);
        }

        if (days > 0) {
            return a.getLocalizedString(R.string.timeDaysHours, days, hour);
        }

        // Long spans and whole hours drop the minutes: 5400 s shows hours and minutes, while 3600
        // s shows only hours.
        if (hour > 5 || (hour > 0 && min==0) || (hour > 0 && shortFormat)) {
            return a.getLocalizedString(R.string.timeHours, hour);
        }

        if (hour > 0) {
            return a.getLocalizedString(R.string.timeHoursMinutes, hour, min);
        }

        return a.getLocalizedString(R.string.timeMinutes, min+1); // Round up so that less than a minute shows as one minute
    }

    /**
     * Binds the spinner found under parent to a localized string array, and attaches listener only
     * when one is given.
     */
    public static Spinner getSpinner(Activity a, View parent, int id, int array, AdapterView.OnItemSelectedListener listener) {
        Spinner s = parent.findViewById(id);
        String[] typeArray= CPApplication.getInstance().getLocalizedStringArray(array);
        // Arrays.asList gives a fixed-size list, so adding or removing items through the adapter
        // throws UnsupportedOperationException.
        List<String> list= Arrays.asList(typeArray);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(a, android.R.layout.simple_spinner_item, list){
            // Styles only the closed spinner view; drop-down rows keep the stock layout set below.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView)super.getView(position, convertView, parent);
                view.setBackgroundResource(R.drawable.button_stone);
                view.setTextColor(CPApplication.getInstance().getDialogStyler().pTextColor);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);
        if (listener!=null) s.setOnItemSelectedListener(listener);
        return s;
    }
}
