/*
 * Holds a day or night colour palette and applies it to dialog views, headings, paragraphs and
 * list rows, so that layouts share one look. The constructor picks each mode-dependent colour and
 * drawable once from nightMode, and the instance methods read those public fields. Changing a
 * field later therefore only affects views styled afterwards. The static styleDialog overloads
 * instead attach an OnShowListener that restyles an AlertDialog's buttons once they exist. The row
 * methods follow the ListView recycling pattern: they reuse a passed view only if its tag already
 * holds an object of the matching type, otherwise they inflate a fresh layout, then set the tag
 * and fill the row.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.Util;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.data.Listable;
import eu.obdalia.colorplanet.data.Monument;

public class DialogStyler {
    /**
     * Used as the Context for setTextAppearance and for localized strings.
     */
    CPApplication app;


    /**
     * Opaque black and opaque white in ARGB form, used as the plain text colours for day and
     * night.
     */
    public static final int DAY_TEXT_COLOR = 0xFF000000;
    public static final int NIGHT_TEXT_COLOR = 0xFFFFFFFF;

    /**
     * The constructor reassigns every colour and drawable field below, so these initializers only
     * spell out the day values.
     */
    public int pTextColor = DAY_TEXT_COLOR;
    public int pTextBackgroundColor = Color.WHITE;
    public int pTextBackgroundColorMarked = Color.LTGRAY;
    public int pTextColorFaded = 0xFF333333;

    public int h2TextColor = DAY_TEXT_COLOR;
    public int h2BackgroundColor = Color.LTGRAY;
    public int h1TextColor = Color.WHITE;
    public int h1BackgroundColor = Color.BLACK;
    /**
     * Used only by styleH1(ViewGroup, boolean) when colored is false, as the background of
     * inactive heading groups.
     */
    public int h1BackgroundColorInactive = 0xFF777777;

    public int hBkgrImage = R.drawable.headingbkgr;
    /**
     * Row background drawable, applied by styleListableAction and styleMonument.
     */
    public int actionBkgr;
    public boolean nightMode;

    /**
     * Heading 1 keeps white text on black in both modes. The other fields flip with the mode: at
     * night, paragraphs get white text on black with light gray faded text, and headings use the
     * night drawable.
     */
    public DialogStyler(CPApplication app, boolean nightMode) {
        this.app = app;
        this.nightMode = nightMode;

        h1TextColor = Color.WHITE;
        h1BackgroundColor = Color.BLACK;
        h1BackgroundColorInactive = 0xFF777777;

        h2TextColor = nightMode ? Color.WHITE : DAY_TEXT_COLOR;
        h2BackgroundColor = nightMode ? Color.BLACK : Color.LTGRAY;
        hBkgrImage = nightMode ? R.drawable.headingbkgr_night : R.drawable.headingbkgr;

        pTextColor = nightMode ? Color.WHITE : DAY_TEXT_COLOR;
        pTextColorFaded = nightMode ? Color.LTGRAY : 0xFF333333;
        pTextBackgroundColor = nightMode ? Color.BLACK : Color.WHITE;
        pTextBackgroundColorMarked = nightMode ? 0xFF333333 : Color.LTGRAY;
        actionBkgr = R.drawable.actionbkgr;
    }

    /**
     * Style a dialog and set title and text.
     * @param view View of the dialog.
     * @param night Resource to the image used in night mode.
     * @param day Resource to the image used in day mode.
     * @param title The title of the dialog.
     * @param text The text content of the dialog.
     * @param canLink If link in text should be enabled (makes them clickable).
     */
    public void styleDialog(View view, int night, int day, String title, CharSequence text, boolean canLink) {
        // The dialog background drawable depends on the mode. After that, the title and body are
        // set through styleTextView, so a null title or text hides that view.
        view.setBackgroundResource(nightMode ? R.drawable.dialog_bkgr_dark : R.drawable.dialog_bkgr);

        styleTextView(view, R.id.elTitle, title);
        styleTextView(view, R.id.generalText, text, canLink);

        ImageView imageView = (ImageView)view.findViewById(R.id.elTitleImage);
        if (imageView != null) {
            // If either image id is 0, the title image is hidden. A dialog therefore needs both a
            // night and a day resource to show an icon.
            if (night == 0 || day == 0)
                imageView.setVisibility(View.GONE);
            else
                imageView.setImageResource(nightMode ? night : day);
        }
    }

    /**
     * Set the color method of a TextView.
     */
    public TextView styleTextView(View view, int id) {
        // Only applies the text colour. It returns null when the view or child is missing, so
        // callers can pass the result on and check once.
        if (view == null)
            return null;
        TextView textView = (TextView)view.findViewById(id);
        if (textView != null)
            textView.setTextColor(pTextColor);
        return textView;
    }

    public TextView styleTextView(View view, int id, CharSequence text) {
        return styleTextView(view, id, text, false);
    }

    /**
     * A null text hides the view rather than clearing it, while an empty string keeps it visible.
     * The contact dialog relies on this by passing "" for its input field. The colour is only
     * applied when text is given.
     */
    public TextView styleTextView(View view, int id, CharSequence text, boolean canLink) {
        if (view == null)
            return null;
        TextView textView = (TextView)view.findViewById(id);
        if (textView == null)
            return null;
        if (text != null) {
            textView.setText(text);
            textView.setTextColor(pTextColor);
            // Without LinkMovementMethod, link spans are drawn but do not react to taps.
            if (canLink)
                textView.setMovementMethod(LinkMovementMethod.getInstance()); /// Link clicking
        } else {
            textView.setVisibility(View.GONE);
        }
        return textView;
    }

    public static void styleDialog(final AlertDialog dlg) {
        styleDialog(dlg, null);
    }

    /**
     * Styling is deferred to onShow because getButton returns null until the dialog has been
     * shown. setOnShowListener holds a single listener, so a caller needing its own must pass it
     * here; it runs after the buttons are styled.
     */
    public static void styleDialog(final AlertDialog dlg, final DialogInterface.OnShowListener onShowListener) {
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final AlertDialog dlg = (AlertDialog) dialogInterface;
                styleButton(dlg.getButton(DialogInterface.BUTTON_POSITIVE));
                styleButton(dlg.getButton(DialogInterface.BUTTON_NEUTRAL));
                styleButton(dlg.getButton(DialogInterface.BUTTON_NEGATIVE));

                if (onShowListener != null)
                    onShowListener.onShow(dialogInterface);
            }
        });
    }

    /**
     * Tolerates null because a dialog may lack any of the positive, neutral or negative buttons.
     */
    private static Button styleButton(Button button) {
        if (button == null) return null;
        CPApplication app = CPApplication.getInstance();
        button.setTextColor(app.getResources().getColor(R.color.cpbutton_text_color));
        // Draws a black text shadow offset 3 pixels right and down with a very small radius, then
        // sets the stone button background.
        button.setShadowLayer(0.01f, 3f, 3f, Color.BLACK);
        button.setBackgroundResource(R.drawable.button_stone);
        button.invalidate();
        return button;
    }


    /**
     * Finds the child by id. It returns null only when the container itself is null.
     */
    @SuppressWarnings("deprecation")
    public TextView styleH1(View view, int id) {
        if (view == null) return null;
        return styleH1((TextView)view.findViewById(id));
    }

    /**
     * Uses the text view as its own background view.
     */
    public TextView styleH1(TextView textView) {
        return styleH1(textView, textView);
    }

    /**
     * Style heading 1.
     * @param layout View to set background resource to, can be text view itself.
     */
    public TextView styleH1(TextView textView, View layout) {
        // When layout is null, the text view itself receives the background and padding.
        if (layout == null)
            layout = textView;
        textView.setTextAppearance(app, android.R.style.TextAppearance_Large);
        layout.setBackgroundColor(h1BackgroundColor);
        // Padding is in pixels: 5 on the sides and 10 above and below.
        layout.setPadding(5, 10, 5, 10);
        textView.setTextColor(h1TextColor);
        textView.setTypeface(null, Typeface.NORMAL);
        // This drawable replaces the background colour set above, so in both modes the heading
        // shows headingbkgr_night.
        layout.setBackgroundResource(R.drawable.headingbkgr_night);
        return textView;
    }

    @SuppressWarnings("deprecation")
    public void styleH1(ViewGroup view, boolean colored) {
        int i = 0;
        while (i < view.getChildCount()) {
            View curView = view.getChildAt(i);
            if (curView instanceof  ViewGroup) {
                styleH1((ViewGroup)curView, colored);
            }
            if (curView instanceof  TextView) {
                TextView curTextView = (TextView)curView;
                curTextView.setTextColor(h1TextColor);
            }
            i++;
        }

        // With colored false, each group gets the plain inactive gray and no drawable. With
        // colored true, the black colour is then replaced by the heading drawable.
        view.setBackgroundColor(colored ? h1BackgroundColor : h1BackgroundColorInactive);
        if (colored)
            view.setBackgroundResource(R.drawable.headingbkgr_night);
    }

    public TextView styleH2(TextView textView) {
        return styleH2(textView, textView);
    }

    /**
     * Returns null when the id is not found or the view is not a TextView, so a wrong id is
     * skipped silently.
     */
    public TextView styleH2(View view, int id) {
        View v = view.findViewById(id);
        if (v == null || !(v instanceof TextView))
            return null;
        return styleH2((TextView)v);
    }

    /**
     * Style heading 2.
     * @param textView The TextView to style.
     * @param layout View to set background resource to, can be text view itself.
     */
    @SuppressWarnings("deprecation")
    public TextView styleH2(TextView textView, View layout) {
        if (layout == null)
            layout = textView;
        textView.setTextAppearance(app, android.R.style.TextAppearance_Medium);
        layout.setBackgroundColor(h2BackgroundColor);
        layout.setPadding(5, 10, 5, 10);
        textView.setTextColor(h2TextColor);
        textView.setTypeface(null, Typeface.NORMAL);
        // In day mode, heading 2 keeps the plain light gray colour. At night, that colour is
        // replaced by hBkgrImage.
        if (nightMode) {
            layout.setBackgroundResource(hBkgrImage);
        }
        return textView;
    }

    @SuppressWarnings("deprecation")
    public void styleP(TextView textView) {
        styleP(textView, textView);
    }

    /**
     * Small text on the paragraph background, with no top padding and 5 pixels on the other sides.
     */
    @SuppressWarnings("deprecation")
    public void styleP(TextView textView, View layout) {
        if (layout == null)
            layout = textView;
        textView.setTextAppearance(app, android.R.style.TextAppearance_Small);
        layout.setBackgroundColor(pTextBackgroundColor);
        layout.setPadding(5, 0, 5, 5);
        textView.setTextColor(pTextColor);
        textView.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * Reuses the view only if its tag is a ColorUser, otherwise it inflates list_user. The level
     * line prefers the unread string when markUnread is set. Otherwise a level of 0 or more shows
     * the localized label plus the number, for example level 3 shows the label followed by " 3". A
     * negative level hides the line.
     */
    public View styleUser(View view, ColorUser user, boolean markUnread, CPActivity activity, String infoText) {
        if (view == null || view.getTag() == null || !(view.getTag() instanceof ColorUser))
            view = activity.getLayoutInflater().inflate(R.layout.list_user, null);

        ImageView imageView = (ImageView)view.findViewById(R.id.userImage);
        TextView textName = (TextView)view.findViewById(R.id.userName);
        textName.setTextColor(pTextColor);
        TextView textEpoch = (TextView)view.findViewById(R.id.userLevel);
        textEpoch.setTextColor(pTextColorFaded);
        view.setTag(user);

        TextView textText = (TextView)view.findViewById(R.id.userExtraInfo);
        textText.setTextColor(pTextColorFaded);

        int image = user.getImage();

        // An image id of 0 means no picture. Visibility is set in both branches because a recycled
        // row may have been hidden for a previous user.
        if (image == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(image);
        }

        if (markUnread) {
            textEpoch.setVisibility(View.VISIBLE);
            textEpoch.setText(user.getUnreadString());
        } else if (user.getLevel() >= 0) {
            textEpoch.setVisibility(View.VISIBLE);
            textEpoch.setText(CPApplication.getInstance().getLocalizedString(R.string.userInfoLevel) + " " + user.getLevel());
        } else {
            textEpoch.setVisibility(View.GONE);
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Util.addImage puts the supporter mark in front of the name in the same span builder, so
        // the mark and the name form one text.
        if (user.isSupporter()) {
            Util.addImage(sb, R.drawable.all_supporter_mark, null, 12);
        }
        sb.append(user.name);
        textName.setText(sb);

        if (infoText != null) {
            textText.setText(infoText);
            textText.setVisibility(View.VISIBLE);
        } else {
            textText.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Style a listable action.
     * @param view The view to style or null to create new.
     * @param listable The item.
     * @param activity The activity to take layout inflater from.
     * @return A view representing a listable item for use in a ListView.
     */
    public View styleListableAction(View view, Listable listable, Activity activity) {
        // Reuses the row only if its tag is a Listable. A null count shows an empty string rather
        // than hiding the count view.
        if (view == null || view.getTag() == null || !(view.getTag() instanceof Listable))
            view = activity.getLayoutInflater().inflate(R.layout.list_item, null);

        view.setTag(listable);

        TextView textName = (TextView)view.findViewById(R.id.name);
        textName.setTextColor(pTextColor);
        TextView textCount = (TextView)view.findViewById(R.id.count);
        textCount.setTextColor(pTextColor);
        TextView textText = (TextView)view.findViewById(R.id.text);
        textText.setTextColor(pTextColor);
        TextView textInactiveText = (TextView)view.findViewById(R.id.inactiveText);
        textInactiveText.setTextColor(pTextColor);
        ImageView imageExp = (ImageView)view.findViewById(R.id.expImage);
        view.setBackgroundResource(actionBkgr);

        textName.setText(listable.getName());
        Integer count = listable.getCount();
        textCount.setText(count != null ? Integer.toString(count) : "");
        textText.setText(listable.getText());

        if (nightMode)
            imageExp.setImageResource(listable.getNightImage());
        else
            imageExp.setImageResource(listable.getImage());

        // The typeface and visibility are set in both branches, because a recycled row may still
        // be italic or show inactive text from its previous item.
        if (!listable.isActive()) {
            textName.setTypeface(null, Typeface.ITALIC);
            textCount.setTypeface(null, Typeface.ITALIC);
            textText.setTypeface(null, Typeface.ITALIC);
            textInactiveText.setVisibility(View.VISIBLE);
            textInactiveText.setText(listable.getInactiveText());
        } else {
            textName.setTypeface(null, Typeface.NORMAL);
            textCount.setTypeface(null, Typeface.NORMAL);
            textText.setTypeface(null, Typeface.NORMAL);
            textInactiveText.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Style an monument.
     * @param view The view to style or null to create new.
     * @param monument The monument.
     * @param activity The activity to take layout inflater from.
     * @return A view representing a monument item for use in a ListView.
     */
    public View styleMonument(View view, Monument monument, CPActivity activity) {
        // Shares the list_item layout with listable rows but hides the count and inactive views.
        // The tag check means a row last used for a Listable is inflated anew rather than reused.
        if (view == null || view.getTag() == null || !(view.getTag() instanceof Monument))
            view = activity.getLayoutInflater().inflate(R.layout.list_item, null);

        view.setTag(monument);

        TextView textName = (TextView)view.findViewById(R.id.name);
        textName.setTextColor(pTextColor);
        View textCount = view.findViewById(R.id.count);
        textCount.setVisibility(View.GONE);
        TextView textText = (TextView)view.findViewById(R.id.text);
        textText.setTextColor(pTextColor);
        View textInactiveText = view.findViewById(R.id.inactiveText);
        textInactiveText.setVisibility(View.GONE);

        ImageView imageExp = (ImageView)view.findViewById(R.id.expImage);
        view.setBackgroundResource(actionBkgr);
        textName.setText(monument.getName());
        textText.setText(monument.getDescription());

        if (nightMode)
            imageExp.setImageResource(monument.getNightImage());
        else
            imageExp.setImageResource(monument.getImage());

        return view;
    }

    /**
     * Style an action row.
     * @param row View to be styled or null if new.
     * @param action The action.
     * @param activity The activity.
     */
    public View styleAction(View row, Action action, CPActivity activity) {
        // Reuses the row only if its tag is an Action, otherwise it inflates list_action.
        if (row == null || row.getTag() == null || !(row.getTag() instanceof Action))
            row = activity.getLayoutInflater().inflate(R.layout.list_action, null);
        row.setTag(action);

        TextView textTitle = (TextView)row.findViewById(R.id.actionTitle);
        textTitle.setTextColor(pTextColor);
        TextView textText = (TextView)row.findViewById(R.id.actionText);
        textText.setTextColor(pTextColor);
        TextView textInactive = (TextView)row.findViewById(R.id.actionInactive);
        textInactive.setTextColor(pTextColor);
        TextView textCost = (TextView)row.findViewById(R.id.actionCost);
        textCost.setTextColor(pTextColor);

        ImageView imageView = (ImageView) row.findViewById(R.id.actionImage);

        int image = action.getImage();
        // In night mode, the night image replaces the day one. Only a positive id is shown; 0 or
        // less hides the image view.
        if (nightMode)
            image = action.getNightImage();
        if (image > 0) {
            // If decoding the image runs out of memory, the error is logged, garbage collection is
            // requested and a low-memory toast is shown. The row is still filled and returned.
            try {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(image);
            } catch (OutOfMemoryError ex) {
                Log.e("IMAGE OOM", "OOM While setting dialog image", ex);
                System.gc();
                Toast.makeText(CPApplication.getInstance(), app.getLocalizedString(R.string.warningLowMemory), Toast.LENGTH_LONG).show();
            }

        } else {
            imageView.setVisibility(View.GONE);
        }

        textTitle.setText(action.getTitle());
        CharSequence text = action.getDescription();
        // A null description hides the text view. Visibility is reset in the other branch for
        // recycled rows.
        if (text == null) {
            textText.setVisibility(View.GONE);
        } else {
            textText.setText(text);
            textText.setVisibility(View.VISIBLE);
        }

        if (action.isActive()) {
            textTitle.setTypeface(null, Typeface.NORMAL);
            textText.setTypeface(null, Typeface.NORMAL);
            textInactive.setVisibility(View.GONE);
        } else {
            textTitle.setTypeface(null, Typeface.ITALIC);
            textText.setTypeface(null, Typeface.ITALIC);
            textInactive.setVisibility(View.VISIBLE);
            textInactive.setText(action.getInactiveMessage());
        }

        // The cost view is shown only when the action reports a cost, using its preformatted text.
        if (action.hasCost()) {
            textCost.setVisibility(View.VISIBLE);
            CharSequence costText = action.getFormattedCost();
            textCost.setText(costText);
        } else {
            textCost.setVisibility(View.GONE);
        }
        return row;
    }
}
