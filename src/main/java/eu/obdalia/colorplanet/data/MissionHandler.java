/*
 * Builds and caches the full catalogue of missions, grouped into MissionGroup objects, and lets
 * callers refresh their progress state, look up one mission by id, flip its expanded flag, or ask
 * whether it belongs to the first three groups. All state lives in the static groups list, which
 * setup fills on first use from localized strings, drawable ids and the player's color.
 * updateAndGetGroups then pushes visible ids, done ids and per-mission done counts into every
 * group, in that order, and hands back the same shared list. The two number series supply the
 * rising goals for the counted groups.
 */
package eu.obdalia.colorplanet.data;

import android.util.SparseIntArray;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds only static members, so every caller works on the one shared groups list. Changes made
 * through toggle or updateAndGetGroups are seen by all later callers until setup replaces the
 * list.
 */
public class MissionHandler {

    // Big number sequence: 1,2,5, 10,20,50, 100,200,500, ...
    private final static int[] series125 = {1,2,5,10,20,50,100,200,500,1000,2000,5000,
            10000,20000,50000,100000,200000,500000,1000000,2000000,5000000,
            10000000,20000000,50000000,100000000};

    /**
     * Alternates 1 and 3 times a power of ten, thirteen entries from 1 to 1,000,000. Index 3 is 30
     * and index 10 is 100,000, the highest index read below.
     */
    private final static int[] series13 = {1,3,10,30,100,300,1000,3000,10000,30000,
            100000,300000,1000000};

    /**
     * Stays null until setup runs. getMission, shallBeDisplayedBefore and updateAndGetGroups each
     * call setup lazily when they find it null, while toggle relies on getMission for that.
     */
    static ArrayList<MissionGroup> groups;

    /**
     * Applies the caller's progress to every group and returns the shared list itself, not a copy.
     * Visible and done ids are passed whole to each group, and each group picks out its own
     * missions. When doneCount is present, it is passed along together with the largest value it
     * holds.
     */
    public static ArrayList<MissionGroup> updateAndGetGroups(
            ArrayList<Integer> missionVisible, ArrayList<Integer> missionDone,
            SparseIntArray doneCount) {

        // Builds the catalogue on the first call only. Later calls reuse the same Mission objects,
        // so their expanded flags survive between updates.
        if (groups==null) setup();

        // Handle visibility first, so that all groups/missions and their dependencies
        // are correctly set before we continue with the rest
        for (MissionGroup group:groups) group.setVisibleMissions(missionVisible);

        // Now handle all done missions
        for (MissionGroup group:groups) group.setDoneMissions(missionDone);

        // Find maximum done count, if available
        if (doneCount!=null) {
            // Starts at 0, so an empty array, or one holding only zero or negative values, yields
            // 0. With values 3, 7 and 2 the loop ends with 7.
            int doneMax = 0;
            // Walks entries by index position rather than by key, which visits every stored value
            // once whatever mission ids the keys are.
            for (int i=0;i<doneCount.size();i++) {
                if (doneCount.valueAt(i) > doneMax) {
                    doneMax = doneCount.valueAt(i);
                }
            }
            // Every group gets the same map and maximum. When doneCount is null this step is
            // skipped and each group keeps whatever count it was given before.
            for (MissionGroup group:groups) group.setDoneCount(doneCount, doneMax);
        }

        // Done, return the groups as they are containing the current status
        return groups;
    }

    /**
     * Flips the expanded flag of the mission with this id. The flag lives on the cached Mission
     * object, so it lasts until setup rebuilds the list.
     */
    public static void toggle(int id) {
        Mission mission = getMission(id);
        // An id that matches no mission is ignored without error.
        if (mission!=null) {
            mission.expanded = !mission.expanded;
        }
    }

    /**
     * Scans groups in list order, and each group's allMissions in order, returning the first
     * mission whose id matches. Mission ids share one space across all groups, so they must stay
     * distinct between groups for this lookup to find the intended one. The caller receives the
     * live object held in the list.
     */
    public static Mission getMission(int id) {
        if (groups==null) setup();
        Iterator<MissionGroup> iterator = groups.iterator();
        while (iterator.hasNext()) {
            for (Mission mission : iterator.next().allMissions) {
                if (mission.id == id) {
                    return mission;
                }
            }
        }
        // Reached when no group holds the id; toggle checks for this null before touching the
        // result.
        return null;
    }

    /**
     * Answers by group membership, not by mission id: it finds the group holding the id and tests
     * that group's own id.
     */
    public static boolean shallBeDisplayedBefore(int id) {
        if (groups==null) setup();

        // Missions of the intro groups (1, 2, 3) are displayed before the others
        for (MissionGroup group:groups) {
            for (Mission mission : group.allMissions) {
                if (mission.id == id) {
                    // Returns at the first match. For example, mission 38 sits in group 2 and
                    // gives true, while mission 45 sits in group 10 and gives false. Mission ids
                    // 1, 2 and 3 themselves belong to group 2.
                    return (group.id==1 || group.id==2 || group.id==3);

                }
            }
        }
        // Also the answer for an id that no group contains.
        return false;
    }


    /**
     * Rebuilds the whole catalogue from scratch and is public, so it can be called again directly.
     * Every call creates new Mission objects, so expanded flags set through toggle and any state
     * from earlier updateAndGetGroups calls are dropped until the next update.
     */
    public static void setup() {
        CPApplication app = CPApplication.getInstance();

        // The list is assigned before any group is built, and each block below appends one group.
        // The block order here is therefore the order callers iterate and the order lookups scan.
        groups = new ArrayList<>();

        // Get some player specific data
        int userColor=0;
        // userColor stays 0 when no data or user is loaded, so the images then use the first entry
        // of each Constants color array.
        Data data = CPApplication.getInstance().getData();
        if (data!=null && data.getUser()!=null) {
            // The color is read once per setup and baked into the image ids below as an index into
            // WORKER_IMAGE, COLOR_IMAGE and PORTAL_IMAGE. A later color change shows only after
            // setup runs again.
            userColor = data.getUser().color;
        }

        // Intro
        {
            // Each block collects its missions in a local list that becomes the group's mission
            // list, and the order of adds is the order within the group.
            ArrayList<Mission> group = new ArrayList<>();

            // Tutorial missions in the first three groups all use goal 0. The counted groups
            // further down take their goals from the series or from fixed tables.
            group.add(new Mission(34, 0, // ID, Goal
                    app.getLocalizedString(R.string.mIntro),
                    new String[]{
                            app.getLocalizedString(R.string.mIntroText1),
                            app.getLocalizedString(R.string.mIntroText2),
                            app.getLocalizedString(R.string.mIntroText3),
                            app.getLocalizedString(R.string.mIntroTextB1),
                            app.getLocalizedString(R.string.mIntroTextB2)
                    }, new int[]{
                    0,0,
                    R.drawable.all_icons,
                    }
            ));


            group.add(new Mission(44, 0, // ID, Goal
                    app.getLocalizedString(R.string.mIntroHelp),
                    new String[]{
                            app.getLocalizedString(R.string.mIntroHelpText1),
                            app.getLocalizedString(R.string.mIntroHelpText2),
                            app.getLocalizedString(R.string.mIntroHelpText3)
                    }, new int[]{
                    R.drawable.tab_missions_w,
                    0
            }
            ));


            // Group 1 passes null for its own texts and images, as groups 2, 3 and 60 do; the
            // counted groups supply both.
            MissionGroup mg = new MissionGroup(1,
                    app.getLocalizedString(R.string.mGroupIntro),
                    R.drawable.mis_icon_introduction,
                    group, null, null);
            // The three limits rise, and the top one equals this group's two missions. The same
            // holds for groups 2, 3, 33 and 60, while every other group sets its top limit below
            // its mission count.
            mg.setMedalLimits(1, 1, 2);
            groups.add(mg);
        }


        // Tutor
        {
            ArrayList<Mission> group = new ArrayList<>();

            // This constructor form takes a second pair of arrays after the images, marked by the
            // existing bonus comment. The color-dependent entries in both image arrays come from
            // userColor.
            group.add(new Mission(1, 0,
                    app.getLocalizedString(R.string.mSpawnWorker),
                    new String[]{
                            app.getLocalizedString(R.string.mSpawnWorkerText1),
                            app.getLocalizedString(R.string.mSpawnWorkerText2),
                            app.getLocalizedString(R.string.mSpawnWorkerText3),
                            app.getLocalizedString(R.string.mSpawnWorkerText4),
                            app.getLocalizedString(R.string.mSpawnWorkerText5)
                    }, new int[]{
                            Constants.WORKER_IMAGE[userColor],
                            R.drawable.tab_workers_w
                    }, new String[]{ // Comment bonus
                            app.getLocalizedString(R.string.mSpawnWorkerTextBonus),
                    }, new int[]{
                            Constants.COLOR_IMAGE[userColor],
                    }
            ));

            group.add(new Mission(2, 0,
                    app.getLocalizedString(R.string.mPlaceWorker),
                    new String[]{
                            app.getLocalizedString(R.string.mPlaceWorkerText1),
                            app.getLocalizedString(R.string.mPlaceWorkerText2),
                            app.getLocalizedString(R.string.mPlaceWorkerText3),
                            app.getLocalizedString(R.string.mPlaceWorkerText4),
                            app.getLocalizedString(R.string.mPlaceWorkerText5),
                            app.getLocalizedString(R.string.mPlaceWorkerText6),
                            app.getLocalizedString(R.string.mPlaceWorkerText7),
                            app.getLocalizedString(R.string.mPlaceWorkerText8)
                    }, new int[]{
                    0,
                    R.drawable.tab_globe_w,
                    Constants.COLOR_IMAGE[userColor],
                    0,
                    Constants.WORKER_IMAGE[userColor],
                    Constants.COLOR_IMAGE[userColor],
                    0,
                    R.drawable.tab_menu_w,
                    R.drawable.men_usersettings_w
            }
            ));

            group.add(new Mission(3, 0,
                    app.getLocalizedString(R.string.mUpgradeSpawner),
                    new String[]{
                            app.getLocalizedString(R.string.mUpgradeSpawnerText1),
                            app.getLocalizedString(R.string.mUpgradeSpawnerText2),
                            app.getLocalizedString(R.string.mUpgradeSpawnerText3),
                            app.getLocalizedString(R.string.mUpgradeSpawnerText4),
                            app.getLocalizedString(R.string.mUpgradeSpawnerText5),
                            app.getLocalizedString(R.string.mUpgradeSpawnerText6)
                    }, new int[]{
                    R.drawable.tab_facilities_w,
                    Constants.WORKER_IMAGE[userColor],
            }, new String[]{ // Comment bonus
                    app.getLocalizedString(R.string.mUpgradeSpawnerTextBonus),
            }, new int[]{
            }
            ));

            group.add(new Mission(170, 0,
                    app.getLocalizedString(R.string.mBuildPortalGateway),
                    new String[]{
                            app.getLocalizedString(R.string.mBuildPortalGatewayText1),
                            app.getLocalizedString(R.string.mBuildPortalGatewayText2),
                            app.getLocalizedString(R.string.mBuildPortalGatewayText3),
                            app.getLocalizedString(R.string.mBuildPortalGatewayText4)
                    }, new int[]{
                    0,
                    R.drawable.tab_facilities_w,
                    Constants.PORTAL_IMAGE[userColor],
                    0
            }
            ));

            // The fourth text is itself a format call, with the localized name of the place-portal
            // action passed in as its argument.
            group.add(new Mission(35, 0,
                    app.getLocalizedString(R.string.mBuildPortal),
                    new String[]{
                            app.getLocalizedString(R.string.mBuildPortalText1),
                            app.getLocalizedString(R.string.mBuildPortalText2),
                            app.getLocalizedString(R.string.mBuildPortalText3),
                            app.getLocalizedString(R.string.mBuildPortalText4,
                                    app.getLocalizedString(R.string.actionPlacePortal)),
                            app.getLocalizedString(R.string.mBuildPortalText5)
                    }, new int[]{
                    0,
                    0,
                    R.drawable.tab_globe_w,
                    Constants.PORTAL_IMAGE[userColor],
                    0
            }
            ));

            group.add(new Mission(169, 0,
                    app.getLocalizedString(R.string.mBuildTradePost),
                    new String[]{
                            app.getLocalizedString(R.string.mBuildTradePostText1)
                    }, new int[]{
                    R.drawable.fac_main_tradepost
            }
            ));


            // The bonus images show the neighbouring colors, wrapping around the COLORS array.
            // With three colors and userColor 0, the next index is 1 and the previous is (0 + 3 -
            // 1) % 3 = 2. Adding the length before subtracting keeps the left operand
            // non-negative, since Java's % keeps the sign of the left side.
            group.add(new Mission(4, 0,
                    app.getLocalizedString(R.string.mModulateCrystal),
                    new String[]{
                            app.getLocalizedString(R.string.mModulateCrystalText1),
                            app.getLocalizedString(R.string.mModulateCrystalText2),
                            app.getLocalizedString(R.string.mModulateCrystalText3)
                    }, new int[]{
                    0,
                    Constants.COLOR_IMAGE[userColor],
                    0,
                    0
            }, new String[]{ // Comment bonus
                    app.getLocalizedString(R.string.mModulateCrystalTextBonus),
                    ""
            }, new int[]{
                    Constants.COLOR_IMAGE[(userColor + 1) % Constants.COLORS.length],
                    Constants.COLOR_IMAGE[(userColor + Constants.COLORS.length - 1) % Constants.COLORS.length],
            }
            ));

            group.add(new Mission(5, 0,
                    app.getLocalizedString(R.string.mBuildWorkerModulator),
                    new String[]{
                            app.getLocalizedString(R.string.mBuildWorkerModulatorText1),
                            app.getLocalizedString(R.string.mBuildWorkerModulatorText2),
                            app.getLocalizedString(R.string.mBuildWorkerModulatorText3),
                            app.getLocalizedString(R.string.mBuildWorkerModulatorText4)
                    }, new int[]{
                    0,
                    R.drawable.tab_facilities_w,
                    0,
                    0
            }, new String[]{ // Comment bonus
                    app.getLocalizedString(R.string.mBuildWorkerModulatorTextBonus),
            }, new int[]{
                    Constants.COLOR_IMAGE[userColor],
            }
            ));

            group.add(new Mission(38, 0,
                    app.getLocalizedString(R.string.mModulateWorker),
                    new String[]{
                            app.getLocalizedString(R.string.mModulateWorkerText1),
                            app.getLocalizedString(R.string.mModulateWorkerText2),
                            app.getLocalizedString(R.string.mModulateWorkerText3),
                            app.getLocalizedString(R.string.mModulateWorkerText4),
                            app.getLocalizedString(R.string.mModulateWorkerText5)
                    }, new int[]{
                    0,
                    R.drawable.tab_workers_w,
                    Constants.WORKER_IMAGE[userColor],
                    0,
            }
            ));


            // Group 2 holds nine missions, including ids 1 to 5, and its top medal limit of 9
            // matches that count.
            MissionGroup mg = new MissionGroup(2,
                    app.getLocalizedString(R.string.mGroupStarted),
                    R.drawable.mis_icon_collecting,
                    group, null, null);
            mg.setMedalLimits(1, 5, 9);
            groups.add(mg);
        }

        // Intermediate introduction
        {
            ArrayList<Mission> group = new ArrayList<>();


            // The ids in this group, 39 and 41 to 43, do not follow on from the previous group's.
            // Ids are assigned freely across the whole catalogue.
            group.add(new Mission(39, 0,
                    app.getLocalizedString(R.string.mBuildW2TP),
                    new String[]{
                            app.getLocalizedString(R.string.mBuildW2TPText1),
                            app.getLocalizedString(R.string.mBuildW2TPText2),
                            app.getLocalizedString(R.string.mBuildW2TPText3)
                    }, new int[]{
                    0,
                    R.drawable.tab_facilities_w,
                    0
            }
            ));

            group.add(new Mission(41, 0,
                    app.getLocalizedString(R.string.mTransformW2TP),
                    new String[]{
                            app.getLocalizedString(R.string.mTransformW2TPText1),
                            app.getLocalizedString(R.string.mTransformW2TPText2),
                            app.getLocalizedString(R.string.mTransformW2TPText3),
                            app.getLocalizedString(R.string.mTransformW2TPText4)
                    }, new int[]{
                    0,
                    R.drawable.tab_workers_w,
                    Constants.WORKER_IMAGE[userColor],
                    R.drawable.tra_transmitter,
            }
            ));

            group.add(new Mission(42, 0,
                    app.getLocalizedString(R.string.mMountTransmitter),
                    new String[]{
                            app.getLocalizedString(R.string.mMountTransmitterText1),
                            app.getLocalizedString(R.string.mMountTransmitterText2),
                            app.getLocalizedString(R.string.mMountTransmitterText3),
                            app.getLocalizedString(R.string.mMountTransmitterText4),
                            app.getLocalizedString(R.string.mMountTransmitterText5),
                            app.getLocalizedString(R.string.mMountTransmitterText6),
                            app.getLocalizedString(R.string.mMountTransmitterText7)
                    }, new int[]{
                    0,
                    R.drawable.tab_transmitter_w,
                    R.drawable.tra_rack,
                    R.drawable.tra_part_green,
                    R.drawable.tra_transmitter,
                    R.drawable.tab_globe_w,
                    0
            }
            ));

            group.add(new Mission(43, 0,
                    app.getLocalizedString(R.string.mPlaceTransmitter),
                    new String[]{
                            app.getLocalizedString(R.string.mPlaceTransmitterText1),
                            app.getLocalizedString(R.string.mPlaceTransmitterText2),
                            app.getLocalizedString(R.string.mPlaceTransmitterText3),
                            app.getLocalizedString(R.string.mPlaceTransmitterText4),
                            app.getLocalizedString(R.string.mPlaceTransmitterText5),
                            app.getLocalizedString(R.string.mPlaceTransmitterText6),
                            app.getLocalizedString(R.string.mPlaceTransmitterText7),
                            app.getLocalizedString(R.string.mPlaceTransmitterText8),
                            app.getLocalizedString(R.string.mPlaceTransmitterText9),
                    }, new int[]{
                    0,
                    R.drawable.tab_globe_w,
                    R.drawable.map_button_placetransmitter_w,
                    0,
                    0,
                    R.drawable.map_button_mode_w,
                    R.drawable.tut_rank,
                    0,
                    0
            }
            ));

            // Group 3 is the last of the three groups that shallBeDisplayedBefore treats as intro
            // groups.
            MissionGroup mg = new MissionGroup(3,
                    app.getLocalizedString(R.string.mGroupUseful),
                    R.drawable.mis_icon_getting_useful,
                    group, null, null);
            mg.setMedalLimits(1, 3, 4);
            groups.add(mg);
        }

        // Build facilities
        {
            ArrayList<Mission> group = new ArrayList<>();

            // Mission 45 is the first facility step, with goal 1, its own title and one line of
            // text. The eleven missions that follow are generated.
            group.add(new Mission(45, 1,
                    app.getLocalizedString(R.string.mBuildFac),
                    new String[]{
                            app.getLocalizedString(R.string.mBuildFacText1)
                    },null));

            int i;
            // Generates missions 46 to 56 with goals 2 to 12: at i = 1 the id is 46 and the goal
            // 2, and at i = 11 the id is 56 and the goal 12. The goal is also passed as the format
            // argument of the title.
            for (i=1;i<12;i++)
                group.add(new Mission(45+i, i+1,
                        app.getLocalizedString(R.string.mBuildFacL,(i+1)),
                        null, null));

            // Group 10 supplies two group texts and two images, and the group ends up with twelve
            // missions against medal limits 1, 5 and 10.
            MissionGroup mg = new MissionGroup(10,
                    app.getLocalizedString(R.string.mGroupBuildFac),
                    R.drawable.mis_icon_builder,
                    group,
                    new String[] {
                        app.getLocalizedString(R.string.mGroupBuildFacText1),
                        app.getLocalizedString(R.string.mGroupBuildFacText2),
                    }, new int[] {
                    R.drawable.tab_facilities_w, 0
            });
            mg.setMedalLimits(1, 5, 10);
            groups.add(mg);
        }

        // Simultaneous workers
        {
            ArrayList<Mission> group = new ArrayList<>();

            int i;
            for (i=0;i<10;i++) {
                // Offset 3 gives goals 10 through 10,000 for ids 96 to 105.
                int goal = series125[3+i];
                group.add(new Mission(96+i, goal,
                        app.getLocalizedString(R.string.mSimWorkers,goal),
                        null, null));
            }
            for (i=0;i<6;i++) {
                // The run picks up at index 13, where the first loop stopped, giving goals 20,000
                // to 1,000,000 for ids 187 to 192. The goals continue unbroken while the ids jump
                // to a separate range.
                int goal = series125[13+i];
                group.add(new Mission(187+i, goal,
                        app.getLocalizedString(R.string.mSimWorkers,goal),
                        null, null));
            }

            MissionGroup mg = new MissionGroup(20,
                    app.getLocalizedString(R.string.mGroupSimWorkers),
                    R.drawable.mis_icon_worker,
                    group,
                    new String[] {
                            app.getLocalizedString(R.string.mGroupSimWorkersText1),
                            app.getLocalizedString(R.string.mGroupSimWorkersText2),
                            app.getLocalizedString(R.string.mGroupSimWorkersText3),
                            app.getLocalizedString(R.string.mGroupSimWorkersText4),
                    }, new int[] {
                    0,Constants.WORKER_IMAGE[userColor]});
            mg.setMedalLimits(1, 4, 8);
            groups.add(mg);
        }

        // Unique fountains workers
        {
            ArrayList<Mission> group = new ArrayList<>();

            int i;
            for (i=0;i<10;i++) {
                // Offset 6 gives ten goals, from 100 to 100,000, for ids 57 to 66.
                int goal = series125[6+i];
                group.add(new Mission(57+i, goal,
                        app.getLocalizedString(R.string.mUniqueFountains,goal),
                        null, null));
            }

            MissionGroup mg = new MissionGroup(21,
                    app.getLocalizedString(R.string.mGroupUniqueFountains),
                    R.drawable.mis_icon_worker_unique,
                    group,
                    new String[] {
                            app.getLocalizedString(R.string.mGroupUniqueFountainsText1),
                    }, new int[] {
                    Constants.WORKER_IMAGE[userColor],
            });
            mg.setMedalLimits(1, 4, 8);
            groups.add(mg);
        }

        // Same fountains workers
        {
            ArrayList<Mission> group = new ArrayList<>();

            int i;
            for (i=0;i<8;i++) {
                // Reads series13 from index 3, so ids 67 to 74 get goals 30, 100, 300 and so on up
                // to 100,000.
                int goal = series13[3+i];
                group.add(new Mission(67+i, goal,
                        app.getLocalizedString(R.string.mSameFountain,goal),
                        null, null));
            }

            MissionGroup mg = new MissionGroup(22,
                    app.getLocalizedString(R.string.mGroupSameFountain),
                    R.drawable.mis_icon_worker_same,
                    group,
                    new String[] {
                            app.getLocalizedString(R.string.mGroupSameFountainText1),
                    }, new int[] {
                    Constants.WORKER_IMAGE[userColor],
            });
            mg.setMedalLimits(1, 3, 5);
            groups.add(mg);
        }

        // Invite (new) players
        {
            ArrayList<Mission> group = new ArrayList<>();

            int i=0;
            // The first invite mission has goal 1 and a title without a count, taken from a
            // separate string. The loops that follow format the goal into the plural title.
            int goal = series13[i];
            group.add(new Mission(75, goal,
                    app.getLocalizedString(R.string.mInvitePlayer),
                    null, null));

            for (i=1;i<5;i++) {
                // Goals 3, 10, 30 and 100 for ids 76 to 79.
                goal = series13[i];
                group.add(new Mission(75+i, goal,
                        app.getLocalizedString(R.string.mInvitePlayers,goal),
                        null, null));
            }

            for (i=0;i<6;i++) {
                // Continues the series at index 5, with goals 300 to 100,000, but under ids 181 to
                // 186.
                goal = series13[5+i];
                group.add(new Mission(181+i, goal,
                        app.getLocalizedString(R.string.mInvitePlayers,goal),
                        null, null));
            }

            MissionGroup mg = new MissionGroup(40,
                    app.getLocalizedString(R.string.mGroupInvitePlayers),
                    R.drawable.mis_icon_invitation,
                    group,
                    new String[] {
                            app.getLocalizedString(R.string.mGroupInvitePlayersText1),
                            app.getLocalizedString(R.string.mGroupInvitePlayersText2),
                            app.getLocalizedString(R.string.mGroupInvitePlayersText3),
                            app.getLocalizedString(R.string.mGroupInvitePlayersNote1),
                            app.getLocalizedString(R.string.mGroupInvitePlayersNote2),
                    }, new int[] {
                    0,R.drawable.all_player_b,
            });
            mg.setMedalLimits(1, 3, 5);
            groups.add(mg);
        }

        // Unique contacts
        {
            ArrayList<Mission> group = new ArrayList<>();

            int i;
            for (i=0;i<15;i++) {
                // Starts at index 1, so the smallest goal is 2. Fifteen steps reach index 15,
                // giving goals 2 to 100,000 for ids 141 to 155.
                int goal = series125[1+i];
                group.add(new Mission(141+i, goal,
                        app.getLocalizedString(R.string.mContacts,goal),
                        null, null));
            }

            MissionGroup mg = new MissionGroup(41,
                    app.getLocalizedString(R.string.mGroupContacts),
                    R.drawable.mis_icon_contacts,
                    group,
                    new String[] {
                            app.getLocalizedString(R.string.mGroupContactsText1),
                            app.getLocalizedString(R.string.mGroupContactsText2),
                            app.getLocalizedString(R.string.mGroupContactsText3),
                            app.getLocalizedString(R.string.mGroupContactsText4),
                            app.getLocalizedString(R.string.mGroupContactsText5),
                            app.getLocalizedString(R.string.mGroupContactsTextNote1),
                    }, new int[] {
                    R.drawable.all_player_b,
            });
            mg.setMedalLimits(1, 6, 9);
            groups.add(mg);
        }


        // Unique Treasures
        {
            ArrayList<Mission> group = new ArrayList<>();

            int i=0;
            // Index 0 gives goal 1 with a singular title for id 116. The loop then covers indices
            // 1 to 14, goals 2 to 50,000, for ids 117 to 130.
            int goal = series125[i];
            group.add(new Mission(116, goal,
                    app.getLocalizedString(R.string.mTreasures1Claimed),
                    null, null));

            for (i=1;i<15;i++) {
                goal = series125[i];
                group.add(new Mission(116+i, goal,
                        app.getLocalizedString(R.string.mTreasuresClaimed,goal), null, null));
            }

            MissionGroup mg = new MissionGroup(50,
                    app.getLocalizedString(R.string.mGroupTreasuresClaimed),
                    R.drawable.mis_icon_treasure_hunter,
                    group,
                    new String[] {
                            app.getLocalizedString(R.string.mGroupTreasuresClaimedText1),
                    }, new int[] {
                    R.drawable.treasure_all,
            });
            mg.setMedalLimits(1, 7, 10);
            groups.add(mg);
        }


        // Score world
        {
            ArrayList<Mission> group = new ArrayList<>();

            int i;
            for (i=0;i<16;i++) {
                // Offsets 3 to 18 give goals 10 to 1,000,000 for ids 80 to 95.
                int goal = series125[3+i];
                group.add(new Mission(80 + i, goal,
                        app.getLocalizedString(R.string.mScoreWorld,goal),
                        null, null));
            }

            // Group ids are not in list order. Group 34 is appended after group 50, followed by
            // 35, 36, 37 and then 30 to 33, so callers see insertion order rather than a sort by
            // id.
            MissionGroup mg = new MissionGroup(34,
                    app.getLocalizedString(R.string.mGroupScoreWorld),
                    R.drawable.mis_icon_total_transmitters,
                    group,
                    new String[] {
                            app.getLocalizedString(R.string.mGroupScoreWorldText1),
                            app.getLocalizedString(R.string.mGroupScoreWorldText2),
                            app.getLocalizedString(R.string.mGroupScoreWorldText3),
                    }, new int[] {
                    R.drawable.tra_transmitter,
            });
            mg.setMedalLimits(1, 6, 12);
            groups.add(mg);
        }

        // Transmitter maxi
        {
            ArrayList<Mission> group = new ArrayList<>();

            int i;
            for (i=0;i<10;i++) {
                // Indices 2 to 11 give goals 5 to 5,000 for ids 106 to 115.
                int goal = series125[2+i];
                group.add(new Mission(106 + i, goal,
                        app.getLocalizedString(R.string.mTransmitterMax,goal),
                        null, null));
            }

            MissionGroup mg = new MissionGroup(35,
                    app.getLocalizedString(R.string.mGroupTransmitterMax),
                    R.drawable.mis_icon_transmitter_big,
                    group,
                    new String[] {
                            app.getLocalizedString(R.string.mGroupTransmitterMaxText),
                    }, new int[] {
                    R.drawable.tra_transmitter,
            });
            mg.setMedalLimits(1, 5, 9);
            groups.add(mg);
        }

        // Transmitter maxi streak
        {
            ArrayList<Mission> group = new ArrayList<>();

            int i;
            for (i=0;i<10;i++) {
                // Uses the same ten goals as the previous group, 5 to 5,000, under ids 131 to 140.
                int goal = series125[2+i];
                group.add(new Mission(131 + i, goal,
                        app.getLocalizedString(R.string.mTransmitterStreak,goal),
                        null, null));
            }

            MissionGroup mg = new MissionGroup(36,
                    app.getLocalizedString(R.string.mGroupTransmitterStreak),
                    R.drawable.mis_icon_transmitter_daily,
                    group,
                    new String[] {
                            app.getLocalizedString(R.string.mGroupTransmitterStreakText),
                    }, new int[] {
                    R.drawable.tra_transmitter,
            });
            mg.setMedalLimits(1, 4, 6);
            groups.add(mg);
        }


        // Transmitter sum
        {
            ArrayList<Mission> group = new ArrayList<>();

            int i;
            for (i=0;i<13;i++) {
                // Indices 6 to 18 give goals 100 to 1,000,000 for ids 156 to 168.
                int goal = series125[6+i];
                group.add(new Mission(156 + i, goal,
                        app.getLocalizedString(R.string.mTransmitterSum,goal),
                        null, null));
            }
            for (i=0;i<6;i++) {
                // Indices 19 to 24 give goals 2,000,000 to 100,000,000 for ids 175 to 180. Index
                // 24 is the last entry of series125, so this loop cannot run longer without a
                // larger array.
                int goal = series125[19+i];
                group.add(new Mission(175+i, goal,
                        app.getLocalizedString(R.string.mTransmitterSum,goal),
                        null, null));
            }

            MissionGroup mg = new MissionGroup(37,
                    app.getLocalizedString(R.string.mGroupTransmitterSum),
                    R.drawable.mis_icon_total_transmitters,
                    group,
                    new String[] {
                            app.getLocalizedString(R.string.mGroupTransmitterSumText),
                    }, new int[] {
                    R.drawable.tra_transmitter,
            });
            mg.setMedalLimits(1, 6, 9);
            groups.add(mg);
        }


        // Domination Small
        {
            ArrayList<Mission> group = new ArrayList<>();

            // The two arrays are read in parallel by position and must keep the same length, 11
            // here. Goals follow the 1-3 pattern, while ids take 6 and then the odd numbers 7 to
            // 25. For example, position 2 pairs id 9 with goal 10.
            int[] goals = {1, 3, 10, 30, 100, 300, 1000, 3000, 10000, 30000, 100000};
            int[] mission = {6, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25};

            int key=0;
            int goal=0;

            int i=0;
            // Position 0 (id 6, goal 1) uses a singular title without a formatted count, while
            // positions 1 to 10 use the counted title.
            key = mission[i];
            goal = goals[i];
            group.add(new Mission(key, goal,
                    app.getLocalizedString(R.string.mDom1Small),
                    null, null));

            for (i=1;i<11;i++) {
                key = mission[i];
                goal = goals[i];
                group.add(new Mission(key, goal,
                        app.getLocalizedString(R.string.mDomSmall,goal),
                        null, null));
            }

            MissionGroup mg = new MissionGroup(30,
                    app.getLocalizedString(R.string.mGroupDomSmall),
                    R.drawable.mis_icon_domsmall,
                    group,
                    new String[] {
                            app.getLocalizedString(R.string.mGroupDomSmallText),
                    }, new int[] {
                    R.drawable.tra_transmitter,
            });
            mg.setMedalLimits(1, 4, 7);
            groups.add(mg);
        }


        // Domination Medium
        {
            ArrayList<Mission> group = new ArrayList<>();

            // Nine parallel entries, whose ids are the even numbers 8 to 24 that the small group
            // leaves free. Goals rise more slowly here, from 1 to 1,000; position 4 pairs id 16
            // with goal 10.
            int[] goals = {1, 2, 3, 5, 10, 30, 100, 300, 1000};
            int[] mission = {8, 10, 12, 14, 16, 18, 20, 22, 24};

            int key=0;
            int goal=0;

            int i=0;
            key = mission[i];
            goal = goals[i];
            group.add(new Mission(key, goal,
                    app.getLocalizedString(R.string.mDom1Medium),
                    null, null));

            for (i=1;i<9;i++) {
                key = mission[i];
                goal = goals[i];
                group.add(new Mission(key, goal,
                        app.getLocalizedString(R.string.mDomMedium,goal),
                        null, null));
            }

            MissionGroup mg = new MissionGroup(31,
                    app.getLocalizedString(R.string.mGroupDomMedium),
                    R.drawable.mis_icon_dommedium,
                    group,
                    new String[] {
                            app.getLocalizedString(R.string.mGroupDomMediumText),
                    }, new int[] {
                    R.drawable.tra_transmitter,
            });
            mg.setMedalLimits(1, 4, 7);
            groups.add(mg);
        }


        // Domination Big
        {
            ArrayList<Mission> group = new ArrayList<>();

            // Seven parallel entries, with ids 26 to 33 except 28, which the world group uses, and
            // goals from 1 to 20. Position 6 pairs id 33 with goal 20.
            int[] goals = {1, 2, 3, 5, 8, 12, 20};
            int[] mission = {26, 27, 29, 30, 31, 32, 33};

            int key=0;
            int goal=0;

            int i=0;
            key = mission[i];
            goal = goals[i];
            group.add(new Mission(key, goal,
                    app.getLocalizedString(R.string.mDom1Big),
                    null, null));

            for (i=1;i<7;i++) {
                key = mission[i];
                goal = goals[i];
                group.add(new Mission(key, goal,
                        app.getLocalizedString(R.string.mDomBig,goal),
                        null, null));
            }

            MissionGroup mg = new MissionGroup(32,
                    app.getLocalizedString(R.string.mGroupDomBig),
                    R.drawable.mis_icon_dombig,
                    group,
                    new String[] {
                            app.getLocalizedString(R.string.mGroupDomBigText),
                    }, new int[] {
                    R.drawable.tra_transmitter,
            });
            mg.setMedalLimits(1, 3, 5);
            groups.add(mg);
        }

        // Domination World
        {
            ArrayList<Mission> group = new ArrayList<>();
            // A single mission, id 28 with goal 1, which is why its medal limits below are all 1.
            int goal = 1;
            int missionId = 28;

            group.add(new Mission(missionId, goal,
                    app.getLocalizedString(R.string.mDomWorld),
                    null, null));

            MissionGroup mg = new MissionGroup(33,
                    app.getLocalizedString(R.string.mGroupDomWorld),
                    R.drawable.mis_icon_domworld,
                    group,
                    new String[] {
                            app.getLocalizedString(R.string.mGroupDomWorldText),
                    }, new int[] {
                    R.drawable.tra_transmitter,
            });
            mg.setMedalLimits(1, 1, 1);
            groups.add(mg);
        }


        // Bonus
        {
            ArrayList<Mission> group = new ArrayList<>();

            // Bonus missions carry explicit goals: 1 for this one, and 30, 150 and 500 for the
            // three that follow.
            group.add(new Mission(171, 1, // ID, Goal
                    app.getLocalizedString(R.string.mSupporter),
                    new String[]{
                            app.getLocalizedString(R.string.mSupporterText)
                    }, new int[]{
                    R.drawable.all_supporter_mark
            }));

            int goal = 30;
            // The three translator missions share one description string and differ only in id and
            // in the goal formatted into the title.
            group.add(new Mission(172, goal, // ID, Goal
                    app.getLocalizedString(R.string.mTranslator, goal),
                    new String[] {
                            app.getLocalizedString(R.string.mTranslatorText)
                    }, null));

            goal = 150;
            group.add(new Mission(173, goal, // ID, Goal
                    app.getLocalizedString(R.string.mTranslator, goal),
                    new String[] {
                            app.getLocalizedString(R.string.mTranslatorText)
                    }, null));

            goal = 500;
            group.add(new Mission(174, goal, // ID, Goal
                    app.getLocalizedString(R.string.mTranslator, goal),
                    new String[] {
                            app.getLocalizedString(R.string.mTranslatorText)
                    }, null));


            // Group 60 is appended last, so it comes at the end of the returned list and of every
            // lookup scan.
            MissionGroup mg = new MissionGroup(60,
                    app.getLocalizedString(R.string.mGroupBonus),
                    R.drawable.mis_icon_support,
                    group, null, null);
            mg.setMedalLimits(1, 2, 4);
            groups.add(mg);
        }
    }
}
