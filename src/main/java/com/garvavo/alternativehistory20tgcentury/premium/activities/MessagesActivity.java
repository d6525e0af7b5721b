/*
 * Shows the game's messages in three category tabs, with a RecyclerView fed from
 * MessagesController. onCreate reads the starting tab and a cloud-save-failure flag from the
 * intent, builds the adapter, wires the tab, delete and info buttons, then calls checkTab to style
 * the tabs and reload the list. The MessagesUpdated callbacks keep the list and both delete
 * buttons current as the controller changes, doing their view work on the UI thread. Most actions
 * pass true to setClickCount and false after a short delay, and tab clicks and selected-deletion
 * go ahead only when getClickCount() returns true. Each tab keeps its own scroll position.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MessagesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IncomeGoldType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.messages.TradeOfferMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.CustomItemAnimator;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.CustomGridLayoutManager;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.SimpleItemHelperCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagesActivity extends BaseActivity implements MessagesUpdated {

    /**
     * Category whose messages are listed. onCreate overwrites it from the "tabId" extra, and
     * onClick changes it.
     */
    private MessageCategory currentTab = MessageCategory.COMMON;
    private RecyclerView messagesRV;
    /**
     * Stays null until onCreate builds it, so every callback that touches it first returns early
     * on null.
     */
    private MessagesAdapter adapter;
    private View noMessagesIcon;
    /**
     * Set from the "failedCloud" intent extra. When true, onCreate ends by showing the
     * cloud-save-failure highlight.
     */
    private boolean isFromCloudFailed = false;

    private OpenSansButton deleteSelected;
    private OpenSansButton deleteAll;

    private ImageView tabCommon;
    private ImageView tabAction;
    private ImageView tabMilitary;

    private CustomGridLayoutManager gridLayoutManager;
    /**
     * First visible adapter position per tab, saved on leaving a tab and restored on entering it.
     * onCreate seeds all three with 0 so the restore finds a value even for a tab never visited.
     */
    private Map<MessageCategory, Integer> scrollPositions = new HashMap<>();
    private ItemTouchHelper itemTouchHelper;

    /**
     * Replaces the adapter's list with the controller's sorted messages for the current tab and
     * shows either the list or the empty icon, so both views are never visible together.
     */
    private void update() {

        if (adapter == null) {
            return;
        }

        List<Message> selectedMessages = MessagesController.getInstance().getSortedMessagesForTab(currentTab, false);

        if (selectedMessages.size() > 0) {
            noMessagesIcon.setVisibility(View.GONE);
            messagesRV.setVisibility(View.VISIBLE);
        } else {
            noMessagesIcon.setVisibility(View.VISIBLE);
            messagesRV.setVisibility(View.GONE);
        }

        adapter.updateMessagesList(selectedMessages);

    }

    /**
     * Counts messages from every category, not just the current tab. INVISIBLE rather than GONE
     * keeps the button's layout space when it is hidden.
     */
    private void updateDeleteAllButton() {
        runOnUiThread(() -> {
            boolean showButton = GameEngineController.getInstance().getMessagesController().getAllMessages().size() > 0;
            if (showButton) {
                deleteAll.setVisibility(View.VISIBLE);
            } else {
                deleteAll.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Posted to the UI thread because it is reached from the MessagesUpdated callbacks as well as
     * from click handlers.
     */
    private void updateDeleteSelectedButton() {
        runOnUiThread(() -> {
            boolean showButton = GameEngineController.getInstance().getMessagesController().hasSelected();
            if (showButton) {
                deleteSelected.setVisibility(View.VISIBLE);
            } else {
                deleteSelected.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Clearing the recycled pool stops old view holders from being reused with stale bindings
     * before the full rebind.
     */
    private void updateRecycler() {
        messagesRV.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Each branch passes true to setClickCount, sets the chosen tab icon to alpha 1 and the other
     * two to 0.7, then on the UI thread reloads and rebinds the list and passes false 400 ms
     * later. The first branch tests the argument, while the other two test the currentTab field.
     */
    public void checkTab(MessageCategory messageCategory) {
        if (messageCategory == MessageCategory.COMMON) {

            MessagesController.getInstance().setClickCount(true);

            tabCommon.setAlpha(1f);
            tabAction.setAlpha(0.7f);
            tabMilitary.setAlpha(0.7f);

            runOnUiThread(() -> {
                update();
                updateRecycler();
                TimerController.postDelayed(() -> MessagesController.getInstance().setClickCount(false), 400);
            });
        }

        if (currentTab == MessageCategory.ACTION) {

            MessagesController.getInstance().setClickCount(true);

            tabCommon.setAlpha(0.7f);
            tabAction.setAlpha(1f);
            tabMilitary.setAlpha(0.7f);

            runOnUiThread(() -> {
                update();
                updateRecycler();
                TimerController.postDelayed(() -> MessagesController.getInstance().setClickCount(false), 400);
            });
        }

        if (currentTab == MessageCategory.MILITARY) {

            MessagesController.getInstance().setClickCount(true);

            tabCommon.setAlpha(0.7f);
            tabAction.setAlpha(0.7f);
            tabMilitary.setAlpha(1f);

            runOnUiThread(() -> {
                update();
                updateRecycler();
                TimerController.postDelayed(() -> MessagesController.getInstance().setClickCount(false), 400);
            });
        }
    }

    @Override
    public void checkedChanged() {
        updateDeleteSelectedButton();
    }

    @Override
    public void messageAdded(List<Message> newMessages) {

        if (adapter == null) {
            return;
        }

        MessagesController.getInstance().setClickCount(true);

        int messages = 0;
        for (int i = newMessages.size() -1 ; i >= 0; i--) {
            if (newMessages.get(i).category == currentTab) {
                messages++;
            }
        }

        if (messages > 0) {
            final int finalMessages = messages;
            runOnUiThread(() -> {
                update();
                updateRecycler();
                updateDeleteSelectedButton();
                updateDeleteAllButton();
                // Runs once per new message. Each pass flags the adapter as adding, notifies a
                // change at row 0, clears the flag, then notifies an insert at row 0, so three new
                // messages give three insert notifications at the top.
                for (int i = finalMessages - 1; i >= 0; i--) {
                    adapter.setAddMessage(true);
                    adapter.notifyItemChanged(0);
                    adapter.setAddMessage(false);
                    adapter.notifyItemInserted(0);
                }
                // Scrolls back to the top only when the user is already near it (first visible row
                // 0 or 1). This keeps a reader who has scrolled further down in place.
                if (gridLayoutManager.findFirstVisibleItemPosition() < 2) {
                    TimerController.postDelayed(() -> gridLayoutManager.scrollToPosition(0), 50);
                }
                TimerController.postDelayed(() -> MessagesController.getInstance().setClickCount(false), 300);
            });
        } else {
            MessagesController.getInstance().setClickCount(false);
        }
    }

    @Override
    public void messageDeleted(final int positionFrom) {

        if (adapter == null) {
            return;
        }

        MessagesController.getInstance().setClickCount(true);

        runOnUiThread(() -> {
            updateDeleteSelectedButton();
            updateDeleteAllButton();
            // The adapter is told about the removal at positionFrom before update() swaps in the
            // controller's new list.
            adapter.notifyMessageDeleted(positionFrom);
            update();
            TimerController.postDelayed(() -> MessagesController.getInstance().setClickCount(false), 500);
        });
    }

    @Override
    public void messageUpdated(final Message message) {
        if (adapter == null) {
            return;
        }
        runOnUiThread(() -> {
            if (message.category == currentTab) {
                updateDeleteSelectedButton();
            }
            updateDeleteAllButton();
            // Trade offers only refresh their own date. Every other message is rebound through the
            // adapter.
            if (message instanceof TradeOfferMessage) {
                ((TradeOfferMessage) message).updateDate();
            } else {
                adapter.notifyMessageUpdated(message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Tab clicks are ignored unless getClickCount() returns true, which ties them to the
        // setClickCount calls made around each refresh.
        if (!MessagesController.getInstance().getClickCount()) {
            return;
        }

        // Saves where the old tab was scrolled to before currentTab changes, so switching back
        // later restores that spot.
        scrollPositions.put(currentTab, gridLayoutManager.findFirstVisibleItemPosition());

        switch (v.getId()) {
            case R.id.tabCommon:
                // Clicking the tab already shown returns early, so neither the stored tab id nor
                // the scroll position is touched.
                if (currentTab == MessageCategory.COMMON) {
                    return;
                }
                currentTab = MessageCategory.COMMON;
                checkTab(currentTab);
                break;
            case R.id.tabActions:
                if (currentTab == MessageCategory.ACTION) {
                    return;
                }
                currentTab = MessageCategory.ACTION;
                checkTab(currentTab);
                break;
            case R.id.tabMilitary:
                if (currentTab == MessageCategory.MILITARY) {
                    return;
                }
                currentTab = MessageCategory.MILITARY;
                checkTab(currentTab);
                break;
        }

        if (GameEngineController.getTopActivity() != null) {
            // The stored tab id is the category's ordinal in MessageCategory.values(), the same
            // index onCreate reads back from the "tabId" extra.
            GameEngineController.getTopActivity().setTabId(Arrays.asList(MessageCategory.values()).indexOf(currentTab));
        }

        gridLayoutManager.scrollToPositionWithOffset(scrollPositions.get(currentTab), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromCloudFailed = bundle.getBoolean("failedCloud", false);
        }

        GameEngineController.addActivityToStack(this);

        setContentView(R.layout.activity_messages);

        messagesButton.setVisibility(View.INVISIBLE);

        scrollPositions.put(MessageCategory.COMMON, 0);
        scrollPositions.put(MessageCategory.MILITARY, 0);
        scrollPositions.put(MessageCategory.ACTION, 0);

        tabCommon = findViewById(R.id.tabCommon);
        tabAction = findViewById(R.id.tabActions);
        tabMilitary = findViewById(R.id.tabMilitary);

        tabCommon.setOnClickListener(this);
        tabAction.setOnClickListener(this);
        tabMilitary.setOnClickListener(this);

        // The "tabId" extra indexes MessageCategory.values(), defaulting to 0. It must lie within
        // that array's range.
        currentTab = MessageCategory.values()[getIntent().getIntExtra("tabId", 0)];

        messagesRV = findViewById(R.id.messagesRecView);
        noMessagesIcon = findViewById(R.id.noMessagesIcon);
        deleteSelected = findViewById(R.id.deleteMessages);
        deleteAll = findViewById(R.id.deleteAllMessages);

        gridLayoutManager = new CustomGridLayoutManager(GameEngineController.getContext(), 1);

        MessagesController.getInstance().setClickCount(true);

        gridLayoutManager.setAutoMeasureEnabled(false);

        List<Message> currentMessageList = new ArrayList<>();
        // Keeps only the current tab's messages, then reverses them. For example, getAllMessages
        // [A common, B military, C common] on the COMMON tab gives [A, C] and then [C, A].
        for (Message message : GameEngineController.getInstance().getMessagesController().getAllMessages()) {
            if (message.category == currentTab) {
                currentMessageList.add(message);
            }
        }

        List<Message> orderedMessageList = new ArrayList<>();

        for (int i = currentMessageList.size() - 1; i >= 0; i--) {
            orderedMessageList.add(currentMessageList.get(i));
        }

        adapter = new MessagesAdapter(GameEngineController.getContext(), orderedMessageList);
        // The touch helper drives row gestures through SimpleItemHelperCallback, which wraps the
        // same adapter the list uses.
        ItemTouchHelper.Callback helperCallback = new SimpleItemHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(helperCallback);
        itemTouchHelper.attachToRecyclerView(messagesRV);

        // Same list-or-empty-icon choice as update(), made here because update() is not called
        // until checkTab runs at the end of onCreate.
        if (currentMessageList.size() > 0) {
            noMessagesIcon.setVisibility(View.GONE);
            messagesRV.setVisibility(View.VISIBLE);
        } else {
            noMessagesIcon.setVisibility(View.VISIBLE);
            messagesRV.setVisibility(View.GONE);
        }

        // RecView settings
        messagesRV.setItemAnimator(new CustomItemAnimator());
        messagesRV.setAdapter(adapter);
        messagesRV.setLayoutManager(gridLayoutManager);

        // Set info button
        ImageView infoButton = findViewById(R.id.infoMainButton);
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GameEngineController.onEvent(
                        EventType.BASE_INFO,
                        new BundleUtil()
                                .mes(R.string.messages_info)
                                .gravity()
                                .get()
                );
            }
        });

        updateDeleteSelectedButton();
        deleteSelected.setOnClickListener(v -> {

            if (!MessagesController.getInstance().getClickCount()) {
                return;
            }

            List<Message> messages = MessagesController.getInstance().getAllMessages();
            // Walks from the end, so indexes not yet visited stay valid if deleteMessage removes
            // entries from this same list.
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).checked) {
                    MessagesController.getInstance().deleteMessage(messages.get(i).messageId);
                }
            }
            updateDeleteSelectedButton();
            updateDeleteAllButton();
        });
        updateDeleteAllButton();
        // Deleting everything waits for the confirm dialog. The callback is registered with
        // StorageListener.put and runs only if the player confirms.
        deleteAll.setOnClickListener(v -> GameEngineController.onEvent(
                EventType.CONFIRM_DIALOG,
                new BundleUtil()
                        .mes(R.string.message_delete_all_confirmation_message)
                        .confirm(
                                StorageListener.put(
                                        () -> {
                                            MessagesController.getInstance().setClickCount(true);
                                            KievanLog.user("MessagesActivity -> delete all messages");
                                            GameEngineController.getInstance().getMessagesController().deleteAllMessages();
                                            // After the bulk delete, the list, both buttons and
                                            // the recycler are refreshed together on the UI
                                            // thread, and false is passed to setClickCount 500 ms
                                            // later.
                                            runOnUiThread(() -> {
                                                update();
                                                updateDeleteSelectedButton();
                                                updateDeleteAllButton();
                                                updateRecycler();
                                                TimerController.postDelayed(() -> MessagesController.getInstance().setClickCount(false), 500);
                                            });
                                        }
                                )
                        )
                        .get()
        ));

        // Runs before checkTab, so any change checkForObsolete makes to the message list is
        // already in place when the list is first reloaded.
        GameEngineController.getInstance().getMessagesController().checkForObsolete();

        TimerController.postDelayed(() -> MessagesController.getInstance().setClickCount(false), 500);

        // Styles the starting tab and runs the first update() and rebind.
        checkTab(currentTab);

        if (isFromCloudFailed) {
            HighlightController.getInstance().setHighlightType(IncomeGoldType.CLOUD_SAVE_FAILED);
            // The highlight is attached to the window's content root, so it sits over the whole
            // screen rather than one view.
            HighlightController.getInstance().uiLoaded((ViewGroup) findViewById(android.R.id.content));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        List<Message> messages = GameEngineController.getInstance().getMessagesController().getAllMessages();
        // Resets the opened flag on every message in every category when the screen is stopped.
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            if (message.opened) {
                message.opened = false;
            }
        }
    }
}
