/*
 * Loads the bomber detachments of a 3D battle on an AsyncTask worker thread and leaves the model
 * merge to the libGDX render thread. doInBackground needs two Integers: the first goes to the
 * player's addUnits call, and the second goes to the bot's call and to the bomber start count.
 * Without a saved world, both sides are rebuilt from the invasion's horsemen and the opposing
 * horseman entry. With a saved world, loaded models are only re-merged, or else detachments are
 * rebuilt from saved InstancedInfo lists. All shared state lives in the GameController singleton:
 * bomberController, cellController, armyPotentials and isBoatAlone.
 */
package com.garvavo.alternativehistory20tgcentury.premium.helperClass;

import android.os.AsyncTask;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AsyncDownloadBomber extends AsyncTask<Integer, Void, Void> {

    /**
     * The invasion is looked up with this id only when doInBackground runs, not when the task is
     * built.
     */
    private int invasionId;

    public AsyncDownloadBomber(int invasionId) {
        this.invasionId = invasionId;
    }
    @Override
    protected Void doInBackground(Integer... voids) {

        GameController ourInstance = GameController.ourInstance();
        Invasion invasion = InvasionController.getInstance().getInvasionById(invasionId);

        if (!GameEngineController.getSave3DRepository().isSavedWorld()) {

            // Old detachments first free their grid cells by setting the cell index to -1. This
            // must come before the collections are cleared, since the detachments hold the only
            // column and row that locate those cells.
            if (ourInstance.bomberController.baseCollections.size() > 0) {
                for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : ourInstance.bomberController.baseCollections.entrySet()) {
                    for (Detachment detachment : entry.getValue()) {
                        ourInstance.cellController.getCells()[detachment.getCellDetachment().getColumn()]
                                [detachment.getCellDetachment().getRow()].setIndexDetachment(-1);
                    }
                }
                ourInstance.bomberController.baseCollections.clear();
            }

            ourInstance.bomberController.clear();

            BigInteger amountPlayer = BigInteger.ZERO;
            BigInteger amountBot = BigInteger.ZERO;

            // voids[1] becomes the second slot of the bomber start counts; with fewer than two
            // params this line throws ArrayIndexOutOfBoundsException.
            GameEngineController.getSave3DGameController().countDetachmentsOnStart.get(TypeObjects.Bomber)[1] = voids[1];

            // When the player invades, the player's total is the invasion's horsemen and the bot's
            // total is the horseman entry of the target country's defenders. When the player
            // defends, the roles swap and the player uses its own horseman entry. A missing entry
            // (index -1) leaves that side at zero.
            if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                amountPlayer = invasion.getHorsemen();
                List<ArmyUnit> defendArmy = InvasionController.getInstance().getDefendingArmyForCountry(invasion.getTargetCountryId());
                int defendIndex = ArmyUnitFactory.getIndexByType(new ArrayList<>(defendArmy), ArmyUnitType.HORSEMAN);
                if (defendIndex > -1) {
                    // The defender's amount is parsed as a decimal and truncated, so a value such
                    // as "12.7" becomes 12. The player-defender branch below parses it the same
                    // way.
                    amountBot = new BigDecimal(defendArmy.get(defendIndex).getAmount()).setScale(0, RoundingMode.DOWN).toBigInteger();
                }
            } else {
                List<ArmyUnit> attackArmy = InvasionController.getInstance().getDefendingArmyForPlayerCountry();
                int attackIndex = ArmyUnitFactory.getIndexByType(new ArrayList<>(attackArmy), ArmyUnitType.HORSEMAN);
                if (attackIndex > -1) {
                    amountPlayer = new BigDecimal(attackArmy.get(attackIndex).getAmount()).setScale(0, RoundingMode.DOWN).toBigInteger();
                }
                amountBot = invasion.getHorsemen();
            }

            ourInstance.armyPotentials.put(TypeObjects.Bomber, new BigInteger[]{amountPlayer, amountBot});

            // A side gets units only for a positive total, so with player 0 and bot 40 only the
            // bot call runs. The two sides pass opposite values, 90 and -90, together with
            // Vector3.Y.
            if (amountPlayer.compareTo(BigInteger.ZERO) > 0) {
                ourInstance.bomberController.addUnits(Side.PLAYER, 90f, Vector3.Y, TypeObjects.Bomber, voids[0], amountPlayer, true);
                // This flag is cleared whenever the player receives bombers; the infantry task
                // reads it when deciding on its tutorial units.
                ourInstance.isBoatAlone = false;
            }
            if (amountBot.compareTo(BigInteger.ZERO) > 0) {
                ourInstance.bomberController.addUnits(Side.BOT, -90f, Vector3.Y, TypeObjects.Bomber, voids[1], amountBot, true);
            }

            // postRunnable moves the merge to the render thread; it is skipped only when both
            // totals are zero or less.
            if (amountPlayer.compareTo(BigInteger.ZERO) > 0 || amountBot.compareTo(BigInteger.ZERO) > 0) {
                Gdx.app.postRunnable(() -> {
                    ourInstance.bomberController.mergeModels(TypeObjects.Bomber);
                });
            }
        } else {

            // The saved world is already loaded and its detachments exist, so only the merge is
            // requested again.
            if (ourInstance.worldModelsController.isDone()) {
                Gdx.app.postRunnable(() -> {
                    ourInstance.bomberController.mergeModels(TypeObjects.Bomber);
                });
            } else {

                // The saved world is not loaded yet, so this does the same cell reset and clear as
                // the fresh path, then rebuilds from the save.
                if (ourInstance.bomberController.baseCollections.size() > 0) {
                    for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : ourInstance.bomberController.baseCollections.entrySet()) {
                        for (Detachment detachment : entry.getValue()) {
                            ourInstance.cellController.getCells()[detachment.getCellDetachment().getColumn()]
                                    [detachment.getCellDetachment().getRow()].setIndexDetachment(-1);
                        }
                    }
                    ourInstance.bomberController.baseCollections.clear();
                }

                ourInstance.bomberController.clear();

                // If the save has no bomber entry the rebuild is skipped, but the merge is still
                // posted.
                boolean isEmptyDetachments = GameEngineController.getSave3DRepository().getAllDetachmentsInformation().get(TypeObjects.Bomber) == null;
                if (!isEmptyDetachments) {
                    for (CopyOnWriteArrayList<InstancedInfo> detachments : GameEngineController.getSave3DRepository().getAllDetachmentsInformation().get(TypeObjects.Bomber)) {
                        ourInstance.bomberController.addUnitsAfterSave(detachments);
                    }
                }

                Gdx.app.postRunnable(() -> {
                    ourInstance.bomberController.mergeModels(TypeObjects.Bomber);
                });
            }

        }


        // The worker pauses 40 ms only while world models are unfinished; an interrupt just prints
        // its stack trace, and the task still returns.
        if (!ourInstance.worldModelsController.isDone()) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
    }
}
