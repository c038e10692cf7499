/*
 * Holds the lists behind the transmitter screen: idle transmitters, uncolored parts, parts per
 * color, and a mount list in which placeholders mark open slots and mounted parts take their
 * place. buildList refills the first three from the application's Data in place, so adapters keep
 * the same list objects; the mount list is created only once and survives rebuilds. Moving parts
 * between the lists keeps the slots consistent. Mounting a subtype-3 part opens one color slot per
 * color plus two subtype-5 slots, mounting a subtype-4 part opens level-many color slots right
 * after it, and unmounting removes those slots again. getNewTransmitterInfo and
 * getMountIdenticalMax read the mount list to predict the new level and to limit how many
 * identical copies can be mounted.
 */
package eu.obdalia.colorplanet.fragments;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.LongSparseArray;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModel;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTransmitterPart;
import eu.obdalia.colorplanet.data.ColorTransmitterPartPlaceHolder;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.Listable;

import java.util.ArrayList;
import java.util.Collections;

public class TransmittersViewModel extends ViewModel {
    //region variables
    ArrayList<Listable> transmitters;
    ArrayList<Listable> parts;
    ArrayList<ArrayList<Listable>> coloredParts;
    ArrayList<Listable> mountParts;
    //endregion

    //region buildList
    void buildList(){
        Data data=CPApplication.getInstance().getData();
        if(data== null) return;

        //Transmitters
        if(transmitters==null) transmitters = new ArrayList<>();
        else transmitters.clear();
        transmitters.addAll(data.getIdleTransmittersInMyCommand());

        //Parts
        if(coloredParts==null){
            // The capacity comes from COLORS_DARK, but the loop fills exactly COLORS.length lists,
            // which partition the colored parts by getColor.
            coloredParts = new ArrayList<>(Constants.COLORS_DARK.length);
            for(int i=0; i < Constants.COLORS.length; i++){
                coloredParts.add(i, new ArrayList<Listable>());
            }
        }

        if(parts ==null) parts = new ArrayList<>();
        else parts.clear();

        for(int i=0; i < Constants.COLORS.length; i++){
            coloredParts.get(i).clear();
        }

        if(data.transmitterparts!=null) {
            for (final ColorTransmitterPart p : data.transmitterparts) {
                if (p.color == null) {
                    parts.add(p);
                }
                else coloredParts.get(p.getColor()).add(p);
            }
        }

        // An existing mount list is left untouched, so parts placed in slots are not lost when the
        // data changes.
        if(mountParts ==null) clearMountList();
    }

    void clearMountList(){
        if(mountParts ==null) mountParts = new ArrayList<>();
        else mountParts.clear();
        // The starting slot: an uncolored subtype-3 placeholder, which moveToMountList fills only
        // with an uncolored subtype-3 part.
        mountParts.add(new ColorTransmitterPartPlaceHolder(3, null));
    }
    //endregion

    int[] getNewTransmitterInfo(){
        int[] newTrans= new int[Constants.COLORS.length];
        boolean averageLevels=false;
        int amplify=0, levelTotal=0;
        // Starts at Integer.MAX_VALUE so that the first color's level always becomes the minimum.
        float levelMin=2147483647;
        if(mountParts!=null) for(Listable l : mountParts){
            if(l instanceof ColorTransmitterPart) switch (l.getSubType()){
                case 1:
                    newTrans[l.getColor()]+=l.getLevel();
                    break;
                case 2:
                    amplify+=l.getLevel();
                    break;
                case 6:
                    averageLevels=true;
                    break;
            }
        }
        for(int p=0; p< Constants.COLORS.length; p++) {
            if (newTrans[p] < levelMin) levelMin= newTrans[p];
            levelTotal+= newTrans[p];
        }

        // with subtype 6 mounted, the average color level counts instead of the lowest
        if(averageLevels) levelMin=1.0f*levelTotal/Constants.COLORS.length;
        if(levelMin==0){
            newTrans=new int[0];
        }
        else {
            newTrans= new int[1];
            newTrans[0]= (int)Math.ceil(levelMin * levelMin * (amplify + 100) / 100.0);
        }
        return newTrans;
    }

    /**
     * Merges the part into a stack that equalsIgnoreCount matches by adding counts, otherwise
     * appends it. The list is then re-sorted by subtype and then by level.
     */
    void addToPartsList(ColorTransmitterPart p){
        ArrayList<Listable> mList= parts;
        if(p.color!=null) mList = coloredParts.get(p.getColor());

        boolean moveComplete=false;
        for(Listable l : mList){
            if(l.equalsIgnoreCount(p)){
                ((ColorTransmitterPart)l).count += p.count;
                moveComplete = true;
                break;
            }
        }
        if(!moveComplete) mList.add(p);

        Collections.sort(mList,(o1, o2) -> {
            if(o1.getSubType() == o2.getSubType()) return o1.getLevel().compareTo(o2.getLevel());
            else return o1.getSubType()-o2.getSubType();
        });
    }

    /**
     * Remembers the slot position so that a placeholder can be put back at that same position.
     */
    void moveToPartsList(ColorTransmitterPart inspt){
        int index=mountParts.indexOf(inspt);
        mountParts.remove(index);

        // Removing the subtype-3 base returns every other mounted part and empties the list, so
        // index 0 then receives the base placeholder again.
        if(inspt.getSubType()==3){
            for(Listable l : mountParts){
                if(l instanceof ColorTransmitterPart)addToPartsList((ColorTransmitterPart) l);
            }
            mountParts.clear();
        }
        // A subtype-4 part's color slots sit right after it, so removing level-many entries at the
        // same index clears them and returns any parts they held.
        if(inspt.getSubType()==4) {
            for(int i=0; i<(int)inspt.getLevel(); i++) {
                if(mountParts.get(index) instanceof ColorTransmitterPart)addToPartsList((ColorTransmitterPart) mountParts.get(index));
                mountParts.remove(index);
            }
        }

        ColorTransmitterPartPlaceHolder put = inspt.makePlaceHolder();
        mountParts.add(index, put);

        addToPartsList(inspt);
    }

    /**
     * Uses the first placeholder whose color matches (both uncolored, or equal) and that accepts
     * the subtype. A slot takes its own subtype, a subtype-5 slot also takes subtypes 6 and 2, and
     * a color slot of subtype 1 takes a subtype-4 part only if no subtype-4 part of that color is
     * mounted yet.
     */
    boolean moveToMountList(ColorTransmitterPart p) {
        int index=-1;

        for(int i = 0; i< mountParts.size(); i++) {
            Listable olp = mountParts.get(i);

            if (olp instanceof ColorTransmitterPartPlaceHolder && (
                    (olp.color==null && p.color == null) ||
                    (olp.color!=null && olp.color.equals(p.color)))) {

                int sptype=((ColorTransmitterPartPlaceHolder)olp).sptype;

                if(sptype == p.getSubType() ||
                        (sptype == 5 &&
                                (p.getSubType() == 6 ||
                                        p.getSubType() == 2))){
                    index=i;
                    break;
                }
                if(sptype == 1 &&
                        p.getSubType() == 4){
                    // only one part of subtype 4 per color can be mounted
                    for(Listable l : mountParts){
                        if(l instanceof ColorTransmitterPart && l.getSubType() == 4
                                && p.getColor() == l.getColor()){
                            return false;
                        }
                    }
                    index=i;
                    break;
                }
            }
        }
        if(index<0) return false;

        mountParts.remove(index);
        // A single part leaves its list. For a stack, the object returned by split is what gets
        // mounted, and the stack itself stays listed.
        if(p.count==1){
            if(p.color==null) parts.remove(p);
            else coloredParts.get(p.getColor()).remove(p);
        }else{
            p=p.split();
        }

        mountParts.add(index, p);

        if(p.getSubType() == 3) {
            for(int i=0; i<Constants.COLORS.length; i++){
                mountParts.add(new ColorTransmitterPartPlaceHolder(1, i));
            }
            mountParts.add(new ColorTransmitterPartPlaceHolder(5, null));
            mountParts.add(new ColorTransmitterPartPlaceHolder(5, null));
        }
        if(p.getSubType() == 4) {
            // Inserting each time at index+1 places the new color slots directly after the
            // subtype-4 part, where moveToPartsList expects to find them.
            for(int i=0; i<(int)p.getLevel(); i++)
                mountParts.add(index+1, new ColorTransmitterPartPlaceHolder(1, p.getColor()));
        }

        return true;
    }

    //region getUpdateCount
    CharSequence getUpdateCount(){
        if(transmitters == null) return "";

        SpannableStringBuilder sb;
        sb = new SpannableStringBuilder(" ");
        sb.append(Integer.toString(transmitters.size())).append("  ");
        final Drawable baseDrawable = ResourcesCompat.getDrawable(CPApplication.getInstance().getResources(), R.drawable.tra_transmitter, null);
        if (baseDrawable != null) {
            baseDrawable.setBounds(0, 0, 24, 24);
            sb.setSpan(new ImageSpan(baseDrawable, DynamicDrawableSpan.ALIGN_BASELINE), sb.length() - 1, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (transmitters.size() > 0) {
            int total = 0;
            for (final Listable l : transmitters) {
                total += l.getLevelInt();
            }
            sb.append("  \u03A3 ").append(Integer.toString(total));
        }
        return sb;
    }
    //endregion

    @Override
    protected void onCleared() {
        super.onCleared();
        Log.d("MOUNT", "tvm cleared");
    }

    //region getMountIdenticalMax
    int getMountIdenticalMax(){
        // Counts how often each positive id occurs among the mount entries and looks up that id's
        // stack count in the part lists. Each id allows amount/uses+1 copies, and the smallest of
        // these wins, starting from a cap of 1000. For example, an id mounted twice with a stack
        // count of 5 allows 5/2+1 = 3. An id not found in any list gives amount 0 and so 1.
        if(mountParts ==null||mountParts.size()==0) return 1;

        LongSparseArray<Integer> ids= new LongSparseArray<>();
        for(Listable l:mountParts){
            // Entries with an id of 0 or below are not counted.
            if(l.id>0) ids.put(l.id, ids.get(l.id, 0)+1);
        }
        if(ids.size()==0) return 1;
        int max=1000;
        int amount;
        for(int i=0; i<ids.size(); i++){
            amount=0;
            for(int c=0; c < coloredParts.size(); c++){
                for(int p=0; p < coloredParts.get(c).size(); p++){
                    if(coloredParts.get(c).get(p).id == ids.keyAt(i)){
                        amount=((ColorTransmitterPart)coloredParts.get(c).get(p)).count;
                    }
                }
            }

            for(int p=0; p< parts.size(); p++){
                if(parts.get(p).id== ids.keyAt(i)){
                    amount=((ColorTransmitterPart)parts.get(p)).count;
                }
            }

            int thismax= amount/ids.valueAt(i)+1;
            if(max>thismax) max=thismax;
        }
        if(max<1||max>1000) throw new RuntimeException("max calc for transmitter mounting gave:"  +max);
        return max;
    }
    //endregion
}
