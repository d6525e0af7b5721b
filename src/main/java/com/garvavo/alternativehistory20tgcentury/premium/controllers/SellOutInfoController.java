/*
 * Decides when the game shows its timed sale, rating, subscription, gems and royal offers, and
 * fills the views of a sale card for a chosen purchase type. Sale schedule and once-per-day flags
 * live in the shared preferences from GameEngineController, keyed by "SellOut..." strings, so they
 * survive restarts. In-memory timers in the singleton measure elapsed time from sellOutTime or
 * startEasyTime. Each show method is polled, checks its delay and the tutorial and dialog guards,
 * then sets its flag before raising a GameEngineController event, so each offer fires once until
 * the flags are cleared on a new day. onBindViewHolder and the card helpers style a SellOutHolder
 * for EASY_START, ROYAL_SET, GEMS_MADNESS and TOP_3_SALES.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseGdxActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.CircleArcTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

//класс для распродажи с проверкой условий
public class SellOutInfoController {

    /**
     * Created lazily on the first getInstance call, so every caller shares the timers and flags
     * below.
     */
    private static SellOutInfoController ourInstance;
    /**
     * Reference point in milliseconds for the gems, royal and subscription delays; each of those
     * methods subtracts it from the current time.
     */
    public long sellOutTime;
    /**
     * Zero means no rating prompt has been recorded yet, which selects the first-prompt delays in
     * showRateGame.
     */
    public long lastRateTime = 0;
    /**
     * Start of the wait before the first rating prompt.
     */
    public long startRateGame;
    // 13 минут
    private long lastShowGemsMadness = 780000;
    // 26 минут
    private long startRoyalTime = 1560000;
    /**
     * Only read and written through its getter and setter.
     */
    private boolean firstStartGifImage = false;

    private boolean firstStartGame = false;

    /**
     * Zero means the easy-start timer is not armed; setStartEasyTime arms it.
     */
    private long startEasyTime = 0;
    /**
     * 35 minutes after sellOutTime before the subscription offer may appear.
     */
    private long startSubscriptionTime = 2100000;

    /**
     * Set by showRateGame when it raises the rating event, and checked on entry so that no second
     * prompt starts while it is true.
     */
    public boolean startDialog;

    public boolean timerRestart;


    public static SellOutInfoController getInstance() {
        if (ourInstance == null) {
            ourInstance = new SellOutInfoController();
        }
        return ourInstance;
    }

    /**
     * Returns the time left in the running sale, with a trailing line break. Any value above
     * 3599000 ms (59:59) is cut to that value and written back, so a stored end time more than one
     * hour ahead is pulled in to now plus 59:59.
     */
    public static String getLastTimeSell() {
        long gameStartTime = GameEngineController.getShared().getLong("SellOutDateStart", 0);
        long differenceTime = gameStartTime - System.currentTimeMillis();
        if (differenceTime > 3599000) {
            GameEngineController.getShared().edit().putLong("SellOutDateStart", System.currentTimeMillis() + 3599000).apply();
            differenceTime = 3599000;
        }
        String lastTime = DateFormatHelper.formatMinute(new Date(differenceTime));
        lastTime += "\n";
        return lastTime;
    }

    /**
     * True once the stored first-sale time has passed; with no stored value the default 0 makes it
     * true.
     */
    public static boolean isTimeToAddSell() {
        long gameStartTime = GameEngineController.getShared().getLong("SellOutDateStartFirst", 0);
        return gameStartTime < System.currentTimeMillis();
    }

    /**
     * True when the stored end of the current sale is in the past, or when none is stored.
     */
    public static boolean isTimeToEnd() {
        long gameEndTime = GameEngineController.getShared().getLong("SellOutDateStart", 0);
        return gameEndTime < System.currentTimeMillis();
    }

    /**
     * Runs only while no first-sale time is stored, so later calls leave the schedule alone. The
     * first sale becomes eligible 25 minutes (1500000 ms) from now and ends 85 minutes (5100000
     * ms) from now, one hour after it becomes eligible.
     */
    public static void createFirstStartDate() {
        long gameStartTime = GameEngineController.getShared().getLong("SellOutDateStartFirst", 0);
        if (gameStartTime == 0) {
            GameEngineController.getShared().edit().putLong("SellOutDateStartFirst", System.currentTimeMillis() + 1500000).apply();
            GameEngineController.getShared().edit().putLong("SellOutDateStart", System.currentTimeMillis() + 5100000).apply();
            // The sale product is kept as an enum ordinal, so it depends on the declaration order
            // of InAppPurchaseType.
            GameEngineController.getShared().edit().putInt("SellOutDateType", getInstance().getNewSellOut().ordinal()).apply();
            // Marks the new sale as not yet shown, which lets createDateIfNeed raise the SELL_OUT
            // event.
            GameEngineController.getShared().edit().putBoolean("SellOutDateSeaAds", false).apply();
        }
    }

    /**
     * Picks the product for a new sale from six fixed one-time, daily and gems purchases.
     */
    public InAppPurchaseType getNewSellOut() {
        List<InAppPurchaseType> productsList = new ArrayList<>();
        productsList.add(InAppPurchaseType.ONE_TIME_50M);
        productsList.add(InAppPurchaseType.ONE_TIME_100M);
        productsList.add(InAppPurchaseType.DAILY_500K);
        productsList.add(InAppPurchaseType.DAILY_1M);
        productsList.add(InAppPurchaseType.GEMS_45000);
        productsList.add(InAppPurchaseType.GEMS_93750);
        // The bounds are 0 and size minus 1, the first and last index of the six-item list.
        return productsList.get(RandomHelper.randomBetween(0, productsList.size() - 1));
    }

    /**
     * Offers the subscription when 35 minutes have passed since sellOutTime, the offer was not
     * shown today, the player's GOLD_PER_DAY check against 5000 fails, no gold-gems subscription
     * is active, no tutorial is running and no other dialog, Gdx screen or pause blocks it.
     */
    public void showSubscriptionDialog() {
        if (System.currentTimeMillis() - sellOutTime >= startSubscriptionTime
                && !GameEngineController.getShared().getBoolean("SellOutSubscription", false)
                && !PlayerCountry.getInstance().getHaveResourcesByType(OtherResourceType.GOLD_PER_DAY, BigDecimal.valueOf(5000))
                && !InAppShopController.getInstance().isGoldGemsSubscriptionAndTime()
                && InteractiveController.getInstance().getStep() == 0
                && !InteractiveController.getInstance().isAdditionalTutorialStarted()
                && !GameEngineController.isNotAvailableStartAnyDialog()
                && !(GameEngineController.getContext() instanceof BaseGdxActivity)
                && !GameEngineController.getBase().paused) {
            // The flag is stored before the event fires, so later polls skip the offer until
            // createDateIfNeed clears it on a new day.
            GameEngineController.getShared().edit().putBoolean("SellOutSubscription", true).apply();
            GameEngineController.onEvent(EventType.SELL_OUT_SUBSCRIPTION, null);
        }
    }

    /**
     * Status 2 turns the rating prompt off for good; status 1 shortens the first wait.
     */
    public void showRateGame() {
        int ratingGameStatus = GameEngineController.getShared().getInt("RatingGameStatus", 0);
        if (ratingGameStatus == 2) {
            return;
        }

        if (startDialog || GameEngineController.isNotAvailableStartAnyDialog()) {
            return;
        }

        if (GameEngineController.getContext() instanceof BaseGdxActivity) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        long difference = currentTime - startRateGame;
        // First prompt after 30 minutes (1800000 ms) from startRateGame, or 15 minutes (900000 ms)
        // when the status is 1. After that, 30 minutes must pass since lastRateTime. Example:
        // status 1 and 16 minutes elapsed with no earlier prompt gives a prompt.
        if (((lastRateTime == 0 && difference >= 1800000) || (lastRateTime == 0 && difference >= 900000 && ratingGameStatus == 1) || (lastRateTime > 0 && currentTime - lastRateTime >= 1800000))
                && !GameEngineController.getInstance().isStartDialog) {
            startDialog = true;
            GameEngineController.onEvent(EventType.RATE_GAME, null);
        }
    }


    /**
     * Schedules and announces the daily one-hour sale when online, then, online or not, clears the
     * once-per-day offer flags when the stored device date moves to another day.
     */
    public void createDateIfNeed() {
        if (GameEngineController.isNetworkAvailable() && isTimeToAddSell()) {
            // The sale is shown only on a screen that is not MainActivity with something on the
            // back stack, or on MainActivity with an empty back stack.
            if (!(GameEngineController.getContext() instanceof MainActivity) && GameEngineController.sizeBackStack() > 0
                    || GameEngineController.getContext() instanceof MainActivity && GameEngineController.sizeBackStack() == 0) {
                long currentTime = System.currentTimeMillis();

                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTimeInMillis(currentTime);
                int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
                // Stored end minus one hour is the start of the sale window, so day2 is the day
                // that sale began.
                currentCalendar.setTimeInMillis(GameEngineController.getShared().getLong("SellOutDateStart", 0) - 3600000);
                int day2 = currentCalendar.get(Calendar.DAY_OF_MONTH);
                long timeLeft = GameEngineController.getShared().getLong("SellOutDateStart", 0) - currentTime;

                if (day != day2) {
                    // A new sale is scheduled only when the last sale began on another day of the
                    // month and is not running now: it ended (negative) or lies more than an hour
                    // ahead. Example: a sale that ended yesterday at 18:00 gives day2 of yesterday
                    // and negative timeLeft, so a new sale ending one hour from now is stored,
                    // with a fresh product and the shown flag cleared.
                    if (timeLeft < 0 || timeLeft > 3600000) {
                        GameEngineController.getShared().edit().putLong("SellOutDateStart", currentTime + 3600000).apply();
                        GameEngineController.getShared().edit().putInt("SellOutDateType", getNewSellOut().ordinal()).apply();
                        GameEngineController.getShared().edit().putBoolean("SellOutDateSeaAds", false).apply();
                    }
                }

                // Fires on every call while the shown flag is still false and no dialog blocks it.
                if (!GameEngineController.getShared().getBoolean("SellOutDateSeaAds", false) && !GameEngineController.isNotAvailableStartAnyDialog()) {
                    GameEngineController.onEvent(EventType.SELL_OUT, null);
                }
            }
        }
        // This day check runs even when the network is unavailable.
        Calendar currentCalendar = Calendar.getInstance();

        currentCalendar.setTimeInMillis(GameEngineController.getShared().getLong("CurrentTimeAndroid", 0));
        int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
        currentCalendar.setTimeInMillis(GameEngineController.getShared().getLong("SellOutDateNoInternet", 0));
        int day2 = currentCalendar.get(Calendar.DAY_OF_MONTH);

        // firstStartGame limits the reset to once per controller lifetime, even when the day
        // changes again later.
        if (day != day2 && !firstStartGame) {
            firstStartGame = true;
            GameEngineController.getShared().edit().putLong("SellOutDateNoInternet", GameEngineController.getShared().getLong("CurrentTimeAndroid", 0)).apply();

            // Clearing these three flags lets the gems, royal and subscription offers appear
            // again.
            GameEngineController.getShared().edit().putBoolean("SellOutGems", false).apply();
            GameEngineController.getShared().edit().putBoolean("SellOutRoyal", false).apply();
            GameEngineController.getShared().edit().putBoolean("SellOutSubscription", false).apply();
        }
    }

    /**
     * Shows the gems offer once per day after 13 minutes from sellOutTime.
     */
    public void showGemsMadnessDialog() {
        long difference = System.currentTimeMillis() - sellOutTime;
        if (difference >= lastShowGemsMadness && !GameEngineController.getShared().getBoolean("SellOutGems", false)) {
            if (InteractiveController.getInstance().getStep() == 0
                    && !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                if (!GameEngineController.isNotAvailableStartAnyDialog() && !(GameEngineController.getContext() instanceof BaseGdxActivity) && !GameEngineController.getBase().paused) {
                    GameEngineController.getShared().edit().putBoolean("SellOutGems", true).apply();
                    GameEngineController.onEvent(EventType.SELL_OUT_GEMS_MADNESS_DIALOG, null);
                }
            } else {
                // While a tutorial runs, the next try moves to 10 minutes past the current elapsed
                // time; at 13 minutes it becomes 23 minutes. A blocked dialog does not move it, so
                // the next poll tries again.
                lastShowGemsMadness = difference + 600000;
            }
        }
    }

    /**
     * Same scheme as showGemsMadnessDialog for the royal offer, starting after 26 minutes.
     */
    public void showKingDialog() {
        long difference = System.currentTimeMillis() - sellOutTime;
        if (difference >= startRoyalTime && !GameEngineController.getShared().getBoolean("SellOutRoyal", false)) {
            if (InteractiveController.getInstance().getStep() == 0
                    && !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                if (!GameEngineController.isNotAvailableStartAnyDialog() && !(GameEngineController.getContext() instanceof BaseGdxActivity) && !GameEngineController.getBase().paused) {
                    GameEngineController.getShared().edit().putBoolean("SellOutRoyal", true).apply();
                    GameEngineController.onEvent(EventType.SELL_OUT_ROYAL_DIALOG, null);
                }
            } else {
                // Postponed 20 minutes (1200000 ms): at 26 minutes elapsed the next try is at 46.
                startRoyalTime = difference + 1200000;
            }
        }
    }

    public boolean isFirstStartGifImage() {
        return firstStartGifImage;
    }

    public void setFirstStartGifImage(boolean firstStartGifImage) {
        this.firstStartGifImage = firstStartGifImage;
    }

    /**
     * Fires the easy-start sale 5 minutes (300000 ms) after setStartEasyTime, and only when the
     * player's 1600-gem check fails.
     */
    public void showSellOutEasyDialog() {
        if (startEasyTime != 0 && System.currentTimeMillis() - startEasyTime > 300000) {
            // When the gem check passes, the timer is disarmed and the offer is dropped.
            if (!PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GEMS, BigDecimal.valueOf(1600))) {
                if (InteractiveController.getInstance().getStep() == 0
                        && !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                    if (!GameEngineController.isNotAvailableStartAnyDialog() && !(GameEngineController.getContext() instanceof BaseGdxActivity) && !GameEngineController.getBase().paused) {
                        GameEngineController.onEvent(EventType.SELL_OUT_START_DIALOG, null);
                        startEasyTime = 0;
                    }
                } else {
                    // A running tutorial re-arms the timer, so the 5 minutes start again from now.
                    setStartEasyTime();
                }
            } else {
                startEasyTime = 0;
            }
        }
    }

    /**
     * Must be called to arm the easy-start timer; without it showSellOutEasyDialog never fires.
     */
    public void setStartEasyTime() {
        startEasyTime = System.currentTimeMillis();
    }

    /**
     * Fills a sale card: shared prices and buy button first, then type-specific bonus text, then
     * height and margin changes when DisplayMetricsHelper.sellHeightsArc is set.
     */
    public void onBindViewHolder(final SellOutHolder holder, final InAppPurchaseType type) {
        final Context context = GameEngineController.getContext();

        holder.oldPrice.setText(StringsFactory.getOldPrice(type));
        holder.buySellText.setText(StringsFactory.getBuyPrice(type));
        holder.newPrice.setText(context.getString(R.string.gems_sell, StringsFactory.getSellProcent(type)));
        // The click handler casts the current GameEngineController context to BaseActivity to
        // start the purchase.
        holder.buySellButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                ((BaseActivity) context).buyInAppShopProduct(type, null);
            }
        });

        // Masking with 0x00ffffff drops the alpha byte, leaving an RGB hex value for the HTML font
        // colour.
        String green = "#" + (Integer.toHexString(GameEngineController.getColor(R.color.colorGreenSale) & 0x00ffffff));
        String white = "#" + Integer.toHexString(GameEngineController.getColor(R.color.colorWhite) & 0x00ffffff);

        // Easy start: the info button shows the EPIDEMIES premium text, adding the 24-hour
        // lifetime line when that purchase is not currently active.
        if (type.equals(InAppPurchaseType.EASY_START)) {

            holder.infoButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(final View v) {
                    String premiumInfo = GameEngineController.getString(StringsFactory.getPremiumInfo(InAppPurchaseType.EPIDEMIES));

                    if (!InAppShopController.getInstance().isPurchasesInTime(InAppPurchaseType.EPIDEMIES)) {
                        String lifeTimeInfo = GameEngineController.getString(R.string.title_effect_lifetime_24_hours);
                        premiumInfo += "\n" + lifeTimeInfo;
                    }

                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(premiumInfo).get());
                }
            });

            // Bonus line reads 2480 + 5400 = 7880 gems. The bracketed img tokens are plain text to
            // Html.fromHtml and pass through into bonus1.
            String infoGems1 = "[img src=ic_resources_gems/] " + NumberHelp.get(2480) + " + ";
            String infoGems2 = "[img src=ic_resources_gems/] " + NumberHelp.get(5400);
            String infoGems3 = " = [img src=ic_resources_gems/] " + NumberHelp.get(7880);

            Spanned white1 = Html.fromHtml(getColoredSpanned(infoGems1, white));
            Spanned green1 = Html.fromHtml(getColoredSpanned(infoGems2, green));
            Spanned white2 = Html.fromHtml(getColoredSpanned(infoGems3, white));

            // Only the middle amount is green; both ends use white.
            holder.bonus1.setText(new SpannableStringBuilder().append(white1).append(green1).append(white2));
        } else if (type.equals(InAppPurchaseType.ROYAL_SET)) {
            // Royal set: fans the three reward cards before the text setup.
            configureRoyalCard(holder);

            // Marquee effect for long text description
            holder.tvDescription1.getViewTreeObserver().addOnPreDrawListener(() -> {
                // Runs before each draw; once the text wraps past two lines it becomes a single
                // scrolling line. Returning true lets the frame draw.
                if (holder.tvDescription1.getLineCount() > 2) {
                    holder.tvDescription1.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    holder.tvDescription1.setSingleLine(true);
                    holder.tvDescription1.setMarqueeRepeatLimit(-1);
                    holder.tvDescription1.setSelected(true);
                    holder.tvDescription1.getViewTreeObserver().removeOnPreDrawListener(holder.tvDescription1);
                }
                return true;
            });

            String infoGems1 = "[img src=ic_resources_gems/] " + NumberHelp.get(8250) + " + ";
            String infoGems2 = "[img src=ic_ads_coin/] " + NumberHelp.get(5000000);

            Spanned white1 = Html.fromHtml(getColoredSpanned(infoGems1, white));
            Spanned green1 = Html.fromHtml(getColoredSpanned(infoGems2, white));

            holder.bonus1.setText(new SpannableStringBuilder().append(white1).append(green1));
        } else if (type.equals(InAppPurchaseType.GEMS_MADNESS)) {
            // Gems madness: the first "50%" in the title is wrapped in a green font tag. The title
            // is rebuilt around that index, so the text must contain "50%".
            OpenSansTextView packedTitle = holder.itemView.findViewById(R.id.packedTitle);
            if (packedTitle != null) {
                String text = packedTitle.getText().toString();
                int percentIndex = text.indexOf("50%");
                String updatedText = text.substring(0, percentIndex) + "<font color='green'>50%</font>" + text.substring(percentIndex + 3);
                packedTitle.setText(Html.fromHtml(updatedText));
            }

            // 8250 gems in white plus 17250 in green, each set in its own view.
            String infoGems1 = "[img src=ic_resources_gems/] " + NumberHelp.get(8250) + " + ";
            String infoGems2 = "[img src=ic_resources_gems/] " + NumberHelp.get(17250);

            Spanned white1 = Html.fromHtml(getColoredSpanned(infoGems1, white));
            Spanned green1 = Html.fromHtml(getColoredSpanned(infoGems2, green));

            holder.tvGemsAmountOne.setText(new SpannableStringBuilder().append(white1));
            holder.tvGemsAmountTwo.setText(new SpannableStringBuilder().append(green1));
        }

        // Zero means no arc height is known, so the layout keeps its XML sizes.
        if (DisplayMetricsHelper.sellHeightsArc != 0) {
            holder.background.getLayoutParams().height = (int) DisplayMetricsHelper.sellHeightsArc;
            holder.circleArc.getLayoutParams().height = (int) DisplayMetricsHelper.sellHeightsArc;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.circleArc.getLayoutParams();

            if (type.equals(InAppPurchaseType.ROYAL_SET)) {
                // Scales the arc's current top margin: 100 px becomes 31 for the royal set and 29
                // for other types.
                params.topMargin = (int) (params.topMargin * 0.31);
            } else {
                params.topMargin = (int) (params.topMargin * 0.29);
            }

            if (type.equals(InAppPurchaseType.EASY_START)) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView
                        .findViewById(R.id.premiumCards).getLayoutParams();
                layoutParams.topMargin = 0;
            } else if (type.equals(InAppPurchaseType.GEMS_MADNESS)) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView
                        .findViewById(R.id.sellTextLayout).getLayoutParams();
                layoutParams.topMargin = 0;

            } else if (type.equals(InAppPurchaseType.ROYAL_SET)) {
                // Royal set overrides the heights set above: with an arc height of 400 the
                // background becomes 452 and the arc 340.
                holder.background.getLayoutParams().height = (int) (DisplayMetricsHelper.sellHeightsArc * 1.131);
                holder.circleArc.getLayoutParams().height = (int) (DisplayMetricsHelper.sellHeightsArc * 0.85);

            } else if (type.equals(InAppPurchaseType.TOP_3_SALES)) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView
                        .findViewById(R.id.linearPacked).getLayoutParams();
                layoutParams.bottomMargin = 0;
            }

            // The buy button height is set to the margin_38_dp dimension for every type in this
            // branch.
            ViewGroup.LayoutParams layoutParams = holder.buySellButton.getLayoutParams();
            layoutParams.height = (int) GameEngineController.getContext().getResources().getDimension(R.dimen.margin_38_dp);

        }
    }

    /**
     * Wraps text in bold with the given colour; the text goes into the markup as is, without
     * escaping.
     */
    private String getColoredSpanned(String text, String color) {
        return String.format("<font color=%s><b>%s</b></font>", color, text);
    }

    /**
     * Holds the views of a sale card; the three card containers are used only by the royal layout.
     */
    public static class SellOutHolder extends RecyclerView.ViewHolder {

        public OpenSansTextView oldPrice;
        public OpenSansTextView newPrice;
        public ImageView buySellButton;
        public ImageView infoButton;
        public OpenSansTextView buySellText;
        public ImageView background;
        public CircleArcTextView circleArc;
        private NewsTextView bonus1;
        public OpenSansTextView tvDescription1;
        private NewsTextView tvGemsAmountOne;
        private NewsTextView tvGemsAmountTwo;

        public RelativeLayout leftCardContainer;
        public RelativeLayout centerCardContainer;
        public RelativeLayout rightCardContainer;

        /**
         * Each view is looked up by ID once, when the holder is created.
         */
        public SellOutHolder(View itemView) {
            super(itemView);

            oldPrice = itemView.findViewById(R.id.oldPrice);
            newPrice = itemView.findViewById(R.id.newPrice);
            buySellButton = itemView.findViewById(R.id.buySellButton);
            infoButton = itemView.findViewById(R.id.infoButton);
            buySellText = itemView.findViewById(R.id.buySellText);
            tvDescription1 = itemView.findViewById(R.id.tvDescription1);
            background = itemView.findViewById(R.id.background);
            circleArc = itemView.findViewById(R.id.circleArc);

            leftCardContainer = itemView.findViewById(R.id.leftCardContainer);
            centerCardContainer = itemView.findViewById(R.id.centerCardContainer);
            rightCardContainer = itemView.findViewById(R.id.rightCardContainer);

            bonus1 = itemView.findViewById(R.id.bonus1);
            tvGemsAmountOne = itemView.findViewById(R.id.tvGemsAmountOne);
            tvGemsAmountTwo = itemView.findViewById(R.id.tvGemsAmountTwo);
        }
    }

    /**
     * Fans the three cards: the left one turned -10 degrees, the right one 10, both moved 60 px
     * toward the centre and 12 px down; then each gets its icon and amount by index.
     */
    public void configureRoyalCard(SellOutHolder holder) {
        holder.leftCardContainer.setRotation(-10);
        holder.leftCardContainer.setTranslationX(60);
        holder.leftCardContainer.setTranslationY(12);

        holder.rightCardContainer.setRotation(10);
        holder.rightCardContainer.setTranslationX(-60);
        holder.rightCardContainer.setTranslationY(12);

        configureCard(holder.leftCardContainer,0);
        configureCard(holder.centerCardContainer,1);
        configureCard(holder.rightCardContainer,2);
    }


    /**
     * Expects the container to hold ivIcon and tvAmount views; index 0, 1 or 2 chooses the image
     * and amount.
     */
    public void configureCard(RelativeLayout includeLayout, int number) {
        ImageView ivIcon = includeLayout.findViewById(R.id.ivIcon);
        OpenSansTextView tvAmount = includeLayout.findViewById(R.id.tvAmount);

        ivIcon.setImageResource(getRoyalCardImage(number));
        tvAmount.setText(getRoyalCardAmount(number));
    }

    /**
     * 0 is domestic, 1 military, 2 fossil; any other index falls back to domestic.
     */
    public int getRoyalCardImage(int number) {
        switch (number) {
            case 0:
                return R.drawable.ic_in_sell_domestic;
            case 1:
                return R.drawable.ic_in_sell_military;
            case 2:
                return R.drawable.ic_in_sell_fossil;
            default:
                return R.drawable.ic_in_sell_domestic;
        }
    }

    /**
     * The centre card (1) shows 10 000; the side cards and any other index show 100 000.
     */
    public String getRoyalCardAmount(int number) {
        switch (number) {
            case 1:
                return "10 000";
            case 0:
                return "100 000";
            case 2:
                return "100 000";
            default:
                return "100 000";
        }
    }
}
