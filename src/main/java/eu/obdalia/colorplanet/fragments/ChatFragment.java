package eu.obdalia.colorplanet.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLngBounds;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.ChatAddAction;
import eu.obdalia.colorplanet.actions.ChatTeamAddAction;
import eu.obdalia.colorplanet.actions.ChatUserAddAction;
import eu.obdalia.colorplanet.actions.EstablishContactWithCodeAction;
import eu.obdalia.colorplanet.actions.InternalAction;
import eu.obdalia.colorplanet.actions.MarkMessageReadAction;
import eu.obdalia.colorplanet.data.ChatMessage;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.ScoreArea;
import eu.obdalia.colorplanet.dialog.ActionDialog;
import eu.obdalia.colorplanet.dialog.DialogStyler;
import eu.obdalia.colorplanet.dialog.SelectUserDialog;
import eu.obdalia.colorplanet.ui.ChatMessageAdapter;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.regex.Pattern;

public class ChatFragment extends CPFragment implements SelectUserDialog.SelectUserDialogListener, ChatMessageAdapter.ChatMessageSelectorListener, DataListener {
  static final String ARG_SELECTED = "selected";
  static final String ARG_SELECTED_USER = "user";
  static final String ARG_TAG = "tag";

  ArrayList<ChatMessage> list = new ArrayList<>();
  ListView actionListView;
  EditText addMessageText;
  Button tagUserButton;
  Button submitButton;
  TextView titleView;
  View submitView;
  TextView publicChatCountView;
  TextView privateChatCountView;
  TextView systemMessagesCountView;
  TextView teamChatCountView;
  ImageButton privateChatButton;
  ImageButton systemMessagesButton;
  ImageButton teamChatButton;
  ImageButton publicChatButton;
  ImageButton filterButton;

  int selected = R.id.chatPublic;
  ImageButton selectedButton;

  ChatMessageAdapter messageAdapter;

  ColorUser selectedUser = null;

  long publicFilter = 1022L;

  public static ChatFragment newInstance() {
    return new ChatFragment();
  }

  public static ChatFragment newInstancePrivate(long chatUser) {
    ChatFragment fragment = new ChatFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_SELECTED, R.id.chatPrivate);
    args.putLong(ARG_SELECTED_USER, chatUser);
    fragment.setArguments(args);
    return fragment;
  }

  public static ChatFragment newInstancePublicTagged(String tag) {
    ChatFragment fragment = new ChatFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_SELECTED, R.id.chatPublic);
    args.putString(ARG_TAG, tag);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    selectMe(R.id.chatPublicButton);

    // Inflate the layout for this fragment
    View baseView = inflater.inflate(R.layout.fragment_chat, container, false);
    final CPApplication applicationInstance = CPApplication.getInstance();
    final DialogStyler dialogStyler = CPApplication.getInstance().getDialogStyler();

    actionListView = (ListView) baseView.findViewById(R.id.chatListView);

    publicChatButton = initilizeButton(baseView, R.id.chatPublic);
    publicChatCountView = (TextView) baseView.findViewById(R.id.chatPublicCount);
    teamChatButton = initilizeButton(baseView, R.id.chatTeam);
    teamChatCountView = (TextView) baseView.findViewById(R.id.chatTeamCount);
    privateChatButton = initilizeButton(baseView, R.id.chatPrivate);
    privateChatCountView = (TextView) baseView.findViewById(R.id.chatPrivateCount);
    systemMessagesButton = initilizeButton(baseView, R.id.chatSystemMessages);
    systemMessagesCountView = (TextView) baseView.findViewById(R.id.chatSystemMessagesCount);

    filterButton = (ImageButton) baseView.findViewById(R.id.chatFilter);
    filterButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showFilterSelector();
      }
    });

    titleView = (TextView) baseView.findViewById(R.id.chatTitle);
    submitView = baseView.findViewById(R.id.chatSubmitLayout);
    addMessageText = (EditText) dialogStyler.styleTextView(baseView, R.id.addMessageText2, "");
    addMessageText.setHint(applicationInstance.getLocalizedString(R.string.chatPlaceholder));

    addMessageText.setHorizontallyScrolling(false);
    addMessageText.setMaxLines(Integer.MAX_VALUE);
    addMessageText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEND) {
          onSubmitClick();
          handled = true;
        }
        return handled;
      }
    });

    tagUserButton = (Button) baseView.findViewById(R.id.chatAddUserTag);
    tagUserButton.setText(applicationInstance.getLocalizedString(R.string.chatTagUser));
    tagUserButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Data data = applicationInstance.getData();
        ArrayList<ColorUser> userList =  data != null ? data.getContactWith() : null;
        if (userList == null) return;

        SelectUserDialog fragment = SelectUserDialog.newInstance(
                applicationInstance.getLocalizedString(R.string.chatTagUser),
                userList,
                R.drawable.cha_taguser_w, R.drawable.cha_taguser_b, false);
        fragment.setTargetFragment(ChatFragment.this, 1015);
        fragment.show(getFragmentManager(), SelectUserDialog.class.getName());
      }
    });

    submitButton = (Button) baseView.findViewById(R.id.addMessageSubmit);
    submitButton.setText(applicationInstance.getLocalizedString(R.string.chatSubmit));
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSubmitClick();
      }
    });

    // Set background color
    baseView.setBackgroundColor(dialogStyler.pTextBackgroundColor);

    // Restore preferences
    selected = applicationInstance.getIntUserPreference("chatSelected", R.id.chatPublic);
    long selectedUserId = applicationInstance.getLongUserPreference("chatUser", 0);
    if (selectedUserId > 0 && applicationInstance.getData() != null) {
      selectedUser = applicationInstance.getData().getContactUser(selectedUserId);
    }
    publicFilter = applicationInstance.getLongUserPreference("chatFilter", 1022L);

    // Check if we have set anything in fragment arguments.
    Bundle args = getArguments();
    if (args != null && args.get(ARG_SELECTED) != null) {
      selected = args.getInt(ARG_SELECTED);
      if (args.get(ARG_SELECTED_USER) != null && applicationInstance.getData() != null) {
        ColorUser argSelectedUser = applicationInstance.getData().getContactUser(args.getLong(ARG_SELECTED_USER));
        if (selected == R.id.chatPrivate) {
          selectedUser = argSelectedUser;
        }
      }
    }

    if (args != null && args.get(ARG_TAG) != null && selected == R.id.chatPublic) {
      String tag = (String) args.get(ARG_TAG);
      addMessageText.setText(tag);
    }

    // Setup the active button.
    if (selected == R.id.chatPrivate && selectedUser != null) {
      userSelected(selectedUser, 1016);
    } else {
      buttonClick(selected);
    }

    // Attach the view to the data adapter
    onDataChanged(applicationInstance.getData());

    return baseView;
  }

  private ImageButton initilizeButton(View baseView, final int id) {
    ImageButton button = (ImageButton) baseView.findViewById(id);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        buttonClick(id);
      }
    });
    return button;
  }

  protected void buttonClick(int id) {
    final CPApplication applicationInstance = CPApplication.getInstance();
    if (applicationInstance.getData() == null) return;

    // Fix UI
    if (selectedButton != null) {
      selectedButton.setActivated(false);
      selectedButton.setEnabled(true);
    }

    int previousSelected = selected;
    selected = id;
    switch (id) {
      case R.id.chatTeam:
        ColorTeam team = applicationInstance.getData().getMyTeam();
        if (team != null) {
          titleView.setText(applicationInstance.getLocalizedString(R.string.chatTeamTitle, team.name));
          submitView.setVisibility(View.VISIBLE);
        } else {
          titleView.setText(applicationInstance.getLocalizedString(R.string.chatTeamTitleNoTeam));
          submitView.setVisibility(View.GONE);
        }
        filterButton.setEnabled(false);
        teamChatButton.setEnabled(false);
        teamChatButton.setActivated(true);
        selectedButton = teamChatButton;
        applicationInstance.setIntUserPreference("chatSelected", id);
        break;
      case R.id.chatSystemMessages:
        titleView.setText(applicationInstance.getLocalizedString(R.string.chatSystemTitle));
        filterButton.setEnabled(false);
        systemMessagesButton.setEnabled(false);
        systemMessagesButton.setActivated(true);
        selectedButton = systemMessagesButton;
        submitView.setVisibility(View.GONE);
        applicationInstance.setIntUserPreference("chatSelected", id);
        break;
      case R.id.chatPrivate:
        privateChatButton.setActivated(true);
        filterButton.setEnabled(true);
        selectedButton = privateChatButton;

        if (previousSelected != id && selectedUser != null) {
          userSelected(selectedUser, 1016);
        } else {
          selectDialogWithUser();
        }
        break;
      case R.id.chatPublic:
        filterButton.setEnabled(true);
        publicChatButton.setEnabled(false);
        publicChatButton.setActivated(true);
        selectedButton = publicChatButton;
        submitView.setVisibility(View.VISIBLE);
        applicationInstance.setIntUserPreference("chatSelected", id);
        break;
    }

    updateList();
  }

  private void selectDialogWithUser() {
    CPApplication applicationInstance = CPApplication.getInstance();
    Data data = applicationInstance.getData();
    if (data == null) return;

    ArrayList<ColorUser> userList = data.getContactWith();
    if (userList == null) {
      Toast.makeText(getContext(), applicationInstance.getLocalizedString(R.string.warningNoDataLoadedYet), Toast.LENGTH_SHORT).show();
      return;
    }

    // Reset unread messages
    for (ColorUser user:userList) {
      user.setUnreadCount(null);
    }

    // Show unread messages
    ArrayList<IdAndUnreadCount> alphaOrder = getLastPrivateMsgWith();
    for (int i = 0; i < alphaOrder.size(); i++) {
      for (int j = 0; j < userList.size(); j++) {
        if (userList.get(j).id == alphaOrder.get(i).id) {
          ColorUser usr = userList.remove(j);
          userList.add(0, usr);
          userList.get(0).setUnreadCount(alphaOrder.get(i).count);
          break;
        }
      }
    }

    SelectUserDialog fragment = SelectUserDialog.newInstance(
        CPApplication.getInstance().getLocalizedString(R.string.chatSelectUser),
        userList,
        R.drawable.all_player_w, R.drawable.all_player_b, true);
    fragment.setTargetFragment(ChatFragment.this, 1016);
    fragment.show(getFragmentManager(), SelectUserDialog.class.getName());
  }

  protected void showFilterSelector() {
    switch (selected) {
      case R.id.chatPrivate:
        selectDialogWithUser();
        break;
      case R.id.chatPublic:
        ArrayList<Action> actions = new ArrayList<>();
        actions.add(new InternalAction(1022));
        actions.add(new InternalAction(1023));
        actions.add(new InternalAction(1024));
        actions.add(new InternalAction(1025));
        ActionDialog fragment = ActionDialog.newInstance(R.drawable.cha_filter_w, R.drawable.cha_filter_b,
            CPApplication.getInstance().getLocalizedString(R.string.chatFilterTitle),
            CPApplication.getInstance().getLocalizedString(R.string.chatFilterDesc), actions);
        fragment.show(getFragmentManager(), ActionDialog.class.getName());
        break;
    }
  }

  public void setPublicFilter(int filter) {
    // Update list
    publicFilter = filter;
    CPApplication.getInstance().setLongUserPreference("chatFilter", filter);
    updateList();
  }

  protected void updateList() {
    CPApplication applicationInstance = CPApplication.getInstance();
    if (applicationInstance.getData() == null) return;

    list.clear();
    switch (selected) {
      case R.id.chatPublic:
        if (applicationInstance.getData().chatMessages != null) {
          if (publicFilter == 1023L) {
            titleView.setText(applicationInstance.getLocalizedString(R.string.chatFilterTaggedMe));
            Pattern mentionMatcher = Pattern.compile("@" + Pattern.quote(applicationInstance.getData().getUser().name), Pattern.CASE_INSENSITIVE);
            for (ChatMessage msg : applicationInstance.getData().chatMessages) {
              if (mentionMatcher.matcher(msg.getText()).find()) {
                list.add(msg);
              }
            }
          } else if (publicFilter == 1024L) {
            if (applicationInstance.getPlayerPos() != null) {
              titleView.setText(applicationInstance.getLocalizedString(R.string.chatFilterThisBig));
              int playerAreaId = ScoreArea.getScoreArea(applicationInstance.getPlayerPos());
              for (ChatMessage msg : applicationInstance.getData().chatMessages) {
                if (msg.writtenInAreaId != -1 && ScoreArea.matchBig(playerAreaId, msg.writtenInAreaId)) {
                  list.add(msg);
                }
              }
            } else {
              titleView.setText(applicationInstance.getLocalizedString(R.string.chatFilterThisBigUnknown));
            }
          } else if (publicFilter == 1025L) {
            if (applicationInstance.getPlayerPos() != null) {
              titleView.setText(applicationInstance.getLocalizedString(R.string.chatFilterThisMedium));
              int playerAreaId = ScoreArea.getScoreArea(applicationInstance.getPlayerPos());
              for (ChatMessage msg : applicationInstance.getData().chatMessages) {
                if (msg.writtenInAreaId != -1 && ScoreArea.matchMedium(playerAreaId, msg.writtenInAreaId)) {
                  list.add(msg);
                }
              }
            } else {
              titleView.setText(applicationInstance.getLocalizedString(R.string.chatFilterThisMediumUnknown));
            }
          } else {
            titleView.setText(applicationInstance.getLocalizedString(R.string.chatFilterAll));
            list.addAll(applicationInstance.getData().chatMessages);
          }
        }
        break;
      case R.id.chatPrivate:
          if (selectedUser != null && applicationInstance.getData().msgMessages != null) {
          for (ChatMessage msg : applicationInstance.getData().msgMessages) {
            if (msg.isPrivateMessage(selectedUser.id)) {
              list.add(msg);
            }
          }
        }
        break;
      case R.id.chatTeam:
        if (applicationInstance.getData().msgMessages != null) {
          for (ChatMessage msg : applicationInstance.getData().msgMessages) {
            if (msg.isTeamChat()) {
              list.add(msg);
            }
          }
        }
        break;
      case R.id.chatSystemMessages:
        if (applicationInstance.getData().msgMessages != null) {
          for (ChatMessage msg : applicationInstance.getData().msgMessages) {
            if (msg.isSystemMessage()) {
              list.add(msg);
            }
          }
        }
        break;
    }

    // Special case for public chat, do not change the unread flag.
    if (selected != R.id.chatPublic) {
      // Mark all messages as read
      ArrayList<ChatMessage> markAsRead = new ArrayList<>();
      for (ChatMessage msg : list) {
        if (msg.isRead() == false) {
          markAsRead.add(msg);
          msg.setIsRead(true);
        }
      }

      if (markAsRead.size() > 0) {
        CPApplication.getInstance().addActionToQueue(new MarkMessageReadAction(markAsRead));
      }
    }

    // Clear count for public chat
    publicChatCountView.setText("");
    // Update private info
    int countTeamChatMessages = 0;
    int countPrivateMessages = 0;
    int countSystemMessages = 0;
    try {
      if (applicationInstance.getData().msgMessages != null) {
        for (ChatMessage msg : applicationInstance.getData().msgMessages) {
          if (msg.isRead() == false) {
            if (msg.isTeamChat()) countTeamChatMessages++;
            if (msg.isPrivateMessage()) countPrivateMessages++;
            if (msg.isSystemMessage()) countSystemMessages++;
          }
        }
      }
    } catch (ConcurrentModificationException cme)  {
      // Keep the counts gathered so far
    }
    // Update count displays
    teamChatCountView.setText(countString(countTeamChatMessages));
    privateChatCountView.setText(countString(countPrivateMessages));
    systemMessagesCountView.setText(countString(countSystemMessages));

    if (messageAdapter != null) {
      messageAdapter.notifyDataSetChanged();
    }
  }

  private String countString(int count) {
    if (count > 9) {
      return "9+";
    } else if (count == 0) {
      return "";
    } else {
      return Integer.toString(count);
    }
  }

  private ArrayList<IdAndUnreadCount> getLastPrivateMsgWith() {
    ArrayList<IdAndUnreadCount> alphaOrder = new ArrayList<>();

    // Walk the messages from the newest and count unread per contact.
    ArrayList<ChatMessage> messages = CPApplication.getInstance().getData().msgMessages;
    long myUserId = CPApplication.getInstance().getData().getUser().id;
    if (messages != null) {
      for (int i = messages.size() - 1; i >= 0; i--) {
        ChatMessage msg = messages.get(i);

        if (msg.isPrivateMessage()) {
          IdAndUnreadCount friend = null;
          if (msg.user > 0 && msg.user != myUserId) {
            friend = new IdAndUnreadCount(msg.user);
          } else if (msg.toUser > 0 && msg.toUser != myUserId) {
            friend = new IdAndUnreadCount(msg.toUser);
          }

          if (friend != null) {
            int pos = alphaOrder.indexOf(friend);
            if (pos < 0) {
              alphaOrder.add(friend);
              pos = alphaOrder.size() - 1;
            }
            if (msg.isRead() == false) {
              alphaOrder.get(pos).count += 1;
            }
          }
        }
      }
    }
    return alphaOrder;
  }

  void onSubmitClick() {
    CPApplication applicationInstance = CPApplication.getInstance();
    String text = addMessageText.getText().toString().trim();
    if (addMessageText.getText().toString().trim().length() > 0) {
      switch (selected) {
        case R.id.chatPublic:
          applicationInstance.addActionToQueue(new ChatAddAction(text));
          addMessageText.setText("");
          break;
        case R.id.chatTeam:
          applicationInstance.addActionToQueue(new ChatTeamAddAction(text));
          addMessageText.setText("");
          break;
        case R.id.chatPrivate:
          if (selectedUser != null) {
            applicationInstance.addActionToQueue(new ChatUserAddAction(selectedUser, text));
            addMessageText.setText("");
          } else {
            Toast.makeText(getActivity(), applicationInstance.getLocalizedString(R.string.chatPrivateNoUser), Toast.LENGTH_SHORT).show();
          }
          break;
      }
    } else {
      FragmentActivity activity = getActivity();
      if (activity != null) {
        Toast.makeText(activity, applicationInstance.getLocalizedString(R.string.chatNoTextEntered), Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  public void onDataChanged(Data data) {
    if (data == null) return;

    if (messageAdapter == null) {
      // Create the adapter for the list
      messageAdapter = new ChatMessageAdapter(
          R.string.select_action, list, this);
      actionListView.setAdapter(messageAdapter);
    }
    updateList();
  }

  /**
   * Add tag to message text.
   */
  public void addTag(String messageTag) {
    addTextAtCurrentPos(" " + messageTag + " ");
  }

  /**
   * User selected to tag or talk privately with.
   */
  @Override
  public void userSelected(ColorUser user, int requestCode) {
    if (requestCode == 1015) {
      addTextAtCurrentPos(" " + user.getChatName() + " ");
    } else if (requestCode == 1016) {
      CPApplication applicationInstance = CPApplication.getInstance();
      applicationInstance.setLongUserPreference("chatUser", user.id);
      selected = R.id.chatPrivate;
      applicationInstance.setIntUserPreference("chatSelected", selected);
      selectedUser = user;
      titleView.setText(applicationInstance.getLocalizedString(R.string.chatPrivateTitle, selectedUser.name));

      if (selectedButton != null) {
        selectedButton.setActivated(false);
        selectedButton.setEnabled(true);
      }
      selectedButton = privateChatButton;
      selectedButton.setActivated(true);

      submitView.setVisibility(View.VISIBLE);

      updateList();
    }
  }

  protected void addTextAtCurrentPos(String text) {
    int pos = addMessageText.getSelectionStart();
    if (pos < 0) {
      pos = addMessageText.getText().length();
    }
    addMessageText.getText().insert(pos, text);
  }

  /**
   * A message in the chat was pressed, create action dialog.
   */
  @Override
  public void messageSelected(ChatMessage msg) {
    if (getActivity() != null && !getActivity().isFinishing()) {
      ArrayList<Action> list = new ArrayList<>();
      final CPApplication applicationInstance = CPApplication.getInstance();
      final Data data = applicationInstance.getData();

      // Check if we should add a contact code
      if (msg.isCode() && msg.user != 0 && data != null && data.getUser() != null &&
          msg.user != data.getUser().id && !data.hasContact(msg.user)) {
        list.add(new EstablishContactWithCodeAction(msg.getText()));
      }

      // Option to pan to where the message was written
      if (msg.hasArea()) {
        ScoreArea area = new ScoreArea(1, msg.areaId);
        LatLngBounds bounds = area.getBounds();
        list.add(new InternalAction(1012).setPosition(bounds.getCenter()));
      }

      if (msg.user != 0 && data != null && data.getUser() != null && msg.user != data.getUser().id) {
        // Tag
        String userTag = ColorUser.getChatName(msg.userName).toString();
        list.add(new InternalAction(1015).setText(userTag));

        // Reply to
        list.add(new InternalAction(1014).setUser(msg.user).setText(msg.userName));
      }

      // Option to copy message to input.
      list.add(new InternalAction(1013).setText(msg.getText()));

      if (list.size() > 0) {
        ActionDialog fragment = ActionDialog.newInstance(R.drawable.tab_chat_w, R.drawable.tab_chat_b,
            applicationInstance.getLocalizedString(R.string.chatMessageAction), msg.getText(), list);
        fragment.show(getFragmentManager(), ActionDialog.class.getName());
      }
    }
  }

  @Override
  public boolean showCrystalSummary() {
    return false;
  }

  private class IdAndUnreadCount {
    public long id;
    public int count = 0;
    public IdAndUnreadCount(long id) {
      this.id = id;
    }
    @Override
    public boolean equals(Object o) {
      return (o instanceof IdAndUnreadCount) && ((IdAndUnreadCount)o).id == id;
    }
  }
}
