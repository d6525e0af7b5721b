/*
 * Loads the infantry detachments of a 3D battle, fed from swordsman counts, on an AsyncTask worker
 * thread and leaves the model merge to the libGDX render thread. doInBackground needs two
 * Integers: the first goes to the player's addUnits call, and the second goes to the bot's call
 * and to the Infantryman start count. Without a saved world, both sides are rebuilt from the
 * invasion and the opposing army, plus extra bot units while the 3D tutorial is unfinished. With a
 * saved world, loaded models are only re-merged, or else rebuilt from saved InstancedInfo lists.
 * State is shared through the GameController singleton.
 */
package com.garvavo.alternativehistory20tgcentury.premium.helperClass;

import android.os.AsyncTask;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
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

public class AsyncDownloadInfantryman extends AsyncTask<Integer, Void, Void> {

    private int invasionId;

    public AsyncDownloadInfantryman(int invasionId) {
        this.invasionId = invasionId;
    }

    @Override
    protected Void doInBackground(Integer... voids) {
        GameController ourInstance = GameController.ourInstance();
        if (!GameEngineController.getSave3DRepository().isSavedWorld()) {

            // Each old detachment resets its cell to index -1 before the collections are cleared,
            // because only the detachments know which cells they held.
            if (ourInstance.infantrymanController.baseCollections.size() > 0) {
                for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : ourInstance.infantrymanController.baseCollections.entrySet()) {
                    for (Detachment detachment : entry.getValue()) {
                        ourInstance.cellController.getCells()[detachment.getCellDetachment().getColumn()]
                                [detachment.getCellDetachment().getRow()].setIndexDetachment(-1);
                    }
                }
                ourInstance.infantrymanController.baseCollections.clear();
            }

            ourInstance.infantrymanController.clear();

            // Here the invasion is fetched only on the fresh path, just before its swordsmen are
            // read.
            Invasion invasion = InvasionController.getInstance().getInvasionById(invasionId);

            BigInteger amountPlayer = BigInteger.ZERO;
            BigInteger amountBot = BigInteger.ZERO;

            // When the player invades, the player's total comes from the invasion's swordsmen and
            // the bot's total from the target country's swordsman entry. When the player defends,
            // the player's own swordsman entry faces the invasion's swordsmen. A missing entry
            // keeps that side at zero.
            if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                amountPlayer = invasion.getSwordsmen();
                List<ArmyUnit> defendArmy = InvasionController.getInstance().getDefendingArmyForCountry(invasion.getTargetCountryId());
                int defendIndex = ArmyUnitFactory.getIndexByType(new ArrayList<>(defendArmy), ArmyUnitType.SWORDSMAN);
                if (defendIndex > -1) {
                    // Truncating decimal parse, so "8.9" gives 8. The player-defender branch uses
                    // the same truncating parse.
                    amountBot = new BigDecimal(defendArmy.get(defendIndex).getAmount()).setScale(0, RoundingMode.DOWN).toBigInteger();
                }
            } else {
                List<ArmyUnit> attackArmy = InvasionController.getInstance().getDefendingArmyForPlayerCountry();
                int attackIndex = ArmyUnitFactory.getIndexByType(new ArrayList<>(attackArmy), ArmyUnitType.SWORDSMAN);
                if (attackIndex > -1) {
                    amountPlayer = new BigDecimal(attackArmy.get(attackIndex).getAmount()).setScale(0, RoundingMode.DOWN).toBigInteger();
                }
                amountBot = invasion.getSwordsmen();
            }

            // voids[1] goes to the second slot of the Infantryman start counts; with fewer than
            // two params this line throws.
            GameEngineController.getSave3DGameController().countDetachmentsOnStart.get(TypeObjects.Infantryman)[1] = voids[1];

            ourInstance.armyPotentials.put(TypeObjects.Infantryman, new BigInteger[]{amountPlayer, amountBot});

            // Player units are added before the tutorial check, because adding them clears
            // isBoatAlone, which that check reads.
            if (amountPlayer.compareTo(BigInteger.ZERO) > 0) {
                ourInstance.infantrymanController.addUnits(Side.PLAYER, 90f, Vector3.Y, TypeObjects.Infantryman, voids[0], amountPlayer, true);
                ourInstance.isBoatAlone = false;
            }

            // While the 3D tutorial is unfinished and isBoatAlone is false, three bot infantry are
            // added. The flag may have been set above or already be false from elsewhere, such as
            // the bomber or catapult task. The call passes 1 where the real calls pass a voids
            // value, and false as the last flag. These units come on top of amountBot, are not
            // counted in armyPotentials, and do not by themselves trigger the merge below.
            if (!UserSettingsController.getInstance().is3DTutorialEnd() && !ourInstance.isBoatAlone) {
                ourInstance.infantrymanController.addUnits(Side.BOT, -90f, Vector3.Y, TypeObjects.Infantryman, 1, BigInteger.valueOf(3), false);
            }

            if (amountBot.compareTo(BigInteger.ZERO) > 0) {
                ourInstance.infantrymanController.addUnits(Side.BOT, -90f, Vector3.Y, TypeObjects.Infantryman, voids[1], amountBot, true);
            }


            // The merge is posted to the render thread only when the player or bot total is
            // positive; with player 0 and bot 0 nothing is posted.
            if (amountPlayer.compareTo(BigInteger.ZERO) > 0 || amountBot.compareTo(BigInteger.ZERO) > 0) {
                Gdx.app.postRunnable(() -> {
                    ourInstance.infantrymanController.mergeModels(TypeObjects.Infantryman);
                });
            }

        } else {

            // The saved world is already loaded, so only the merge is posted again.
            if (ourInstance.worldModelsController.isDone()) {
                Gdx.app.postRunnable(() -> {
                    ourInstance.infantrymanController.mergeModels(TypeObjects.Infantryman);
                });
            } else {

                // The saved world is not loaded yet, so this clears as in the fresh path, then
                // rebuilds each saved InstancedInfo list through addUnitsAfterSave; no tutorial
                // units are added here.
                if (ourInstance.infantrymanController.baseCollections.size() > 0) {
                    for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : ourInstance.infantrymanController.baseCollections.entrySet()) {
                        for (Detachment detachment : entry.getValue()) {
                            ourInstance.cellController.getCells()[detachment.getCellDetachment().getColumn()]
                                    [detachment.getCellDetachment().getRow()].setIndexDetachment(-1);
                        }
                    }
                    ourInstance.infantrymanController.baseCollections.clear();
                }

                ourInstance.infantrymanController.clear();

                // If the save has no Infantryman entry the rebuild is skipped, but the merge is
                // still posted.
                boolean isEmptyDetachments = GameEngineController.getSave3DRepository().getAllDetachmentsInformation().get(TypeObjects.Infantryman) == null;
                if (!isEmptyDetachments) {
                    for (CopyOnWriteArrayList<InstancedInfo> detachments : GameEngineController.getSave3DRepository().getAllDetachmentsInformation().get(TypeObjects.Infantryman)) {
                        ourInstance.infantrymanController.addUnitsAfterSave(detachments);
                    }
                }

                Gdx.app.postRunnable(() -> {
                    ourInstance.infantrymanController.mergeModels(TypeObjects.Infantryman);
                });
            }

        }

        // The worker waits 30 ms only while world models are unfinished; an interrupt is printed,
        // and the task returns normally.
        if (!ourInstance.worldModelsController.isDone()) {
            try {
                Thread.sleep(30);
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
