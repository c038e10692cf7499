/*
 * Holds one mission's title, step texts with images, bonus texts, completion flag and done-count
 * progress, and maps them onto rows of an expandable list. getViewPartCount and getViewPart must
 * agree on the row order: title, then each text, then a progress row while doneCountMax is
 * positive and not yet reached. A done mission that is not expanded counts only its title row.
 */
package eu.obdalia.colorplanet.data;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.ui.MissionExpandableAdapter;

public class Mission {
    public String title;
    public String[] texts = null;
    public int[] images = null;

    public String[] bonusTexts = null;
    public int[] bonusImages = null;

    public boolean done = false;
    public boolean expanded = false;
    public int doneCount = 0;
    public int doneCountMax = 0;
    public int image = 0;
    int value;
    int id;

    public Mission(int id, int value, String title, String[] text, int[] images, String[] bonusText, int[] bonusImages) {
        this.id = id;
        this.value = value;
        this.title = title;
        // When images is null or shorter than text, a zero-filled array of text length is made and
        // the given images are copied in, so images[i] exists for every text; e.g. 3 texts and 1
        // image give {img, 0, 0}. An array that is long enough is kept as given.
        if(text != null) {
            this.texts = text;
            if(images != null && images.length >= text.length) {
                this.images = images;
            } else {
                this.images = new int[text.length];
                if(images != null) System.arraycopy(images, 0, this.images, 0, images.length);
            }
        }
        // Bonus arrays follow the same padding rule.
        if(bonusText != null) {
            this.bonusTexts = bonusText;
            if(bonusImages != null && bonusImages.length >= bonusText.length) {
                this.bonusImages = bonusImages;
            } else {
                this.bonusImages = new int[bonusText.length];
                if(bonusImages != null) System.arraycopy(bonusImages, 0, this.bonusImages, 0, bonusImages.length);
            }
        }
    }

    public Mission(int id, int value, String title, String[] text, int[] images) {
        this(id, value, title, text, images, null, null);
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getValue() {
        return this.value;
    }

    public int getId() {
        return id;
    }

    public void setDone(boolean d) {
        this.done = d;
    }

    public void setDoneCount(int count, int max) {
        this.doneCount = count;
        this.doneCountMax = max;
    }

    public boolean isDone() {
        return this.done;
    }


    public MissionExpandableAdapter.ViewPart getViewPart(int position) {
        // Walks the row blocks in the order getViewPartCount counts them; start holds the first
        // position of the current block.
        int start = 0;
        if (title != null) {
            if (position == 0) {
                return new MissionExpandableAdapter.ViewPart(title, 0, true, done, id);
            } else {
                start++;
            }
        }

        if (texts != null) {
            if (position < start + texts.length) {
                return new MissionExpandableAdapter.ViewPart(texts[position - start], images[position - start]);
            }
            start += texts.length;
        }

        if (doneCountMax > 0 && doneCount != doneCountMax) {
            if (position == start) {
                // Percentage as a float: 2 of 5 gives 40.0, passed together with the raw count to
                // the localized text.
                float p = (100f * doneCount) / doneCountMax;
                return new MissionExpandableAdapter.ViewPart(CPApplication.getInstance().getLocalizedString(R.string.missionDoneCount, p, doneCount), 0);
            } else {
                start++;
            }
        }

        // Reached only for a position beyond the rows counted above.
        return new MissionExpandableAdapter.ViewPart("ERROR IN M " +id + " POS " + position + " COUNT " + start + " DONE:" + done, 0);
    }

    public boolean doneByLessThan(int val) {
        // True when progress is tracked and doneCount is at most val; equality counts, so
        // doneByLessThan(0) means nothing has been done yet.
        boolean result = doneCountMax > 0 && doneCount <= val;
        return result;
    }

    public int getViewPartCount() {
        int result = 0;
        if (title != null) result++;

        // Collapsed done missions show only their title, so text and progress rows are not
        // counted.
        if (done && !expanded) return result;

        // Example: a title, 3 texts and 2 of 5 done give 1 + 3 + 1 = 5 rows.
        if (texts != null) result += texts.length;
        if (doneCountMax > 0 && doneCount != doneCountMax) result++;

        return result;
    }

}
