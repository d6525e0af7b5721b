/*
 * A RecyclerView adapter that shows game messages as collapsed rows, each with a flag, a sender
 * name, a date and a title, and expands a row in place to show its body. It keeps its own copy of
 * the message list. Binding wires four things: a title click that toggles expansion and marks the
 * message read through the repository; a shared click handler on the country, date and flag views
 * that picks a game-engine event from colony, annexation and id ranges; a checkbox that reports
 * changes to the hosting activity; and, when a row is opened, a body built by getOpenedView. Title
 * clicks and swipe deletion both run only while MessagesController.getClickCount() returns true.
 * After a title click, setClickCount(true) is called, and setClickCount(false) is posted 300 ms
 * later.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BanditsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MessagesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ItemTouchHelperAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.messages.InfoMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.messages.MessageDisaster;
import com.garvavo.alternativehistory20tgcentury.premium.messages.MessageWithLosses;
import com.garvavo.alternativehistory20tgcentury.premium.messages.SpiesSucceedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.VolunteersMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarningFoodMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colonization;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing ItemTouchHelperAdapter lets swipe gestures reach onItemDismiss.
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {
    /**
     * Holds only the messageRow container, which receives the expanded body; every other view is
     * looked up again with findViewById on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout row;

        public ViewHolder (View view) {
            super(view);

            row = view.findViewById(R.id.messageRow);
        }
    }

    /**
     * Entries are copied into this list by reference, so the Message objects are shared with the
     * caller and flag changes made here are visible wherever those objects are held.
     */
    private List<Message> messagesList = new ArrayList<>();
    private MessagesRepository repository = new MessagesRepository();
    /**
     * Decides whether the bottom divider shows on the first row; it is read only during binding.
     */
    private boolean addMessage;
    private Context context;
    private LayoutInflater mInflater;

    public MessagesAdapter(Context context, List<Message> messagesList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.messagesList.addAll(messagesList);

        // Every row starts collapsed and unchecked; this changes the caller's Message objects, not
        // copies of them.
        for (Message e: this.messagesList) {
            e.opened = false;
            e.checked = false;
        }
    }

    @Override
    public int getItemCount() {
        return messagesList.size();
    }

    /**
     * Searches from the end and removes only the first match found there, then calls
     * notifyItemRemoved so later positions shift by one; an unknown id changes nothing.
     */
    public void notifyMessageDeleted(int id) {
        for (int i = messagesList.size() - 1; i >= 0; i--) {
            if (messagesList.get(i).messageId == id) {
                messagesList.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Only asks for a rebind of each matching position; the stored entry is not replaced, so
     * changes appear only if they were made on the object already held in this list.
     */
    public void notifyMessageUpdated(Message message) {
        for (int i = messagesList.size() - 1; i >= 0; i--) {
            if (messagesList.get(i).messageId == message.messageId) {
                notifyItemChanged(i);
            }
        }
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Message message = messagesList.get(position);

        // A one-element array lets the anonymous listener read the value. For MISSIONARY_WORK,
        // countryId carries the colony id offset by 300: countryId 305 gives colony 5. For both
        // colonization types the id is used as is, and any other type keeps -1.
        final int[] colonyId = {-1};

        if (message.getType().equals(MessageType.MISSIONARY_WORK)) {
            colonyId[0] = message.countryId - 300;
        } else if (message.getType().equals(MessageType.COLONIZATION_SUCCESS) || message.getType().equals(MessageType.COLONIZATION_FAIL)) {
            colonyId[0] = message.countryId;
        }

        final int id = message.messageId;
        // Position is not captured here because it can go stale after removals; the click finds
        // the row again by equals.
        holder.itemView.findViewById(R.id.title).setOnClickListener(v -> {
            if (MessagesController.getInstance().getClickCount()) {
                MessagesController.getInstance().setClickCount(true);

                message.opened = !message.opened;
                // The message is written back through the repository only on its first opening,
                // when read flips to true.
                if (!message.read) {
                    message.read = true;
                    repository.update(message);
                }

                for (int i = 0; i < messagesList.size(); i++) {
                    if (messagesList.get(i).equals(message)) {
                        notifyItemChanged(i);
                        break;
                    }
                }

                // Clears the click gate after 300 ms so the next title click is accepted.
                TimerController.postDelayed(() -> MessagesController.getInstance().setClickCount(false), 300);
            }

        });

        // Order of checks matters. Colonization messages, and missionary messages whose countryId
        // is at least 300, go to the colony branch; everything else is treated as a country id. A
        // missionary message with countryId below 300 therefore falls to the country lookup.
        OnOneClickListener countryClick = new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                globalClick();

                if (message.getType().equals(MessageType.COLONIZATION_SUCCESS) || message.getType().equals(MessageType.COLONIZATION_FAIL) || (message.getType().equals(MessageType.MISSIONARY_WORK) && message.countryId >= 300)) {
                    Colony colony = ColoniesController.getInstance().getColonyById(colonyId[0]);
                    if (colony != null) {
                        Colonization colonization = ColoniesController.getInstance().getColonizationByColonyId(colonyId[0]);
                        // A colony owned by the player opens the captured-colony view. A colony
                        // taken by another country opens that country on the map. A colony with a
                        // running colonization opens its detail. Otherwise the colony is shown on
                        // the map. If no colony is found, nothing follows globalClick.
                        if (colony.getColonizedById() == PlayerCountry.getInstance().getId()) {
                            GameEngineController.onEvent(EventType.CAPTURED_COLONY, new BundleUtil().id(colonyId[0]).get());
                        } else if (colony.isColonized()) {
                            GameEngineController.onEvent(EventType.COUNTRY_ON_MAP, new BundleUtil().id(colony.getColonizedById()).get());
                        } else if (colonization != null) {
                            GameEngineController.onEvent(EventType.COLONIZATION_DETAIL_INFO, new BundleUtil().id(colonization.getColonizationId()).get());
                        } else {
                            GameEngineController.onEvent(EventType.COLONY_ON_MAP, new BundleUtil().id(colonyId[0]).get());
                        }
                    }
                } else {
                    // Live countries are checked before annexed ones. If neither lookup finds the
                    // id, an id of 1000 or more opens the map for robbers with that id, and a
                    // smaller id opens the player's own country info.
                    Country country = CountriesController.getInstance().getCountryById(message.countryId);
                    AnnexedCountry annexedCountry = AnnexationController.getInstance().getAnnexedCountryById(message.countryId);
                    if (country != null) {
                        GameEngineController.onEvent(EventType.COUNTRY_ON_MAP, new BundleUtil().id(country.getId()).get());
                    } else if (annexedCountry != null) {
                        if (annexedCountry.getAnnexedById() == PlayerCountry.getInstance().getId()) {
                            GameEngineController.onEvent(EventType.ANNEXED_COUNTRY, new BundleUtil().id(annexedCountry.getCountryId()).get());
                        } else {
                            GameEngineController.onEvent(EventType.COUNTRY_ON_MAP, new BundleUtil().id(annexedCountry.getAnnexedById()).get());
                        }
                    } else {
                        if (message.countryId >= 1_000) {
                            ((BaseActivity) GameEngineController.getContext()).openMap(BanditType.ROBBERS, true, null, message.countryId);
                        } else {
                            GameEngineController.onEvent(EventType.PLAYER_COUNTRY_INFO, null);
                        }
                    }
                }
            }
        };

        // One handler serves all three views, so a tap on the name, the date or the flag acts the
        // same way.
        holder.itemView.findViewById(R.id.country).setOnClickListener(countryClick);
        holder.itemView.findViewById(R.id.date).setOnClickListener(countryClick);
        holder.itemView.findViewById(R.id.flag).setOnClickListener(countryClick);

        // Unread messages get a tinted background; read ones are transparent, which also clears a
        // tint left on a recycled view.
        if (!message.read) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorBlackAlpha8));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
        }

        // Toggles checked on every list entry with this id, since the loop does not stop at the
        // first match. It updates the check mark directly rather than rebinding, then notifies the
        // activity only if it implements MessagesUpdated.
        holder.itemView.findViewById(R.id.checkbox).setOnClickListener(v -> {
            for (Message message2 : messagesList) {
                if (message2.messageId == id) {
                    message2.checked = !message2.checked;
                    holder.itemView.findViewById(R.id.check).setVisibility(message2.checked ? View.VISIBLE : View.INVISIBLE);
                    if (GameEngineController.getContext() instanceof MessagesUpdated)
                        ((MessagesUpdated) GameEngineController.getContext()).checkedChanged();
                }
            }
        });
        // Recycled views may still show a previous row's check mark, so visibility is reset from
        // the message on every bind.
        holder.itemView.findViewById(R.id.check).setVisibility(message.checked ? View.VISIBLE : View.INVISIBLE);

        ((OpenSansTextView) holder.itemView.findViewById(R.id.title))
                .setText(message.getTitle());

        // Urgent types and both war-win types get a red title; all others are dark grey.
        int clr = Message.getUrgent(message.type) || message.getType().equals(MessageType.WAR_WIN) || message.getType().equals(MessageType.WAR_WIN_DEFENCE) ? R.color.colorRed : R.color.colorDarkGrey;
        ((OpenSansTextView) holder.itemView.findViewById(R.id.title)).setTextColor(context.getResources().getColor(clr));

        // Ids below 1000 are countries or colonies; larger ids are bandits, whose emblem comes
        // from banditsType. A successful colonization, or a missionary message with a known
        // colony, shows the player's emblem. A failed colonization shows the player's emblem only
        // if the colony is colonized, and otherwise the fixed emblem id 301.
        if (message.countryId < 1000) {
            Colony colony = ColoniesController.getInstance().getColonyById(colonyId[0]);
            if (colony != null && (message.getType().equals(MessageType.COLONIZATION_SUCCESS) || message.getType().equals(MessageType.MISSIONARY_WORK))) {
                ((ImageView) holder.itemView.findViewById(R.id.flag))
                        .setImageBitmap(ResByName.countryEmblemById(PlayerCountry.getInstance().getId()));
            } else if (message.getType().equals(MessageType.COLONIZATION_FAIL)) {
                if (colony != null && colony.isColonized()) {
                    ((ImageView) holder.itemView.findViewById(R.id.flag))
                            .setImageBitmap(ResByName.countryEmblemById(PlayerCountry.getInstance().getId()));
                } else {
                    ((ImageView) holder.itemView.findViewById(R.id.flag))
                            .setImageBitmap(ResByName.countryEmblemById(301));
                }
            } else {
                ((ImageView) holder.itemView.findViewById(R.id.flag))
                        .setImageBitmap(ResByName.countryEmblemById(message.countryId));
            }
        } else {
            ((ImageView) holder.itemView.findViewById(R.id.flag))
                    .setImageBitmap(BanditsController.getInstance().getEmblemBitmapByType(message.banditsType));
        }

        PlayerCountry playerCountry = PlayerCountry.getInstance();

        // Set only in the colony branch below and reused later as the name passed into the
        // expanded body; it stays null for the player's own messages and for bandits.
        Colony bean = null;
        if (message.countryId == playerCountry.getId()) {
            ((OpenSansTextView) holder.itemView.findViewById(R.id.country))
                    .setText(playerCountry.getResByNameCountry());
        } else if (message.countryId < 1_000) {
            bean = ColoniesController.getInstance().getColonyById(colonyId[0]);
            if (message.getType().equals(MessageType.COLONIZATION_SUCCESS) || message.getType().equals(MessageType.COLONIZATION_FAIL) || (message.getType().equals(MessageType.MISSIONARY_WORK) && bean != null)) {

                ((OpenSansTextView) holder.itemView.findViewById(R.id.country))
                        .setText(bean.getNameTrans());
            } else {
                ((OpenSansTextView) holder.itemView.findViewById(R.id.country))
                        .setText(ResByName.stringByName(message.countryName));
            }
        } else {
            ((OpenSansTextView) holder.itemView.findViewById(R.id.country))
                    .setText(BanditsController.getInstance().getBanditsNameByType(message.banditsType));
        }

        ((OpenSansTextView) holder.itemView.findViewById(R.id.date))
                .setText(DateFormatHelper.formatDate(message.date));

        // Recycled rows may hold an old body, so the row is cleared and the body is rebuilt on
        // each bind; obsolete messages never expand here.
        holder.row.removeAllViews();
        if (message.opened && !message.obsolete) {
            String bonusOrCountryName = "";
            if (bean != null) bonusOrCountryName = bean.getNameTrans();
            // The row stays hidden until a posted task shows it. The delay is 200 ms when neither
            // the row nor the item has been laid out (both heights 0), and 0 otherwise.
            holder.row.setVisibility(View.INVISIBLE);
            holder.row.addView(getOpenedView(position, bonusOrCountryName));
            TimerController.postDelayed(() -> holder.row.setVisibility(View.VISIBLE),
                    holder.row.getHeight() == 0 && holder.itemView.getHeight() == 0 ? 200 : 0);
        }

        // The first row, or the only one, hides its bottom divider unless addMessage is set; every
        // other row shows it.
        if (position == 0 || messagesList.size() == 1) {
            if (!addMessage) {
                holder.itemView.findViewById(R.id.dividerBottom)
                        .setVisibility(View.GONE);
            } else {
                holder.itemView.findViewById(R.id.dividerBottom)
                        .setVisibility(View.VISIBLE);
            }
        } else {
            holder.itemView.findViewById(R.id.dividerBottom)
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the expanded body: a horizontal layout that either comes from a message subclass or
     * holds an optional adviser picture beside an inflated, per-type detail layout.
     */
    private View getOpenedView(int position, String bonusOrColonyName) {
        Message message = messagesList.get(position);

        // A non-empty colony name overwrites countryName on an InfoMessage, which changes the
        // shared message object itself.
        if (!bonusOrColonyName.equals("")) {
            if (message instanceof InfoMessage) {
                ((InfoMessage) message).countryName = bonusOrColonyName;
            }
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ((LinearLayout.LayoutParams) layout.getLayoutParams()).setMargins(0, 0, 0, 0);

        layout.setPadding(0, 0, 0, 0);

        // Each cast relies on the type matching the subclass, so a new type added to one of these
        // lists must use that class. The war and volunteer types return before the obsolete check,
        // and that check comes before spies and warnings.
        if (message.type == MessageType.WAR_WIN ||
                message.type == MessageType.WAR_WIN_DEFENCE ||
                message.type == MessageType.WAR_LOSE ||
                message.type == MessageType.WAR_LOSE_DEFENCE ||
                message.type == MessageType.WAR_LOSE_PLUNDER ||
                message.type == MessageType.SEPARATISM ||
                message.type == MessageType.ROB_RESOURCES ||
                message.type == MessageType.ALLIED_ARMY) {
            return ((MessageWithLosses) message).getLayout(layout, this);
        } else if (message.type == MessageType.VOLUNTEERS) {
            return ((VolunteersMessage) message).getLayout(layout);
        } else if (message.obsolete) {
            message.manageObsoleteLayout(layout);
            return layout;
        } else if (message.type == MessageType.SPIES_SUCCEED) {
            return ((SpiesSucceedMessage) message).getLayout(layout, this);
        } else if (message.type == MessageType.WARNING_FOOD || message.type == MessageType.WARNING_TAXES) {
            return ((WarningFoodMessage) message).getLayoutWarningFood(layout);
        }

        // Weights total 100: the adviser takes 25 and the body 75, or the body takes all 100 when
        // there is no adviser.
        layout.setWeightSum(100);

        boolean noAdviser;
        // These types, and any disaster message, show no adviser picture.
        noAdviser = message.type == MessageType.SPIES_FAILED ||
                message.type == MessageType.SABOTEURS_FAILED ||
                message.type == MessageType.DESERTION ||
                message.type == MessageType.WARNING_LOW_RELATIONS ||
                message.type == MessageType.RIOT ||
                message instanceof MessageDisaster;

        if (!noAdviser) {
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    25));

            ImageView adviserPic = new ImageView(context);
            adviserPic.setImageResource(Message.getAdviser(message.type));
            adviserPic.setScaleType(ImageView.ScaleType.FIT_END);
            frameLayout.addView(adviserPic);

            layout.addView(frameLayout);
        }

        LinearLayout layout2 = new LinearLayout(context);
        layout2.setOrientation(LinearLayout.VERTICAL);
        layout2.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                noAdviser ? 100 : 75));
        ((LinearLayout.LayoutParams) layout2.getLayoutParams()).bottomMargin = 10;

        // A layout id of 0 means no detail view, so the body column stays empty.
        int id = Message.getLayoutId(message.type);
        if (id != 0) {
            layout2.addView(mInflater.inflate(id, null, false));

            // manageLayout fills the inflated views first; the type-specific code below then
            // overrides individual fields.
            message.manageLayout(layout2, this);

            if (message.type == MessageType.TRADE_OFFER) {
                OpenSansTextView count = layout2.findViewById(R.id.resourceCount);
                OpenSansTextView price = layout2.findViewById(R.id.resourcePrice);

                count.setText(NumberHelp.get(message.amount));
                NumberHelp.set(price, message.cost, 0, RoundingMode.HALF_UP);
                price.setText(NumberHelp.get(message.cost));
            }

            if (message.type == MessageType.SABOTEURS_FAILED) {
                OpenSansTextView compensation = layout2.findViewById(R.id.compensation);
                compensation.setText(NumberHelp.get(message.cost));
            }

            // For caravan attacks the plain text is hidden and its text is copied into a
            // NewsTextView with an inline image tag, named by the resource entry of the trade icon
            // chosen from targetCountryName.
            if (message.type == MessageType.CARAVAN_ATTACK) {
                OpenSansTextView infoMessage = layout2.findViewById(R.id.infoMessage);
                infoMessage.setVisibility(View.GONE);

                NewsTextView infoMessageWithIcon = layout2.findViewById(R.id.infoMessageWithIcon);
                infoMessageWithIcon.setVisibility(View.VISIBLE);
                infoMessageWithIcon.setText(infoMessage.getText() + " [img src=" + layout2.getResources().getResourceEntryName(IconFactory.getResourceTrade(message.targetCountryName)) + "/]");
            }
        }

        layout.addView(layout2);
        layout.invalidate();

        Log.i("TAG", "getInstance: message - 3" + message.type);

        return layout;
    }

    /**
     * All rows use the closed layout with one view type; expansion happens inside the row
     * container during binding.
     */
    @Override
    public MessagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_messages_closed, parent, false);

        return new ViewHolder(view);
    }

    /**
     * While the click gate allows it, deletion is delegated to the messages controller; this
     * method does not change messagesList or send a notification itself.
     */
    @Override
    public void onItemDismiss(int position) {
        if (MessagesController.getInstance().getClickCount()) {
            GameEngineController.getInstance().getMessagesController().deleteMessage(messagesList.get(position).messageId);
        }
    }

    /**
     * Takes effect only when the first row is next bound.
     */
    public void setAddMessage(boolean addMessage) {
        this.addMessage = addMessage;
    }

    /**
     * Replaces the contents without sending any notification and without resetting opened or
     * checked, so the caller must refresh the view.
     */
    public void updateMessagesList(List<Message> newMessages) {
        this.messagesList.clear();
        this.messagesList.addAll(newMessages);
    }
}
