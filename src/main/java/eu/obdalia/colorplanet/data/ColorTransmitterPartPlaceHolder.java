/*
 * Stands for an empty slot that a transmitter part can fill, drawn faded at 30% alpha and not
 * draggable. sptype 1 marks a colored container slot, 3 the rack slot and SPTYPE_EXTRA a shared
 * slot with no color; ColorTransmitterPart.makePlaceHolder decides which one a part gets. Images,
 * names, info texts and info images are all chosen by switching on sptype, and only sptype is
 * added to the base Parcel data.
 */
package eu.obdalia.colorplanet.data;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;

public class ColorTransmitterPartPlaceHolder extends Listable {

    public static final Parcelable.Creator<ColorTransmitterPartPlaceHolder> CREATOR = new Parcelable.Creator<ColorTransmitterPartPlaceHolder>() {
        @Override
        public ColorTransmitterPartPlaceHolder createFromParcel(Parcel source) {
            return new ColorTransmitterPartPlaceHolder(source);
        }

        @Override
        public ColorTransmitterPartPlaceHolder[] newArray(int size) {
            return new ColorTransmitterPartPlaceHolder[size];
        }
    };
    /**
     * Value 5, the slot shared by parts of sptype 6 and 2; it is created with a null color.
     */
    static final int SPTYPE_EXTRA = 5;
    // These are the placeholder types
    public int sptype;
    /**
     * These arrays are resolved once, when the class is first loaded, so the CPApplication
     * instance must exist by then. They keep the strings of the language active at that moment.
     */
    static final String[] infoTexts = new String[]{CPApplication.getInstance().getLocalizedString(R.string.transmitterPartPlaceholderInfoText1), CPApplication.getInstance().getLocalizedString(R.string.transmitterPartPlaceholderInfoText2)};
    static final String[] infoTextsContainer = new String[]{CPApplication.getInstance().getLocalizedString(R.string.transmitterPartPlaceholderInfoContainer1), CPApplication.getInstance().getLocalizedString(R.string.transmitterPartPlaceholderInfoContainer2), CPApplication.getInstance().getLocalizedString(R.string.transmitterPartPlaceholderInfoContainer3)};
    static final String[] infoTextsExtra = new String[]{CPApplication.getInstance().getLocalizedString(R.string.transmitterPartPlaceholderInfoExtra)};
    static final int[] infoImages = new int[]{R.drawable.tra_rack};
    static final int[] infoImagesExtra = new int[]{};

    public ColorTransmitterPartPlaceHolder(int cptype, Integer color) {
        // color may be null for the extra slot; only the sptype 1 branches below index by it.
        super(0, "", "", R.drawable.none, color);
        this.sptype = cptype;
    }

    public ColorTransmitterPartPlaceHolder(Parcel parcel) {
        super(parcel);
        this.sptype = parcel.readInt();
    }

    @Override
    public int getImage() {
        switch (sptype) {
            case 1:
                return ColorTransmitterPart.CONTAINER_IMAGES[color];
            case 3:
                return R.drawable.tra_rack;
            case 5:
                // The extra slot uses the dark placeholder by day and the plain one at night;
                // container and rack slots look the same in both.
                return R.drawable.all_placeholder_dark;
            default:
                return R.drawable.none;
        }
    }

    @Override
    public int getNightImage() {
        switch (sptype) {
            case 1:
                return ColorTransmitterPart.CONTAINER_IMAGES[color];
            case 3:
                return R.drawable.tra_rack;
            case 5:
                return R.drawable.all_placeholder;
            default:
                return R.drawable.none;
        }
    }

    @Override
    public float getAlpha() {
        return 0.3f;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public String getName() {
        CPApplication app = CPApplication.getInstance();
        switch (sptype) {
            case 1:
                return app.getLocalizedString(R.string.transmitterPartPlaceholderNameContainer, app.getLocalizedStringArray(R.array.transmitterPartNameContainerSpecific)[color]);
            case 3:
                return app.getLocalizedString(R.string.transmitterPartPlaceholderNameRack);
            case 5:
                return app.getLocalizedString(R.string.transmitterPartPlaceholderNameExtra);
            default:
                return null;
        }
    }

    /**
     * Any sptype other than 1 and 5 falls back to the two generic texts.
     */
    public String[] getInfoTexts() {
        switch (sptype) {
            case 1:
                return infoTextsContainer;
            case 5:
                return infoTextsExtra;
            default:
                return infoTexts;
        }
    }

    public int[] getInfoImages() {
        switch (sptype) {
            case 1:
                // Built fresh on each call from the container image and level 2 extender image of
                // this color, since extenders share the container slot.
                return new int[]{ColorTransmitterPart.CONTAINER_IMAGES[color], ColorTransmitterPart.EXTENDER2_IMAGES[color]};
            case 5:
                // Empty: the extra slot has one info text but no image.
                return infoImagesExtra;
            default:
                return infoImages;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.sptype);
    }

    @Override
    public int getType() {
        // Same type value as ColorTransmitterPart, so placeholders report the same type as the
        // parts they stand in for.
        return 6;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
