/*
 * Builds a read-only page of player statistics from the application's current Data and its
 * Statistics object. It appends a title, headings, text lines and per-color image rows to the
 * parts view through the PartBuiltDialog helpers. The no-argument setVisibleContents() is the
 * guarded entry point and stops when data or statistics are missing. onDataChanged re-renders with
 * fresh statistics once the dialog exists. Each render first clears the parts view, so the
 * sections always appear once, in the fixed order laid out below.
 */
package eu.obdalia.colorplanet.dialog;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTransmitterPart;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.Mission;
import eu.obdalia.colorplanet.data.MissionHandler;
import eu.obdalia.colorplanet.data.Statistics;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dialog showing statistics about the player.
 */
public class StatisticsDialog extends PartBuiltDialog implements DataListener {

    /** Create a dialog instance */
    public static StatisticsDialog newInstance() {
        // No arguments are stored; everything shown is read from the application at render time,
        // so a fresh instance is all that is needed.
        StatisticsDialog dialog = new StatisticsDialog();
        return dialog;
    }

    @Override
    protected void setVisibleContents() {
        // Nothing is rendered when either the data set or its statistics are absent, leaving the
        // parts view as it was.
        Data data = CPApplication.getInstance().getData();
        if (data == null) return;
        Statistics stat = data.getStatistics();
        if (stat == null) return;
        setVisibleContents(stat);
    }

    /** Called when the data set has been updated. */
    @Override
    public void onDataChanged(Data data) {
        // Reads the statistics from the application rather than from the passed Data, and skips
        // rendering while alertDialog is still null, since the dialog's views have not been built
        // yet.
        Statistics stat = CPApplication.getInstance().getData().getStatistics();
        if (alertDialog == null || stat == null) return;
        setVisibleContents(stat);
    }

    /**
     * Expects a non-null stat; the user and mission figures are read from the application's Data
     * fetched again here.
     */
    protected void setVisibleContents(Statistics stat) {
        Data data = CPApplication.getInstance().getData();

        // Clearing first makes each call a full rebuild, so a refresh after a data change replaces
        // the rows instead of appending a second copy.
        partsView.removeAllViews();
        CPApplication app = CPApplication.getInstance();

        // Top info
        addTitle(R.drawable.men_statistics_w, R.drawable.men_statistics_b,
                app.getLocalizedString(R.string.statTitle));
        ColorUser user = data.getUser();
        if (user != null) {
            // The start time is used as milliseconds for Date and formatted with
            // SimpleDateFormat's default pattern for the default locale.
            String start = new SimpleDateFormat().format(new Date(user.started));
            addText(user.name + " - " + start);
        }

        // Supporter info
        addHeading(R.string.statSupportTitle);
        // Four outcomes: unknown when the user or this mission is missing; the until date for an
        // active supporter; otherwise the mission's done flag decides between "not active" and
        // "not yet".
        Mission supporter = MissionHandler.getMission(171);
        if (user==null || supporter == null)
            addText(R.string.unknown);
        else if (user.isSupporter())
            addText(app.getLocalizedString(R.string.statSupportUntil, user.getSupporterUntil()));
        else if (supporter.done)
            addText(R.string.statSupportNotActive);
        else
            addText(R.string.statSupportNotYet);

        // Missions
        addHeading(app.getLocalizedString(R.string.statMissionsTitle));
        if (data !=null && data.clearedMissions!=null) {
            int missionCount = data.clearedMissions.size();
            // The level is the integer division of the cleared-mission count by 10, so 23 cleared
            // missions give level 2.
            addText(app.getLocalizedString(R.string.statLevel, missionCount / 10));
            // The second argument is the number of missions left to the next level: 23 gives 10 -
            // 3 = 7, while 30 gives 10 rather than 0.
            addText(app.getLocalizedString(R.string.statMissions, missionCount, 10-missionCount%10));
        }

        // Workers: create
        addHeading(app.getLocalizedString(R.string.statWorkersTitle));
        addText(app.getLocalizedString(R.string.statWorkersCreated));
        // The statistic arrays and image arrays are indexed in parallel by color, bounded by
        // Constants.COLORS.length; only colors with a positive created count get an image row.
        for (int i=0; i<Constants.COLORS.length; i++)
            if (stat.workersCreated[i]>0)
                addImage(Constants.WORKER_IMAGE[i], Integer.toString(stat.workersCreated[i]));

        // Workers: merge
        addText(app.getLocalizedString(R.string.statWorkersMerged));
        // Merged workers use the same rule and show only colors with a positive count.
        for (int i=0; i<Constants.COLORS.length; i++)
            if (stat.workersMerged[i]>0)
                addImage(Constants.WORKER_IMAGE[i], Integer.toString(stat.workersMerged[i]));

        // Workers: simultaneous
        addText(app.getLocalizedString(R.string.statWorkersMaxSim, stat.simWorkers));

        // Harvesting
        addHeading(app.getLocalizedString(R.string.statHarvestingTitle));
        addText(app.getLocalizedString(R.string.statWorkersPlaced));
        // Unlike the created and merged rows, placed workers and collected crystals list every
        // color, zeros included.
        for (int i=0; i<Constants.COLORS.length; i++)
            addImage(Constants.WORKER_IMAGE[i], Integer.toString(stat.workersPlaced[i]));
        addText(app.getLocalizedString(R.string.statCrystalsCollected));
        for (int i=0; i<Constants.COLORS.length; i++)
            addImage(Constants.COLOR_IMAGE[i], Integer.toString(stat.crystalsCollected[i]));
        addText(app.getLocalizedString(R.string.statFountainsUnique, stat.fountainUnique));
        addText(app.getLocalizedString(R.string.statFountainsSame, stat.fountainMax));

        // Helping home
        addHeading(app.getLocalizedString(R.string.statHelpingHomeTitle));
        addText(app.getLocalizedString(R.string.statTransmittersCreated, stat.transmittersCreated));
        addText(app.getLocalizedString(R.string.statTransmittersPlaced, stat.transmittersPlaced));
        addText(app.getLocalizedString(R.string.statTransmittersMax, stat.transmittersMax));
        addText(app.getLocalizedString(R.string.statTransmittersStreak, stat.transmittersEveryDay));
        addText(app.getLocalizedString(R.string.statTransmittersStreakCurrent, stat.transmittersEveryDayCurrent));
        addText(app.getLocalizedString(R.string.statTransmittersTotal, stat.transmittersTotal));

        // Cooperation
        addHeading(app.getLocalizedString(R.string.statCooperationTitle));
        addText(app.getLocalizedString(R.string.statCrystalsSent));
        // The cooperation rows skip colors whose count is zero, so a player who never traded shows
        // only the label lines.
        for (int i=0; i<Constants.COLORS.length; i++)
            if (stat.crystalsSent[i]>0)
                addImage(Constants.COLOR_IMAGE[i], Integer.toString(stat.crystalsSent[i]));
        addText(app.getLocalizedString(R.string.statCrystalsReceived));
        for (int i=0; i<Constants.COLORS.length; i++)
            if (stat.crystalsReceived[i]>0)
                addImage(Constants.COLOR_IMAGE[i], Integer.toString(stat.crystalsReceived[i]));
        addText(app.getLocalizedString(R.string.statPartsColoredSent));
        // Colored parts use the transmitter part container images, indexed by the same color
        // position.
        for (int i=0; i<Constants.COLORS.length; i++)
            if (stat.coloredPartsSent[i]>0)
                addImage(ColorTransmitterPart.CONTAINER_IMAGES[i], Integer.toString(stat.coloredPartsSent[i]));
        addText(app.getLocalizedString(R.string.statPartsColoredReceived));
        for (int i=0; i<Constants.COLORS.length; i++)
            if (stat.coloredPartsReceived[i]>0)
                addImage(ColorTransmitterPart.CONTAINER_IMAGES[i], Integer.toString(stat.coloredPartsReceived[i]));
        addText(app.getLocalizedString(R.string.statPartsSent, stat.partsSent));
        addText(app.getLocalizedString(R.string.statPartsReceived, stat.partsReceived));
        addText(app.getLocalizedString(R.string.statTransmittersPlacedForOther, stat.transmittersSentOthers));
        addText(app.getLocalizedString(R.string.statTransmittersPlacedByOther, stat.transmittersSentByOthers));

        // Social
        addHeading(app.getLocalizedString(R.string.statSocialTitle));
        addText(app.getLocalizedString(R.string.statPlayersInvited, stat.playersInvited));
        addText(app.getLocalizedString(R.string.statContacts, stat.playersContact));
        addText(app.getLocalizedString(R.string.statContactsLevel2, stat.playersContactL2));

        // Score
        addHeading(app.getLocalizedString(R.string.statScoreTitle));
        // Each score and rank value is passed as a format argument to its localized string rather
        // than concatenated.
        addText(app.getLocalizedString(R.string.statTopWorldScore, stat.topWorldScore));
        addText(app.getLocalizedString(R.string.statTopTeamRank, stat.topTeamRank));
        addText(app.getLocalizedString(R.string.statTopWorldRank, stat.topWorldRank));
        addText(app.getLocalizedString(R.string.statTopBigRank, stat.topBigRank));
        addText(app.getLocalizedString(R.string.statTopMediumRank, stat.topMiddleRank));
        addText(app.getLocalizedString(R.string.statTopSmallRank, stat.topSmallRank));
        addText(app.getLocalizedString(R.string.statDomBig, stat.dominateBigCount));
        addText(app.getLocalizedString(R.string.statDomMedium, stat.dominateMiddleCount));
        addText(app.getLocalizedString(R.string.statDomSmall, stat.dominateSmallCount));

        // Treasures
        addHeading(app.getLocalizedString(R.string.statTreasuresTitle));
        addText(app.getLocalizedString(R.string.statTreasuresClaimed, stat.treasuresClaimed));
    }

}
