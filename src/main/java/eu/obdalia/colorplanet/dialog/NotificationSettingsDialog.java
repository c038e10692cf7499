/*
 * Builds the notification preference page on top of PartBuiltDialog. setVisibleContents adds a
 * title, a permission button on Android 13 and later, and one checkbox per numeric notification
 * id, grouped under headings. Each checkbox listener flips its id in the shared blocked set and
 * records the flip in toggledIds, which revertToggles replays to restore the earlier state. While
 * data is not loaded, only a loading text is shown and no OK button is offered.
 */
package eu.obdalia.colorplanet.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.SetSettingsAction;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.lib.notification.Notification;

/**
 * Notification switches backed by data.blockedNotifications, where a present id means blocked and
 * an unchecked box. Clicks change that shared set at once and Cancel undoes them; OK passes the
 * same set to SetSettingsAction.
 */
public class NotificationSettingsDialog extends PartBuiltDialog {

  /**
   * Registered in onAttach only when notification permission is missing; otherwise it stays null.
   */
  ActivityResultLauncher<String> requestPermissionLauncher;
  /**
   * Kept so the permission callback can hide the button after a grant; it stays null when the
   * button was never added.
   */
  Button notificationPermButton;
  /**
   * Holds only net changes since opening or the last OK. Clicking id 8 adds it, and clicking id 8
   * again removes it, leaving nothing to revert.
   */
  private final Set<Integer> toggledIds = new HashSet<>();

  public NotificationSettingsDialog() {

    // Required empty public constructor
  }

  public static NotificationSettingsDialog newInstance() {
    NotificationSettingsDialog fragment = new NotificationSettingsDialog();
    return fragment;
  }

  @Override
  protected void setVisibleContents() {

    CPApplication app = CPApplication.getInstance();

    // Clearing first means a second call rebuilds the page instead of appending a duplicate set of
    // rows.
    partsView.removeAllViews();

    // Title
    addTitle(R.drawable.men_notification_settings_w,
        R.drawable.men_notification_settings_b,
        app.getLocalizedString(R.string.notSettingsTitle));

    // Load info
    Data data = app.getData();
    // Every checkbox reads blockedNotifications, so without it the page stops after the loading
    // note.
    if (data == null || data.blockedNotifications == null) {
      addText(R.string.loading);
      return;
    }

    // Check push permission
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      if (!Notification.hasNotificationPermission(getContext())) {
        notificationPermButton = addButton(app.getLocalizedString(R.string.notifyPermButton), null);
        notificationPermButton.setOnClickListener(v -> {
          // The launcher is absent when permission was already held at attach time.
          if (requestPermissionLauncher != null) {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
          }
        });
      }
    }

    addText(R.string.notSettingsText1);
    addText(R.string.notSettingsText2);

    addHeading(R.string.notSettingsYours);

    // The third argument is the id toggled in the blocked set; the order on screen does not follow
    // the id values.
    addBoolean(R.string.notSettingsFacAvail, R.string.notSettingsFacAvailDesc,
        8);

    addBoolean(R.string.notSettingsWorkersBack, R.string.notSettingsWorkersBackDesc,
        1);

    addBoolean(R.string.notSettingsPortalsExpire, R.string.notSettingsPortalsExpireDesc,
        2);

    addHeading(R.string.notSettingsChat);

    addBoolean(R.string.notSettingsChatTag, R.string.notSettingsChatTagDesc,
        104);

    addBoolean(R.string.notSettingsChatTeam, R.string.notSettingsChatTeamDesc,
        102);

    addBoolean(R.string.notSettingsChatPrivate, R.string.notSettingsChatPrivateDesc,
        103);

    addHeading(R.string.notSettingsPlayerActions);

    addBoolean(R.string.notSettingsTeamActions, R.string.notSettingsTeamActionsDesc,
        6);

    addBoolean(R.string.notSettingsTransToYou, R.string.notSettingsTransToYouDesc,
        7);

    addBoolean(R.string.notSettingsTransmitterInYour, R.string.notSettingsTransmitterInYourDesc,
        10);

    addBoolean(R.string.notSettingsContactNew, R.string.notSettingsContactNewDesc,
        4);

    addBoolean(R.string.notSettingsTradeActions, R.string.notSettingsTradeActionsDesc,
        11);

    addHeading(R.string.notSettingsScoring);

    addBoolean(R.string.notSettingsYourTransmitterByOther,
        R.string.notSettingsYourTransmitterByOtherDesc,
        12);

    addBoolean(R.string.notSettingsRankChange, R.string.notSettingsRankChangeDesc,
        9);

    addHeading(R.string.notSettingsOther);

    addBoolean(R.string.notSettingsOtherMsg, R.string.notSettingsOtherDesc,
        0);

  }

  /**
   * Derives the checked state and click listener from the id, then delegates to the base
   * addBoolean. A box shows checked when its id is absent from the blocked set.
   */
  protected void addBoolean(int checkBoxRes, int descRes, final int notificationId) {

    // Check whether to show
    final boolean val = !CPApplication.getInstance().getData().blockedNotifications.contains(
        notificationId);

    // Click listener
    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CPApplication app = CPApplication.getInstance();
        // Boxing into Integer makes remove(Object) the chosen overload, so the id is removed by
        // value even if the collection also has an index-based remove.
        Integer obj = notificationId;
        if (app.getData().blockedNotifications.contains(obj)) {
          app.getData().blockedNotifications.remove(obj);
        } else {
          app.getData().blockedNotifications.add(obj);
        }
        // Set.remove returns false when the id was not yet recorded, so a first click records it
        // and a second click cancels the record.
        if (!toggledIds.remove(obj)) {
          toggledIds.add(obj);
        }
      }
    };

    addBoolean(checkBoxRes, descRes, val, listener);
  }

  /**
   * Each id left in toggledIds was clicked an odd number of times, so flipping it once more
   * restores the state it had before the clicks.
   */
  private void revertToggles() {
    Data data = CPApplication.getInstance().getData();
    if (data != null && data.blockedNotifications != null) {
      for (Integer id : toggledIds) {
        if (data.blockedNotifications.contains(id)) {
          data.blockedNotifications.remove(id);
        } else {
          data.blockedNotifications.add(id);
        }
      }
    }
    // Cleared even when data is gone, so stale ids are never replayed onto data loaded later.
    toggledIds.clear();
  }

  @Override
  protected void configureDialogButtons(AlertDialog.Builder builder) {
    CPApplication app = CPApplication.getInstance();
    builder.setNegativeButton(app.getLocalizedString(R.string.dialogCancel),
        (dialog, which) -> revertToggles());

    Data data = app.getData();
    if (data == null) {
      return;
    }

    // OK is added only when there is a blocked set to save; otherwise Cancel is the only button.
    if (data.blockedNotifications != null) {
      builder.setPositiveButton(app.getLocalizedString(R.string.dialogOk),
          new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              CPApplication app = CPApplication.getInstance();

              // Show saving progress
              Toast.makeText(getActivity(), app.getLocalizedString(R.string.saving),
                  Toast.LENGTH_SHORT)
                  .show();

              // Assumes the hosting activity is a CPActivity; the cast fails otherwise.
              CPActivity activity = (CPActivity) getActivity();

              // The objects are taken from data for change in settings
              SetSettingsAction action =
                  new SetSettingsAction(app.getData().blockedNotifications);
              // Clearing before the hand-off makes the saved changes final, so a later revert has
              // nothing to undo.
              toggledIds.clear();
              activity.handleAction(action);
            }
          });
    }
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);

    // The callback hides the permission button once the user grants access, so it is not offered
    // again in this dialog.
    if (!Notification.hasNotificationPermission(getContext())) {

      // Register the permissions callback, which handles the user's response to the
      // system permissions dialog.
      requestPermissionLauncher =
          registerForActivityResult(new ActivityResultContracts.RequestPermission(),
              isGranted -> {
                if (isGranted) {
                  if (notificationPermButton != null) {
                    if (notificationPermButton.getVisibility() == View.VISIBLE) {
                      notificationPermButton.setVisibility(View.GONE);
                    }
                  }
                }
              });
    }
  }

}
