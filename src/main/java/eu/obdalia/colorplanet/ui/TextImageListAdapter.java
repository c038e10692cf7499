/*
 * An adapter that shows a list of strings with an optional image per row, inflating the
 * list_textimage layout and styling the text through the dialog styler. Texts can be shown as
 * HTML, and the images are matched to the texts by position.
 */
package eu.obdalia.colorplanet.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.dialog.DialogStyler;

/**
 * One row per text, each with the image of the same index. A missing image or an id of 0 shows
 * none.
 */
public class TextImageListAdapter extends ArrayAdapter<String> {

    int[] images;
    boolean allowHtml;
    DialogStyler styler;

    public TextImageListAdapter(Context context, String[] texts, int[] images, boolean allowHtml) {
        // The texts array is the adapter's data; images are held apart and matched by position in
        // getView.
        super(context, R.layout.list_textimage, texts);
        this.images = images;
        this.allowHtml = allowHtml;
        styler = CPApplication.getInstance().getDialogStyler();
    }

    /**
     * Covers the one-argument Html.fromHtml call below.
     */
    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated without a parent and reused when the list passes one back.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_textimage, null);

        TextView text = (TextView) convertView.findViewById(R.id.missionText);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.missionImage);

        String s = getItem(position);
        if (allowHtml)
            text.setText(Html.fromHtml(s));
        else
            text.setText(s);
        // Styling runs on every bind, after the text is set, so a reused row gets the style again.
        styler.styleP(text, convertView);

        // With 3 texts and 2 images, position 2 finds no image and gets 0, so its image is hidden.
        int image = (images != null && position < images.length) ? images[position] : 0;
        if (image != 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(image);
        } else {
            // GONE takes the image out of the layout, and it also hides an image left on a reused
            // row.
            imageView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
