/*
 * Shows mission groups as an expandable list, where each MissionGroup is a group row and its view
 * parts are the child rows. A group row shows the group's image, name, progress text and done
 * text, and is styled by whether the group has visible missions. A child row renders a ViewPart
 * either as a clickable title, with a check mark added when done, or as plain text, plus an
 * optional image. Tapping a title toggles that mission through MissionHandler, then
 * notifyDataSetChanged makes the list query counts and rows again.
 */
package eu.obdalia.colorplanet.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.MissionGroup;
import eu.obdalia.colorplanet.data.MissionHandler;
import eu.obdalia.colorplanet.dialog.DialogStyler;

import java.util.ArrayList;

public class MissionExpandableAdapter extends BaseExpandableListAdapter {
	
	protected LayoutInflater inflater;
	/**
	 * The list is held by reference, so changes to it appear only after notifyDataSetChanged.
	 */
	protected ArrayList<MissionGroup> list;
	protected CPApplication app;
    protected DialogStyler styler;
	
	public MissionExpandableAdapter(Activity activity, ArrayList<MissionGroup> list) {
		this.list = list;
		app = CPApplication.getInstance();
		styler = app.getDialogStyler();
		inflater = activity.getLayoutInflater();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getViewPart(childPosition);
	}

	/**
	 * Every id is 0, which matches hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		// getChild returns Object, so this cast relies on MissionGroup.getViewPart returning a
		// ViewPart.
		final ViewPart part = (ViewPart) getChild(groupPosition, childPosition);
		
		// All kinds of part share one layout, so a recycled row may carry another part's listener
		// and style. Each branch below sets both again.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_textimage, null);
		
		TextView name = (TextView) convertView.findViewById(R.id.missionText);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.missionImage);
		
		// A part without text changes only the image.
		if (part.text != null) {			
			if (part.title) {
				SpannableStringBuilder ssb = new SpannableStringBuilder(part.text);
				
				if (part.done) {
					// Two spaces are appended and the last one is replaced by the check-mark span,
					// which leaves one visible space between the text and the mark.
					ssb.append("  ");
					Drawable d = ResourcesCompat.getDrawable(CPApplication.getInstance().getResources(), R.drawable.all_check_mark, null);
					// The bounds are 32 by 32 raw pixels with no density scaling.
					d.setBounds(0, 0, 32, 32);
				    ImageSpan is = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
				    ssb.setSpan(is, ssb.length()-1, ssb.length(), 0);
				}

				name.setText(ssb);
				styler.styleH2(name, convertView);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MissionHandler.toggle(part.missionId);
						notifyDataSetChanged();
					}
				});
			} else {
				name.setText(part.text);
				styler.styleP(name, convertView);
				// Clears a listener that a recycled title row may have left, so plain text rows
				// never toggle a mission.
				convertView.setOnClickListener(null);
				convertView.setClickable(false);
			}
		}
		// An image value of 0 means the part has no image.
		if (part.image != 0) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(part.image);
		} else {
			imageView.setVisibility(View.GONE);			
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getViewPartCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		
		if (convertView == null)
			convertView = inflater.inflate(R.layout.expandable_list_group, null);

		MissionGroup groupItem = (MissionGroup) getGroup(groupPosition);

		ImageView image = (ImageView) convertView.findViewById(R.id.expImage);
        image.setImageDrawable(groupItem.getImageDrawable());
		
        TextView title = (TextView) convertView.findViewById((R.id.expTitle));
        title.setText(groupItem.getName());
        
        TextView count1 = (TextView) convertView.findViewById((R.id.expCount1));
        count1.setText(groupItem.getProgressText());
        
        TextView count2 = (TextView) convertView.findViewById((R.id.expCount2));
        count2.setText(groupItem.getDoneText());
        
        // The second argument tells the styler whether the group has visible missions.
        styler.styleH1((ViewGroup)convertView, groupItem.hasVisibleMissions());
        
        return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are never selectable. Title rows respond only through their own click listener.
		return false;
	}

    /**
     * One child row. Text and image are always set. Title, done and missionId are set only by the
     * five-argument constructor, so a part made with two arguments has title false and renders as
     * plain text.
     */
    public static class ViewPart {
    	
    	CharSequence text;
    	int image;
    	int missionId;
    	boolean title;
    	boolean done;
    	
    	public ViewPart(CharSequence text, int image) {
			this.text = text;
			this.image = image;
		}
		public ViewPart(CharSequence text, int image, boolean title, boolean done, int missionId) {
			this.text = text;
			this.image = image;
			this.title = title;
			this.done = done;
			this.missionId = missionId;
		}
    }

}
