/*
 * Loads the siege-weapon detachments of a 3D battle, fed from archer counts, on an AsyncTask
 * worker thread and leaves the model merge to the libGDX render thread. doInBackground needs two
 * Integers: the first goes to the player's addUnits call, and the second goes to the bot's call
 * and to the Siege_Weapon start count. Without a saved world, both sides are rebuilt from the
 * invasion and the opposing army. With a saved world, loaded models are only re-merged, or else
 * rebuilt from saved InstancedInfo lists. It works on the GameController singleton's
 * catapultController, cellController, armyPotentials, isBoatAlone and isPause.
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

public class AsyncDownloadCatapult extends AsyncTask<Integer, Void, Void> {

    /**
     * This id is resolved to an Invasion only when the task runs.
     */
    private int invasionId;

    public AsyncDownloadCatapult(int invasionId) {
        this.invasionId = invasionId;
    }

    @Override
    protected Void doInBackground(Integer... voids) {

        GameController ourInstance = GameController.ourInstance();
        Invasion invasion = InvasionController.getInstance().getInvasionById(invasionId);

        if (!GameEngineController.getSave3DRepository().isSavedWorld()) {

            // Each old detachment's cell must be freed (index -1) before the collections are
            // cleared, since the detachments carry the column and row of those cells; otherwise
            // the cells would keep stale indices.
            if (ourInstance.catapultController.baseCollections.size() > 0) {
                for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : ourInstance.catapultController.baseCollections.entrySet()) {
                    for (Detachment detachment : entry.getValue()) {
                        ourInstance.cellController.getCells()[detachment.getCellDetachment().getColumn()]
                                [detachment.getCellDetachment().getRow()].setIndexDetachment(-1);
                    }
                }
                ourInstance.catapultController.baseCollections.clear();
            }

            ourInstance.catapultController.clear();

            BigInteger amountPlayer = BigInteger.ZERO;
            BigInteger amountBot = BigInteger.ZERO;

            // voids[1] fills the second slot of the Siege_Weapon start counts, so at least two
            // params are required.
            GameEngineController.getSave3DGameController().countDetachmentsOnStart.get(TypeObjects.Siege_Weapon)[1] = voids[1];

            // When the player invades, the player's total is the invasion's archers and the bot's
            // total is the archer entry of the target country's defenders. When the player
            // defends, the player uses its own archer entry and the bot uses the invasion's
            // archers. A missing entry leaves that side at zero.
            if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                amountPlayer = invasion.getArchers();
                List<ArmyUnit> defendArmy = InvasionController.getInstance().getDefendingArmyForCountry(invasion.getTargetCountryId());
                int defendIndex = ArmyUnitFactory.getIndexByType(new ArrayList<>(defendArmy), ArmyUnitType.ARCHER);
                if (defendIndex > -1) {
                    // Decimal parse with truncation toward zero, so fractional stored amounts are
                    // accepted here, as in the other branch.
                    amountBot = new BigDecimal(defendArmy.get(defendIndex).getAmount()).setScale(0, RoundingMode.DOWN).toBigInteger();
                }
            } else {
                List<ArmyUnit> attackArmy = InvasionController.getInstance().getDefendingArmyForPlayerCountry();
                int attackIndex = ArmyUnitFactory.getIndexByType(new ArrayList<>(attackArmy), ArmyUnitType.ARCHER);
                if (attackIndex > -1) {
                    amountPlayer = new BigDecimal(attackArmy.get(attackIndex).getAmount()).setScale(0, RoundingMode.DOWN).toBigInteger();
                }
                amountBot = invasion.getArchers();
            }

            // The totals are stored as {player, bot} under Siege_Weapon, the same key the units
            // are created with.
            ourInstance.armyPotentials.put(TypeObjects.Siege_Weapon, new BigInteger[]{amountPlayer, amountBot});

            // Only a positive total creates units; for player 25 and bot 0, just the PLAYER call
            // runs and isBoatAlone is cleared.
            if (amountPlayer.compareTo(BigInteger.ZERO) > 0) {
                ourInstance.catapultController.addUnits(Side.PLAYER, 90f, Vector3.Y, TypeObjects.Siege_Weapon, voids[0], amountPlayer, true);
                ourInstance.isBoatAlone = false;
            }
            if (amountBot.compareTo(BigInteger.ZERO) > 0) {
                ourInstance.catapultController.addUnits(Side.BOT, -90f, Vector3.Y, TypeObjects.Siege_Weapon, voids[1], amountBot, true);
            }

            // Unlike the bomber and infantry tasks, this one also clears isPause whenever either
            // side got units; when both totals are zero, neither the flag nor the merge is
            // touched.
            if (amountPlayer.compareTo(BigInteger.ZERO) > 0 || amountBot.compareTo(BigInteger.ZERO) > 0) {
                ourInstance.isPause = false;
                Gdx.app.postRunnable(() -> {
                    ourInstance.catapultController.mergeModels(TypeObjects.Siege_Weapon);
                });
            }
        } else {

            // The saved world is already loaded, so only the merge is posted again.
            if (ourInstance.worldModelsController.isDone()) {
                Gdx.app.postRunnable(() -> {
                    ourInstance.catapultController.mergeModels(TypeObjects.Siege_Weapon);
                });
            } else {

                // The saved world is not loaded yet, so this clears as in the fresh path, then
                // rebuilds each saved InstancedInfo list through addUnitsAfterSave.
                if (ourInstance.catapultController.baseCollections.size() > 0) {
                    for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : ourInstance.catapultController.baseCollections.entrySet()) {
                        for (Detachment detachment : entry.getValue()) {
                            ourInstance.cellController.getCells()[detachment.getCellDetachment().getColumn()]
                                    [detachment.getCellDetachment().getRow()].setIndexDetachment(-1);
                        }
                    }
                    ourInstance.catapultController.baseCollections.clear();
                }

                ourInstance.catapultController.clear();

                // If the save has no Siege_Weapon entry nothing is rebuilt, though the merge is
                // still posted.
                boolean isEmptyDetachments = GameEngineController.getSave3DRepository().getAllDetachmentsInformation().get(TypeObjects.Siege_Weapon) == null;
                if (!isEmptyDetachments) {
                    for (CopyOnWriteArrayList<InstancedInfo> detachments : GameEngineController.getSave3DRepository().getAllDetachmentsInformation().get(TypeObjects.Siege_Weapon)) {
                        ourInstance.catapultController.addUnitsAfterSave(detachments);
                    }
                }

                Gdx.app.postRunnable(() -> {
                    ourInstance.catapultController.mergeModels(TypeObjects.Siege_Weapon);
                });
            }
        }

        // Unlike the bomber and infantry tasks, this 30 ms pause runs on every path; an interrupt
        // is only printed.
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
