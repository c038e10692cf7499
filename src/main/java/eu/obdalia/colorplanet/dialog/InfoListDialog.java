/*
 * Shows a titled dialog listing text entries with images. newInstance stores the two arrays and an
 * HTML flag in the fragment arguments, and onCreate reads them back into fields. newAdapter then
 * hands those fields to a TextImageListAdapter. The argument bundle is the parent's general bundle
 * with three extra keys layered on top.
 */
package eu.obdalia.colorplanet.dialog;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.ui.TextImageListAdapter;

public class InfoListDialog extends CPRGeneralListDialog {


    String[] texts;
    int[] images;

    boolean allowHtml;

    static final String ARG_TEXTS = "texts";
    static final String ARG_IMAGES = "images";
    static final String ARG_HTML = "html";


    /**
     * Only a title is given; text is null, background and indicator are 0, and the button is the
     * localized Close label.
     */
    public static InfoListDialog newInstance(String title, int iconResourceLight, int iconResourceDark, String[] texts, int[] images, boolean allowHtml) {
        InfoListDialog instance = new InfoListDialog();

        instance.setArguments(newInstanceInfoListBundle(iconResourceLight,
                iconResourceDark,
                title,
                null,
                0,
                R.string.dialogClose,
                0,
                texts,
                images,
                allowHtml));

        return instance;
    }

    /**
     * Builds the parent's bundle first and then adds the texts, images and HTML flag under this
     * class's keys.
     */
    public static Bundle newInstanceInfoListBundle(int iconResourceLight,
                                                    int iconResourceDark,
                                                    String title,
                                                    CharSequence text,
                                                    int backgroundResource,
                                                    int buttonLabel,
                                                    int iconIndicator,
                                                    String[] texts, int[] images, boolean allowHtml)
    {
        Bundle bundle = newInstanceBundle(iconResourceLight,
                iconResourceDark,
                title,
                text,
                backgroundResource,
                buttonLabel,
                iconIndicator);
        // Null arrays are stored as empty ones, so onCreate always reads an array; for example,
        // null texts become length 0.
        bundle.putStringArray(ARG_TEXTS, texts != null ? texts : new String[0]);
        bundle.putIntArray(ARG_IMAGES, images != null ? images : new int[0]);
        bundle.putBoolean(ARG_HTML, allowHtml);

        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null and false.
        if (getArguments() != null) {
            texts = getArguments().getStringArray(ARG_TEXTS);
            images = getArguments().getIntArray(ARG_IMAGES);
            allowHtml = getArguments().getBoolean(ARG_HTML);
        }

    }

    @Override
    public ArrayAdapter newAdapter() {
        // Relies on the fields that onCreate filled, so it gives full data only once onCreate has
        // run.
        return new TextImageListAdapter(getActivity(), texts, images, allowHtml);
    }
}
