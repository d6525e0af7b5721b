/*
 * Builds and keeps the in-memory map model. Countries, colonies, borders and name groups are
 * loaded from repositories, and defaults are seeded and saved when nothing is stored. On top of
 * that model it derives movement lines, spears and flagpoles from the military actions held by the
 * other controllers. collectMovementsOnMap rebuilds all movement markers, while addMovement,
 * deleteMovement and updateMovement change them one action at a time. Each movement's ends are
 * chosen from the shared static countryPoints map, whose Point.type values are overwritten to mark
 * which movement type occupies a point. The movement lists stay null until collectMovementsOnMap
 * runs, and clearMovements sets them back to null. Cancel requests go through confirmation events
 * and are then routed to the controller that owns the action.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.garvavo.alternativehistory20tgcentury.libgdx.core.GdxMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.BorderOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.BorderOnMapDecoder;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdx;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdxDecoder;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.FlagpoleOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.MovementLineOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.MovementOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Point;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.SpearOnMap;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FlagpoleType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InfoMessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MovementType;
import com.garvavo.alternativehistory20tgcentury.premium.messages.InfoMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.MapNameGroupsAndLines;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseRepositoryImpl;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MapBordersRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MapColoniesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MapCountriesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MapNameGroupsAndLinesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MovementUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ParserForMovementLines;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A single shared instance comes from getInstance, and reset drops it. Movement markers are
 * compared by Point reference in many helpers, so every marker must keep the exact Point objects
 * taken from countryPoints.
 */
public class MapController {

    /**
     * The cached singleton. reset() nulls it, so the next getInstance call reloads everything from
     * the repositories and parses the movement points again.
     */
    private static MapController ourInstance;

    /**
     * Map entries for the player, bot and annexed countries, loaded from MapCountriesRepository or
     * seeded by the constructor.
     */
    private List<CountryOnGdx> countriesOnMap;
    /**
     * The raw border list. Border names are filtered on '-' and '_' by the getters and matched on
     * id substrings by the update methods.
     */
    private List<BorderOnMap> bordersOnMap;
    /**
     * Colony entries built with the colony flag true; the colonizer id is stored through
     * setAnnexedById.
     */
    private List<CountryOnGdx> coloniesOnMap;
    /**
     * One entry per drawn military action, identified by id plus action type. It is null until
     * collectMovementsOnMap runs and again after clearMovements, and the mutating methods return
     * early in that state.
     */
    public List<MovementOnMap> movementsOnMap;

    /**
     * Drawn lines. At most one line exists per pair of start and end coordinates, and it is owned
     * by the movement with the fewest days left.
     */
    private List<MovementLineOnMap> movementLinesOnMap;
    /**
     * Spears at movement end points, at most one per coordinate pair.
     */
    private List<SpearOnMap> spearsOnMap;
    /**
     * Flagpoles at movement start points, or at end points for allied arrivals.
     */
    private List<FlagpoleOnMap> flagpolesOnMap;
    private MapNameGroupsAndLines mapNameGroupsAndLines;

    /**
     * Static lookup of movement points, keyed "<countryId>_0", "_1" or "_2", or by a bandit point
     * id. Each constructor run replaces it. The type field of each Point is overwritten to record
     * which movement type currently uses that point.
     */
    private static HashMap<String, Point> countryPoints;
    /**
     * Route table of "startPointId,endPointId" names with a length, as produced by the parser.
     * getMinLengthPoints locks on this list, and updateCountryPoints passes the same list to a
     * background update.
     */
    private List<Pair<String, Integer>> countryLines;

    /**
     * Creates the instance on first use. Construction loads repositories and parses the point
     * files, so the first call does all of that loading work.
     */
    static public MapController getInstance() {
        if (ourInstance == null) {
            ourInstance = new MapController();
        }
        return ourInstance;
    }

    private MapController() {
        // Each repository returns null when nothing is stored, and those nulls are replaced with
        // defaults further down.
        countriesOnMap = new MapCountriesRepository().loadAll();
        bordersOnMap = new MapBordersRepository().loadAll();
        coloniesOnMap = new MapColoniesRepository().loadAll();
        mapNameGroupsAndLines = new MapNameGroupsAndLinesRepository().load();

        ParserForMovementLines parser = new ParserForMovementLines();
        // Only the player's country and its allied countries are passed to the parser when it
        // loads the points.
        countryPoints = parser.loadPointsFromTxt(PlayerCountry.getInstance().getId(),
                DiplomacyController.getInstance().getAlliedCountries());
        // The lines are read from the same parser instance, after the points have been loaded.
        countryLines = parser.getLines();

        // An empty object is used so that getMapNameGroupsAndLines never returns null.
        if (mapNameGroupsAndLines == null) {
            mapNameGroupsAndLines = new MapNameGroupsAndLines();
        }

        final SharedPreferences pref = GameEngineController.getContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        // The seed order is: player first, then bots in reverse list order, then annexed countries
        // in reverse order. getCountryOnMapById searches from the end, so a later entry with the
        // same id wins over an earlier one.
        if (countriesOnMap == null) {
            countriesOnMap = new ArrayList<>();
            CountryOnGdx playerCountry = new CountryOnGdx(PlayerCountry.getInstance().getId(), false);
            countriesOnMap.add(playerCountry);

            List<Country> bots = CountriesController.getInstance().getCountryNonSort();
            for (int i = bots.size() - 1; i >= 0; i--) {
                CountryOnGdx country = new CountryOnGdx(bots.get(i).getId(), false);
                countriesOnMap.add(country);
            }
            List<AnnexedCountry> annexedCountries = GameEngineController.getInstance().getAnnexationController().getAnnexedCountries();
            // The "CountriesOnMapUpdate" flag is set only when at least one annexed country
            // exists. An empty annexation list leaves the flag as it was.
            if (annexedCountries.size() > 0) {
                pref.edit().putBoolean("CountriesOnMapUpdate", true).apply();
            }

            for (int i = annexedCountries.size() - 1; i >= 0; i--) {
                CountryOnGdx anCountry = new CountryOnGdx(annexedCountries.get(i).getCountryId(), false);
                anCountry.setAnnexedById(annexedCountries.get(i).getAnnexedById());
                countriesOnMap.add(anCountry);
            }
            // The seeded list is persisted, so the next construction loads it and skips this
            // branch.
            new MapCountriesRepository().saveAll(countriesOnMap);
        }

        // An empty border list is kept only in memory. Borders are saved one at a time by
        // setBorderOnMap.
        if (bordersOnMap == null) {
            bordersOnMap = new ArrayList<>();
        }

        // Each colony is created with the colony flag set and its colonizer recorded as the
        // annexing country, then the whole list is saved.
        if (coloniesOnMap == null) {
            coloniesOnMap = new ArrayList<>();
            List<Colony> colonies = ColoniesController.getInstance().getColonies();
            for (int i = 0; i < colonies.size(); i++) {
                CountryOnGdx colony = new CountryOnGdx(colonies.get(i).getId(), true);
                colony.setAnnexedById(colonies.get(i).getColonizedById());
                coloniesOnMap.add(colony);
            }

            new MapColoniesRepository().saveAll(coloniesOnMap);
        }
    }

    /**
     * Adds the movement for one action and then refreshes the calendar movement dialog. A null
     * action still triggers the refresh. For return actions the existing movements of the same
     * kind are redrawn as a group instead of adding only the new one.
     */
    public void addMovement(MilitaryAction action) {
        if (action != null) {
            List<MilitaryAction> moveList = new ArrayList<>();

            boolean isEsp = false;

            // The scan sets isEsp true only if every action it considers has the same type as the
            // new action, and at least one such action exists. The first mismatch breaks out with
            // false. ESPIONAGE_RETURN considers only actions with the same country name, while
            // RETURN considers all actions. Example: country X holds two ESPIONAGE_RETURN actions
            // and a new ESPIONAGE_RETURN arrives, so isEsp becomes true. If X also held an
            // ESPIONAGE action, the scan would stop at it with false.
            for (int i = 0; i < getAllMilitaryActions().size(); i++) {
                boolean isSameCountry = getAllMilitaryActions().get(i).getCountryName().equals(action.getCountryName());
                if ((isSameCountry && action.getType(true).equals(MilitaryActionType.ESPIONAGE_RETURN))
                        || action.getType(true).equals(MilitaryActionType.RETURN)) {
                    if (getAllMilitaryActions().get(i).getType(true).equals(action.getType(true))) {
                        isEsp = true;
                    } else {
                        isEsp = false;
                        break;
                    }
                }
            }

            // The group is taken from getAllMilitaryActions, not from the argument. The passed
            // action is drawn in this branch only if it is already present in that list.
            if (isEsp) {
                for (int i = 0; i < getAllMilitaryActions().size(); i++) {
                    if (getAllMilitaryActions().get(i).getType(true).equals(action.getType(true))
                            && getAllMilitaryActions().get(i).getCountryName().equals(action.getCountryName())) {
                        moveList.add(getAllMilitaryActions().get(i));
                    }
                }

                // Every matching movement is deleted first and only then recreated. This lets
                // deleteMovement release shared lines, spears and flagpoles before
                // createNewMovement picks points again.
                for (int i = 0; i < moveList.size(); i++) {
                    if (action.getType(true).equals(MilitaryActionType.ESPIONAGE_RETURN)) {
                        deleteMovement(moveList.get(i).getUniqueId(), MilitaryActionType.ESPIONAGE_RETURN);
                    }
                    if (action.getType(true).equals(MilitaryActionType.SABOTEUR_RETURN)) {
                        deleteMovement(moveList.get(i).getUniqueId(), MilitaryActionType.SABOTEUR_RETURN);
                    }
                    if (action.getType(true).equals(MilitaryActionType.RETURN)) {
                        deleteMovement(moveList.get(i).getUniqueId(), MilitaryActionType.RETURN);
                    }
                }
                for (int i = 0; i < moveList.size(); i++) {
                    createNewMovement(moveList.get(i), true);
                }

            } else {
                createNewMovement(action, true);
            }
        }

        CalendarController.getInstance().updateMovementOnMapDialog();
    }

    /**
     * Builds one movement and, where none exists at the same coordinates, its line, spear and
     * flagpole. When displayMovement is true the new markers are pushed to the context. Nothing is
     * done before collectMovementsOnMap has created the lists, and army-spy actions are never
     * drawn.
     */
    private void createNewMovement(MilitaryAction action, boolean displayMovement) {
        if (movementsOnMap == null || action.isArmySpy()) return;

        // The duplicate check uses unique id plus action type, so the same action is never drawn
        // twice.
        for (MovementOnMap movementOnMap : movementsOnMap) {
            if (movementOnMap.id == action.getUniqueId() && movementOnMap.militaryActionType == action.getType(true)) {
                return;
            }
        }

        MovementOnMap movementOnMap = new MovementOnMap();
        // Bot invasions run from the bot country to its target, and each end gets its own movement
        // type. Every other action links the player with the action's country. ACTIVE types run
        // outward from the player, all other types run toward the player, and both ends share one
        // type.
        if (action.getType(true) == MilitaryActionType.INVASION_BOT) {
            movementOnMap.fromCountryId = action.getCountryId();
            movementOnMap.fromType = MovementType.getType(action.getType(true), true);
            movementOnMap.toCountryId = action.getTargetCountryId();
            movementOnMap.toType = MovementType.getType(action.getType(true), false);
        } else {
            if (MovementType.getType(action.getType(true)).equals(MovementType.ACTIVE)) {
                movementOnMap.fromCountryId = PlayerCountry.getInstance().getId();
                movementOnMap.fromType = MovementType.getType(action.getType(true));
                movementOnMap.toCountryId = action.getCountryId();
                movementOnMap.toType = movementOnMap.fromType;
            } else {
                movementOnMap.fromCountryId = action.getCountryId();
                movementOnMap.fromType = MovementType.getType(action.getType(true));
                movementOnMap.toCountryId = PlayerCountry.getInstance().getId();
                movementOnMap.toType = movementOnMap.fromType;
            }
        }
        movementOnMap.id = action.getUniqueId();
        movementOnMap.militaryActionType = action.getType(true);

        movementOnMap.allDays = action.getTotalDays();
        movementOnMap.daysLeft = action.getDaysLeft();

        // getPoints also writes fromType and toType into the chosen Points. Later calls therefore
        // reuse these points for movements of the same type.
        Point[] movePoints = getPoints(movementOnMap);
        movementOnMap.startPoint = movePoints[0];
        movementOnMap.endPoint = movePoints[1];

        MovementLineOnMap movementLine = null;
        // Allied arrivals get no line and no spear, only a flagpole.
        if (action.getType(true) != MilitaryActionType.ALLIED_ARMY_CAME &&
                action.getType(true) != MilitaryActionType.ALLIED_ARMY_CAME_BOT) {
            boolean isCreateNewLine = true;
            // Lines are matched by coordinates, not by Point identity. A second movement on the
            // same route keeps the existing line, and ownership moves to it only through
            // updateLineDaysLeft in deleteMovement.
            for (MovementLineOnMap line : movementLinesOnMap) {
                if (line.endX == movementOnMap.endPoint.x && line.endY == movementOnMap.endPoint.y
                        && line.startX == movementOnMap.startPoint.x && line.startY == movementOnMap.startPoint.y) {
                    isCreateNewLine = false;
                    break;
                }
            }

            if (isCreateNewLine) {
                movementLine = createMovementLine(movementOnMap);
                movementLinesOnMap.add(movementLine);

                updateLineDaysLeft(movementOnMap, true);
            }
        }

        SpearOnMap spearOnMap = null;
        if (action.getType(true) != MilitaryActionType.ALLIED_ARMY_CAME &&
                action.getType(true) != MilitaryActionType.ALLIED_ARMY_CAME_BOT) {
            boolean isCreateNewSpear = true;
            // A spear already standing at the end coordinates suppresses a new one. The loop does
            // not break, so the last entry it checks has no special role.
            for (SpearOnMap spearOnMap1 : spearsOnMap) {
                if (spearOnMap1.point.x == movePoints[1].x && spearOnMap1.point.y == movePoints[1].y) {
                    isCreateNewSpear = false;
                }
            }

            if (isCreateNewSpear) {
                spearOnMap = new SpearOnMap();
                spearOnMap.point = movePoints[1];
                spearOnMap.locationCountryId = movementOnMap.toCountryId;
                spearOnMap.type = movementOnMap.toType;

                spearsOnMap.add(spearOnMap);
            }
        }

        FlagpoleOnMap flagpoleOnMap = null;
        boolean isCreateNewFlag = true;
        // Flagpoles are checked for duplicates at the start point for normal movements and at the
        // end point for allied arrivals. This matches where each kind is placed below.
        for (FlagpoleOnMap flagpoleOnMap1 : flagpolesOnMap) {
            if (action.getType(true) != MilitaryActionType.ALLIED_ARMY_CAME &&
                    action.getType(true) != MilitaryActionType.ALLIED_ARMY_CAME_BOT) {
                if (flagpoleOnMap1.point.x == movePoints[0].x
                        && flagpoleOnMap1.point.y == movePoints[0].y) {
                    isCreateNewFlag = false;
                }
            } else {
                if (flagpoleOnMap1.point.x == movePoints[1].x
                        && flagpoleOnMap1.point.y == movePoints[1].y) {
                    isCreateNewFlag = false;
                }
            }
        }

        if (isCreateNewFlag) {
            flagpoleOnMap = new FlagpoleOnMap();
            flagpoleOnMap.type = FlagpoleType.getFlagpoleTypeByActionType(action.getType(true));
            // The flagpole stores getType(false), unlike the other markers.
            // setFlagpoleSwordsVisibility and removeFlagpole(int, MilitaryActionType) compare
            // against this stored value.
            flagpoleOnMap.actionType = action.getType(false);
            flagpoleOnMap.movementType = movementOnMap.fromType;

            // Branch order matters. The two allied arrival types are handled first, then any
            // movement whose type is not DEFENCES. A bot invasion reaches its own branch only when
            // its from type is DEFENCES, and everything left is treated as a defence against the
            // action's country.
            if (action.getType(true) == MilitaryActionType.ALLIED_ARMY_CAME) {
                flagpoleOnMap.point = movePoints[1];
                flagpoleOnMap.flagCountryId = PlayerCountry.getInstance().getId();
                flagpoleOnMap.locationCountryId = action.getCountryId();
            } else if (action.getType(true) == MilitaryActionType.ALLIED_ARMY_CAME_BOT) {
                flagpoleOnMap.point = movePoints[1];
                // For bot allied arrivals the flag id is the length of the CountryConstants.names
                // array, not a country from the action.
                flagpoleOnMap.flagCountryId = CountryConstants.names.length;
                flagpoleOnMap.locationCountryId = PlayerCountry.getInstance().getId();
            } else if (flagpoleOnMap.movementType != MovementType.DEFENCES) {
                flagpoleOnMap.point = movePoints[0];
                flagpoleOnMap.flagCountryId = PlayerCountry.getInstance().getId();
                flagpoleOnMap.locationCountryId = movementOnMap.fromCountryId;
            } else if (action.getType(true) == MilitaryActionType.INVASION_BOT) {
                // захват
                flagpoleOnMap.point = movePoints[0];
                flagpoleOnMap.locationCountryId = movementOnMap.fromCountryId; // бот
                flagpoleOnMap.flagCountryId = movementOnMap.fromCountryId;
            } else {
                // защита
                flagpoleOnMap.point = movePoints[0];
                flagpoleOnMap.locationCountryId = action.getCountryId(); // вражеская
                flagpoleOnMap.flagCountryId = action.getCountryId(); // вражеская
            }

            flagpolesOnMap.add(flagpoleOnMap);
        }

        // The movement is registered only after the markers exist. Any marker passed below as null
        // means that an existing one was reused.
        movementsOnMap.add(movementOnMap);

        if (displayMovement) {
            Context context = GameEngineController.getContext();
            // Only a context that implements MovementUpdated receives the new markers. Any other
            // context gets no display call, but the model is updated all the same.
            if (context instanceof MovementUpdated) {
                ((MovementUpdated) context).displayMovement(flagpoleOnMap, spearOnMap, movementLine);
            }
        }
    }

    /**
     * After this call the movement getters return null, and createNewMovement, deleteMovement and
     * updateMovement return at once until collectMovementsOnMap runs again.
     */
    public void clearMovements() {
        this.movementsOnMap = null;
        this.movementLinesOnMap = null;
        this.flagpolesOnMap = null;
        this.spearsOnMap = null;
    }

    /**
     * Rebuilds every movement marker from scratch. The new markers are not pushed to
     * MovementUpdated one by one; display is false throughout.
     */
    public void collectMovementsOnMap() {
        // Every point type is reset to NOTHING first. getPoints prefers points whose type already
        // matches, so leftover types from the previous build would bend the new routes.
        for (Map.Entry<String, Point> string : countryPoints.entrySet()) {
            Point point = string.getValue();
            point.type = MovementType.NOTHING;
        }

        flagpolesOnMap = new ArrayList<>();
        spearsOnMap = new ArrayList<>();

        movementsOnMap = new ArrayList<>();
        movementLinesOnMap = new ArrayList<>();

        List<MilitaryAction> actions = getAllMilitaryActions();
        for (int i = 0; i < actions.size(); i++) {
            // A missionary campaign is dropped, and not drawn, when its target country already
            // follows the player's current religion. A target country that cannot be found is
            // drawn normally.
            if (actions.get(i).getType(true) == MilitaryActionType.MISSIONARY_WORK) {
                Country country = GameEngineController.getInstance().getCountriesController()
                        .getCountryById(actions.get(i).getCountryId());
                if (country != null) {
                    if (ReligionController.getInstance().getReligion().getCurrentReligion()
                            .equals(country.getReligion())) {
                        ReligionController.getInstance().deleteMissionaryCampaign(
                                ReligionController.getInstance().getReligionByCountryId(country.getId()));
                        // Removing an item shifts the list, so the index is stepped back to avoid
                        // skipping the next action.
                        actions.remove(i);
                        i--;
                        continue;
                    }
                }
            }
            createNewMovement(actions.get(i), false);
        }
    }

    /**
     * Gathers actions in a fixed order: spies, saboteurs, player and bot invasions, diplomacy,
     * caravans, colonies, mercenaries, religion, ideology, allied armies. Controllers reached
     * through GameEngineController are skipped when null.
     */
    public List<MilitaryAction> getAllMilitaryActions() {
        List<MilitaryAction> actions = new ArrayList<>();

        SpiesController spiesController = GameEngineController.getInstance().getSpiesController();
        if (spiesController != null) {
            actions.addAll(spiesController.getActions());
        }
        SaboteurController saboteurController = GameEngineController.getInstance().getSaboteurController();
        if (saboteurController != null) {
            actions.addAll(saboteurController.getActions());
        }
        InvasionController invasionController = GameEngineController.getInstance().getInvasionController();
        if (invasionController != null) {
            actions.addAll(invasionController.getActions());
            actions.addAll(invasionController.getBotActions());
        }

        DiplomacyController diplomacyController = DiplomacyController.getInstance();
        if (diplomacyController != null) {
            // Diplomacy actions are left out while the additional tutorial is running.
            if (!InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                actions.addAll(diplomacyController.getActions());
            }
        }
        CaravanController caravanController = GameEngineController.getInstance().getCaravanController();
        if (caravanController != null) {
            actions.addAll(caravanController.getActions());
        }
        ColoniesController coloniesController = GameEngineController.getInstance().getColoniesController();
        if (coloniesController != null) {
            actions.addAll(coloniesController.getActions());
            // This update notification fires on every call in which a colonies controller exists.
            // Loops that call this method repeatedly therefore notify repeatedly.
            UpdatesListener.update(MilitaryActionsUpdated.class);
        }
        MercenariesController mercenariesController = MercenariesController.getInstance();
        actions.addAll(mercenariesController.getActions());

        ReligionController religionController = ReligionController.getInstance();
        actions.addAll(religionController.getActions());

        IdeologyController ideologyController = IdeologyController.getInstance();
        actions.addAll(ideologyController.getActions());

        AlliedArmyController alliedArmyController = AlliedArmyController.getInstance();
        actions.addAll(alliedArmyController.getActions());

        return actions;
    }

    /**
     * Hands the line at the movement's coordinates to newMovement and recomputes its geometry.
     * With isFrontLine true the line changes hands only if newMovement has strictly fewer days
     * left. Example: line at 5 days, new movement at 3 days, so it takes over; at 5 or 7 days it
     * does not. With false the handover always happens. Only the first matching line is touched.
     */
    private void updateLineDaysLeft(MovementOnMap newMovement, boolean isFrontLine) {
        for (MovementLineOnMap line : movementLinesOnMap) {
            if (line.startX == newMovement.startPoint.x && line.startY == newMovement.startPoint.y
                    && line.endX == newMovement.endPoint.x && line.endY == newMovement.endPoint.y) {
                if (isFrontLine && newMovement.daysLeft >= line.daysLeft) {
                    return;
                }

                line.movementOnMap = newMovement;
                line.allDays = newMovement.allDays;
                line.daysLeft = newMovement.daysLeft;

                setLinePreferences(newMovement, line);
                break;
            }
        }
    }

    /**
     * Returns the movement with the fewest days left on the same start and end Points, compared by
     * reference. Allied arrivals are ignored, a tie keeps the earlier entry, and null means no
     * other movement shares the route.
     */
    private MovementOnMap getFrontMovement(Point startPoint, Point endPoint) {
        int daysLeftValue = Integer.MAX_VALUE;
        MovementOnMap movementOnMap = null;
        for (int i = 0; i < movementsOnMap.size(); i++) {
            if (movementsOnMap.get(i).startPoint == startPoint && movementsOnMap.get(i).endPoint == endPoint
                    && movementsOnMap.get(i).militaryActionType != MilitaryActionType.ALLIED_ARMY_CAME
                    && movementsOnMap.get(i).militaryActionType != MilitaryActionType.ALLIED_ARMY_CAME_BOT
                    && daysLeftValue > movementsOnMap.get(i).daysLeft) {
                daysLeftValue = movementsOnMap.get(i).daysLeft;
                movementOnMap = movementsOnMap.get(i);
            }
        }
        return movementOnMap;
    }

    /**
     * A start point counts as used only by a non-allied movement, but an end point counts as used
     * by any movement, allied arrivals included.
     */
    private boolean isAnotherMovementOnPoint(Point point) {
        for (int i = 0; i < movementsOnMap.size(); i++) {
            if ((movementsOnMap.get(i).startPoint == point &&
                    movementsOnMap.get(i).militaryActionType != MilitaryActionType.ALLIED_ARMY_CAME &&
                    movementsOnMap.get(i).militaryActionType != MilitaryActionType.ALLIED_ARMY_CAME_BOT)
                    || movementsOnMap.get(i).endPoint == point) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether a non-allied movement still ends at this Point. This decides whether the spear
     * there may be removed.
     */
    private boolean isMovementToPoint(Point point) {
        for (int i = 0; i < movementsOnMap.size(); i++) {
            if (movementsOnMap.get(i).endPoint == point
                    && movementsOnMap.get(i).militaryActionType != MilitaryActionType.ALLIED_ARMY_CAME
                    && movementsOnMap.get(i).militaryActionType != MilitaryActionType.ALLIED_ARMY_CAME_BOT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether a non-allied movement still starts at this Point. This decides whether the
     * flagpole there may be removed.
     */
    private boolean isMovementFromPoint(Point point) {
        for (int i = 0; i < movementsOnMap.size(); i++) {
            if (!movementsOnMap.get(i).militaryActionType.equals(MilitaryActionType.ALLIED_ARMY_CAME) &&
                    !movementsOnMap.get(i).militaryActionType.equals(MilitaryActionType.ALLIED_ARMY_CAME_BOT) &&
                    movementsOnMap.get(i).startPoint == point) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only INVASION or RETURN movements starting at the point keep the flagpole swords visible.
     */
    private boolean isMilitaryOrReturnOnLine(Point currentPoint) {
        for (MovementOnMap movementOnMap : movementsOnMap) {
            if (movementOnMap.startPoint == currentPoint &&
                    (movementOnMap.militaryActionType.equals(MilitaryActionType.INVASION) ||
                            movementOnMap.militaryActionType.equals(MilitaryActionType.RETURN))) {
                return true;
            }
        }

        return false;
    }

    /**
     * deleteMovement calls this after removing the movement. A true result therefore means another
     * bot allied arrival is still present, which keeps the shared markers in place.
     */
    private boolean isAnotherBotAlliedArmies(MilitaryActionType militaryActionType) {
        if (!militaryActionType.equals(MilitaryActionType.ALLIED_ARMY_CAME_BOT)) {
            return false;
        }

        return isMovementWithType(militaryActionType);
    }

    private boolean isMovementWithType(MilitaryActionType militaryActionType) {
        for (int i = 0; i < movementsOnMap.size(); i++) {
            if (movementsOnMap.get(i).militaryActionType == militaryActionType) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the first movement that matches both id and type and tidies its markers. The
     * calendar dialog is refreshed even when no movements are built.
     */
    public void deleteMovement(int id, MilitaryActionType militaryActionType) {
        CalendarController.getInstance().updateMovementOnMapDialog();

        if (movementsOnMap == null) return;

        for (int i = 0; i < movementsOnMap.size(); i++) {
            if (movementsOnMap.get(i).id == id && movementsOnMap.get(i).militaryActionType == militaryActionType) {
                MovementOnMap removedMovement = movementsOnMap.get(i);
                movementsOnMap.remove(i);

                // The swords on the start flagpole are hidden once no INVASION or RETURN movement
                // leaves that point. This happens whether or not the flagpole itself stays.
                if (!isMilitaryOrReturnOnLine(removedMovement.startPoint)) {
                    setFlagpoleSwordsVisibility(removedMovement.startPoint, false);
                }

                MovementOnMap frontMovement = getFrontMovement(removedMovement.startPoint, removedMovement.endPoint);
                boolean isAlliedArmyCome = (militaryActionType.equals(MilitaryActionType.ALLIED_ARMY_CAME) ||
                        militaryActionType.equals(MilitaryActionType.ALLIED_ARMY_CAME_BOT));

                // Markers are released when no other non-allied movement shares the route, or when
                // the removed movement is an allied type, unless another bot allied arrival
                // remains. Otherwise the line passes to the remaining movement with the fewest
                // days left.
                if ((frontMovement == null || isAlliedArmyCome || militaryActionType.equals(MilitaryActionType.ALLIED_ARMY_BOT))
                        && !isAnotherBotAlliedArmies(militaryActionType)) {
                    boolean withRemoveFlagpole = false;
                    boolean withRemoveSpear = false;

                    // A flagpole or spear is removed only when no other non-allied movement still
                    // starts or ends at that point. The with* flags tell removeMovementLine which
                    // removals to report.
                    if (!isMovementFromPoint(removedMovement.startPoint)) {
                        removeFlagpole(removedMovement.startPoint);
                        withRemoveFlagpole = true;
                    }

                    if (!isMovementToPoint(removedMovement.endPoint)) {
                        removeSpear(removedMovement.endPoint);
                        withRemoveSpear = true;
                    }

                    // Allied arrivals and bot invasions also drop the flagpole found by country
                    // and action type and report it directly. withRemoveFlagpole is then cleared
                    // so that removeMovementLine does not report the flagpole a second time.
                    if (isAlliedArmyCome || militaryActionType.equals(MilitaryActionType.INVASION_BOT)) {
                        removeFlagpole(removedMovement.toCountryId, militaryActionType);
                        Context context = GameEngineController.getContext();
                        if (context instanceof MovementUpdated) {
                            ((MovementUpdated) context).deleteFlagpole(removedMovement.fromType, militaryActionType, removedMovement.fromCountryId);
                            withRemoveFlagpole = false;
                        }
                    }

                    // Allied arrivals never own a line, so for them this call finds nothing. It
                    // also sends none of the spear or flagpole reports.
                    removeMovementLine(removedMovement, withRemoveFlagpole, withRemoveSpear);
                } else {
                    if (frontMovement != null) {
                        updateLineDaysLeft(frontMovement, false);
                    }
                }

                return;
            }
        }
    }

    /**
     * Drops the single line owned by the removed movement and reports the marker removals that
     * were flagged. If no line points at the movement, nothing happens at all.
     */
    private void removeMovementLine(MovementOnMap removedMovement, boolean withRemoveFlagpole, boolean withRemoveSpear) {
        for (int i = 0; i < movementLinesOnMap.size(); i++) {
            MovementLineOnMap line = movementLinesOnMap.get(i);
            if (line.movementOnMap == removedMovement) {
                // isNoRender makes any renderer still holding this line object stop drawing it
                // after it leaves the list.
                line.isNoRender = true;

                // A point's type goes back to NOTHING only when no movement still uses it.
                // getPoints can then hand the point to a movement of another type.
                if (!isAnotherMovementOnPoint(removedMovement.startPoint)) {
                    removedMovement.startPoint.type = MovementType.NOTHING;
                }
                if (!isAnotherMovementOnPoint(removedMovement.endPoint)) {
                    removedMovement.endPoint.type = MovementType.NOTHING;
                }

                movementLinesOnMap.remove(i);

                Context context = GameEngineController.getContext();
                if (context instanceof MovementUpdated) {
                    if (withRemoveFlagpole) {
                        ((MovementUpdated) context).deleteFlagpole(removedMovement.toType, removedMovement.militaryActionType, line.movementOnMap.fromCountryId);
                    }
                    if (withRemoveSpear) {
                        ((MovementUpdated) context).deleteSpear(removedMovement.toType, line.movementOnMap.toCountryId);
                    }
                }

                return;
            }
        }
    }

    /**
     * Toggles only the type sprite, never the pole itself. Flagpoles whose stored action type is
     * ALLIED_ARMY_CAME are skipped.
     */
    private void setFlagpoleSwordsVisibility(Point startPoint, boolean visibility) {
        for (FlagpoleOnMap flagpole : flagpolesOnMap) {
            if (!flagpole.actionType.equals(MilitaryActionType.ALLIED_ARMY_CAME) &&
                    flagpole.point == startPoint) {
                if (flagpole.typeSprite != null) {
                    flagpole.typeSprite.isNoRender = !visibility;
                }
            }
        }
    }

    /**
     * Hides both sprites of the first flagpole standing at this exact Point, then removes it from
     * the list. At most one flagpole is removed.
     */
    private void removeFlagpole(Point currentPoint) {
        for (int i = 0; i < flagpolesOnMap.size(); i++) {
            FlagpoleOnMap flagpole = flagpolesOnMap.get(i);
            if (flagpole.point == currentPoint) {
                if (flagpole.flagpoleSprite != null) {
                    flagpole.flagpoleSprite.isNoRender = true;
                }
                if (flagpole.typeSprite != null) {
                    flagpole.typeSprite.isNoRender = true;
                }

                flagpolesOnMap.remove(i);
                return;
            }
        }
    }

    /**
     * Matches on location country and the stored action type. That stored value is the
     * getType(false) result from createNewMovement.
     */
    private void removeFlagpole(int countryId, MilitaryActionType actionType) {
        for (int i = 0; i < flagpolesOnMap.size(); i++) {
            FlagpoleOnMap flagpole = flagpolesOnMap.get(i);
            if (flagpole.locationCountryId == countryId && flagpole.actionType.equals(actionType)) {
                if (flagpole.flagpoleSprite != null) {
                    flagpole.flagpoleSprite.isNoRender = true;
                }
                if (flagpole.typeSprite != null) {
                    flagpole.typeSprite.isNoRender = true;
                }

                flagpolesOnMap.remove(i);
                return;
            }
        }
    }

    /**
     * Scans from the end, skips null entries, and removes at most one spear at this exact Point.
     */
    private void removeSpear(Point currentPoint) {
        for (int i = spearsOnMap.size() - 1; i >= 0; i--) {
            SpearOnMap spear = spearsOnMap.get(i);
            if (spear != null && spear.point == currentPoint) {
                if (spear.spearSprite != null) {
                    spear.spearSprite.isNoRender = true;
                }

                spearsOnMap.remove(i);
                return;
            }
        }
    }

    /**
     * Builds a line from the movement's current endpoints and days, then derives its view bounds.
     */
    private MovementLineOnMap createMovementLine(MovementOnMap movementOnMap) {
        MovementLineOnMap line = new MovementLineOnMap();

        line.movementOnMap = movementOnMap;
        line.startX = movementOnMap.startPoint.x;
        line.startY = movementOnMap.startPoint.y;
        line.endX = movementOnMap.endPoint.x;
        line.endY = movementOnMap.endPoint.y;
        line.allDays = movementOnMap.allDays;
        line.daysLeft = movementOnMap.daysLeft;
        line.movementType = movementOnMap.militaryActionType;

        setLinePreferences(movementOnMap, line);

        // Line rect
        float width = line.xOffsetCoeff * line.allDays;
        float height = line.yOffsetCoeff * line.allDays;
        float x = line.startX;
        float y = line.startY;
        if (width < 0) {
            x -= Math.abs(width);
            width = Math.abs(width);
        }
        if (height < 0) {
            y -= Math.abs(height);
            height = Math.abs(height);
        }
        line.viewBounds = new Rectangle(x, y, width, height);

        return line;
    }

    /**
     * Splits the route into per-day steps. The integer distance is shortened by 5 and divided by
     * allDays. The angle comes from atan2 in degrees, and the x and y step follows from it.
     * Example: (0,0) to (30,40) gives 50, then 45; with 9 days the step is 5, the angle 53.13°,
     * the offsets 3 and 4, and the stored lengthOfSegment 10. A zero allDays does not throw but
     * gives an infinite or NaN step.
     */
    private void setLinePreferences(MovementOnMap movementOnMap, MovementLineOnMap line) {
        int y = Math.abs(movementOnMap.startPoint.y - movementOnMap.endPoint.y);
        int x = Math.abs(movementOnMap.startPoint.x - movementOnMap.endPoint.x);
        double hypotenuse = Math.sqrt(y * y + x * x);
        double length = hypotenuse - 5;

        float lengthOfSegment = (float) (length / movementOnMap.allDays);

        float angle = (float) (Math.atan2(movementOnMap.endPoint.y - movementOnMap.startPoint.y,
                movementOnMap.endPoint.x - movementOnMap.startPoint.x)
                * 180 / Math.PI);
        double xOffsetCoeff = lengthOfSegment * Math.cos(Math.toRadians(angle));
        double yOffsetCoeff = lengthOfSegment * Math.sin(Math.toRadians(angle));

        line.rotation = angle;
        line.lengthOfSegment = lengthOfSegment + 5;
        line.xOffsetCoeff = (float) xOffsetCoeff;
        line.yOffsetCoeff = (float) yOffsetCoeff;
    }

    /**
     * Picks the start and end Points for a movement and marks them with its types.
     */
    private Point[] getPoints(MovementOnMap movementOnMap) {
        List<Point> startPointsList = getPointsById(movementOnMap.fromCountryId);
        List<Point> endPointsList = getPointsById(movementOnMap.toCountryId);

        List<Pair<Point, Point>> pointsList = new ArrayList<>();
        List<String> pointNamesList = new ArrayList<>();

        // If a point of the country already carries the needed type, the candidates shrink to that
        // one point. Movements of the same type then share a point. Example: 12_1 already ACTIVE,
        // so an ACTIVE movement from country 12 uses only 12_1.
        for (Point point : startPointsList) {
            if (point.type == movementOnMap.fromType) {
                startPointsList = Collections.singletonList(point);
                break;
            }
        }
        for (Point point : endPointsList) {
            if (point.type == movementOnMap.toType) {
                endPointsList = Collections.singletonList(point);
                break;
            }
        }

        // Only free points (NOTHING) or points already of this movement's type may pair up. A
        // point held by another type is never chosen here.
        for (Point point1 : startPointsList) {
            if (point1.type != MovementType.NOTHING && point1.type != movementOnMap.fromType) {
                continue;
            }

            for (Point point2 : endPointsList) {
                if (point2.type != MovementType.NOTHING && point2.type != movementOnMap.toType) {
                    continue;
                }

                // The pair and its name always put the higher-id country's point second. A route
                // therefore gets the same name in both directions, matching how countryLines is
                // looked up.
                if (movementOnMap.toCountryId > movementOnMap.fromCountryId) {
                    pointsList.add(new Pair<>(point1, point2));
                    pointNamesList.add(point1.pointId + "," + point2.pointId);
                } else {
                    pointsList.add(new Pair<>(point2, point1));
                    pointNamesList.add(point2.pointId + "," + point1.pointId);
                }
            }
        }

        Point[] points = getMinLengthPoints(pointsList, pointNamesList, movementOnMap);

        // When no route was found, the first candidate of each country is used and its type is
        // left unchanged. Only a chosen route marks its points.
        if (points[0] == null) {
            points[0] = startPointsList.get(0);
        } else {
            points[0].type = movementOnMap.fromType;
        }
        if (points[1] == null) {
            points[1] = endPointsList.get(0);
        } else {
            points[1].type = movementOnMap.toType;
        }

        return points;
    }

    /**
     * Finds the shortest listed route among the candidate names and returns {fromPoint, toPoint}.
     * Either slot is null when no route qualifies.
     */
    private Point[] getMinLengthPoints(List<Pair<Point, Point>> pointsList, List<String> pointNamesList, MovementOnMap movementOnMap) {
        Point[] lengthPoints = new Point[2];
        // Starting at 10 means only routes shorter than 10 can win. Example: candidates "a,c" at
        // length 7 and "a,b" at length 4 give "a,b". Lengths of 12 and 15 give no route, and
        // getPoints falls back to its first candidates.
        int minRouteLength = 10;
        String minRoutePoints = "";
        // i counts the candidates not yet met in countryLines. Each match is removed from
        // pointNamesList, which is the caller's list, so the scan can stop early once every
        // candidate has been seen.
        int i = pointNamesList.size();

        // Blocks until the parser reports that its points are loaded, and only then touches
        // countryLines.
        waitForLoadingPoints();
        synchronized (countryLines) {
            startCycle:
            for (Pair<String, Integer> pair : countryLines) {
                for (int j = 0; j < pointNamesList.size(); j++) {
                    if (pointNamesList.get(j).equals(pair.first)) {
                        i -= 1;
                        if (minRouteLength > pair.second) {
                            minRouteLength = pair.second;
                            minRoutePoints = pointNamesList.get(j);
                        }

                        if (i == 0) {
                            break startCycle;
                        } else {
                            pointNamesList.remove(j);
                        }
                    }
                }
            }
        }

        for (Pair<Point, Point> pair : pointsList) {
            if (minRoutePoints.equals(pair.first.pointId + "," + pair.second.pointId)) {
                // The stored pair holds the higher-id country's point first only when that country
                // is the target. Swapping here puts the from-country's point back in slot 0.
                if (movementOnMap.toCountryId > movementOnMap.fromCountryId) {
                    lengthPoints[0] = pair.first;
                    lengthPoints[1] = pair.second;
                } else {
                    lengthPoints[0] = pair.second;
                    lengthPoints[1] = pair.first;
                }
            }
        }

        return lengthPoints;
    }

    /**
     * Polls every 50 ms until the points are loaded, logging each round, with no timeout. An
     * interrupt is printed and the wait goes on. The calling thread stays blocked for the whole
     * wait, including the main thread.
     */
    private void waitForLoadingPoints() {
        while (!ParserForMovementLines.pointsLoaded) {
            try {
                Thread.sleep(50);
                KievanLog.main("MapController - waitForLoadingPoints ...");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ids above 1000 resolve to a single point through BanditsController. All other ids use the
     * country's numbered points.
     */
    public List<Point> getPointsById(int defaultCountryId) {
        if (defaultCountryId > 1000) {
            String pointId = getBanditsPointId(defaultCountryId);
            return Collections.singletonList(countryPoints.get(pointId));
        }
        return getAllCountryPoints(defaultCountryId);
    }

    private List<Point> getAllCountryPoints(int defaultCountryId) {
        List<Point> points = new ArrayList<>();
        // The main point is added without a key check, so a country without "_0" gets a null
        // entry. The "_1" and "_2" points are added only when present.
        points.add(countryPoints.get(defaultCountryId + "_0"));

        // ids 300..599 use only the main point
        if (defaultCountryId >= 300 && defaultCountryId < 600) {
            return points;
        }

        if (countryPoints.containsKey(defaultCountryId + "_1")) {
            points.add(countryPoints.get(defaultCountryId + "_1"));
        }
        if (countryPoints.containsKey(defaultCountryId + "_2")) {
            points.add(countryPoints.get(defaultCountryId + "_2"));
        }

        return points;
    }

    /**
     * Requires a bandit entry for the id, since its point is dereferenced directly.
     */
    private String getBanditsPointId(int defaultCountryId) {
        return BanditsController.getInstance().getBanditsById(defaultCountryId).getPoint().pointId;
    }

    /**
     * Returns the live list, or null before collectMovementsOnMap and after clearMovements.
     */
    public List<FlagpoleOnMap> getFlagpolesOnMap() {
        return flagpolesOnMap;
    }

    public List<MovementLineOnMap> getMovementLinesOnMap() {
        return movementLinesOnMap;
    }

    public List<SpearOnMap> getSpearsOnMap() {
        return spearsOnMap;
    }

    /**
     * Keys the borders whose names contain '-' by name, so a later duplicate name overwrites an
     * earlier one. A null border list gives an empty map.
     */
    public HashMap<String, BorderOnMap> getBordersOnMap() {
        HashMap<String, BorderOnMap> borders = new HashMap<>();
        if (bordersOnMap == null) {
            return borders;
        }

        for (int i = 0; i < bordersOnMap.size(); i++) {
            BorderOnMap border = bordersOnMap.get(i);
            if (border.getName().contains("-")) {
                borders.put(border.getName(), border);
            }
        }
        return borders;
    }

    public void setBordersOnMap(List<BorderOnMap> bordersOnMap) {
        this.bordersOnMap = bordersOnMap;
    }

    /**
     * Wraps every border in a decoder, unfiltered and in list order.
     */
    public List<BorderOnMapDecoder> getBordersOnMapDecoder() {
        if (bordersOnMap == null) return new ArrayList<>();
        List<BorderOnMapDecoder> bordersOnMapDecoder = new ArrayList<>();
        for (BorderOnMap border : bordersOnMap) {
            BorderOnMapDecoder border1 = new BorderOnMapDecoder(border);
            bordersOnMapDecoder.add(border1);
        }
        return bordersOnMapDecoder;
    }

    /**
     * Same as getBordersOnMap but for names containing '_'. A name with both characters shows up
     * in both maps.
     */
    public HashMap<String, BorderOnMap> getBordersOutsideOnMap() {
        HashMap<String, BorderOnMap> borders = new HashMap<>();
        if (bordersOnMap == null) {
            return borders;
        }

        for (int i = 0; i < bordersOnMap.size(); i++) {
            BorderOnMap border = bordersOnMap.get(i);
            if (border.getName().contains("_")) {
                borders.put(border.getName(), border);
            }
        }

        return borders;
    }

    /**
     * Searches from the end and replaces the last border with the same name in memory only. A name
     * not found yet is appended and saved. Calling this before the constructor has run its null
     * check is not possible, because the list is always set there.
     */
    public void setBorderOnMap(BorderOnMap border) {
        boolean isNewBorder = true;
        for (int i = bordersOnMap.size() - 1; i >= 0; i--) {
            if (bordersOnMap.get(i).getName().equals(border.getName())) {
                bordersOnMap.set(i, border);
                isNewBorder = false;
                break;
            }
        }
        if (isNewBorder) {
            bordersOnMap.add(border);
            new MapBordersRepository().save(border);
        }
    }

    /**
     * Keys the colonies by map id. Later colonies with the same map id overwrite earlier ones.
     */
    public HashMap<String, CountryOnGdx> getColoniesOnMapMap() {
        HashMap<String, CountryOnGdx> colonies = new HashMap<>();
        if (coloniesOnMap == null) {
            return colonies;
        }

        for (CountryOnGdx colony : coloniesOnMap) {
            colonies.put(colony.getMapId(), colony);
        }
        return colonies;
    }

    public void setColoniesOnMap(List<CountryOnGdx> coloniesOnMap) {
        this.coloniesOnMap = coloniesOnMap;
    }

    /**
     * Wraps every country entry in a decoder, in list order.
     */
    public List<CountryOnGdxDecoder> getCountriesOnGdxDecoder() {
        List<CountryOnGdxDecoder> countriesOnGdxDecoder = new ArrayList<>();
        for (CountryOnGdx country : countriesOnMap) {
            countriesOnGdxDecoder.add(new CountryOnGdxDecoder(country));
        }
        return countriesOnGdxDecoder;
    }

    public List<CountryOnGdx> getCountriesOnMap() {
        return countriesOnMap;
    }

    /**
     * Searches from the end, so the last entry with the id wins. An unknown id returns a new
     * CountryOnGdx that is neither stored in the list nor saved.
     */
    public CountryOnGdx getCountryOnMapById(int id) {
        for (int i = countriesOnMap.size() - 1; i >= 0; i--) {
            CountryOnGdx country = countriesOnMap.get(i);
            if (country.getCountryId() == id) {
                return country;
            }
        }
        return new CountryOnGdx(id, false);
    }

    /**
     * Returns null when the id is not among the map colonies.
     */
    public CountryOnGdx getColonyOnMapById(int countryId) {
        for (CountryOnGdx colony : coloniesOnMap) {
            if (colony.getCountryId() == countryId) {
                return colony;
            }
        }
        return null;
    }

    /**
     * Marks as not updated, and saves, every border that touches the country, any country it
     * annexed, or any of its colonies. Country ids match as "0"+id before '-' or '_'. Appending
     * '-' to the name lets the last segment match too. Example: id 5 and border "03-05" become
     * "03-05-", which contains "05-".
     */
    public void update(int countryId) {
        // country
        List<AnnexedCountry> annexedCountries = AnnexationController.getInstance().getAnnexedByCountryId(countryId);
        // colony
        List<Colony> colonies = ColoniesController.getInstance().getColoniesByColonizerId(countryId);

        if (bordersOnMap != null) {
            for (int i = bordersOnMap.size() - 1; i >= 0; i--) {
                BorderOnMap border = bordersOnMap.get(i);
                String string = border.getName();
                if (string.concat("-").contains("0".concat(String.valueOf(countryId)).concat("-")) ||
                        string.contains("0".concat(String.valueOf(countryId)).concat("_"))) {
                    border.setUpdated(false);
                    new DatabaseRepositoryImpl().update(border);
                }
                // country
                for (int j = annexedCountries.size() - 1; j >= 0; j--) {
                    AnnexedCountry countryForUpdate = annexedCountries.get(j);
                    if (border.getName().concat("-").contains("0".concat(String.valueOf(countryForUpdate.getCountryId())).concat("-")) ||
                            border.getName().contains("0".concat(String.valueOf(countryForUpdate.getCountryId())).concat("_"))) {
                        border.setUpdated(false);
                        new DatabaseRepositoryImpl().update(border);
                    }
                }
                // colony
                for (int j = colonies.size() - 1; j >= 0; j--) {
                    // The colony is looked up by id among the map colonies, and its map id is
                    // matched the same way.
                    CountryOnGdx colony = getColonyOnMapById(colonies.get(j).getId());
                    if (border.getName().concat("-").contains(colony.getMapId().concat("-")) ||
                            border.getName().contains(colony.getMapId().concat("_"))) {
                        border.setUpdated(false);
                        new DatabaseRepositoryImpl().update(border);
                    }
                }
            }
        }
    }

    /**
     * Marks every border as not updated and saves each one.
     */
    public void updateAll() {
        if (bordersOnMap != null) {
            for (int i = bordersOnMap.size() - 1; i >= 0; i--) {
                BorderOnMap border = bordersOnMap.get(i);
                border.setUpdated(false);
                new DatabaseRepositoryImpl().update(border);
            }
        }
    }

    /**
     * Marks the colony's borders as not updated, then clears the colony's stub flag. Each change
     * is saved.
     */
    public void updateColony(CountryOnGdx colony) {
        for (int j = bordersOnMap.size() - 1; j >= 0; j--) {
            if (bordersOnMap.get(j).getName().concat("-").contains(colony.getMapId().concat("-")) ||
                    bordersOnMap.get(j).getName().contains(colony.getMapId().concat("_"))) {
                bordersOnMap.get(j).setUpdated(false);
                new DatabaseRepositoryImpl().update(bordersOnMap.get(j));
            }
        }
        colony.setStubUpdated(false);
        new DatabaseRepositoryImpl().update(colony);
    }

    /**
     * Returns the first flagpole with this movement type and location, or null when none matches
     * or the flagpoles are not built.
     */
    public FlagpoleOnMap getFlagpoleByMovement(MovementType movementType, int locationCountryId) {
        if (flagpolesOnMap == null) return null;

        for (int i = 0; i < flagpolesOnMap.size(); i++) {
            FlagpoleOnMap flagpole = flagpolesOnMap.get(i);
            if (flagpole.movementType == movementType && flagpole.locationCountryId == locationCountryId) {
                return flagpole;
            }
        }
        return null;
    }

    /**
     * Dispatches on getType(false). Military and diplomatic types open a confirmation whose
     * callback cancels the action. DEFENCE sends spies at once, colonization types open their
     * details, and unlisted types do nothing.
     */
    public void onCancelMovementClicked(final MilitaryAction action) {
        switch (action.getType(false)) {
            case INVASION:
                showConfirmationMilitaryDialog(action);
                break;
            case SABOTEUR:
                showConfirmationMilitaryDialog(action);
                break;
            case ESPIONAGE:
                showConfirmationMilitaryDialog(action);
                break;
            case ALLIED_ARMY:
                showConfirmationAlliedMilitary(action);
                break;
            case DIPLOMACY_ASSET:
                showConfirmationDiplomacyDialog(action);
                break;
            case TRADE_ASSET:
                showConfirmationDiplomacyDialog(action);
                break;
            case ALLIED_ARMY_CAME:
                showConfirmationAlliedMilitary(action);
                break;
            case DEFENSIVE_ALLIANCE:
                showConfirmationDiplomacyDialog(action);
                break;
            case DEFENCE: {
                KievanLog.user("MilitaryCampaignsDataFragment -> user send spies to investigate attacking army");
                // The spy event gets the attacking country id plus the invasion id. The isSpy flag
                // is set to true.
                Bundle bundle = new BundleUtil().id(action.getCountryId()).get();
                bundle.putBoolean("isSpy", true);
                bundle.putInt("InvasionId", action.getInvasionId());
                GameEngineController.onEvent(EventType.SPY_SABOTAGE, bundle);
                break;
            }
            case COLONIZATION_PREPARATION:
            case COLONIZATION_ON_WAY:
            case COLONIZATION_EXPLORATION:
                GameEngineController.onEvent(EventType.COLONIZATION_DETAIL_INFO,
                        new BundleUtil().id(action.getInvasionId()).get());
                break;
            case ALLIED_ARMY_BOT:
            case ALLIED_ARMY_CAME_BOT:
                showConfirmationCountryDialog(action);
                break;
        }
    }

    private void showConfirmationAlliedMilitary(MilitaryAction action) {
        // The confirm callback is registered through StorageListener.put, and the returned value
        // goes into the bundle. Confirming cancels the action and then shows the troops-returning
        // info dialog.
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY,
                new BundleUtil().mes(R.string.confirmation_sure_to_withdraw_troops)
                .confirm(
                        StorageListener.put(() -> {
                            cancelCampaign(action);
                            GameEngineController.onEvent(EventType.BASE_INFO,
                                    new BundleUtil().mes(R.string.dialog_troops_returning_home).get());
                        })
                )
        .get());
    }

    private void showConfirmationCountryDialog(MilitaryAction action) {
        // After cancelling, a military info message is queued with a fixed country id and the
        // "title_allies" name key.
        GameEngineController.onEvent(EventType.COUNTRY_MESSAGE,
                new BundleUtil().id(action.getCountryId()).mes(R.string.confirmation_sure_no_need_help)
                .confirm(
                        StorageListener.put(() -> {
                            cancelCampaign(action);

                            Message message = new InfoMessage();
                            message.category = MessageCategory.MILITARY;
                            message.type = MessageType.ALLIED_ARMIES_DONE;
                            message.countryId = 61;
                            message.countryName = "title_allies";
                            message.resType = InfoMessageType.ALLIES_DONE_DUTY.toString();
                            GameEngineController.getInstance().getMessagesController().addMessage(message);
                        })
                )
                .get());
    }

    /**
     * Diplomacy cancels use the diplomacy confirmation event. The callback only cancels the
     * action.
     */
    private void showConfirmationDiplomacyDialog(MilitaryAction action) {
        GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG,
                new BundleUtil().mes(R.string.confirmation_cancel_campaign)
                .confirm(
                        StorageListener.put(() -> cancelCampaign(action))
                )
        .get());
    }

    /**
     * Invasion, sabotage and espionage cancels share the military confirmation event.
     */
    private void showConfirmationMilitaryDialog(MilitaryAction action) {
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY,
                new BundleUtil().mes(R.string.confirmation_cancel_campaign)
                .confirm(
                        StorageListener.put(() -> cancelCampaign(action))
                )
                .get());
    }

    /**
     * Routes a confirmed cancel to the controller that owns the action. Diplomatic types pass
     * country id and type, allied types pass the unique id. Unlisted types do nothing.
     */
    private void cancelCampaign(MilitaryAction action) {
        switch (action.getType(false)) {
            case SABOTEUR:
                KievanLog.user("MilitaryCampaignsDataFragment -> user returns saboteurs home");
                GameEngineController.getInstance().getSaboteurController().cancelMilitaryAction(action);
                break;
            case ESPIONAGE:
                KievanLog.user("MilitaryCampaignsDataFragment -> user returns spies home");
                GameEngineController.getInstance().getSpiesController().cancelMilitaryAction(action);
                break;
            case TRADE_ASSET:
                KievanLog.user("MilitaryCampaignsDataFragment -> user returns trade mission home");
                DiplomacyController.getInstance().cancelMilitaryAction(action.getCountryId(), action.getType(false));
                break;
            case DIPLOMACY_ASSET:
                KievanLog.user("MilitaryCampaignsDataFragment -> user returns trade mission home");
                DiplomacyController.getInstance().cancelMilitaryAction(action.getCountryId(), action.getType(false));
                break;
            case DEFENSIVE_ALLIANCE:
                KievanLog.user("MilitaryCampaignsDataFragment -> user returns trade mission home");
                DiplomacyController.getInstance().cancelMilitaryAction(action.getCountryId(), action.getType(false));
                break;
            case INVASION:
                KievanLog.user("MilitaryCampaignsDataFragment -> user returns invasion home");
                GameEngineController.getInstance().getInvasionController().cancelMilitaryAction(action);
                break;
            case ALLIED_ARMY:
                AlliedArmyController.getInstance().cancelMilitaryAction(action.getUniqueId());
                break;
            case ALLIED_ARMY_CAME:
                AlliedArmyController.getInstance().cancelMilitaryAction(action.getUniqueId());
                break;
            case ALLIED_ARMY_BOT:
                AlliedArmyController.getInstance().cancelMilitaryAction(action.getUniqueId());
                break;
            case ALLIED_ARMY_CAME_BOT:
                AlliedArmyController.getInstance().cancelMilitaryAction(action.getUniqueId());
                break;
        }
    }

    /**
     * Colonization
     */
    public boolean isColonizationPossibleByLand(int colonyId) {
        // The colony's map key is "!0" followed by the id, and a colony missing from the map gives
        // false. Borders come from GdxMap when it has loaded them, otherwise from bordersOnMap.
        // They are scanned from the end until isFindColony returns 1 (true) or 2 (false). A scan
        // that never decides gives false.
        KievanLog.log("MapController -> isColonizationPossibleByLand() colonyId=" + colonyId);

        boolean colonyFind = false;

        HashMap<String, CountryOnGdx> coloniesOnMap = getColoniesOnMapMap();
        String id = "!0".concat(String.valueOf(colonyId));
        CountryOnGdx colonyForCheck = coloniesOnMap.get(id);
        if (colonyForCheck == null) return false;

        if (GdxMap.bordersObjects != null) {
            for (int i = GdxMap.bordersObjects.getCount() - 1; i >= 0; i--) {
                String name = GdxMap.bordersObjects.get(i).getName();
                int result = isFindColony(name, id, coloniesOnMap);
                if (result == 1) {
                    colonyFind = true;
                    break;
                }
                if (result == 2) {
                    colonyFind = false;
                    break;
                }
            }
        } else {
            for (int i = bordersOnMap.size() - 1; i >= 0; i--) {
                String name = bordersOnMap.get(i).getName();
                int result = isFindColony(name, id, coloniesOnMap);
                if (result == 1) {
                    colonyFind = true;
                    break;
                }
                if (result == 2) {
                    colonyFind = false;
                    break;
                }
            }
        }
        return colonyFind;
    }

    /**
     * Returns 0 when the border does not involve id, 1 when its other side is a country or a
     * colonized colony, and 2 when the other side is a colony key missing from the map. Example:
     * id "!012" and name "05-!012" give "05", so 1. With "!012-!020" and !020 not colonized the
     * result is 0.
     */
    public int isFindColony(String name, String id, HashMap<String, CountryOnGdx> coloniesOnMap) {
        if (!name.contains("-")) {
            return 0;
        }

        if (name.concat("-").contains(id.concat("-"))) {
            int index = name.indexOf("-");
            String str1 = name.substring(0, index);
            String str2 = name.substring(index + 1);

            // If id is the left side, the right side is the neighbour. Otherwise the left side
            // already is the neighbour.
            if (str1.equals(id)) {
                str1 = str2;
            }

            if (str1.contains("!")) {
                CountryOnGdx coloniesOnGdx = coloniesOnMap.get(str1);
                if (coloniesOnGdx == null) return 2; // break
                if (!coloniesOnGdx.isColonized()) return 0;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Drops the stored name groups, clears the singleton and resets GdxMap's loading flag and
     * pixmap cache. The next getInstance builds everything again.
     */
    public void reset() {
        deleteAllMapNameGroups();
        ourInstance = null;
        GdxMap.firstLoadingSucces = false;
        GdxMap.pixmapCountryList = new HashMap<>();
    }

    /**
     * Never null, since the constructor substitutes an empty object.
     */
    public MapNameGroupsAndLines getMapNameGroupsAndLines() {
        return mapNameGroupsAndLines;
    }

    /**
     * Saves one named group with its coordinates through a new repository instance.
     */
    public void saveMapNameGroup(String textNameGroup, Vector2[] coords) {
        MapNameGroupsAndLinesRepository repository = new MapNameGroupsAndLinesRepository();
        repository.save(textNameGroup, coords);
    }

    /**
     * Saves the whole in-memory name group object.
     */
    public void saveAllMapNameGroups() {
        MapNameGroupsAndLinesRepository repository = new MapNameGroupsAndLinesRepository();
        repository.save(mapNameGroupsAndLines);
    }

    /**
     * Deletes one stored group by its map id.
     */
    public void deleteMapNameGroup(String mapId) {
        MapNameGroupsAndLinesRepository repository = new MapNameGroupsAndLinesRepository();
        repository.delete(mapId);
    }

    /**
     * Drops the entire name group table, not just its rows.
     */
    public void deleteAllMapNameGroups() {
        MapNameGroupsAndLinesRepository repository = new MapNameGroupsAndLinesRepository();
        repository.dropTable();
    }

    /**
     * Public entry point for the filtered action lookup below.
     */
    public List<MilitaryAction> getMilitaryActionsByType(MovementType fromType, int countryId, boolean esp) {
        return getAllMilitaryActionsByType(fromType, countryId, esp);
    }

    /**
     * Keeps non-spy actions whose movement type equals fromType, leaving out bot invasions. When
     * esp is false the action's country or target must also be countryId. When esp is true any
     * country passes.
     */
    private List<MilitaryAction> getAllMilitaryActionsByType(MovementType fromType, int countryId, boolean esp) {
        List<MilitaryAction> actions = getAllMilitaryActions();
        List<MilitaryAction> espList = new ArrayList<>();

        for (MilitaryAction action : actions) {
            if (action.isArmySpy()) continue;
            if ((esp || action.getCountryId() == countryId || action.getTargetCountryId() == countryId) && fromType.equals(MovementType.getType(action.getType(true))) &&
                    action.getType(true) != MilitaryActionType.INVASION_BOT) {
                espList.add(action);
            }
        }
        return espList;
    }

    /**
     * Returns the army-spy actions of every country listed as a value in exceptCountries, grouped
     * in the map's iteration order. When the map is null, a one-entry map for targetCountryId is
     * used. At least one of the two arguments must be non-null.
     */
    public List<MilitaryAction> getEspionageForCountries(Map<Integer, Integer> exceptCountries, Integer targetCountryId) {
        if (exceptCountries == null && targetCountryId != null) {
            exceptCountries = new HashMap<>();
            exceptCountries.put(targetCountryId, targetCountryId);
        }

        List<MilitaryAction> actions = getAllMilitaryActions();
        List<MilitaryAction> espionages = new ArrayList<>();

        for (Map.Entry<Integer, Integer> exceptCountry : exceptCountries.entrySet()) {
            for (MilitaryAction action : actions) {
                if (action.getCountryId() == exceptCountry.getValue() && action.isArmySpy()) {
                    espionages.add(action);
                }
            }
        }
        return espionages;
    }

    public void updateCountryPoints(final int id) {
        // The point update runs on its own single-thread executor, using the shared countryLines
        // list. Its callback posts to the main looper, so bot invasion movements are re-added on
        // the main thread.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.submit(() -> new ParserForMovementLines().updatePointsList(countryLines, id,
                () -> new Handler(Looper.getMainLooper()).post(() -> {
                    List<MilitaryAction> botActions = InvasionController.getInstance().getBotActions();
                    for (MilitaryAction action : botActions) {
                        addMovement(action);
                    }
                })));
        // shutdown still lets the submitted task finish, and it releases the thread once that task
        // is done.
        service.shutdown();
    }

    /**
     * Sets the days left on the first movement matching id and type. If that movement currently
     * owns a line, the line's days are updated too. The line geometry is not recomputed.
     */
    public void updateMovement(int uniqueId, MilitaryActionType type, int daysLeft) {
        if (movementsOnMap == null) return;

        for (MovementOnMap movementOnMap : movementsOnMap) {
            if (movementOnMap.id == uniqueId && movementOnMap.militaryActionType == type) {
                movementOnMap.daysLeft = daysLeft;

                for (MovementLineOnMap line : movementLinesOnMap) {
                    if (line.movementOnMap == movementOnMap) {
                        line.daysLeft = daysLeft;
                        return;
                    }
                }
                return;
            }
        }
    }
}
