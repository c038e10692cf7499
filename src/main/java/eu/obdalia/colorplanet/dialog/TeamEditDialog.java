/*
 * Collects a team's name, abbreviation and description for a SetTeamDataAction passed in as a
 * Parcelable argument. When that action is a FoundTeamStartAction, the dialog also gathers exactly
 * two distinct co-founders chosen through SelectUserDialog. onCreateDialog builds the AlertDialog
 * and attaches the text watcher. The userSelected callbacks from the select dialog and from the
 * co-founder adapter edit the coFounders list. update() redraws that list and recomputes whether
 * OK is enabled. On OK the trimmed texts, plus the founder ids for a founding action, are written
 * into the action, which is then handed to the active activity.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.FoundTeamStartAction;
import eu.obdalia.colorplanet.actions.SetTeamDataAction;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.ui.ColorUserAdapter;

import java.util.ArrayList;

public class TeamEditDialog extends DialogFragment implements
        SelectUserDialog.SelectUserDialogListener, ColorUserAdapter.ColorUserSelectorListener {

    /**
     * Bundle key under which newInstance stores the action and onCreateDialog reads it back.
     */
    static final String ARG_ACTION = "action";

    /**
     * Restored from the arguments in onCreateDialog, so instances must come from newInstance or
     * this stays null.
     */
    SetTeamDataAction action;

    /** Team data fields */
    EditText name;
    EditText abbr;
    EditText desc;

    /** Co-founders, used when founding a team */
    ColorUserAdapter coFounderAdapter;
    /**
     * Created only for a founding action; for a plain edit it stays null, which is why every use
     * is guarded by the action type.
     */
    ArrayList<ColorUser> coFounders;
    LinearLayout coFounderList;
    Button coFounderAdd;

    /**
     * Assigned only at the end of onCreateDialog, so the update() call made during building sees
     * null and leaves the OK button alone.
     */
    AlertDialog alertDialog;

    public static TeamEditDialog newInstance(SetTeamDataAction action){
        TeamEditDialog tmp = new TeamEditDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ACTION, action);
        tmp.setArguments(args);
        return tmp;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the action transferred with the arguments
        action = getArguments().getParcelable(ARG_ACTION);
        // Styles the dialog frame with the action's own title and description.
        DialogStyler styler = CPApplication.getInstance().getDialogStyler();
        CPApplication app = CPApplication.getInstance();

        // Build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        DialogInterface.OnShowListener show = null;
        View contentView = inflater.inflate(R.layout.dialog_team_edit, null);
        styler.styleDialog(contentView, R.drawable.men_team_actions_w, R.drawable.men_team_actions_b,
                action.getTitle(), action.getDescription(), false);

        // Link to the text fields
        ColorTeam team = app.getData().getMyTeam();
        // Fields are prefilled from the player's current team, or left empty when the player has
        // no team.
        name = (EditText) styler.styleTextView(contentView, R.id.teamDataName, team!=null?team.name:"");
        // Name and abbreviation edits trigger update(), so OK tracks whether both are non-blank;
        // the description has no watcher because it does not affect validity.
        name.addTextChangedListener(textWatcher);
        abbr = (EditText) styler.styleTextView(contentView, R.id.teamDataAbbr, team!=null?team.abbr:"");
        abbr.addTextChangedListener(textWatcher);
        desc = (EditText) styler.styleTextView(contentView, R.id.teamDataDesc, team!=null?team.description:"");
        // localize texts
        styler.styleTextView(contentView, R.id.teamDataNameTitle, app.getLocalizedString(R.string.teamDataName));
        styler.styleTextView(contentView, R.id.teamDataAbbrTitle, app.getLocalizedString(R.string.teamDataAbbr));
        styler.styleTextView(contentView, R.id.teamDataDescTitle, app.getLocalizedString(R.string.teamDataDesc));
        builder.setView(contentView);

        builder.setPositiveButton(app.getLocalizedString(R.string.dialogOk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                action.setTeamData(name.getText().toString().trim(),
                        abbr.getText().toString().trim(),
                        desc.getText().toString().trim());
                if (action instanceof FoundTeamStartAction) {
                    // One slot more than the co-founders, with the current user's id first: two
                    // co-founders give three ids, the player at index 0.
                    long[] ids = new long[coFounders.size()+1];
                    ids[0] = CPApplication.getInstance().getData().getUser().id;
                    for (int i=0; i<coFounders.size(); i++) ids[i+1] = coFounders.get(i).id;
                    ((FoundTeamStartAction)action).setTeamFounders(ids);
                }
                // The action is executed by the currently active activity, not by this fragment.
                CPApplication.getActiveActivity().handleAction(action);
            }
        });

        // A null listener makes Cancel simply dismiss the dialog.
        builder.setNegativeButton(app.getLocalizedString(R.string.dialogCancel), null);

        if (action instanceof FoundTeamStartAction) {
            coFounders = new ArrayList<>();
            styler.styleTextView(contentView, R.id.teamDataListTitle, app.getLocalizedString(R.string.teamCofoundersTitle));
            coFounderList = (LinearLayout)contentView.findViewById(R.id.teamDataList);
            coFounderAdd = (Button)contentView.findViewById(R.id.teamDataListAdd);
            coFounderAdd.setText(app.getLocalizedString(R.string.teamCofounderAdd));
            coFounderAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 asks for a new co-founder to be appended rather than replacing an
                    // existing slot.
                    openUserSelect(-1);
                }
            });
            // Draws the still-empty co-founder list; the OK state is handled later by the show
            // listener.
            update();

            // The team founding action requires users in the dialog, so disable ok button until these are set.
            show = new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // At show time no co-founders are chosen yet, so OK starts disabled until
                    // userSelected enables it.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            };
        }
        else contentView.findViewById(R.id.teamDataListAdd).setVisibility(View.GONE);

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        DialogStyler.styleDialog(alertDialog);
        // The second styling call also attaches the show listener, which is null for non-founding
        // actions.
        DialogStyler.styleDialog(alertDialog, show);

        return alertDialog;
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged acts, re-running the validation on each edit of name or
            // abbreviation.
            update();

        }
    };

    @Override
    public void userSelected(ColorUser user, int id) {
        // id is the slot chosen when the selection was opened: a non-negative index replaces that
        // co-founder, -1 appends a new one.
        if (id>=0)
            coFounders.set(id, user);
        else
            coFounders.add(user);
        // Once two co-founders are chosen the add button is hidden; existing entries can still be
        // replaced through the list.
        if (coFounders.size()>=2 ) coFounderAdd.setVisibility(View.GONE);
        // Two co-founders count only when they are different objects (a reference check); the
        // update() call that follows also requires a name and an abbreviation.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(coFounders.size()==2 && coFounders.get(0)!=coFounders.get(1));
        update();
    }

    @Override
    public void userSelected(ColorUser user) {
        // Get the user index, then select
        int i = -1;
        // Finds the tapped user's slot by reference; a user not in the list leaves -1, so the new
        // selection is appended.
        for (int j=0; j<coFounders.size(); j++)
            if (coFounders.get(j)==user) i=j;
        openUserSelect(i);
    }
    private void openUserSelect(int id) {
        // Offers the player's contacts as the candidates.
        SelectUserDialog dialog = SelectUserDialog.newInstance(
                CPApplication.getInstance().getLocalizedString(R.string.teamCofounderAdd),
                CPApplication.getInstance().getData().getContactWith(),
                0, 0, false);
        // The slot index travels as the target request code, which is the id that
        // userSelected(ColorUser, int) uses.
        dialog.setTargetFragment(this, id);
        dialog.show(getFragmentManager(), SelectUserDialog.class.getName());
    }

    /**
     * The adapter is created once and then reused to redraw coFounderList. OK is enabled only for
     * a non-blank trimmed name and abbreviation and, for founding, exactly two distinct
     * co-founders. For example, the name "Red" with the abbreviation " " keeps OK disabled.
     */
    void update() {
        // Update cofounders if set
        if (action instanceof FoundTeamStartAction && coFounderList != null) {
            if (coFounderAdapter == null)
                coFounderAdapter = new ColorUserAdapter((CPActivity)getActivity(), R.string.team, coFounders, this);
            coFounderAdapter.updateOnLinearView(coFounderList);
        }
        if (alertDialog != null)
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(name.getText().toString().trim().length()>0 && abbr.getText().toString().trim().length()>0 &&
                    (action instanceof FoundTeamStartAction == false || (coFounders.size()==2 &&coFounders.get(0)!=coFounders.get(1))));
    }
}
