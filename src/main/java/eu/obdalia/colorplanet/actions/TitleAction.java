/*
 * Defines a list entry that shows only a heading. It carries a title resource, no images and no
 * description, and it cannot be selected.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

public class TitleAction extends Action {

    /**
     * The title is the string resource passed in, and the code 1037 goes to Action as for any
     * other action.
     */
    public TitleAction(int t) {
        super(1037);
        title = t;
        image = 0;
        nightImage = 0;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public CharSequence getDescription() {
        // Returns null rather than a text, because the entry has no description resource.
        return null;
    }

    /* Parcelable */
    public static final Parcelable.Creator<TitleAction> CREATOR
            = new Parcelable.Creator<TitleAction>() {
        @Override
        public TitleAction createFromParcel(Parcel in) {
            return new TitleAction(in);
        }

        @Override
        public TitleAction[] newArray(int size) {
            return new TitleAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected TitleAction(Parcel in) {
        super(in);
    }
}
