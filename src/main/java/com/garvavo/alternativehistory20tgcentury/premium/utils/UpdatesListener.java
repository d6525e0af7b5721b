/*
 * Keeps one process-wide list of registered listener objects and broadcasts named events to them.
 * Activities, fragments and dialogs register with add and leave with remove; the update,
 * updateFrag and close methods each walk the list under its lock and call a method on every entry
 * whose runtime type matches the class token passed in. Which method runs depends on both the
 * token and the overload chosen, so one token can mean different events with and without data. A
 * few query methods report whether certain dialogs are registered. The final group skips the list
 * and forwards calls to the current GameEngineController context when it is a BaseActivity.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.CountriesActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.DraftActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MilitaryCampaignsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AnnexedCountryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseConfirmationMilitaryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ConfirmationDiplomacyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.CountryInfoAllDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DesertionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DiplomacyEmbassyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.GameOverDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.InstantBuildDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LawsInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MovementOnMapDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.NotResourceDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.OfficersRankSelectionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SellOutInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.StartWar3dDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.StatisticInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.TradeAgreementDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.TradeDealBuySellDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.WarEndDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.WarEndLoseDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.CampaignItemType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MapFilterType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OfficerType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.BigResearchFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.CountriesIdeologyFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.DraftBuildFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.DraftDrillFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.InAppShopGemsFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.InAppShopPremiumFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MapFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MinistryProductionFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MissionResearchFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.OfficersFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.PartyFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionDomesticFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionFossilFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionStorageFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ReligionManageFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ReligionMissionaryFragment;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.AgeTimeUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ColonyUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.IdeologyChosen;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.InvasionFinishUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.Officer;
import com.garvavo.alternativehistory20tgcentury.premium.updated.AnnexedCountryUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ArmyUnitUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildCancelClicked;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildClicked;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildDismissClicked;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildInstantClicked;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryAnnexed;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryDeleted;
import com.garvavo.alternativehistory20tgcentury.premium.updated.HighscoreDisconnect;
import com.garvavo.alternativehistory20tgcentury.premium.updated.IdeologyUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.LawsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.LoadingProgressUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MeetingsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.NewspaperUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PlayerCountryNameUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PurchasesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.RelationsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.SignInUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.TradeDealsUpdated;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UpdatesListener {
	
	/**
	 * Shared registry that every method except the context forwarders locks before reading or
	 * changing it. Duplicates are allowed, so an object added twice is notified twice per
	 * broadcast. Callbacks run while the lock is held and inside a for-each loop, so a callback
	 * must not add or remove entries on the same thread: the lock is reentrant and would not stop
	 * it, and the iterator would throw ConcurrentModificationException.
	 */
	private static final ArrayList<Object> interfaceUpdated = new ArrayList<>();
	public static DialogFragment saveCurrentDialog = null;

	/**
	 * Appends without checks. A null entry is kept but never matched, because instanceof is false
	 * for null.
	 */
	public static void add(Object obj) {
		synchronized (interfaceUpdated) {
			interfaceUpdated.add(obj);
		}
	}

	/**
	 * ArrayList.remove(Object) drops only the first entry equal to obj and does nothing if obj is
	 * absent. An object added twice needs two removes to stop getting events.
	 */
	public static void remove(Object obj) {
		synchronized (interfaceUpdated) {
			interfaceUpdated.remove(obj);
		}
	}

	/**
	 * Events that carry no data. A handler runs only when cls is exactly that interface or class
	 * token (==, so a subtype token does not match), while instanceof lets any implementing or
	 * extending listener receive it. Several branches are independent ifs, so an object
	 * implementing several interfaces still receives only the event for the one token passed.
	 */
	public static void update(Class<?> cls) {
		synchronized (interfaceUpdated) {
			for (Object o : interfaceUpdated) {
				if (cls == MeetingsUpdated.class && o instanceof MeetingsUpdated) {
					((MeetingsUpdated) o).onMeetingsUpdated();
				}
				if (cls == PlayerCountryNameUpdated.class && o instanceof PlayerCountryNameUpdated) {
					((PlayerCountryNameUpdated) o).playerCountryNameUpdated();
				}
				if (cls == PurchasesUpdated.class && o instanceof PurchasesUpdated) {
					((PurchasesUpdated) o).onPurchasesUpdated();
				}
				if (cls == PopulationUpdated.class && o instanceof PopulationUpdated) {
					((PopulationUpdated) o).populationChanged();
				}
				if (cls == MilitaryActionsUpdated.class && o instanceof MilitaryActionsUpdated) {
					((MilitaryActionsUpdated) o).militaryActionsUpdated();
				}
				if (cls == RelationsUpdated.class && o instanceof RelationsUpdated) {
					((RelationsUpdated) o).relationsUpdated();
				}
				// The continue skips the rest of this object's checks. The ColonyUpdated check
				// further down has the same condition, so without it each ColonyUpdated listener
				// would get playerColonyUpdate twice per broadcast; with it the second check is
				// never reached once the first has matched.
				if (cls == ColonyUpdated.class && o instanceof ColonyUpdated) {
					((ColonyUpdated) o).playerColonyUpdate();
					continue;
				}
				if (cls == AnnexedCountryUpdated.class && o instanceof AnnexedCountryUpdated) {
					((AnnexedCountryUpdated) o).countryUpdated();
				}
				if (cls == ArmyUnitUpdated.class && o instanceof ArmyUnitUpdated) {
					((ArmyUnitUpdated) o).armyUnitUpdated();
				}
				// With no data, the IdeologyChosen token triggers purchaseLiberalizm; the
				// two-argument update with the same token calls ideologyChosen instead.
				if (cls == IdeologyChosen.class && o instanceof IdeologyChosen) {
					((IdeologyChosen) o).purchaseLiberalizm();
				}
				if (cls == IdeologyUpdated.class && o instanceof IdeologyUpdated) {
					((IdeologyUpdated) o).ideologyUpdated();
				}
				if (cls == SignInUpdated.class && o instanceof SignInUpdated) {
					((SignInUpdated) o).signInUpdated();
				}
				if (cls == LawsUpdated.class && o instanceof LawsUpdated) {
					((LawsUpdated) o).lawsUpdated();
				}
				if (cls == TradeDealsUpdated.class && o instanceof TradeDealsUpdated) {
					((TradeDealsUpdated) o).tradeDealsUpdated();
				}
				if (cls == NewspaperUpdated.class && o instanceof NewspaperUpdated) {
					((NewspaperUpdated) o).onNewspaperUpdated();
				}
				if (cls == ParleyWarUpdated.class && o instanceof ParleyWarUpdated) {
					((ParleyWarUpdated) o).parleyWarUpdated();
				}
				if (cls == AgeTimeUpdated.class && o instanceof AgeTimeUpdated) {
					((AgeTimeUpdated) o).ageTimeUpdated();
				}
				if (cls == ColonyUpdated.class && o instanceof ColonyUpdated) {
					((ColonyUpdated) o).playerColonyUpdate();
				}
				// This branch keys on the concrete fragment class, not an interface.
				// updateFrag(ReligionMissionaryFragment.class) reaches the same religionUpdated
				// call.
				if (cls == ReligionMissionaryFragment.class && o instanceof ReligionMissionaryFragment) {
					((ReligionMissionaryFragment) o).religionUpdated();
				}
				// Without data, LoadingProgressUpdated receives dataLoaded; the overload with data
				// delivers loadingProgress with an Integer.
				if (cls == LoadingProgressUpdated.class && o instanceof LoadingProgressUpdated) {
					((LoadingProgressUpdated) o).dataLoaded();
				}
			}
		}
	}

	/**
	 * Events with one payload, cast to the type each handler expects. The cast happens only for
	 * matching listeners, so a wrong payload type throws ClassCastException at the first match.
	 * Listeners earlier in the list have already been called at that point, and later ones are
	 * not. A null payload passes every cast.
	 */
	public static void update(Class<?> cls, Object data) {
		synchronized (interfaceUpdated) {
			for (Object o : interfaceUpdated) {
				if (cls == OnDayChanged.class && o instanceof OnDayChanged) {
					((OnDayChanged) o).onDayChanged((Date) data);
				}
				if (cls == CountryDeleted.class && o instanceof CountryDeleted) {
					((CountryDeleted) o).countryDeleted((Integer) data);
				}
				if (cls == IdeologyChosen.class && o instanceof IdeologyChosen) {
					((IdeologyChosen) o).ideologyChosen((IdeologyType) data);
				}
				// Raw ArrayList cast, so element types are not checked here; a mismatch can only
				// surface inside the listener.
				if (cls == CountryAnnexed.class && o instanceof CountryAnnexed) {
					((CountryAnnexed) o).countryAnnexed((ArrayList) data);
				}
				// The payload is ignored here: this token with data calls tensityChanged, while
				// the no-data overload calls countryUpdated.
				if (cls == AnnexedCountryUpdated.class && o instanceof AnnexedCountryUpdated) {
					((AnnexedCountryUpdated) o).tensityChanged();
				}
				// Sends only an Integer for this token; the three-argument overload sends a
				// country id and a Double relation to relationUpdated instead.
				if (cls == RelationsUpdated.class && o instanceof RelationsUpdated) {
					((RelationsUpdated) o).relationsUpdated((Integer) data);
				}
				if (cls == BigResearchUpdated.class && o instanceof BigResearchUpdated) {
					((BigResearchUpdated) o).bigResearchUpdated((BigResearchType) data);
				}
				if (cls == InvasionFinishUpdated.class && o instanceof InvasionFinishUpdated) {
					((InvasionFinishUpdated) o).onInvasionFinishUpdated((Invasion) data);
				}
				if (cls == BuildCancelClicked.class && o instanceof BuildCancelClicked) {
					((BuildCancelClicked) o).onBuildCancelClicked((Integer) data);
				}
				if (cls == BuildClicked.class && o instanceof BuildClicked) {
					((BuildClicked) o).onBuildClicked((Integer) data);
				}
				if (cls == BuildDismissClicked.class && o instanceof BuildDismissClicked) {
					((BuildDismissClicked) o).onBuildDismissClicked((Integer) data);
				}
				if (cls == BuildInstantClicked.class && o instanceof BuildInstantClicked) {
					((BuildInstantClicked) o).onBuildInstantClicked((Integer) data);
				}
				if (cls == CountriesIdeologyFragment.class && o instanceof CountriesIdeologyFragment) {
					((CountriesIdeologyFragment) o).ideologyUpdated((Integer) data);
				}
				// Raw List cast; the element type is whatever the caller passed.
				if (cls == MessagesUpdated.class && o instanceof MessagesUpdated) {
					((MessagesUpdated) o).messageAdded((List) data);
				}
				if (cls == LoadingProgressUpdated.class && o instanceof LoadingProgressUpdated) {
					((LoadingProgressUpdated) o).loadingProgress((Integer) data);
				}
			}
		}
	}

	/**
	 * Only the RelationsUpdated token does anything here; any other token walks the list without
	 * effect. relation must be a boxed Double: passing 5 autoboxes to Integer and fails the cast,
	 * while 5.0 works.
	 */
	public static void update(Class<?> cls, Object countryId, Object relation) {
		synchronized (interfaceUpdated) {
			for (Object o : interfaceUpdated) {
				if (cls == RelationsUpdated.class && o instanceof RelationsUpdated) {
					((RelationsUpdated) o).relationUpdated((Integer) countryId, (Double) relation);
				}
			}
		}
	}

	/**
	 * Same matching as update, but the tokens are mostly concrete screens and dialogs, so each
	 * call reaches only live instances of that UI class (and subclasses) that have registered.
	 */
	public static void updateFrag(Class<?> cls) {
		synchronized (interfaceUpdated) {
			for (Object o : interfaceUpdated) {
				if (cls == DraftBuildFragment.class && o instanceof DraftBuildFragment) {
					((DraftBuildFragment) o).draftBuildUpdate();
				}
				if (cls == DraftDrillFragment.class && o instanceof DraftDrillFragment) {
					((DraftDrillFragment) o).armyUnitLevelUpdated();
				}
				if (cls == BigResearchFragment.class && o instanceof BigResearchFragment) {
					((BigResearchFragment) o).researchDayChange();
				}
				if (cls == CountryInfoAllDialog.class && o instanceof CountryInfoAllDialog) {
					((CountryInfoAllDialog) o).countryInfoUpdated();
				}
				// The MainActivity token is used to signal a desertion change; the activity must
				// itself be registered through add to receive it.
				if (cls == MainActivity.class && o instanceof MainActivity) {
					((MainActivity) o).desertionUpdated();
				}
				if (cls == ProductionFossilFragment.class && o instanceof ProductionFossilFragment) {
					((ProductionFossilFragment) o).fossilResourcesUpdated();
				}
				// ProductionDomesticFragment's callback is a generic refresh rather than an
				// event-specific method.
				if (cls == ProductionDomesticFragment.class && o instanceof ProductionDomesticFragment) {
					((ProductionDomesticFragment) o).refresh();
				}
				if (cls == ProductionStorageFragment.class && o instanceof ProductionStorageFragment) {
					((ProductionStorageFragment) o).storageUpdated();
				}
				if (cls == MissionResearchFragment.class && o instanceof MissionResearchFragment) {
					((MissionResearchFragment) o).researchLevelUpdated();
				}
				if (cls == PartyFragment.class && o instanceof PartyFragment) {
					((PartyFragment) o).partyUpdated();
				}
				if (cls == CountriesActivity.class && o instanceof CountriesActivity) {
					((CountriesActivity) o).updateCountriesSortAdapter();
				}
				if (cls == ReligionManageFragment.class && o instanceof ReligionManageFragment) {
					((ReligionManageFragment) o).religionUpdated();
				}
				// Same call as the ReligionMissionaryFragment branch in update(cls), so either
				// entry point refreshes that fragment.
				if (cls == ReligionMissionaryFragment.class && o instanceof ReligionMissionaryFragment) {
					((ReligionMissionaryFragment) o).religionUpdated();
				}
				if (cls == DraftActivity.class && o instanceof DraftActivity) {
					((DraftActivity) o).tabDelayedReset();
				}
				if (cls == TradeDealBuySellDialog.class && o instanceof TradeDealBuySellDialog) {
					((TradeDealBuySellDialog) o).selectedBestCountryUpdated();
				}
				if (cls == MilitaryCampaignsActivity.class && o instanceof MilitaryCampaignsActivity) {
					((MilitaryCampaignsActivity) o).updateForChangeCountAction();
				}
				if (cls == MinistryProductionFragment.class && o instanceof MinistryProductionFragment) {
					((MinistryProductionFragment) o).ministryResourcesUpdated();
				}
				if (cls == WarEndDialog.class && o instanceof WarEndDialog) {
					((WarEndDialog) o).updateAnnexButton();
				}
				if (cls == AnnexedCountryDialog.class && o instanceof AnnexedCountryDialog) {
					((AnnexedCountryDialog) o).configureHelpContainer();
				}
				// The two shop fragments share the onSubStateChanges callback, but each is reached
				// only by its own token, so refreshing both takes two calls.
				if (cls == InAppShopGemsFragment.class && o instanceof InAppShopGemsFragment) {
					((InAppShopGemsFragment) o).onSubStateChanges();
				}
				if (cls == InAppShopPremiumFragment.class && o instanceof InAppShopPremiumFragment) {
					((InAppShopPremiumFragment) o).onSubStateChanges();
				}
			}
		}
	}

	/**
	 * One-payload variant for UI classes; payload casts follow the same rules as update(cls,
	 * data), failing at the first matching listener on a wrong type.
	 */
	public static void updateFrag(Class<?> cls, Object data) {
		synchronized (interfaceUpdated) {
			for (Object o : interfaceUpdated) {
				if (cls == MilitaryCampaignsActivity.class && o instanceof MilitaryCampaignsActivity) {
					((MilitaryCampaignsActivity) o).campaignItemChanged((CampaignItemType) data);
				}
				if (cls == CountryInfoAllDialog.class && o instanceof CountryInfoAllDialog) {
					((CountryInfoAllDialog) o).countryInfoUpdated((Integer) data);
				}
				if (cls == OfficersFragment.class && o instanceof OfficersFragment) {
					((OfficersFragment) o).officerPurchased((OfficerType) data);
				}
				if (cls == MapFragment.class && o instanceof MapFragment) {
					((MapFragment) o).filterChanged((MapFilterType) data);
				}
				// The date reaches MovementOnMapDialog only through this token;
				// update(OnDayChanged.class, date) reaches it only if the dialog also implements
				// OnDayChanged.
				if (cls == MovementOnMapDialog.class && o instanceof MovementOnMapDialog) {
					((MovementOnMapDialog) o).onDayChanged((Date) data);
				}
				if (cls == ReligionManageFragment.class && o instanceof ReligionManageFragment) {
					((ReligionManageFragment) o).religionChosen((ReligionType) data);
				}
				if (cls == AnnexedCountryDialog.class && o instanceof AnnexedCountryDialog) {
					((AnnexedCountryDialog) o).tensityUpdated((Integer) data);
				}
				// The payload is ignored for this token; the gems fragment is told only that time
				// moved on.
				if (cls == InAppShopGemsFragment.class && o instanceof InAppShopGemsFragment) {
					((InAppShopGemsFragment) o).onTimeUpdated();
				}
				// The String payload goes straight to refresh; a non-String payload fails the
				// cast.
				if (cls == LawsInfoDialog.class && o instanceof LawsInfoDialog) {
					((LawsInfoDialog) o).refresh((String) data);
				}
				if (cls == StatisticInfoDialog.class && o instanceof StatisticInfoDialog) {
					((StatisticInfoDialog) o).statisticDialogUpdate((Bundle) data);
				}
			}
		}
	}

	/**
	 * The parameter names fit only the officers case. For the AnnexedCountryDialog token both
	 * values are cast to Integer, so callers pass two integers, for example 3 and 7, through these
	 * same slots.
	 */
	public static void updateFrag(Class<?> cls, Object oldOfficer, Object newOfficer) {
		synchronized (interfaceUpdated) {
			for (Object o : interfaceUpdated) {
				if (cls == OfficersFragment.class && o instanceof OfficersFragment) {
					((OfficersFragment) o).officerRankClicked((Officer) oldOfficer, (Officer) newOfficer);
				}
				if (cls == AnnexedCountryDialog.class && o instanceof AnnexedCountryDialog) {
					((AnnexedCountryDialog) o).tensityUpdated((Integer) oldOfficer, (Integer) newOfficer);
				}
			}
		}
	}

	/**
	 * Dismisses registered dialogs of the given type. Since cls is a single token, at most one
	 * branch can match per object; each continue only skips the remaining checks. The
	 * HighscoreDisconnect token calls highscoreDisconnect instead of dismissing anything.
	 */
	public static void close(Class<?> cls) {
		synchronized (interfaceUpdated) {
			for (Object o : interfaceUpdated) {
				if (cls == SellOutInfoDialog.class && o instanceof SellOutInfoDialog) {
					((SellOutInfoDialog) o).dismiss();
					continue;
				}
				if (cls == HighscoreDisconnect.class && o instanceof HighscoreDisconnect) {
					((HighscoreDisconnect) o).highscoreDisconnect();
					continue;
				}
				if (cls == InstantBuildDialog.class && o instanceof InstantBuildDialog) {
					((InstantBuildDialog) o).dismiss();
					continue;
				}
				if (cls == NotResourceDialog.class && o instanceof NotResourceDialog) {
					((NotResourceDialog) o).dismiss();
					continue;
				}
				if (cls == ConfirmationDiplomacyDialog.class && o instanceof ConfirmationDiplomacyDialog) {
					((ConfirmationDiplomacyDialog) o).dismiss();
					continue;
				}
				if (cls == CountryInfoAllDialog.class && o instanceof CountryInfoAllDialog) {
					((CountryInfoAllDialog) o).dismiss();
					continue;
				}
				if (cls == OfficersRankSelectionDialog.class && o instanceof OfficersRankSelectionDialog) {
					((OfficersRankSelectionDialog) o).dismiss();
					continue;
				}
				if (cls == DesertionDialog.class && o instanceof DesertionDialog) {
					((DesertionDialog) o).dismiss();
					continue;
				}
				if (cls == DiplomacyEmbassyDialog.class && o instanceof DiplomacyEmbassyDialog) {
					((DiplomacyEmbassyDialog) o).dismiss();
					continue;
				}
				if (cls == TradeAgreementDialog.class && o instanceof TradeAgreementDialog) {
					((TradeAgreementDialog) o).dismiss();
					continue;
				}
				// instanceof lets this token dismiss every registered subclass of
				// BaseConfirmationMilitaryDialog as well as the base class itself.
				if (cls == BaseConfirmationMilitaryDialog.class && o instanceof BaseConfirmationMilitaryDialog) {
					((BaseConfirmationMilitaryDialog) o).dismiss();
					continue;
				}
				if (cls == WarEndLoseDialog.class && o instanceof WarEndLoseDialog) {
					((WarEndLoseDialog) o).dismiss();
					continue;
				}
				if (cls == WarEndDialog.class && o instanceof WarEndDialog) {
					((WarEndDialog) o).dismiss();
				}
			}
		}
	}

	// Only reports whether a game over dialog is registered; nothing is dismissed here.
	public static boolean closeDefeatDialog() {
		synchronized (interfaceUpdated) {
			// Stops at the first GameOverDialog or subclass found; an empty list gives false.
			for (Object o : interfaceUpdated)
				if (o instanceof GameOverDialog) {
					return true;
				}
		}
		return false;
	}

	/**
	 * Ignores class tokens: every registered DialogFragment of any type is dismissed, while
	 * non-dialog listeners are left alone.
	 */
	public static void closeDialog() {
		synchronized (interfaceUpdated) {
			for (Object o : interfaceUpdated) {
				if (o instanceof DialogFragment) {
					((DialogFragment) o).dismiss();
				}
			}
		}
	}

	/**
	 * True only when none of the four war or sell-out dialogs is registered. An empty list gives
	 * true, while a list holding just a WarEndDialog gives false at that entry. Order does not
	 * matter, because any of the four matches returns false.
	 */
	public static boolean getShowSell() {
		synchronized (interfaceUpdated) {
			for (Object o : interfaceUpdated) {
				if (o instanceof StartWar3dDialog) {
					return false;
				}
				if (o instanceof WarEndDialog) {
					return false;
				}
				if (o instanceof WarEndLoseDialog) {
					return false;
				}
				if (o instanceof SellOutInfoDialog) {
					return false;
				}
			}
			return true;
		}
	}

	public static void onResourceClicked(Enum resource, boolean available) {
		// The context forwarders take no lock and need no prior add: they act on whatever
		// GameEngineController.getContext() returns at call time. When that is not a BaseActivity
		// (including null, for which instanceof is false), the call is silently dropped.
		Context context = GameEngineController.getContext();
		if (context instanceof BaseActivity) {
			((BaseActivity) context).onResourceClicked(resource, available);
		}
	}

	public static void tutorialClosed() {
		Context context = GameEngineController.getContext();
		if (context instanceof BaseActivity) {
			((BaseActivity) context).tutorialClosed();
		}
	}

	public static void updateGameSpeedSwitch() {
		// CalendarController is queried only when a BaseActivity is current, so the checked button
		// is not read otherwise.
		Context context = GameEngineController.getContext();
		if (context instanceof BaseActivity) {
			((BaseActivity) context).updateGameSpeed(CalendarController.getInstance().getCheckedButton());
		}
	}

	public static void updateCalendarView(String time) {
		// The time string is passed through unchanged; this method does no formatting.
		Context context = GameEngineController.getContext();
		if (context instanceof BaseActivity) {
			((BaseActivity) context).updateCalendarView(time);
		}
	}

	public static void recyclerViewClicked(Enum type) {
		// The enum's concrete type is not checked here; BaseActivity.recyclerViewClicked receives
		// it as a raw Enum.
		Context context = GameEngineController.getContext();
		if (context instanceof BaseActivity) {
			((BaseActivity) context).recyclerViewClicked(type);
		}
	}

	public static void baseBudgetUpdated() {
		// Forwards under a different name, playerBudgetUpdated, so a search for baseBudgetUpdated
		// will not find the activity's handler.
		Context context = GameEngineController.getContext();
		if (context instanceof BaseActivity) {
			((BaseActivity) context).playerBudgetUpdated();
		}
	}

	public static void onRestartClicked() {
		// Only the current BaseActivity hears the restart click; registered listeners in the
		// shared list are not told.
		Context context = GameEngineController.getContext();
		if (context instanceof BaseActivity) {
			((BaseActivity) context).onRestartClicked();
		}
	}

	public static void onPendingMeetingsUpdated() {
		// Goes to the activity rather than the listener list; MeetingsUpdated listeners are
		// reached only through update(MeetingsUpdated.class).
		Context context = GameEngineController.getContext();
		if (context instanceof BaseActivity) {
			((BaseActivity) context).onPendingMeetingsUpdated();
		}
	}

	public static void gameEnded() {
		// Like the other forwarders, nothing happens when no BaseActivity is current, so a game
		// end reported then is not seen by the activity.
		Context context = GameEngineController.getContext();
		if (context instanceof BaseActivity) {
			((BaseActivity) context).gameEnded();
		}
	}

	public static void cancelNotification() {
		// Delegates to the current activity; the notification logic lives entirely in
		// BaseActivity.cancelNotification.
		Context context = GameEngineController.getContext();
		if (context instanceof BaseActivity) {
			((BaseActivity) context).cancelNotification();
		}
	}
}
