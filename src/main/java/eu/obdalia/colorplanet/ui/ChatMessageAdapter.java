/*
 * Renders chat messages as single styled text rows for a list. Each row is a
 * SpannableStringBuilder built by formatMessage with these parts: a gray time or day stamp, an
 * optional supporter mark and colored author name, the message text, and an optional globe icon
 * with a small gray area label. Rows are recycled through a ViewHolder stored in the view tag. A
 * click reports the bound message to the listener when one is given.
 */
package eu.obdalia.colorplanet.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.Util;
import eu.obdalia.colorplanet.data.ChatMessage;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.data.ScoreArea;
import eu.obdalia.colorplanet.dialog.DialogStyler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ChatMessageAdapter extends ArrayAdapter<ChatMessage> {

    public interface ChatMessageSelectorListener {
        void messageSelected(ChatMessage message);
    }

    /**
     * Holds the same list that is passed to the superclass, so getCount and getItem read the
     * caller's list directly.
     */
    ArrayList<ChatMessage> list = new ArrayList<>();
    static SimpleDateFormat hourFormatter = new SimpleDateFormat("HH:mm");
    static SimpleDateFormat dayFormatter  = new SimpleDateFormat("MMM d");
    static final StyleSpan italics = new StyleSpan(Typeface.ITALIC);
    static final RelativeSizeSpan areaIdStyle = new RelativeSizeSpan(0.8f);
    /**
     * Fixed once at construction to local midnight of that day. The time-versus-day choice is not
     * refreshed while the adapter lives.
     */
    Date cmpDate; 
    DialogStyler styler = CPApplication.getInstance().getDialogStyler();
    ChatMessageSelectorListener listener;
    /** View holder to keep references to convertView childs */
    private class ViewHolder {
        TextView textLeft;
    }

    public ChatMessageAdapter(int resource, ArrayList<ChatMessage> messages, ChatMessageSelectorListener listener) {
        super(CPApplication.getInstance(), resource, messages);
        this.list = messages;
        // Start of today; older messages show the day instead of the time
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cmpDate = cal.getTime();
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ChatMessage getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are positions, so they change when messages are inserted before a row.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final ChatMessage message = getItem(pos);
        final LayoutInflater inflater = (LayoutInflater) CPApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // The holder is created only when a row is first inflated; recycled rows read it back from
        // the tag.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.message_list_item, null);
            holder = new ViewHolder();
            holder.textLeft = styler.styleTextView(convertView, R.id.leftText, "");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        convertView.setBackgroundColor(styler.pTextBackgroundColor);
        
        CharSequence formattedText = formatMessage(message);
        holder.textLeft.setText(formattedText);

        // The lambda captures this position's message, so rebinding a recycled row replaces its
        // handler with the current message.
        if (listener!=null) convertView.setOnClickListener(v -> {
            listener.messageSelected(message);
        });

        return convertView;
    }

    private CharSequence formatMessage(ChatMessage message) {
        // A message from before today's midnight shows its day, such as "MMM d"; one from today
        // shows its time, such as 09:30.
        SimpleDateFormat fmt = (message.createdDate.before(cmpDate) ? dayFormatter : hourFormatter);
        String tvString = fmt.format(message.createdDate);
        SpannableStringBuilder cs = new SpannableStringBuilder(tvString);
        // INCLUSIVE_EXCLUSIVE keeps the gray from spreading onto the text appended after the
        // stamp.
        cs.setSpan(Constants.csGray, 0, cs.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // A user value of 0 means the author part (" - " and name) is skipped, leaving "stamp:
        // text".
        if (message.user!=0) {
            cs.append(" - ");
            if (message.userIsSupporter) Util.addImage(cs, R.drawable.all_supporter_mark, null, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            int start = cs.length();
            cs.append(message.userName);
            // A negative userColor leaves the name in the default color.
            if (message.userColor>=0) cs.setSpan(ColorUser.getCharacterStyle(message.userColor), start, cs.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        cs.append(": ").append(message.getText());
        if (message.hasArea()) {
            // The second trailing space is the character the globe ImageSpan replaces at
            // cs.length()-1, leaving one visible space before the icon.
            cs.append(" in  ");
            Drawable d = CPApplication.getInstance().getResources().getDrawable(R.drawable.tab_globe_w);
            // Bounds are 32 by 32 pixels; ALIGN_BASELINE sits the icon on the text baseline.
            d.setBounds(0, 0, 32, 32);
            cs.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), cs.length()-1, cs.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ScoreArea area = new ScoreArea(1, message.areaId);
            int startPos = cs.length();
            cs.append(area.toChatString());
            // Only the appended area label is shrunk to 80% and grayed; startPos marks where it
            // begins.
            cs.setSpan(areaIdStyle, startPos, cs.length(), 0);
            cs.setSpan(Constants.csGray, startPos, cs.length(), 0);
        }
        // Types 101, 102 and 103 stay upright; every other type italicizes the whole row, stamp
        // included.
        if (message.type!=103
         && message.type!=102
         && message.type!=101) {
            cs.setSpan(italics, 0, cs.length(), 0);
        }
        return cs;
    }

}
