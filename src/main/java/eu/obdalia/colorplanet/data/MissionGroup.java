/*
 * Groups missions, tracks which of them are visible and done, and turns that state into a medal
 * image, progress and done texts, and rows for an expandable list. Callers feed state through
 * setVisibleMissions, setDoneMissions and setDoneCount, which write into the shared Mission
 * objects; the display methods then read visibleMissions. The row sequence is the common texts,
 * then one extra text for group 36, then each visible mission's rows, and getViewPartCount sums
 * the same blocks. Progress values come from the application's Statistics object, chosen by the
 * group id.
 */
package eu.obdalia.colorplanet.data;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.SparseIntArray;

import androidx.core.content.res.ResourcesCompat;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.ui.MissionExpandableAdapter;

import java.util.ArrayList;

/**
 * Mission Group. Contains a list of missions.
 */
public class MissionGroup {
    int id;
    String name;
    int image;
    // A list of Mission, all missions even ones that hasn't been active yet
    ArrayList<Mission> allMissions;
    // The missions that are visible
    ArrayList<Mission> visibleMissions;

    /**
     * Number of done missions needed for each medal; getMedalType checks gold first, then silver,
     * then bronze.
     */
    private int bronzeLimit = 1;
    private int silverLimit = 2;
    private int goldLimit = 3;

    String[] commonTexts;
    int[] commonImages;

    Drawable imageDrawable = null;

    public MissionGroup(int id, String groupName, int image, ArrayList<Mission> missionList, String[] texts, int[] images) {
        this.id = id;
        this.name = groupName;
        this.image = image;
        this.allMissions = missionList;
        // Every mission in the group takes the group's image.
        for (Mission m : missionList) {
            m.setImage(image);
        }
        // Common images are padded with zeros to the text length, as in Mission.
        if(texts != null) {
            this.commonTexts = texts;
            if(images != null && images.length >= texts.length) {
                this.commonImages = images;
            } else {
                this.commonImages = new int[texts.length];
                if(images != null) System.arraycopy(images, 0, this.commonImages, 0, images.length);
            }
        }
    }

    public void setMedalLimits(int b, int s, int g) {
        this.bronzeLimit = b;
        this.silverLimit = s;
        this.goldLimit = g;
    }

    public String getName() {
        return name;
    }

    // Return the resource for the medal image {black, bronze, silver, gold, rainbow}
    int getMedalType() {
        // No missions
        if (visibleMissions == null || visibleMissions.size() == 0) return R.drawable.mis_medal_black;

        // Count of done missions
        int counter = 0;
        for (Mission m : visibleMissions) {
            if (m.isDone()) counter++;
        }

        // Example with the default limits 1, 2, 3: two done missions give silver, one gives
        // bronze, and none gives black.
        if (counter >= goldLimit) {
            // All clear
            if (visibleMissions.size() <= counter) return R.drawable.mis_medal_gold;

            // Not all done, check the rainbow criterias
            Mission doneLast = null;
            // doneLast ends as the last done mission in list order and lastUndone as the first
            // undone one; lastUndone exists because the all-done case has already returned.
            Mission lastUndone = null;
            for (Mission m : visibleMissions) {
                if (m.isDone()) doneLast = m;
                if (lastUndone == null && !m.isDone()) lastUndone = m;
            }
            // Rainbow when the last done mission's tracked count is at most 1, or at most 10 while
            // the first undone mission's tracked count is 0; missions with doneCountMax 0 never
            // qualify.
            if (doneLast.doneByLessThan(1)
                    || (doneLast.doneByLessThan(10) && lastUndone.doneByLessThan(0))) {
                return R.drawable.mis_medal_rainbow2;
            }

            return R.drawable.mis_medal_gold;
        } else if (counter >= silverLimit) {
            return R.drawable.mis_medal_silver;
        } else if (counter >= bronzeLimit) {
            return R.drawable.mis_medal_bronze;
        }

        return R.drawable.mis_medal_black;
    }

    public Drawable getImageDrawable() {
        // Built once, with the medal layered under the group image, and then reused, so the medal
        // reflects the done state at the first call.
        if (imageDrawable == null) {
            Resources r = CPApplication.getInstance().getResources();

            Drawable[] layers = new Drawable[2];
            layers[0] = ResourcesCompat.getDrawable(r, getMedalType(), null);
            layers[1] = ResourcesCompat.getDrawable(r, image, null);
            imageDrawable = new LayerDrawable(layers);
        }

        return imageDrawable;
    }


    public String getProgressText() {
        Integer progress = getProgress();
        if (progress == null || visibleMissions == null || visibleMissions.size() == 0) {
            return "";
        }
        // The target is the value of the last visible mission; e.g. progress 7 with a last value
        // of 10 gives "7 / 10".
        Mission nextMission = visibleMissions.get(visibleMissions.size() - 1);
        return progress + " / " + nextMission.getValue();
    }

    Integer getProgress() {
        // Missing statistics give 0; an id not listed below gives null, which getProgressText
        // turns into an empty string.
        Statistics s = CPApplication.getInstance().getData().getStatistics();
        if (s == null) return 0;
        switch (id) {
            case 10:
                if (visibleMissions == null) return 0;
                int visibleCount = 0;
                // Takes the value of the last done mission in list order, not a count of done
                // missions.
                for(Mission m : visibleMissions) {
                    if (m.done) visibleCount = m.getValue();
                }
                return visibleCount;
            case 20:
                return s.simWorkers;
            case 21:
                return s.fountainUnique;
            case 22:
                return s.fountainMax;
            case 30:
                return s.dominateSmallCount;
            case 31:
                return s.dominateMiddleCount;
            case 32:
                return s.dominateBigCount;
            case 33:
                // 1 when the first visible mission is done, else 0.
                if (visibleMissions != null && visibleMissions.size() > 0 && visibleMissions.get(0).isDone()) return 1;
                return 0;
            case 34:
                return s.topWorldScore;
            case 35:
                return s.transmittersMax;
            case 36:
                return s.transmittersEveryDay;
            case 37:
                return s.transmittersTotal;
            case 40:
                return s.playersInvited;
            case 41:
                return s.playersContactL2;
            case 50:
                return s.treasuresClaimed;
        }
        return null;
    }

    public String getDoneText() {
        if (visibleMissions == null) return "";

        if (visibleMissions.size() == 0) {
            return CPApplication.getInstance().getLocalizedString(R.string.missionGroupNA);
        }

        int count = 0;
        for (Mission m : visibleMissions) {
            if (m.isDone()) count++;
        }
        // Done missions are counted among the visible ones but compared with all missions, so the
        // all-done text needs every mission to be both visible and done.
        if (count == allMissions.size()) {
            return CPApplication.getInstance().getLocalizedString(R.string.missionGroupDoneAll, count);
        }
        return CPApplication.getInstance().getLocalizedString(R.string.missionGroupDone, count);
    }

    public void setVisibleMissions(ArrayList<Integer> missionList) {
        // Adds matching missions in allMissions order; it never removes any, so repeated calls
        // only grow the list.
        if (missionList == null) return;
        if (visibleMissions == null) visibleMissions = new ArrayList<>();
        for (Mission m : allMissions) {
            // Mission has no equals override, so contains checks for the same object.
            if (missionList.contains(m.getId()) && !visibleMissions.contains(m)) {
                visibleMissions.add(m);
            }
        }
    }

    public void setDoneMissions(ArrayList<Integer> missionList) {
        // Only sets flags to true; missions absent from the list keep their current state.
        if (allMissions == null || missionList == null) return;
        for (Mission m : allMissions) {
            if (missionList.contains(m.getId())) {
                m.setDone(true);
            }
        }
    }

    public void setDoneCount(SparseIntArray countList, int max) {
        if (allMissions == null) return;
        for (Mission m : allMissions) {
            // SparseIntArray.get returns 0 for ids without an entry, so those missions get a count
            // of 0 with the shared max.
            int c = countList.get(m.getId());
            m.setDoneCount(c, max);
        }
    }

    // Expandable ListView handling
    public MissionExpandableAdapter.ViewPart getViewPart(int position) {
        // Example: group 36 with two common texts puts the extra text at position 2 and the first
        // visible mission's title at position 3.
        int start = 0;
        if (commonTexts != null) {
            if (position < commonTexts.length) {
                return new MissionExpandableAdapter.ViewPart(commonTexts[position], commonImages[position]);
            }
            start = commonTexts.length;
        }

        String[] extra = extraText();
        if (extra != null) {
            if (position < start + extra.length) {
                return new MissionExpandableAdapter.ViewPart(extra[position - start], 0);
            }
            start += extra.length;
        }

        if (visibleMissions == null) return new MissionExpandableAdapter.ViewPart("ERROR IN MG " + id + " POS:" + position, 0);

        for (Mission mission : visibleMissions) {
            int len = mission.getViewPartCount();
            // Offsets into the mission's own rows; e.g. start 3 and position 5 ask the mission for
            // its row 2.
            if (position < start + len) return mission.getViewPart(position - start);
            start += len;
        }
        return new MissionExpandableAdapter.ViewPart("ERROR IN MG " +id + " POS:" + position, 0);
    }

    public int getViewPartCount() {
        // A group with no visible missions shows no rows at all, its common texts included.
        if(!hasVisibleMissions()) return 0;
        int result = (commonTexts == null) ? 0 : commonTexts.length;
        if (visibleMissions != null) {
            for (Mission m : visibleMissions) {
                result += m.getViewPartCount();
            }
        }
        result += extraTextCount();
        return result;
    }

    public boolean hasVisibleMissions() {
        return visibleMissions != null && visibleMissions.size() > 0;
    }

    public int extraTextCount() {
        // Only group 36 has an extra row; this count must match the length of extraText's result.
        if (this.id != 36) {
            return 0;
        }

        return 1;
    }

    public String[] extraText() {
        if (this.id != 36) {
            return null;
        }

        CPApplication app = CPApplication.getInstance();
        Statistics stat = app.getData().getStatistics();
        // Each branch returns exactly one string, matching extraTextCount.
        if (stat == null) return new String[]{app.getLocalizedString(R.string.loading)};
        if (stat.transmittersEveryDayLastTime == null) return new String[]{app.getLocalizedString(R.string.mGroupTransmitterStreakLastNone)};

        // Seconds since the last transmitter streak update
        long timeDiff = (System.currentTimeMillis() - stat.transmittersEveryDayLastTime.getTime()) / 1000L;

        // Example: 5000 seconds gives 1 hour and 23 minutes, since 5000 / 3600 is 1 and 5000 / 60
        // % 60 is 23.
        return new String[]{ app.getLocalizedString(R.string.mGroupTransmitterStreakLast, stat.transmittersEveryDayLastTime, timeDiff / 3600, (timeDiff / 60) % 60)};
    }
}
