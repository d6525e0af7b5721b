/*
 * Lists one row per DomesticBuildingType constant, in enum declaration order, and fills each row
 * from live game state each time it is bound. onBindViewHolder looks up the player's building for
 * the row's type through PlayerCountry. It then reads meeting restrictions, electricity
 * sufficiency and the build queue from controller singletons to choose the warning badge, enable
 * the instant and cancel buttons and format the counts. Build, instant and cancel taps and meeting
 * errors go to the OnClickListener given to the constructor, while info and energy taps are posted
 * as game events through GameEngineController.onEvent. Nothing is cached between binds, so changed
 * game state appears only after the caller asks for the rows to be rebound.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DomesticBuildingController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.FossilResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class FoodIndustryAdapter extends RecyclerView.Adapter<FoodIndustryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Filled once with every enum constant, so getItemCount is the number of DomesticBuildingType
     * values and each position maps directly to one constant.
     */
    private ArrayList<DomesticBuildingType> menuItemTypes;
    private OnClickListener mListener;
    private Context context;

    public FoodIndustryAdapter(Context context, OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
        this.context = context;
        menuItemTypes = new ArrayList<>(Arrays.asList(DomesticBuildingType.values()));
    }

    /**
     * Each callback receives the row's type; errorBuildButtonClicked is called only for a row that
     * was restricted by a meeting when it was bound, from either the badge or the info icon.
     */
    public interface OnClickListener {
        void buildButtonClicked(DomesticBuildingType type);
        void instantBuildButtonClicked(DomesticBuildingType type);
        void cancelBuildButtonClicked(DomesticBuildingType type);
        void errorBuildButtonClicked(DomesticBuildingType type);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_industry_fossil, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DomesticBuildingType type = menuItemTypes.get(position);
        // Null when the player has no building of this type, which sends the bind into the
        // clearing branch below.
        DomesticBuilding domesticBuilding = PlayerCountry.getInstance().getDomesticBuildingByType(type);

        // Types without a player building get a cleared row, so a recycled holder shows nothing
        // and acts on nothing from its previous type.
        if (domesticBuilding != null) {
            holder.itemIcon.setImageResource(IconFactory.getBuild(type));

            // Read once per bind: the badge and info-icon click handlers below use this snapshot,
            // so a restriction lifted after binding still routes taps to errorBuildButtonClicked
            // until the row is rebound.
            boolean restrictedByMeeting = MeetingsController.getInstance().getProductionRestricted(String.valueOf(type));
            // A meeting restriction takes priority over an electricity shortage, and the badge is
            // hidden only when neither applies.
            if (restrictedByMeeting) {
                // Restricted by meeting, show meeting icon
                holder.itemUnavailable.setImageResource(R.drawable.ic_resource_meeting);
                holder.itemUnavailable.setVisibility(View.VISIBLE);
            } else {
                if (!FossilResourcesController.getInstance().isElectricityEnough()) {
                    holder.itemUnavailable.setImageResource(R.drawable.ic_resource_energy);
                    holder.itemUnavailable.setVisibility(View.VISIBLE);
                } else {
                    holder.itemUnavailable.setVisibility(View.GONE);
                }
            }

            // Each anonymous listener captures this row's type, and every bind replaces it, so a
            // recycled holder never reports the type it showed before.
            holder.buildButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.buildButtonClicked(type);
                }
            });
            holder.buildInstantButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.instantBuildButtonClicked(type);
                }
            });
            holder.buildCancelButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.cancelBuildButtonClicked(type);
                }
            });
            // Unlike the meeting flag, electricity is re-read at tap time. The energy event fires
            // only if power is still short and the meetings controller from GameEngineController
            // reports no restriction for the building's type; its bundle carries the POWER_PLANT
            // name with the flag true. Otherwise a tap does nothing.
            holder.itemUnavailable.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (restrictedByMeeting) {
                        mListener.errorBuildButtonClicked(type);
                    } else if (!FossilResourcesController.getInstance().isElectricityEnough() && !GameEngineController.getInstance().getMeetingsController().getProductionRestricted(String.valueOf(domesticBuilding.getType()))) {
                        KievanLog.user("MinistryProductionFragment -> MinistryProductionFragment unavailable fossil resource clicked (" + type + ")");
                        GameEngineController.onEvent(EventType.UNAVAILABLE_RESOURCE, new BundleUtil().type(FossilBuildingType.POWER_PLANT.name()).bool(true).get());
                    }
                }
            });
            holder.itemIcon.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    infoClick(domesticBuilding);
                }
            });
            // Instant finish and cancel are enabled at full opacity only when more than zero items
            // are queued for this type; otherwise both are disabled and dimmed to 0.6.
            if (isBuildingInProcess(type)) {
                holder.buildInstantButton.setEnabled(true);
                holder.buildInstantButton.setAlpha(1.0F);
                holder.buildCancelButton.setEnabled(true);
                holder.buildCancelButton.setAlpha(1.0F);
            } else {
                holder.buildInstantButton.setEnabled(false);
                holder.buildInstantButton.setAlpha(0.6F);
                holder.buildCancelButton.setEnabled(false);
                holder.buildCancelButton.setAlpha(0.6F);
            }
            DomesticBuildingController DomesticBuildingController = GameEngineController.getInstance().getDomesticBuildingController();
            BigInteger queue = DomesticBuildingController.getQueueSize(type);
            String mark = "";
            // For a queue of 3 the suffix is "+" followed by NumberHelp's rendering of 3. A zero
            // queue leaves it empty, so the font element below wraps nothing.
            if (!queue.equals(BigInteger.ZERO)) mark = "+" + NumberHelp.get(queue);
            // In right-to-left locales the plus sign is wrapped in U+202E (right-to-left override)
            // and U+202C (pop directional formatting), so only that sign is laid out under a
            // forced direction.
            if (GameEngineController.isRtl()) mark = mark.replace("+", "\u202e+\u202C");
            // Builds "label: amount " with an English-locale format, then appends the queue suffix
            // in a font tag whose color is the int returned by getColor; Html.fromHtml turns the
            // markup into styled text.
            holder.factoryCount.setText(Html.fromHtml(
                    String.format(Locale.ENGLISH, "%s: %s ",
                            GameEngineController.getContext().getString(StringsFactory.getProductionBuild(String.valueOf(type))),
                            NumberHelp.get(Long.valueOf(domesticBuilding.getAmount())))
                            + "<font color='" + context.getResources().getColor(R.color.colorGreen) + "'>" + mark + "</font>"
            ));

            int strId = StringsFactory.getProduction(String.valueOf(type));

            BigDecimal resourceByType = PlayerCountry.getInstance().getResourcesByType(type);
            holder.currentResourceCount.setText(new StringBuilder(context.getString(strId) + ": " + NumberHelp.get(resourceByType)));

            holder.resourceImage.setImageResource(IconFactory.getResourceTrade(String.valueOf(type)));

            // INVISIBLE keeps the end-date view's space in the row, so the layout does not shift
            // when a queue appears or empties.
            if (queue.equals(BigInteger.ZERO)) {
                holder.buildTime.setVisibility(View.INVISIBLE);
            } else {
                holder.buildTime.setVisibility(View.VISIBLE);
                holder.buildTime.setText(DomesticBuildingController.getEndDate(type));
            }

            // An info tap reuses the meeting snapshot: a restricted row reports an error, and any
            // other row posts the production-info event.
            holder.infoIcon.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (restrictedByMeeting) {
                        mListener.errorBuildButtonClicked(type);
                    } else {
                        infoClick(domesticBuilding);
                    }
                }
            });
        } else {
            // Only the two icons still depend on the type here; the text is blanked and the
            // buttons are dimmed to the same 0.6 used for an empty queue.
            holder.itemIcon.setImageResource(IconFactory.getBuild(type));
            holder.resourceImage.setImageResource(IconFactory.getResourceTrade(String.valueOf(type)));
            holder.itemUnavailable.setVisibility(View.GONE);
            holder.itemUnavailable.setOnClickListener(null);
            holder.buildButton.setOnClickListener(null);
            holder.buildInstantButton.setOnClickListener(null);
            holder.buildCancelButton.setOnClickListener(null);
            holder.itemIcon.setOnClickListener(null);
            holder.infoIcon.setOnClickListener(null);
            holder.buildInstantButton.setEnabled(false);
            holder.buildInstantButton.setAlpha(0.6F);
            holder.buildCancelButton.setEnabled(false);
            holder.buildCancelButton.setAlpha(0.6F);
            holder.factoryCount.setText("");
            holder.currentResourceCount.setText("");
            holder.buildTime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posts the production-info event with the building's type name and the boolean flag false.
     */
    private void infoClick(DomesticBuilding domesticBuilding) {
        GameEngineController.onEvent(EventType.EVENT_PRODUCTION_INFO, new BundleUtil().type(String.valueOf(domesticBuilding.getType())).bool(false).get());
    }

    /**
     * A null type gives false; otherwise the result is true only when
     * DomesticBuildingController.getInstance() reports more than zero queued items. The count text
     * uses the instance obtained from GameEngineController instead.
     */
    private boolean isBuildingInProcess(DomesticBuildingType type) {
        return type != null && DomesticBuildingController.getInstance().getDomesticBuildingQueueItemsByType(type).compareTo(BigInteger.ZERO) > 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemIcon;
        ImageView itemUnavailable;
        ImageView infoIcon;
        ImageView buildButton;
        ImageView buildInstantButton;
        ImageView buildCancelButton;
        ImageView resourceImage;
        OpenSansTextView factoryCount;
        OpenSansTextView buildTime;
        OpenSansTextView currentResourceCount;

        public ViewHolder(View itemView) {
            super(itemView);
            itemIcon = itemView.findViewById(R.id.itemIcon);
            itemUnavailable = itemView.findViewById(R.id.itemUnavailable);
            infoIcon = itemView.findViewById(R.id.itemInfo);
            buildButton = itemView.findViewById(R.id.buildButton);
            buildInstantButton = itemView.findViewById(R.id.buildInstantButton);
            buildCancelButton = itemView.findViewById(R.id.buildCancelButton);
            resourceImage = itemView.findViewById(R.id.resourceImage);
            factoryCount = itemView.findViewById(R.id.factoryCount);
            buildTime = itemView.findViewById(R.id.buildTime);
            currentResourceCount = itemView.findViewById(R.id.currentResourceCount);

            // RTL-layout correction
            if (GameEngineController.isRtl()) {
                // Runs once per holder. The cast requires factoryCount's parent to be a
                // RelativeLayout, and the params object is changed in place with its bottom margin
                // set to zero.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) factoryCount.getLayoutParams();
                params.bottomMargin = 0;
            }
        }
    }
}
