/*
 * Represents a prism as a Listable item with a prism type and a count. It can be built directly,
 * from server JSON or from a Parcel. Each path fills the description text from a string resource,
 * and the first two also set a localized name that includes the type.
 */
package eu.obdalia.colorplanet.data;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Prism extends Listable{
	private int type, count;
	
	Prism(int type, int count) {
		super(0,CPApplication.getInstance().getLocalizedString(R.string.prismN,type),CPApplication.getInstance().getLocalizedString(R.string.prismDesc),Constants.PRISM_IMAGE[type],Constants.PRISM_IMAGE[type],null);
		this.count=count;
		this.type=type;
	}

	public Prism(JSONObject jsonP) throws JSONException {
		super(jsonP);
		// The type comes from "y" (default -1) and the count from "p" (default 0); name, text and
		// images are set after the Listable fields are read.
		type=jsonP.optInt("y",-1);
		count=jsonP.optInt("p",0);
		name=CPApplication.getInstance().getLocalizedString(R.string.prismN,type);
		text=CPApplication.getInstance().getLocalizedString(R.string.prismDesc);
		image=Constants.PRISM_IMAGE[type];
		nightImage=image;
	}

	@Override
	public int getType() {
		// Returns 10 for every prism, whatever its prism type.
		return 10;
	}

	@Override
	public Integer getCount() {
		// A count of one or zero yields null, so only stacks above one report a count; getCountInt
		// gives the raw value.
		if(count>1) {
			return count;
		}
		return null;
	}
	
	@Override
	public int getCountInt() {
		return count;
	}

	public int getPType() {
		return type;
	}

	@Override
	public int getImage() {
		return R.drawable.none;
	}

	@Override
	public int getNightImage() {
		return R.drawable.none;
	}
	
	@Override
	public ArrayList<Action>  actionList() {
		ArrayList<Action> aL=super.actionList();
		return aL;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Listable fields go first, then type and count, matching the read order of the Parcel
		// constructor.
		super.writeToParcel(dest, flags);
		dest.writeInt(type);
		dest.writeInt(count);
	}

	// Implements the CREATOR field for Parcelable
	public static final Parcelable.Creator<Prism> CREATOR = new Parcelable.Creator<Prism>() {
		public Prism createFromParcel(Parcel in) {
			return new Prism(in);
		}

		public Prism[] newArray(int size) {
			return new Prism[size];
		}
	};

	protected Prism(Parcel in) {
		super(in);
		type=in.readInt();
		count=in.readInt();
		text=CPApplication.getInstance().getLocalizedString(R.string.prismDesc);
	}
}
