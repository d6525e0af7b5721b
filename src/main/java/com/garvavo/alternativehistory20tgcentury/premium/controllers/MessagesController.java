/*
 * Keeps the game's message inbox as a lazily created singleton. New messages get a random id, are
 * saved through MessagesRepository and wait in a pending queue. A one-second timer moves them into
 * the visible list and hands the batch to UpdatesListener, but it skips any tick in which the
 * calendar is running a day update. Queries filter the visible list by type or category under
 * sharedLock. Deletions, obsolescence marks and desertion decisions are written back to the
 * repository and pushed to the current context when it implements MessagesUpdated. reset stops the
 * timer and drops the instance, so the next getInstance reloads from the repository.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InfoMessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.messages.DesertionMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.LowRelationsMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarWinMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessagesController implements GameControllerObserver {

    /**
     * Static lock guarding both message lists and robResourcesCaravan in most methods; the timer
     * runnable holds it while flushing, so adds and queries wait for a flush to finish.
     */
    private static final Object sharedLock = new Object();
    /**
     * Visible inbox: filled from the repository at construction and appended to only by the timer
     * flush or cleared by deleteAllMessages.
     */
    private final List<Message> messages = new ArrayList<>();
    /**
     * Pending queue: its messages already have ids and are saved, so idNotUnique and
     * getMessageById search it too.
     */
    private final List<Message> messagesAdding = new ArrayList<>();
    /**
     * Counts flushes in progress; getClickCount reports true only while it is zero.
     */
    private int clickCount = 0;
    private final Object clickCountLock = new Object();
    private static MessagesController ourInstance;
    /**
     * Cleared by reset so the runnable stops rescheduling itself.
     */
    private boolean continuedTimer;

    /**
     * Maps a rob-resources message id to its caravan; entries are removed in deleteMessage and
     * cleared in deleteAllMessages.
     */
    public Map<Integer, Caravan> robResourcesCaravan = new HashMap<>();

    /**
     * A null load leaves the inbox empty; the first timer tick is scheduled 1000 ms after
     * construction.
     */
    private MessagesController() {
        synchronized (sharedLock) {
            List<Message> loaded = new MessagesRepository().load();
            if (loaded != null) messages.addAll(loaded);
            continuedTimer = true;
            TimerController.postDelayed(update, 1000);
        }
    }

    // Every second moves pending messages into the main list, unless a day update is in progress
    private final Runnable update = new Runnable() {

        @Override
        public void run() {
            // While workUpdateDay is true nothing moves on this tick, but the timer is still
            // rescheduled below, so the queue is flushed on a later tick.
            synchronized (sharedLock) {
                if (CalendarController.getInstance().workUpdateDay) {
                } else if (messagesAdding.size() > 0) {
                    MessagesController.getInstance().setClickCount(true);
                    // Pending messages are appended in reverse queue order: if A, B and C were
                    // queued, messages gains C, B, A.
                    for (int i = messagesAdding.size() - 1; i >= 0; i--) {
                        messages.add(messagesAdding.get(i));
                    }
                    // The batch is copied before clear so listeners still receive the messages
                    // that were just moved.
                    List<Message> add = new ArrayList<>(messagesAdding);
                    messagesAdding.clear();
                    UpdatesListener.update(MessagesUpdated.class, add);
                    MessagesController.getInstance().setClickCount(false);
                }
                // Rescheduling happens only while continuedTimer is set, which keeps the
                // one-second loop going until reset.
                if (continuedTimer) TimerController.postDelayed(update, 1000);
            }
        }
    };

    /**
     * Draws ids between 1 and 10000 and retries until the value matches no id in either list, so
     * every live message keeps a distinct id.
     */
    private int generateUniqueId() {
        int randomValue;
        do {
            randomValue = RandomHelper.randomBetween(1, 10000);
        } while (idNotUnique(randomValue));
        return randomValue;
    }

    /**
     * The first call builds the instance, which loads saved messages and starts the flush timer.
     */
    public static MessagesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new MessagesController();
        }
        return ourInstance;
    }

    /**
     * Linear scan of both lists; returns true on the first message whose id matches.
     */
    private boolean idNotUnique(int idMessage) {
        for (int i = 0; i < messages.size(); i++) {
            if (idMessage == messages.get(i).getMessageId()) {
                return true;
            }
        }
        for (int i = 0; i < messagesAdding.size(); i++) {
            if (idMessage == messagesAdding.get(i).getMessageId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only on WarWinMessage with a caravanId other than -1; it releases that caravan's
     * binding to the message and ignores ids whose caravan no longer exists.
     */
    private void markCaravanForDelete(Message message) {
        if (message instanceof WarWinMessage && message.caravanId != -1) {
            Caravan caravan = CaravanController.getInstance().getCaravanById(message.caravanId);
            if (caravan != null) {
                caravan.setBindToMessage(false);
            }
        }
    }

    /**
     * Null is ignored. The id is assigned before save so the stored record carries it. The message
     * shows up in messages only after the next timer flush.
     */
    public void addMessage(Message message) {
        synchronized (sharedLock) {
            if (message != null) {
                synchronized (sharedLock) {
                    message.messageId = generateUniqueId();
                    new MessagesRepository().save(message);
                    messagesAdding.add(message);
                }
            }
        }
    }

    /**
     * Same path as addMessage, plus it records the caravan under the newly generated id, which
     * deleteMessage later uses to drop the entry.
     */
    public synchronized void addRobResourcesMessage(Message message, Caravan caravan) {
        if (message != null) {
            synchronized (sharedLock) {
                message.messageId = generateUniqueId();
                new MessagesRepository().save(message);
                messagesAdding.add(message);
                robResourcesCaravan.put(message.messageId, caravan);
            }
        }
    }

    /**
     * Walks the visible list from the end, skipping messages already obsolete. Because && binds
     * tighter than ||, a message becomes obsolete when any one of four groups holds. First, an
     * undecided proposal-type message whose country is gone or is in invasions, with a player
     * invasion on that country. Second, an undecided HELP_WAR or BUY_WAR whose target country is
     * gone. Third, a DEFENSIVE_ALLIANCE whose resType is none of the three failure or broken
     * kinds, whose country exists and which has no defensive alliance. Fourth, a
     * STATE_REQUEST_HELP alliance under the same country and alliance checks.
     */
    public void checkForObsolete() {
        Message message;
        CountriesController cController = CountriesController.getInstance();
        for (int i = messages.size() - 1; i >= 0; i--) {
            message = messages.get(i);
            if (!message.obsolete) {
                // Invasions on the message's country are fetched for every non-obsolete message
                // before its type is checked.
                List<Invasion> invasionsOnCountry = InvasionController.getInstance().getInvasionsOnCountry(message.countryId);
                if ((message.type == MessageType.BUY_WAR ||
                        message.type == MessageType.HELP_GOLD ||
                        message.type == MessageType.HELP_RESOURCES ||
                        message.type == MessageType.HELP_WAR ||
                        message.type == MessageType.NONAGGRESSION_OFFER ||
                        message.type == MessageType.TRADE_AGREEMENT ||
                        message.type == MessageType.TRADE_OFFER ||
                        message.type == MessageType.DEFENSIVE_ALLIANCE) &&
                        (cController.getCountryById(message.countryId) == null || (InvasionController.getInstance().getInvasionsByCountry(message.countryId).size() > 0) || invasionsOnCountry.size() > 0) &&
                        message.decision == DecisionType.NONE &&
                        InvasionController.getInstance().isPlayerInvasionOnCountry(invasionsOnCountry)
                        ||
                        (message.type == MessageType.HELP_WAR || message.type == MessageType.BUY_WAR) &&
                                (cController.getCountryById(message.targetCountryId) == null && message.decision == DecisionType.NONE)
                        ||
                        message.type == MessageType.DEFENSIVE_ALLIANCE &&
                                (!message.resType.equals(InfoMessageType.ALLIANCE_FAIL_RELATIONS.name()) &&
                                        !message.resType.equals(InfoMessageType.ALLIANCE_FAIL_POWER.name()) &&
                                        !message.resType.equals(InfoMessageType.ALLIANCE_BROKEN.name())) &&
                                cController.getCountryById(message.countryId) != null &&
                                DiplomacyController.getInstance().getDiplomacyAsset(message.countryId).getHasDefensiveAlliance() == 0
                        ||
                        message.type == MessageType.DEFENSIVE_ALLIANCE &&
                                (message.resType.equals(InfoMessageType.STATE_REQUEST_HELP.name()) && cController.getCountryById(message.countryId) != null &&
                                        DiplomacyController.getInstance().getDiplomacyAsset(message.countryId).getHasDefensiveAlliance() == 0)
                ) {
                    // The flag is persisted before the context is notified, so a reload keeps the
                    // message obsolete.
                    message.obsolete = true;
                    MessagesRepository rep = new MessagesRepository();
                    rep.update(message);
                    if (GameEngineController.getContext() instanceof MessagesUpdated) {
                        ((MessagesUpdated) GameEngineController.getContext()).messageUpdated(message);
                    }
                }
            }
        }
    }

    /**
     * Each day, re-sends every opened, undecided, non-obsolete TRADE_OFFER to the context's
     * messageUpdated; the messages themselves are not changed or saved.
     */
    @Override
    public synchronized void dayChangedEvent(Date date) {
        synchronized (sharedLock) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                Message message = messages.get(i);
                if (message != null &&
                        message.getType().equals(MessageType.TRADE_OFFER) &&
                        message.opened &&
                        message.decision.equals(DecisionType.NONE) &&
                        !message.obsolete) {
                    Context context = GameEngineController.getContext();
                    if (context instanceof MessagesUpdated) {
                        ((MessagesUpdated) context).messageUpdated(message);
                    }
                }
            }
        }
    }

    /**
     * Visible messages get their caravan unbound and onDestroy called before the lists are
     * cleared; pending messages are cleared without onDestroy, and the repository table is
     * dropped.
     */
    public void deleteAllMessages() {
        synchronized (sharedLock) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                markCaravanForDelete(messages.get(i));
                messages.get(i).onDestroy();
            }
            messages.clear();
            messagesAdding.clear();
            robResourcesCaravan.clear();
            new MessagesRepository().dropTable();
        }
    }

    /**
     * Searches only the visible list, so a message still pending is not deleted here; the first
     * match is destroyed, removed from the repository, unchecked, unbound from its caravan,
     * dropped from the map and list, and the context is told its id.
     */
    public void deleteMessage(int messageId) {
        synchronized (sharedLock) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                Message message = messages.get(i);
                if (message.messageId == messageId) {
                    message.onDestroy();
                    new MessagesRepository().delete(messageId);
                    message.checked = false;
                    markCaravanForDelete(message);
                    robResourcesCaravan.remove(message.messageId);
                    messages.remove(message);
                    if (GameEngineController.getContext() instanceof MessagesUpdated) {
                        ((MessagesUpdated) GameEngineController.getContext()).messageDeleted(messageId);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see later flushes and deletions.
     */
    public List<Message> getAllMessages() {
        synchronized (sharedLock) {
            return messages;
        }
    }

    /**
     * Copies the list before taking the lock, then keeps DEFENSIVE_ALLIANCE messages whose
     * invasionId is not 0.
     */
    public List<Message> getAllyHelpQueryMessages() {
        List<Message> newList = new ArrayList<>(messages);
        List<Message> gotMessages = new ArrayList<>();
        synchronized (sharedLock) {
            for (Message message : newList) {
                if (message.getType().equals(MessageType.DEFENSIVE_ALLIANCE) && message.invasionId != 0) {
                    gotMessages.add(message);
                }
            }
        }
        return gotMessages;
    }

    /**
     * True when no flush is in progress.
     */
    public boolean getClickCount() {
        synchronized (clickCountLock) {
            return (clickCount == 0);
        }
    }

    /**
     * Checks visible messages first, then pending ones; returns null when the id matches neither.
     */
    public Message getMessageById(int messageId) {
        synchronized (sharedLock) {
            for (Message message : messages) {
                if (message.messageId == messageId) {
                    return message;
                }
            }
            for (Message message : messagesAdding) {
                if (message.messageId == messageId) {
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * Visible SPIES_FAILED messages only, in list order.
     */
    public List<Message> getMessagesSpiesFailed() {
        List<Message> gotMessages = new ArrayList<>();
        synchronized (sharedLock) {
            for (Message message : messages) {
                if (message.getType().equals(MessageType.SPIES_FAILED)) {
                    gotMessages.add(message);
                }
            }
        }
        return gotMessages;
    }

    /**
     * Visible SPIES_SUCCEED messages only, in list order.
     */
    public List<Message> getMessagesSpiesSucceed() {
        List<Message> gotMessages = new ArrayList<>();
        synchronized (sharedLock) {
            for (Message message : messages) {
                if (message.getType().equals(MessageType.SPIES_SUCCEED)) {
                    gotMessages.add(message);
                }
            }
        }
        return gotMessages;
    }

    /**
     * Despite covering wins too, the filter takes every war result type plus ALLIED_ARMY,
     * SEPARATISM and DESERTION.
     */
    public List<Message> getMessagesWithLosses() {
        List<Message> gotMessages = new ArrayList<>();
        synchronized (sharedLock) {
            for (Message message : messages) {
                if (message.getType().equals(MessageType.WAR_LOSE)
                        || message.getType().equals(MessageType.WAR_LOSE_DEFENCE)
                        || message.getType().equals(MessageType.WAR_LOSE_PLUNDER)
                        || message.getType().equals(MessageType.WAR_WIN)
                        || message.getType().equals(MessageType.WAR_WIN_DEFENCE)
                        || message.getType().equals(MessageType.ALLIED_ARMY)
                        || message.getType().equals(MessageType.SEPARATISM)
                        || message.getType().equals(MessageType.DESERTION)) {
                    gotMessages.add(message);
                }
            }
        }
        return gotMessages;
    }

    /**
     * Excludes war results, ALLIED_ARMY, SEPARATISM and SPIES_SUCCEED; SPIES_FAILED and DESERTION
     * messages are therefore kept.
     */
    public List<Message> getSimpleMessages() {
        List<Message> gotMessages = new ArrayList<>();
        synchronized (sharedLock) {
            for (int i = 0; i < messages.size(); i++) {
                Message message = messages.get(i);
                if (!message.getType().equals(MessageType.SPIES_SUCCEED)
                        && !message.getType().equals(MessageType.WAR_LOSE)
                        && !message.getType().equals(MessageType.WAR_LOSE_DEFENCE)
                        && !message.getType().equals(MessageType.WAR_LOSE_PLUNDER)
                        && !message.getType().equals(MessageType.WAR_WIN)
                        && !message.getType().equals(MessageType.WAR_WIN_DEFENCE)
                        && !message.getType().equals(MessageType.ALLIED_ARMY)
                        && !message.getType().equals(MessageType.SEPARATISM)) {
                    gotMessages.add(message);
                }
            }
        }
        return gotMessages;
    }

    /**
     * Collects visible messages of the category, adds pending ones only for the all tab, then
     * reverses, so with messages [A, B] and pending [C] the all tab returns [C, B, A].
     */
    public List<Message> getSortedMessagesForTab(MessageCategory category, boolean isAllTab) {
        synchronized (sharedLock) {
            List<Message> tmp = new ArrayList<>();
            for (Message message : messages) {
                if (message.category == category) {
                    tmp.add(message);
                }
            }
            if (isAllTab) {
                for (Message message : messagesAdding) {
                    if (message.category == category) {
                        tmp.add(message);
                    }
                }
            }
            List<Message> result = new ArrayList<>();
            for (int i = tmp.size() - 1; i >= 0; i--) {
                result.add(tmp.get(i));
            }
            return result;
        }
    }

    public List<Message> getWarWinMessages() {
        List<Message> gotMessages = new ArrayList<>();
        synchronized (sharedLock) {
            for (Message message : messages) {
                if (message.getType().equals(MessageType.WAR_WIN)) {
                    gotMessages.add(message);
                }
            }
        }
        return gotMessages;
    }

    /**
     * True if any visible message is checked; this and the next two scans run without sharedLock.
     */
    public boolean hasSelected() {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (i > messages.size()) {
                i = messages.size() - 1;
            } else {
                if (messages.get(i).checked) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if any visible message is unread; pending messages are not counted.
     */
    public boolean hasUnread() {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (!messages.get(i).read) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a message that is both unread and urgent.
     */
    public boolean hasUrgent() {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (!messages.get(i).read && messages.get(i).isUrgent()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the loop and removes any queued tick; with ourInstance null, the next getInstance
     * builds a fresh controller that reloads from the repository and starts a new timer.
     */
    public void reset() {
        continuedTimer = false;
        TimerController.removeCallbacks(update);
        ourInstance = null;
    }

    /**
     * Builds a military desertion notice for the player's country. Cost is the maintenance gold
     * cost rounded to a whole number half up, so 12.5 becomes 13. It is queued through addMessage.
     */
    public void sendDesertionMessage(HashMap<ArmyUnitType, BigInteger> losses) {
        DesertionMessage message = new DesertionMessage();
        message.category = MessageCategory.MILITARY;
        message.type = MessageType.DESERTION;
        message.date = CalendarController.getInstance().getCurrentDate().getTime();
        message.countryId = PlayerCountry.getInstance().getId();
        message.countryName = PlayerCountry.getInstance().getName();
        message.decision = DecisionType.NONE;
        message.cost = PlayerCountry.getInstance().getMaintenanceGoldCost().setScale(0, RoundingMode.HALF_UP);

        message.setDesertionLoses(losses);

        addMessage(message);
    }

    /**
     * Sends only when the cooldown is 0, then sets it to 365, so further calls do nothing until
     * the cooldown is back at 0.
     */
    public void sendLowRelationsMessage() {
        synchronized (sharedLock) {
            if (EventController.getInstance().getLowRelationsMessageCooldown() == 0) {
                Message message = new LowRelationsMessage();
                message.category = MessageCategory.COMMON;
                message.type = MessageType.WARNING_LOW_RELATIONS;
                message.date = CalendarController.getInstance().getCurrentDate().getTime();
                message.countryId = PlayerCountry.getInstance().getId();
                message.countryName = PlayerCountry.getInstance().getName();
                message.decision = DecisionType.NONE;
                addMessage(message);
                EventController.getInstance().setLowRelationsMessageCooldown(365);
            }
        }
    }

    /**
     * Decrements never go below zero: a false call at 0 leaves 0, while each true call adds one.
     */
    public void setClickCount(boolean add) {
        synchronized (clickCountLock) {
            if (!add && clickCount > 0) {
                clickCount--;
            } else if (add) {
                clickCount++;
            }
        }
    }

    /**
     * Every undecided DESERTION message in the visible list is marked AGREED, saved and pushed to
     * the context; pending ones are left untouched.
     */
    public void updateDesertionMessages() {
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            if (message.type == MessageType.DESERTION && message.decision == DecisionType.NONE) {
                message.decision = DecisionType.AGREED;
                MessagesRepository messagesRepository = new MessagesRepository();
                messagesRepository.update(message);
                if (GameEngineController.getContext() instanceof MessagesUpdated) {
                    ((MessagesUpdated) GameEngineController.getContext()).messageUpdated(message);
                }
            }
        }
    }
}
