/*
 * Draws the player's facilities and upgrades as icons on a square grid of cells around an animated
 * central core, and lets the player move them by long-press drag and drop. After the first layout
 * pass gives the view its size, refreshData builds the grid once, then keeps the map of
 * DisplayedFacility entries (keys "f"+id, "u"+id and "core") in step with the app's Data on each
 * change. After each refresh or accepted drop, calcAndShowFacStatus marks icons that overlap and
 * icons not linked to the core through matching ports, and tints them. Moved positions are sent
 * back only in preCloseEvent, as an unconfirmed SetFacPosAction built from the current cells.
 */
package eu.obdalia.colorplanet.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.Util;
import eu.obdalia.colorplanet.actions.BuildFacilityAction;
import eu.obdalia.colorplanet.actions.SetFacPosAction;
import eu.obdalia.colorplanet.actions.ShowFacilityAction;
import eu.obdalia.colorplanet.actions.TitleAction;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.ColorFacilityPort;
import eu.obdalia.colorplanet.data.ColorFacilityUpgrade;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.dialog.ActionDialog;
import eu.obdalia.colorplanet.dialog.InfoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

/**
 * Grid for showing the FacilitiesList
 */
public class Facilities2Fragment extends CPFragment implements DataListener {
    // Container
    RelativeLayout facContainer;
    /**
     * Number of cells along each side of the square grid. refreshData may raise it to 15 or 16
     * during its one-time setup, and every bounds check and the core's position use it.
     */
    int gridcount = 14; // Starts at BASEGRIDCOUNT
    /**
     * Pixel length of one cell, sizeOnScreen / gridcount. It stays 0 until refreshData first runs
     * after layout, so views built before that would have zero size.
     */
    int gridSize = 0;
    int containerWidth = 0;
    int containerHeight = 0;
    /**
     * Pixel offsets that center the square grid inside the root view. They are added to every
     * margin computed from cell coordinates and subtracted again when a drag point is turned back
     * into a cell.
     */
    int xOffset = 0;
    int yOffset = 0;
    /**
     * Set once the one-time setup in refreshData has run. The layout listener calls refreshData
     * only while this is false.
     */
    boolean initialized = false;
    boolean landscapeMode = false;
    /**
     * Set by an accepted drop or by the setter. preCloseEvent sends positions only when it is
     * true.
     */
    boolean posChanged = false;
    /**
     * Side length in pixels of the square grid, chosen in the layout listener from the root view's
     * size.
     */
    int sizeOnScreen = 0;

    ImageView coreImage; // Image for core
    ImageView coreImageSpinner; // Image for spinning rings
    ValueAnimator coreAnimator; // Animation for core pulsing
    ValueAnimator coreAnimatorSpinner; // Animation for spinner

    /**
     * FLYINGCOUNT plain grey squares drifting behind the grid. The arrays below are indexed the
     * same way and hold each square's start position and size phase.
     */
    View[] flyingThings; // No graphics just color squares
    ValueAnimator flyingAnimator; // Animation for flying things
    int flyingThingsX[]; // Original x pos in grid
    int flyingThingsY[]; // Original y pos in grid
    int flyingMaxSize; // Maximum size flying things get
    double[] flyingSizeOffset; // Random offset for flying things
    /**
     * Drift angle in radians shared by all flying squares. The repeat listener adds 0.3 to it on
     * every second repeat.
     */
    double flyingDirection; // Flying stuff direction

    /**
     * Outline shown while dragging. It is sized to the dragged item, snapped to cells, and colored
     * green where mayBeDroppedAt accepts the cell and red elsewhere.
     */
    ImageView dropFrame = null; // Frame where images can be dropped (and back image shown)

    /**
     * An icon displayed in the docking frame
     */
    private class DisplayedFacility {
        /**
         * Top-left cell of the icon and its footprint in cells. Port cells are computed relative
         * to x and y.
         */
        int x;
        int y;
        int xSize;
        int ySize;
        /**
         * Each port has a cell offset, a direction from 0 to 3 (north, east, south, west, as
         * getConnectedTo steps) and a type. A link needs a matching opposite port of the same
         * type.
         */
        ColorFacilityPort[] ports;
        int background;
        int image;
        /**
         * addFacilityView sets fac and addFacilityUpgradeView sets upgrade, while the core has
         * neither. getSetFacPosAction relies on this to skip the core.
         */
        ColorFacility fac;
        ColorFacilityUpgrade upgrade;

        ImageView facView; // Background image of facility
        TextView levelView; // View for level of facility
        ImageView[] portImages; // Images of the ports
        boolean connected = false; // Whether this facility is connected to the core
        boolean overlap = false; // Whether this facility overlaps another facility

        /**
         * Creates the icon, adds it to facContainer at its cell, and gives it long-press dragging
         * and an optional click listener. It reads gridSize, the offsets and facContainer, so it
         * must run only after setup. The tag lets listeners get this object back from the view.
         */
        public DisplayedFacility(int x, int y, int xSize, int ySize, int background, int image, ColorFacilityPort[] ports, View.OnClickListener listener) {
            this.x = x;
            this.y = y;
            this.xSize = xSize;
            this.ySize = ySize;
            this.ports = ports;
            this.background = background;
            this.image = image;
            // Create image
            facView = new ImageView(getContext());

            // If decoding the images runs out of memory, the view is still added without its
            // images, after logging, asking for garbage collection and showing a low-memory toast.
            try {
                facView.setBackgroundResource(background);
                facView.setImageResource(image);
            } catch (OutOfMemoryError e) {
                Log.e("IMAGE OOM", "OOM While setting fac image", e);
                // Clean up etc
                System.gc();
                CPApplication app = CPApplication.getInstance();
                Toast.makeText(CPApplication.getInstance(), app.getLocalizedString(R.string.warningLowMemory), Toast.LENGTH_LONG).show();

            }
            // Set padding
            int hugePad = gridSize / 5;
            facView.setPadding(hugePad, hugePad, hugePad, hugePad);
            // Add and set position
            facContainer.addView(facView);
            // Size is cells times gridSize, and margins are cell times gridSize plus the offset.
            // For x=3, gridSize=70 and xOffset=35, leftMargin is 245.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(gridSize * xSize, gridSize * ySize);
            layoutParams.leftMargin = gridSize * x + xOffset;
            layoutParams.topMargin = gridSize * y + yOffset;
            facView.setLayoutParams(layoutParams);
            // Set on drag listener
            facView.setOnLongClickListener(longClickListener);
            if (listener != null) {
                facView.setOnClickListener(listener);
            }
            facView.setTag(this);
        }

        /**
         * Update background image of a facility with possible color filter
         */
        public void setStatusBackground() {
            // Overlap wins over being unconnected: the icon gets a red box layered under its own
            // background. An unconnected icon gets a yellow box. A connected one gets back its
            // plain background. Each call builds fresh drawables.
            if (overlap) {
                Resources res = getResources();
                Drawable background = ResourcesCompat.getDrawable(res, R.drawable.redbox, null);
                Drawable image = ResourcesCompat.getDrawable(res, this.background, null);
                Drawable[] layers = new Drawable[2];
                layers[0] = background;
                layers[1] = image;
                LayerDrawable newBackground = new LayerDrawable(layers);
                facView.setBackground(newBackground);
            } else if (! connected) {
                Resources res = getResources();
                Drawable background = ResourcesCompat.getDrawable(res, R.drawable.yellowbox, null);
                Drawable image = ResourcesCompat.getDrawable(res, this.background, null);
                Drawable[] layers = new Drawable[2];
                layers[0] = background;
                layers[1] = image;
                LayerDrawable newBackground = new LayerDrawable(layers);
                facView.setBackground(newBackground);
            } else {
                facView.setBackgroundResource(this.background);
            }

            // Multiplying by opaque white leaves the image as it is. SRC_IN with grey turns every
            // non-transparent pixel of the image grey, flattening unconnected icons.
            if (connected) {
                facView.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
            } else {
                facView.setColorFilter(0xFF999999, PorterDuff.Mode.SRC_IN);
            }

            // Setting a background drawable can apply that drawable's own padding to the view, so
            // the fifth-of-a-cell padding is set again.
            int hugePad = gridSize / 5;
            facView.setPadding(hugePad, hugePad, hugePad, hugePad);
        }

        /**
         * Used for the core, which must stay in the center cells.
         */
        public void setNotMovable() {
            facView.setOnLongClickListener(null);
        }

        /**
         * Move the view to a new location
         */
        public void moveTo(int newX, int newY) {
            // Rewrites the margins in the existing layout params rather than creating new ones. It
            // also moves each port sprite and the level label to match the new cell. Port sprites
            // are assumed to be in the same order as ports.
            this.x = newX;
            this.y = newY;
            if (facView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) facView.getLayoutParams();
                layoutParams.leftMargin = gridSize * newX + xOffset;
                layoutParams.topMargin = gridSize * newY + yOffset;
            }
            if (portImages != null) {
                for (int i = 0; i < portImages.length; i++) {
                    setPortParams((RelativeLayout.LayoutParams)portImages[i].getLayoutParams(), ports[i].relX + newX, ports[i].relY + newY, ports[i].direction);
                }
            }
            if (levelView != null) {
                displayLevel();
            }
        }

        /**
         * Update view on facility (e.g. if changed upgrades etc)
         */
        public void updateSize() {
            // Recomputes the pixel size from xSize and ySize. displayPorts recreates the port
            // views when refreshData has set portImages to null first, otherwise it moves the
            // existing ones.
            if (facView == null) return;
            ViewGroup.LayoutParams layoutParams = facView.getLayoutParams();
            layoutParams.width = gridSize * xSize;
            layoutParams.height = gridSize * ySize;
            facView.requestLayout();
            displayPorts();
            displayLevel();
        }

        /**
         * Remove all views related to this facility
         */
        public void removeViews() {
            // Detaches the icon, port and level views from the container. After this, facView is
            // null, so moveTo and updateSize no longer touch layout params for the icon.
            if (facContainer != null) {
                if (facView != null) {
                    facContainer.removeView(facView);
                }
                if (portImages != null) {
                    for (ImageView portView : portImages) {
                        if (portView != null) facContainer.removeView(portView);
                    }
                }
                if (levelView != null) {
                    facContainer.removeView(levelView);
                }
            }
            facView = null;
            portImages = null;
        }

        /**
         * Display the ports of this building
         */
        public void displayPorts() {
            // The first call creates one sprite per port. Later calls reposition the existing
            // sprites by index, which requires ports to have the same length as portImages.
            if (portImages == null) {
                portImages = new ImageView[ports.length];
                for (int i = 0; i < ports.length; i++) {
                    portImages[i] = getPortView(facContainer, ports[i].relX + x, ports[i].relY + y, ports[i].direction, ports[i].type);
                }
            } else {
                // we update
                for (int i = 0; i < ports.length; i++) {
                    setPortParams((RelativeLayout.LayoutParams)portImages[i].getLayoutParams(), ports[i].relX + x, ports[i].relY + y, ports[i].direction);
                    portImages[i].requestLayout();
                }
            }
        }

        /**
         * Display floating level number.
         */
        public void displayLevel() {
            // The label sits in the icon's bottom-left cell, a quarter cell in from the left. With
            // y=4, ySize=2, gridSize=70 and yOffset 0, topMargin is (4+2-1)*70 = 350.
            if (fac == null) return;
            // Levels below 2 get no label; a label left from a higher level is removed.
            if (fac.level < 2) {
                if (levelView != null) facContainer.removeView(levelView);
                levelView = null;
                return;
            }
            CPApplication app = CPApplication.getInstance();
            if (levelView == null) {
                levelView = new TextView(getContext());
                levelView.setTextColor(0xff000000);
                levelView.setBackgroundResource(R.drawable.listable_level_background);
                levelView.setText(app.getLocalizedString(R.string.integer, fac.level));
                levelView.setTextSize(12);
                facContainer.addView(levelView);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                levelView.setPadding(Util.dpToPx(2), 0, Util.dpToPx(2), 0);
                layoutParams.leftMargin = x * gridSize + xOffset + gridSize / 4;
                layoutParams.topMargin = (y + ySize - 1) * gridSize + yOffset;
                levelView.setLayoutParams(layoutParams);
            } else {
                // We update
                levelView.setText(app.getLocalizedString(R.string.integer, fac.level));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) levelView.getLayoutParams();
                layoutParams.leftMargin = x * gridSize + xOffset + gridSize / 4;
                layoutParams.topMargin = (y + ySize - 1) * gridSize + yOffset;
            }
            levelView.requestLayout();
        }

        /**
         * Rectangle intersection with exclusive right and bottom ends, so icons that only touch do
         * not overlap. An icon at x=2 with xSize 2 covers columns 2 and 3, and a rectangle
         * starting at column 4 fails 4 < 4.
         */
        public boolean overlaps(int xStart, int yStart, int xSize, int ySize) {
            if (xStart < this.x + this.xSize && xStart + xSize > this.x && yStart < this.y + this.ySize && yStart + ySize > this.y) return true;
            return false;
        }

        public boolean overlaps(DisplayedFacility other) {
            return overlaps(other.x, other.y, other.xSize, other.ySize);
        }
    }

    /**
     * Keys are "f"+facility id, "u"+upgrade id and "core". The prefixes keep facility and upgrade
     * ids from colliding. The core entry takes part in overlap checks and is where the
     * connectivity search starts.
     */
    HashMap<String, DisplayedFacility> displayed = new HashMap<>(); // Facilities displayed in this view

    @SuppressWarnings("FieldCanBeLocal")
    final int BASEGRIDCOUNT = 14; // base grid count
    final int FLYINGCOUNT = 20; // Number of background flying things
    /**
     * Indexed by the user's color, so setCoreColor and showCoreMenu need a color from 0 to 4.
     */
    final int coreImages[] = { R.drawable.fac_main_core_sphere_red, R.drawable.fac_main_core_sphere_yellow, R.drawable.fac_main_core_sphere_green,
            R.drawable.fac_main_core_sphere_blue, R.drawable.fac_main_core_sphere_purple};

    /**
     * preCloseEvent reads this flag to decide whether to send positions.
     */
    public void setPosChanged(boolean posChanged) {
        this.posChanged = posChanged;
    }

    public Facilities2Fragment() {
        // Empty
    }

    /**
     * Sizing is deferred to a global layout listener, because the root view's width and height are
     * only known after layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup view
        selectMe(R.id.baseButton);
        final View rootView = inflater.inflate(R.layout.fragment_facilities2, container, false);
        rootView.setBackgroundColor(CPApplication.getInstance().getDialogStyler().pTextBackgroundColor);
        facContainer = rootView.findViewById(R.id.facilities2_container);

        ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d("FAC2", "Global layout, w: " + rootView.getWidth());
                // Early layout passes can report width 0. The listener stays registered until a
                // real size arrives, then removes itself so the size is computed only once.
                if (rootView.getWidth() == 0) return;
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                containerWidth = rootView.getWidth();
                containerHeight = rootView.getHeight();

                // The grid normally uses the shorter side. If that is under 1000 px it uses the
                // longer side capped at 1000, and the container is then enlarged. For a 720x1200
                // portrait view, 720 < 1000 gives 1200, capped to 1000. xOffset stays 0 because
                // 1000 > 720, and yOffset becomes (1200-1000)/2 = 100.
                landscapeMode = rootView.getWidth() > rootView.getHeight();
                sizeOnScreen = landscapeMode ? rootView.getHeight() : rootView.getWidth();
                if (sizeOnScreen < 1000) {
                    sizeOnScreen = landscapeMode ? rootView.getWidth() : rootView.getHeight();
                    if (sizeOnScreen > 1000) {
                        sizeOnScreen = 1000; // Cap the longer side at 1000
                    }
                }
                xOffset = 0;
                yOffset = 0;
                if (sizeOnScreen < rootView.getWidth()) { xOffset = (rootView.getWidth() - sizeOnScreen) / 2; } // Center horizontal
                if (sizeOnScreen < rootView.getHeight()) { yOffset = (rootView.getHeight() - sizeOnScreen) / 2; } // Center vertical

                // Data may have arrived before layout. In that case refreshData had returned early
                // without setting initialized, so it is run here.
                if (!initialized) {
                    refreshData();
                }
            }
        });
        return rootView;
    }

    /**
     * Only updates that carry facilities trigger a redraw.
     */
    @Override
   public void onDataChanged(Data newData) {
        if (newData.facilities != null) {
            refreshData();
        }
   }

    /**
     * React to data changed, if relevant, by refreshing view
     */
    protected void refreshData() {
        // Get data
        CPApplication app = CPApplication.getInstance();
        Data data = app.getData();
        // Returns when data or the user is not loaded yet, or when there is no container, which is
        // before onCreateView and after onDetach.
        if (data == null || data.getUser() == null)  return;
        if (facContainer == null) return;

        // One-time setup. The grid count comes from the summed facility levels at this moment, so
        // later level growth does not change the grid until the view is created again.
        if (!initialized) {
            Log.d("FAC2", "refInit");
            int total = 0;
            // Check if we need to increase the grid size
            for (ColorFacility fac : data.facilities) {
                total += fac.level;
            }
            // Increase grid count according to how much tightly packed it is
            if (total >= 110) {gridcount = 15;}
            if (total >= 150) {gridcount = 16;}

            // Integer division, so the grid may end short of sizeOnScreen. For example 1000/14 =
            // 71 gives a 994 px grid.
            gridSize = sizeOnScreen / gridcount;
            ViewGroup.LayoutParams facContainerParams = facContainer.getLayoutParams();
            // The container is made at least as large as the root view, and larger when the grid
            // does not fit.
            facContainerParams.width = gridSize * gridcount > containerWidth ? gridSize * gridcount : containerWidth;
            facContainerParams.height = gridSize * gridcount > containerHeight ? gridSize * gridcount : containerHeight;
            facContainer.setLayoutParams(facContainerParams);
            // Children draw in the order they are added, so the flying squares added first sit
            // under the core and the icons. This runs after gridSize is set because addFlyingStuff
            // and addCore size everything from it.
            addFlyingStuff();
            addCore();
            // One drag listener on the whole container handles the frame and drops for every icon.
            // The drop frame starts hidden and is shown during drags.
            facContainer.setOnDragListener(new MyDragEventListener());
            dropFrame = new ImageView(getContext());
            facContainer.addView(dropFrame);
            dropFrame.setVisibility(View.GONE);
            dropFrame.setBackgroundColor(0xFF00FF00);
            initialized = true;
        }

        // Check if we should color core differently
        setCoreColor(data.getUser().color);

        // Update facilities
        boolean changed = false;
        // Collects every upgrade seen in this pass so that entries whose upgrade is gone can be
        // removed below.
        HashSet<ColorFacilityUpgrade> upgrades = new HashSet<>();
        for (ColorFacility fac : data.facilities) {
            // Facilities already shown keep their view and current cell. Only new ids get a view
            // at the position stored in the data.
            DisplayedFacility displayedFacility = displayed.get("f" + fac.id);
            if (displayedFacility == null) { // New fac
                DisplayedFacility x = addFacilityView(fac);
                displayed.put("f"+ fac.id, x);
                changed = true;
            } else {
                // Check if building has changed size
                if (displayedFacility.xSize != fac.getXSize() || displayedFacility.ySize != fac.getYSize()) {
                    displayedFacility.xSize = fac.getXSize();
                    displayedFacility.ySize = fac.getYSize();
                    displayedFacility.facView.setBackgroundResource(fac.getBackgroundImage());
                    // Also update ports just in case
                    if (displayedFacility.portImages != null) {
                        for (ImageView portView : displayedFacility.portImages) facContainer.removeView(portView);
                        displayedFacility.portImages = null;
                    }
                    displayedFacility.ports = fac.getPorts();
                    displayedFacility.updateSize();
                    // Remark changed
                    changed = true;
                }
                // Update fac
                displayedFacility.fac = fac;
                // Refreshes the level label from the fac just assigned, creating, moving or
                // removing it as the level needs.
                displayedFacility.displayLevel(); // And its level
            }
            // Update relevant upgrades for this facilityType
            for (ColorFacilityUpgrade upgrade: data.getFacilityUpgrades(fac.getFacilityType())) {
                // Upgrades are listed per facility type. One reached through several facilities of
                // that type is still shown once, because its key is its id.
                displayedFacility = displayed.get("u" + upgrade.id);
                if (displayedFacility == null) { // New upgrade
                    DisplayedFacility x = addFacilityUpgradeView(upgrade);
                    displayed.put("u"+ upgrade.id, x);
                    changed = true;
                } else {
                    displayedFacility.upgrade = upgrade;
                }
                upgrades.add(upgrade);
            }
        }

        // Remove upgrades which are no longer valid
        ArrayList<DisplayedFacility> toRemove = new ArrayList<>();
        // Only upgrade entries are checked here, so the core is never removed. Removal happens
        // after the loop so the map is not changed while it is being iterated.
        for (DisplayedFacility facility: displayed.values()) {
            if (facility.upgrade != null) {
                if (!upgrades.contains(facility.upgrade)) {
                    // The upgrade no longer exists, remove the view
                    toRemove.add(facility);
                }
            }
        }
        if (toRemove.size() > 0) {
            for (DisplayedFacility dispfac: toRemove) {
                dispfac.removeViews();
                displayed.remove("u" + dispfac.upgrade.id);
            }
            changed = true;
        }

        // The status is always recalculated so the tints are current. The dialog appears only when
        // something was added, removed or resized, with the overlap message taking priority.
        int status = calcAndShowFacStatus();
        if (changed && status > 0) {
            // There is a facility that overlaps or is not connected
            CPApplication app2 = CPApplication.getInstance();
            if (status == 1) {
                InfoDialog dialog = InfoDialog.newInstance(app2.getLocalizedString(R.string.actionSetFacPosOverlap), app2.getLocalizedString(R.string.facMoveInfo), R.drawable.redbox, R.drawable.redbox);
                dialog.show(getFragmentManager(), InfoDialog.class.getName());
            } else if (status == 2) {
                InfoDialog dialog = InfoDialog.newInstance(app2.getLocalizedString(R.string.actionSetFacPosConnected), app2.getLocalizedString(R.string.facMoveInfo), R.drawable.yellowbox, R.drawable.yellowbox);
                dialog.show(getFragmentManager(), InfoDialog.class.getName());
            }
        }
    }
    @Override
    public void onDetach() {
        // Ends the endless animators so their listeners stop touching views, and removes all icon
        // views. Nulling facContainer makes later refreshData calls return early.
        super.onDetach();

        if (flyingAnimator != null) flyingAnimator.end();
        flyingAnimator = null;
        if (coreAnimator != null) coreAnimator.end();
        if (coreAnimatorSpinner != null) coreAnimatorSpinner.end();
        coreAnimator = null;
        coreAnimatorSpinner = null;
        coreImage = null;
        coreImageSpinner = null;
        for (DisplayedFacility facility: displayed.values()) {
            facility.removeViews();
        }
        facContainer = null;
        displayed = null;
    }

    /**
     * Add a facility upgrade to the view
     */
    private DisplayedFacility addFacilityUpgradeView(ColorFacilityUpgrade upgrade) {
        // Upgrades are always 1x1 icons on the 1x1 background and have no click listener. Their
        // ports still take part in connectivity.
        DisplayedFacility facility = new DisplayedFacility(upgrade.posX, upgrade.posY, 1, 1, R.drawable.fac1x1, upgrade.getImage(),  upgrade.getPorts(), null);
        facility.upgrade = upgrade;
        facility.displayPorts();
        return facility;
    }

    /**
     * Add a facility to the view
     */
    private DisplayedFacility addFacilityView(final ColorFacility fac) {
        // The click looks up the facility by id in the current data rather than using the object
        // captured here, so the menu shows the newest state.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // User is using the graphic view of buildings; show menu for it
                CPApplication app = CPApplication.getInstance();
                Data data = app.getData();
                if (data == null) return;
                CPActivity cpActivity = CPApplication.getActiveActivity();
                if (cpActivity == null) return;
                DisplayedFacility fac = (DisplayedFacility)view.getTag();
                cpActivity.onListableMenu(data.getFacilityOfId(fac.fac.id));
            }
        };
        DisplayedFacility facility =  new DisplayedFacility(fac.posX, fac.posY, fac.getXSize(), fac.getYSize(), fac.getBackgroundImage(), fac.getImage(), fac.getPorts(), onClickListener);
        facility.fac = fac;
        facility.displayPorts();
        facility.displayLevel();
        return facility;
    }

    /**
     * Set color of core
     */
    private void setCoreColor(int color) {
        // Before setup coreImage is null and the color is skipped. The next refresh applies it.
        if (coreImage != null) {
            coreImage.setImageResource(coreImages[color]);
        }
    }

    /**
     * Get a port view for the specified position
     */
    private ImageView getPortView(RelativeLayout parent, int x, int y, int direction, int type) {
        // type indexes the five port images, so it must be 0 to 4. The sprite is half a cell wide
        // and a quarter cell tall, rotated a quarter turn per direction step.
        ImageView theView = new ImageView(getContext());
        int[] images = {R.drawable.port, R.drawable.portg, R.drawable.portr, R.drawable.porty, R.drawable.portp};
        theView.setImageResource(images[type]);
        parent.addView(theView);
        // The initial cell-based margins come from setPortParams, the same method moveTo and
        // displayPorts use, so first placement and later moves stay consistent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(gridSize / 2, gridSize / 4);
        layoutParams = setPortParams(layoutParams, x, y, direction);
        theView.setLayoutParams(layoutParams);
        theView.setRotation(direction * 90);
        return theView;
    }

    /**
     * Set the params of a laid out port
     */
    private RelativeLayout.LayoutParams setPortParams(RelativeLayout.LayoutParams layoutParams, int x, int y, int direction) {
        // Margins are for the unrotated sprite. Rotation turns it about its center. For gridSize
        // 64 and direction 1, left = 64x+44 and top = 64y+24, so the 32x16 box is centered 60 px
        // in. After the 90° turn it spans 52 to 68, straddling the right cell edge at 64.
        // Multiplying before dividing keeps the fractions of a cell accurate.
        if (direction == 0) { layoutParams.leftMargin = gridSize * x + gridSize / 4; layoutParams.topMargin = gridSize * y - gridSize / 16; }
        if (direction == 1) { layoutParams.leftMargin = gridSize * x + gridSize * 11 / 16; layoutParams.topMargin = gridSize * y + gridSize * 3 / 8; }
        if (direction == 2) { layoutParams.leftMargin = gridSize * x + gridSize / 4; layoutParams.topMargin = gridSize * y + gridSize * 13 / 16; }
        if (direction == 3) { layoutParams.leftMargin = gridSize * x - gridSize * 3 / 16; layoutParams.topMargin = gridSize * y + gridSize * 3 / 8; }
        // The centering offset is applied last, to whichever direction set the margins.
        layoutParams.leftMargin += xOffset;
        layoutParams.topMargin += yOffset;
        return layoutParams;
    }

    /**
     * Add the core to the view & start animation
     */
    private void addCore() {
        // Add main core placeholder
        DisplayedFacility mainCore = new DisplayedFacility(gridcount / 2 - 1, gridcount / 2 - 1, 2, 2, R.drawable.fac2x2, R.drawable.none,
                new ColorFacilityPort[]{
                        new ColorFacilityPort(0, 0, 0, 0),
                        new ColorFacilityPort(0, 0, 0, 3),
                        new ColorFacilityPort(0, 1, 1, 1),
                        new ColorFacilityPort(0, 1, 1, 2)
                }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCoreMenu();
            }
        });
        // The core cannot be dragged, and its four ports are shown like any other icon's. It is
        // placed on the 2x2 block at gridcount/2-1, for example cells 6 and 7 on a 14-cell grid.
        mainCore.setNotMovable();
        mainCore.displayPorts();
        displayed.put("core", mainCore);

        // Add the gradient changing red sphere
        coreImage = new ImageView(getContext());
        // The sphere and spinner views are added after the core icon, so they draw on top of it.
        // Their size and position are set only by the animator.
        facContainer.addView(coreImage);

        // Add the spinning ring
        coreImageSpinner = new ImageView(getContext());
        coreImageSpinner.setImageResource(R.drawable.fac_main_core_spinner_a);
        coreImageSpinner.setAlpha(0.3f);
        facContainer.addView(coreImageSpinner);

        // Start a looping pulsating animation
        final int[] animationValues = new int[] {(int)(gridSize * 1.5), (int)(gridSize * 0.8)};
        // Pulses the sphere between 1.5 and 0.8 cells, centered on the grid point
        // gridcount/2*gridSize. With gridSize 70 on 14 cells the center is 490, so a value of 105
        // gives leftMargin 490-52+xOffset. The ring gets half the value, centered on the same
        // point.
        coreAnimator = ValueAnimator.ofInt(animationValues);
        coreAnimator.setInterpolator(new LinearInterpolator());
        coreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (coreImage != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coreImage.getLayoutParams();
                    layoutParams.leftMargin = gridcount / 2 * gridSize - (int) animation.getAnimatedValue() / 2 + xOffset;
                    layoutParams.topMargin = gridcount / 2 * gridSize - (int) animation.getAnimatedValue() / 2 + yOffset;
                    layoutParams.height = (int) animation.getAnimatedValue();
                    layoutParams.width = (int) animation.getAnimatedValue();
                    coreImage.requestLayout();
                }
                if (coreImageSpinner != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coreImageSpinner.getLayoutParams();
                    layoutParams.leftMargin = gridcount / 2 * gridSize - (int) animation.getAnimatedValue() / 4 + xOffset;
                    layoutParams.topMargin = gridcount / 2 * gridSize - (int) animation.getAnimatedValue() / 4 + yOffset;
                    layoutParams.height = (int) animation.getAnimatedValue() / 2;
                    layoutParams.width = (int) animation.getAnimatedValue() / 2;
                    coreImageSpinner.requestLayout();
                }
            }
        });
        coreAnimator.setDuration(2000);
        coreAnimator.setRepeatCount(ValueAnimator.INFINITE);
        coreAnimator.setRepeatMode(ValueAnimator.REVERSE);
        coreAnimator.start();

        // Start looping spinner
        coreAnimatorSpinner = ValueAnimator.ofInt(0, 3600);
        // Goes from 0 to 3600 in 20 s and restarts, so the ring turns counter-clockwise ten full
        // turns per cycle. Its alpha follows sin(value/60)/2, a wave that repeats every about 377
        // units.
        coreAnimatorSpinner.setInterpolator(new LinearInterpolator());
        coreAnimatorSpinner.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (coreImageSpinner != null) {
                    coreImageSpinner.setAlpha((float) Math.sin((int) animation.getAnimatedValue() / 60f) / 2);
                    coreImageSpinner.setRotation(- ((int) animation.getAnimatedValue()));
                    coreImageSpinner.requestLayout();
                }
            }
        });
        coreAnimatorSpinner.setDuration(20000);

        coreAnimatorSpinner.setRepeatCount(ValueAnimator.INFINITE);
        coreAnimatorSpinner.setRepeatMode(ValueAnimator.RESTART);
        coreAnimatorSpinner.start();
    }

    /**
     * Show menu for the core
     */
    private void showCoreMenu() {
        // The menu lists the positioning action first, then a build action for each missing
        // facility type. Facilities already built follow under a main title, and secondary ones
        // under an extra title.
        CPApplication app = CPApplication.getInstance();

        // Get data
        Data data = app.getData();
        if (data == null || data.getUser() == null) return;
        String title = app.getLocalizedString(R.string.facCoreTitle);
        String infoLabel = app.getLocalizedString(R.string.facCoreInfo);

        // getActivity is used directly, so this must run while the fragment is attached.
        FragmentManager mgr = getActivity().getSupportFragmentManager();

        // Craft the list of actions
        ArrayList list = new ArrayList<>();
        ArrayList builtList = new ArrayList<>();
        ArrayList secondaryList = new ArrayList<>();

        // The action carries the current cell of every facility and upgrade, plus a warning if the
        // layout is invalid.
        list.add(getSetFacPosAction());
        int[] basicFacilities = new int[] {6, 7, 5};
        for (int type: basicFacilities) {
            ColorFacility fac = data.getFacilityType(type);
            if (fac == null) {
                list.add(new BuildFacilityAction(type, data.getUser().color));
            } else {
                builtList.add(new ShowFacilityAction(fac));
            }
        }
        // We have to qualify the fleet bases
        for (int i = 0; i < Constants.COLORS.length; i++) {
            // Type 3 is looked up per color, one for each color index except the user's own.
            if (i != data.getUser().color) {
                ColorFacility fac = data.getFacilityType(3, i);
                if (fac == null) {
                    list.add(new BuildFacilityAction(3, i));
                } else {
                    builtList.add(new ShowFacilityAction(fac));
                }
            }
        }
        basicFacilities = new int[] {4, 9, 10, 8};
        for (int type: basicFacilities) {
            ColorFacility fac = data.getFacilityType(type);
                if (fac == null) {
                    list.add(new BuildFacilityAction(type, data.getUser().color));
                } else {
                builtList.add(new ShowFacilityAction(fac));
            }
        }
        basicFacilities = new int[] {101, 100, 102};
        for (int type: basicFacilities) {
            ColorFacility fac = data.getFacilityType(type);
            if (fac == null) {
                list.add(new BuildFacilityAction(type, data.getUser().color));
            } else {
                secondaryList.add(new ShowFacilityAction(fac));
            }
        }


        // A section title is added only when the section has entries.
        if (builtList.size() > 0) {
            list.add(new TitleAction(R.string.facMainFacilities));
            // Insert the list of buildings
            list.addAll(builtList);
        }
        if (secondaryList.size() > 0) {
            list.add(new TitleAction(R.string.facExtraFacilities));
            // Insert the list of secondary buildings
            list.addAll(secondaryList);
        }

        ActionDialog dialog = ActionDialog.newInstance(coreImages[data.getUser().color], coreImages[data.getUser().color], title, infoLabel, list);
        dialog.show(mgr, ActionDialog.class.getName());
    }

    /**
     * Starts a drag with the pressed view as local state, sizes the drop frame to the item, and
     * dims the original. Entries without a fac, such as upgrades, use a 1x1 frame on the 1x1
     * background.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Empty clip data; the dragged view is passed as local state
            ClipData dragData = ClipData.newPlainText("", "");

            // Instantiates the drag shadow builder.
            View.DragShadowBuilder myShadow = new NoImageDragShadowBuilder();
            // Starts the drag
            if (Build.VERSION.SDK_INT >= 24) {
                // startDragAndDrop is only available from API 24. Older versions use startDrag,
                // which takes the same arguments.
                view.startDragAndDrop(dragData,  // the data to be dragged
                        myShadow,  // the drag shadow builder
                        view,      // local state: the dragged view
                        0          // flags
                );
            } else {
                view.startDrag(dragData,  // the data to be dragged
                        myShadow,  // the drag shadow builder
                        view,      // local state: the dragged view
                        0          // flags
                );
            }
            // The tag set in the DisplayedFacility constructor gives back the dragged entry.
            DisplayedFacility viewThing = (DisplayedFacility)view.getTag();

            // Set the ImageView graphic in the frame
            int xSize = 1, ySize = 1, background = R.drawable.fac1x1;
            if (viewThing.fac != null) {
                xSize = viewThing.fac.getXSize();
                ySize = viewThing.fac.getYSize();
                background = viewThing.fac.getBackgroundImage();
            }

            dropFrame.setImageResource(background);
            // Update size of the drop frame
            dropFrame.getLayoutParams().width = xSize * gridSize;
            dropFrame.getLayoutParams().height = ySize * gridSize;
            // Dim the dragged view
            view.setAlpha(0.3f);
            return true;
        }
    };

    /**
     * DragEventListener for the Main View
     */
    protected class MyDragEventListener implements View.OnDragListener {

        /**
         * The local state is the view passed when the drag was started, so its tag gives the
         * DisplayedFacility being moved.
         */
        @Override
        public boolean onDrag(View motherView, DragEvent dragEvent) {
            View view = (View) dragEvent.getLocalState();
            switch (dragEvent.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Nothing
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Update position of frame
                    if (dropFrame != null) {
                        // Turns the drag point into a cell. It subtracts the offset and treats the
                        // point as the frame's center, and adding half a cell rounds to the
                        // nearest cell. With gridSize 70, no offset and a 140 px frame, x=300
                        // gives (300-70+35)/70 = 3. The cast truncates toward zero.
                        int gridX = (int) ((dragEvent.getX() - xOffset - dropFrame.getWidth() / 2 + gridSize / 2) / gridSize);
                        int gridY = (int) ((dragEvent.getY() - yOffset - dropFrame.getHeight() / 2 + gridSize / 2) / gridSize);

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dropFrame.getLayoutParams();
                        int xPos = gridX * gridSize + xOffset;
                        int yPos = gridY * gridSize + yOffset;
                        layoutParams.leftMargin = xPos;
                        layoutParams.topMargin = yPos;
                        dropFrame.setVisibility(View.VISIBLE);
                        DisplayedFacility tag = (DisplayedFacility)view.getTag();

                        // The frame shows the same check the drop uses, so a green frame means the
                        // drop will be accepted.
                        dropFrame.setBackgroundColor(mayBeDroppedAt(tag, gridX, gridY) ? 0xFF00FF00 : 0xFFFF0000);
                        dropFrame.requestLayout();
                    }
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    if (dropFrame != null) dropFrame.setVisibility(View.GONE);
                    break;
                // Runs whether or not the drop was accepted, so the dimmed icon always returns to
                // full opacity.
                case DragEvent.ACTION_DRAG_ENDED:
                    if (view != null) view.setAlpha(1.0f);
                    if (dropFrame != null) dropFrame.setVisibility(View.GONE);
                    return true;
                // Uses the same cell formula as the frame. A rejected cell leaves the icon where
                // it was, and ACTION_DRAG_ENDED then restores its opacity.
                case DragEvent.ACTION_DROP:
                    // Get item dropped & move to there
                    int dropX = (int) ((dragEvent.getX() - xOffset - dropFrame.getWidth() / 2 + gridSize / 2) / gridSize);
                    int dropY = (int) ((dragEvent.getY() - yOffset - dropFrame.getHeight() / 2 + gridSize / 2) / gridSize);
                    DisplayedFacility tag = (DisplayedFacility)view.getTag();
                    // Check validity
                    if (!mayBeDroppedAt(tag, dropX, dropY)) return true;
                    // Only the on-screen cell changes here. The data keeps its old positions until
                    // preCloseEvent sends them.
                    posChanged = true; // Will show a warning when the window is closed
                    tag.moveTo(dropX, dropY);
                    if (dropFrame != null) dropFrame.setVisibility(View.GONE);
                    if (view != null) view.setAlpha(1.0f);
                    // Re-tints icons after the move, without showing the status dialog.
                    calcAndShowFacStatus();
                    return true;
                default:
                    // Other actions are not handled, and false is returned for them.
                    System.out.println("Other:" + dragEvent.getAction());
                    return false;
            }
            return true;
        }
    }

    /**
     * Can a facility be dropped at this position?
     */
    private boolean mayBeDroppedAt(DisplayedFacility tag, int dropX, int dropY) {
        // Is off screen?
        if (dropX < 0 || dropX + tag.xSize > gridcount || dropY < 0 || dropY + tag.ySize > gridcount) return false;
        // Is overlapping with anything?
        for (DisplayedFacility fac2: displayed.values()) {
            // Is overlapping?
            if (!fac2.overlaps(dropX, dropY, tag.xSize, tag.ySize) || fac2 == tag) continue;
            // Reached for an entry other than the dragged one whose cells intersect the target
            // rectangle. The core counts, so nothing can be placed on it. Cells outside 0 to
            // gridcount-1 on either axis were already rejected above.
            return false;
        }
        // The target lies on the grid and touches no other entry.
        return true;
    }

    /**
     * @return Returns 1 if there are facilities that overlap, 2 if there are facilities that aren't reachable from core (number is kept). 0 otherwise.
     */
    private int calcAndShowFacStatus() {
        // See which facilities are reachable from core
        if (displayed == null || displayed.size() < 2) return 0;
        // With fewer than two entries, it returns before any flags are reset or tints applied.
        int statusReturn = 0; // 0 = all fine
        DisplayedFacility[] facs = displayed.values().toArray(new DisplayedFacility[displayed.size()]);
        for (DisplayedFacility fac: facs) {
            fac.overlap = false;
        }
        // Check for overlap
        for (int i = 0; i < facs.length - 1; i++) {
            // Every pair is tested, and both members of an overlapping pair are flagged, so all
            // colliding icons turn red.
            for (int j = i+1; j < facs.length; j++) {
                if (facs[i].overlaps(facs[j])) {
                    facs[i].overlap = true;
                    facs[j].overlap = true;
                    statusReturn = 1;
                }
            }
        }

        // Check whether something is not connected
        ArrayList<DisplayedFacility> visited = new ArrayList<>();
        // Breadth-first search from the core: entries are taken from the front of tovisit, and
        // visited stops an entry from being queued twice.
        ArrayList<DisplayedFacility> tovisit = new ArrayList<>();
        // The search needs the "core" entry that addCore registers during setup.
        tovisit.add(displayed.get("core"));

        while (tovisit.size() > 0) {
            DisplayedFacility fac = tovisit.remove(0);
            // Process ports
            for (ColorFacilityPort port: fac.ports) {
                // A neighbour is followed only through a port that faces a matching port, so icons
                // that merely touch are not linked.
                DisplayedFacility connectedTo = getConnectedTo(fac, port);
                if (connectedTo == null || visited.contains(connectedTo)) continue;
                // Add for visit
                tovisit.add(connectedTo);
                visited.add(connectedTo);
            }
            // The current entry is marked visited after its ports are scanned, so an entry reached
            // later through one of its own neighbours is skipped.
            visited.add(fac);
            visited.add(fac);
        }
        // We have visited which ones can be reached from core!
        for (DisplayedFacility fac: displayed.values()) {
            // An entry not reached from the core counts as unconnected. Status 2 is reported only
            // when no overlap already set status 1.
            fac.connected = visited.contains(fac);
            if (!fac.connected && statusReturn == 0) statusReturn = 2;
        }

        // Show color changes
        for (DisplayedFacility fac: displayed.values()) {
            // Every entry is re-tinted, including ones whose state did not change, so the tints
            // always match the flags.
            fac.setStatusBackground();
        }

        return statusReturn;
    }

    /**
     * Get a facility connected to a port
     */
    DisplayedFacility getConnectedTo(DisplayedFacility fac, ColorFacilityPort port) {
        // A port's cell is the entry's cell plus the port offset. The neighbour cell is one step
        // in the port's direction, and a matching port there must face the opposite way,
        // (direction+2)%4. For example, an east port of type 0 at (7,7) looks for a west port of
        // type 0 at (8,7).
        int locX = fac.x + port.relX;
        int locY = fac.y + port.relY;
        int locDir = (port.direction + 2) % 4;
        switch (port.direction) {
            case 0: // North
                locY -= 1;
                break;
            case 1: // East
                locX += 1;
                break;
            case 2: // South
                locY += 1;
                break;
            case 3: // West
                locX -= 1;
                break;
        }

        for (DisplayedFacility fac2: displayed.values()) {
            for (ColorFacilityPort port2: fac2.ports) {
                // The first match in the map's iteration order is returned, so if several entries
                // match, which one is picked depends on the map.
                if (fac2.x + port2.relX == locX && fac2.y + port2.relY == locY && port2.direction == locDir && port2.type == port.type) return fac2;
            }
        }
        return null;
    }

    /**
     * Get a facility positioning action with all current positions
     */
    private SetFacPosAction getSetFacPosAction() {
        // The lists are parallel: index i of ids, posX and posY describe one facility, and the
        // upgrade lists work the same way. The core has neither fac nor upgrade and is left out.
        ArrayList<Long> ids = new ArrayList<>();
        ArrayList<Long> upgradeids = new ArrayList<>();
        ArrayList<Integer> posX = new ArrayList<>();
        ArrayList<Integer> posY = new ArrayList<>();
        ArrayList<Integer> posUpgradeX = new ArrayList<>();
        ArrayList<Integer> posUpgradeY = new ArrayList<>();
        for (DisplayedFacility fac: displayed.values()) {
            if (fac.fac != null) {
                ids.add(fac.fac.id);
                posX.add(fac.x);
                posY.add(fac.y);
            } else if (fac.upgrade != null) {
                upgradeids.add(fac.upgrade.id);
                posUpgradeX.add(fac.x);
                posUpgradeY.add(fac.y);
            }
        }
        // The warning comes from the first flagged entry in map order. For each entry the
        // unconnected check comes before the overlap check, so the message depends on which entry
        // is found first.
        String info = null;
        for (DisplayedFacility fac: displayed.values()) {
            if (!fac.connected) {
                info = CPApplication.getInstance().getLocalizedString(R.string.actionSetFacPosConnected);
                break;
            } else if (fac.overlap) {
                info = CPApplication.getInstance().getLocalizedString(R.string.actionSetFacPosOverlap);
                break;
            }
        }
        return new SetFacPosAction(ids, posX, posY, upgradeids, posUpgradeX, posUpgradeY, info);
    }

    /**
     * Add flying inactive background things
     */
    private void addFlyingStuff() {
        // Can we add flying stuff, i.e. is gridsize 0 (i.e not initialized)?
        if (gridSize * gridcount <= 0) return;
        // Prepare flying things
        Random rand = new Random();
        // Positions are drawn at random across the whole grid, and each square gets a random phase
        // for its size wave.
        flyingThings = new View[FLYINGCOUNT];
        flyingThingsX = new int[FLYINGCOUNT];
        flyingThingsY = new int[FLYINGCOUNT];
        flyingSizeOffset = new double[FLYINGCOUNT];
        for (int i = 0; i < FLYINGCOUNT; i++) {
            flyingThings[i] = new View(getContext());
            flyingThings[i].setBackgroundColor(0xff777777);
            facContainer.addView(flyingThings[i]);
            flyingThingsX[i] = rand.nextInt(gridSize * gridcount);
            flyingThingsY[i] = rand.nextInt(gridSize * gridcount);
            flyingSizeOffset[i] = rand.nextDouble() * 2 * Math.PI;
        }
        // Squares grow to at most 5 dp.
        flyingMaxSize = Util.dpToPx(5);
        flyingDirection = new Random().nextFloat() * 2 * Math.PI;

        // Goes from 0 to the grid span in pixels over 10 s and then reverses, so the squares slide
        // back and forth along flyingDirection, with easing at both ends.
        flyingAnimator = ValueAnimator.ofInt(0, gridSize * gridcount);
        flyingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (flyingThings == null) return;
                if (gridSize <= 0) return;
                int anim = (int)animation.getAnimatedValue();
                for (int i = 0; i < FLYINGCOUNT; i++) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flyingThings[i].getLayoutParams();
                    // The grid span is added before the modulo so that a negative cosine cannot
                    // make the margin negative. With a 994 px grid, start 10, anim 994 and cos -1,
                    // the result is (994+10-994) % 994 = 10. Positions wrap across the larger of
                    // the container and the grid.
                    layoutParams.leftMargin = (int) ((gridSize * gridcount + flyingThingsX[i] + anim * Math.cos(flyingDirection)) % (containerWidth > gridSize * gridcount ? containerWidth : gridSize * gridcount));
                    layoutParams.topMargin = (int) ((gridSize * gridcount + flyingThingsY[i] + anim * Math.sin(flyingDirection)) % (containerHeight > gridSize * gridcount ? containerHeight : gridSize * gridcount));
                    // anim/gridSize is integer division, so the size changes in steps, once per
                    // cell of travel. It ranges from 0 to flyingMaxSize.
                    layoutParams.height = (int)(flyingMaxSize / 2 * (1 + Math.sin(anim / gridSize + flyingSizeOffset[i])));
                    layoutParams.width = layoutParams.height;
                    flyingThings[i].requestLayout();
                }
            }
        });
        flyingAnimator.addListener(new Animator.AnimatorListener() {
            // Turn the direction a bit on every second repeat
            boolean evenRepeat = false;
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Only every second repeat turns the direction, which is once per full
                // out-and-back cycle in REVERSE mode.
                if (evenRepeat) {
                    flyingDirection += 0.3;
                }
                evenRepeat = !evenRepeat;
            }
        });
        flyingAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        flyingAnimator.setDuration(10000);
        flyingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        flyingAnimator.setRepeatMode(ValueAnimator.REVERSE);
        flyingAnimator.start();
    }

    @Override
    public void preCloseEvent() {
        // Sends positions only after a drop changed something, so simply closing the view sends
        // nothing.
        if (posChanged) {
            SetFacPosAction setFacPosAction = getSetFacPosAction();
            // Sent unconfirmed, so CPActivity's handleAction decides how to confirm it.
            // getActivity must be a CPActivity here.
            setFacPosAction.setConfirmed(false);
            ((CPActivity)getActivity()).handleAction(setFacPosAction);
        }
    }

    /**
     * Empty drag shadow; the dragged graphic is shown in the drop frame instead.
     */
    private static class NoImageDragShadowBuilder extends View.DragShadowBuilder {
        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            // A drag shadow needs a positive size, so it is 1x1 pixel and draws nothing. The drop
            // frame shows the dragged item instead.
            outShadowSize.set(1, 1);
            outShadowTouchPoint.set(0, 0);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
        }
    }
}
