/*
 * Binds Listable items into grid cells inflated from a grid item layout, reusing each cell through
 * a ViewHolder stored as the view's tag. getView fetches or builds the holder, hands the content
 * to the static updateView, then sets click and long-click handlers that by default open the
 * activity's listable menu for that item. updateView and updateViewCount share static base text
 * sizes, each taken once from the first TextView they see, so all later scaling is measured from
 * that unscaled size and never compounds.
 */
package eu.obdalia.colorplanet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Listable;
import eu.obdalia.colorplanet.dialog.DialogStyler;

import java.util.ArrayList;

/**
 * Displays listable in a grid
 */
public class ListableGridAdapter extends ArrayAdapter<Listable> {

	/**
	 * When true, which is the default, getView gives each cell a long-click handler that opens the
	 * activity's listable menu.
	 */
	boolean enableMenyOnLongClick = true;

	CPActivity act;
	DialogStyler styler;
	boolean draggable;

	/**
	 * Optional shared click handler. When null, each cell gets its own handler that opens the menu
	 * for its item.
	 */
	View.OnClickListener onClickListener;
	
	public ListableGridAdapter(CPActivity context, int textViewResourceId, ArrayList<Listable> items, boolean draggable) {
		super(context, textViewResourceId, items);
		this.act = context;
		this.draggable = draggable;
		styler = CPApplication.getInstance().getDialogStyler();		
	}
	
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}	
	
	/**
	 * getView only adds a long-click handler while the flag is set and never removes one, so call
	 * this before any cells are bound.
	 */
	public void disableMenuOnLongClick() {
		enableMenyOnLongClick = false;
	}

	public View getView(int position, View convertView, ViewGroup inView) {

		final Listable listable = getItem(position);
		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewHolder holder;
		View v = convertView;
		// A recycled view already carries its ViewHolder as its tag, set by getViewHolder, so the
		// child lookups run once per inflated cell.
		if (v == null) {
			v = inflater.inflate(R.layout.list_grid_item, null);
			holder = getViewHolder(v);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Reassigned on every bind, including binds of recycled cells.
		holder.inView = inView;
		
		updateView(holder, listable, styler);
		
		// The shared listener is one instance for every cell and receives only the clicked view.
		// The fallback handler closes over this position's listable.
		if (onClickListener != null) {
			v.setOnClickListener(onClickListener);
		} else {			
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					act.onListableMenu(listable);
				}
			});
		}

		if (enableMenyOnLongClick) {
			v.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					act.onListableMenu(listable);
					return true;
				}
			});
		}
		// Alpha is applied again on each bind so a recycled cell does not keep the previous item's
		// transparency.
		v.setAlpha(listable.getAlpha());
		return v;
	}

	/**
	 * Works on any holder built by getViewHolder. Level, count and value are each shown only when
	 * present and set to GONE otherwise, so a recycled cell never shows a stale field.
	 */
	public static void updateView(ViewHolder holder, Listable listable, DialogStyler styler) {
		holder.listable = listable;
		if (listable.showLevel()) {
			// The base size is captured from the first level view before any scaling. Example: a
			// base of 20px and a level of 100 give 16px.
			if (levelTextSize == null)
				levelTextSize = holder.txtLevel.getPaint().getTextSize();			
			holder.txtLevel.setVisibility(View.VISIBLE);
			holder.txtLevel.setText(Integer.toString(listable.getLevel().intValue()));

			if (styler.nightMode)
				holder.txtLevel.setBackgroundResource(R.drawable.listable_level_background_night);
			else
				holder.txtLevel.setBackgroundResource(R.drawable.listable_level_background);
			holder.txtLevel.setTextColor(styler.pTextColor);
			// Levels with three or more digits are drawn at 80% of the base size.
			if (listable.getLevel().intValue() >= 100) {
				holder.txtLevel.getPaint().setTextSize(levelTextSize * 0.8f);
			} else {
				holder.txtLevel.getPaint().setTextSize(levelTextSize);
			}
		} else {
			holder.txtLevel.setVisibility(View.GONE);
		}
		if (listable.getCount() != null) {
			updateViewCount(holder, listable.getCount(), styler);
		} else {
			holder.txtCount.setVisibility(View.GONE);
		}
		if (listable.getValue() != null) {
			// Adds a capacity suffix when there is one. Value 3.0 with capacity 10.0 shows "3.0 /
			// 10.0", and an invalid value with the same capacity shows "? / 10.0".
			String cap = "";
			if (listable.getCapacity() != null)
				cap = " / " + Double.toString(listable.getCapacity().doubleValue());
			holder.txtValue.setVisibility(View.VISIBLE);
			holder.txtValue.setTextColor(styler.pTextColor);
			if (listable.hasInvalidValue()) {
				holder.txtValue.setText("?" + cap);
			} else {
				holder.txtValue.setText(Double.toString(listable.getValue().doubleValue()) + cap);
			}
		} else {
			holder.txtValue.setVisibility(View.GONE);
		}

		// On OutOfMemoryError the code requests garbage collection and retries once. If the retry
		// also fails, it shows a low-memory toast and hides the image instead of letting the error
		// propagate.
		try {
			holder.imageView.setImageResource(styler.nightMode ? listable.getNightImage() : listable.getImage());
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				holder.imageView.setImageResource(styler.nightMode ? listable.getNightImage() : listable.getImage());
			} catch (OutOfMemoryError e2) {
				e.printStackTrace();
				System.gc();
				CPApplication app = CPApplication.getInstance();
				Toast.makeText(app, app.getLocalizedString(R.string.warningLowMemory), Toast.LENGTH_SHORT).show();
				holder.imageView.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Static, so it is shared by every adapter and holder. It stays null until the first bind that
	 * shows a level.
	 */
	static Float levelTextSize = null;
	/**
	 * Shrinks the count text by its number of digits: one digit 100%, two 80%, three 60%, four
	 * 50%, five or more 40%. Example: a base of 20px and a count of 1500 give 10px.
	 */
	public static void updateViewCount(ViewHolder holder, int count, DialogStyler styler) {
		if (countTextSize == null)
			countTextSize = holder.txtCount.getPaint().getTextSize();			
		holder.txtCount.setVisibility(View.VISIBLE);
		if (count >= 10000) {
			holder.txtCount.getPaint().setTextSize(countTextSize * 0.4f);
		} else if (count >= 1000) {
			holder.txtCount.getPaint().setTextSize(countTextSize * 0.5f);
		} else if (count >= 100) {
			holder.txtCount.getPaint().setTextSize(countTextSize * 0.6f);
		} else if (count >= 10) {
			holder.txtCount.getPaint().setTextSize(countTextSize * 0.8f);
		} else {
			holder.txtCount.getPaint().setTextSize(countTextSize);
		}		
		holder.txtCount.setTextColor(styler.pTextColor);
		holder.txtCount.setText(Integer.toString(count));
	}
	
	static Float countTextSize = null;
	
	/**
	 * Caches a cell's child views and the listable bound to it. inView is filled only by getView.
	 */
	public static class ViewHolder {
		public ImageView imageView;
		public ViewGroup inView;
		public TextView txtCount;
		public TextView txtLevel;
		public TextView txtValue;
		public Listable listable;
	}

	
	/**
	 * Looks up the children by id and attaches the holder as the view's tag, which getView relies
	 * on when a cell is recycled.
	 */
	public static ViewHolder getViewHolder(View v) {

		ViewHolder holder = new ViewHolder();
		holder.txtCount = (TextView)v.findViewById(R.id.gridCount);
		holder.txtLevel = (TextView)v.findViewById(R.id.gridLevel1);
		holder.txtValue = (TextView)v.findViewById(R.id.gridValue);
		holder.imageView = (ImageView)v.findViewById(R.id.gridImage2);
		v.setTag(holder);

		return holder;
	}


	
}
