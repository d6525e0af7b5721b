/*
 * Background task that fills the 3D battle's boat controller with warship units for one invasion,
 * then merges their models on the libgdx render thread. For a fresh battle it removes earlier boat
 * detachments, resets their cell markers, reads each side's warship count from the invasion and
 * the defending army, stores the counts in armyPotentials and spawns units. For a saved world it
 * either only merges, when world models are done, or rebuilds the units from saved instance data
 * first. execute must receive at least two integers; ints[1] is recorded as the boat count at
 * start and ints[0] is not read.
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

public class AsyncDownloadBoat extends AsyncTask<Integer, Void, Void> {
    private int invasionId;

    public AsyncDownloadBoat(int id) {
        invasionId = id;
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
    protected Void doInBackground(final Integer... ints) {
        GameController gameController = GameController.ourInstance();
        // Looked up once; the fresh-battle path reads its warships and country ids, so a missing
        // invasion would fail there.
        Invasion invasion = InvasionController.getInstance().getInvasionById(invasionId);

        if (!GameEngineController.getSave3DRepository().isSavedWorld()) {

            if (gameController.boatController.baseCollections.size() > 0) {
                // Each detachment's cell index is reset to -1 before the collections are cleared,
                // so no cell still points at a removed detachment.
                for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : gameController.boatController.baseCollections.entrySet()) {
                    CopyOnWriteArrayList<Detachment> detachments = entry.getValue();

                    for (Detachment detachment : detachments) {
                        gameController.cellController.getCells()
                                [detachment.getCellDetachment().getColumn()][detachment.getCellDetachment().getRow()]
                                .setIndexDetachment(-1);
                    }
                }
                gameController.boatController.baseCollections.clear();
            }
            gameController.boatController.clear();

            BigInteger enemyCavalry = BigInteger.ZERO;
            BigInteger playerCavalry = BigInteger.ZERO;
            // Writes into the shared start-count array for boats; an execute call with fewer than
            // two arguments throws here.
            GameEngineController.getSave3DGameController().countDetachmentsOnStart.get(TypeObjects.Boat)[1] = ints[1];

            // When the player is the invader, the player's count comes from the invasion and the
            // enemy's from the target country's defending army. Otherwise the roles are swapped.
            if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                playerCavalry = invasion.getWarships();
                List<ArmyUnit> defendingArmy = InvasionController.getInstance().getDefendingArmyForCountry(invasion.getTargetCountryId());

                // An index of -1 means the defending army has no warships, so that side's count
                // stays zero.
                int index = ArmyUnitFactory.getIndexByType(new ArrayList<>(defendingArmy), ArmyUnitType.WARSHIP);
                if (index > -1) {
                    // The amount is truncated toward zero, so 12.9 warships count as 12.
                    enemyCavalry = new BigDecimal(defendingArmy.get(index).getAmount()).setScale(0, RoundingMode.DOWN).toBigInteger();
                }
            } else {
                List<ArmyUnit> defendingArmy = InvasionController.getInstance().getDefendingArmyForPlayerCountry();

                int index = ArmyUnitFactory.getIndexByType(new ArrayList<>(defendingArmy), ArmyUnitType.WARSHIP);
                if (index > -1) {
                    playerCavalry = new BigDecimal(defendingArmy.get(index).getAmount()).setScale(0, RoundingMode.DOWN).toBigInteger();
                }
                enemyCavalry = invasion.getWarships();
            }
            // Stored as {player, enemy}; the same order is used in both branches.
            gameController.armyPotentials.put(TypeObjects.Boat, new BigInteger[]{playerCavalry, enemyCavalry});
            if (playerCavalry.compareTo(BigInteger.ZERO) > 0) {
                // Each side is spawned only when its count is positive, so a side with zero
                // warships gets no units.
                gameController.boatController.addUnits(Side.PLAYER, 135.0F, Vector3.Y, TypeObjects.Boat, 1, playerCavalry, true);
            }

            if (enemyCavalry.compareTo(BigInteger.ZERO) > 0) {
                gameController.boatController.addUnits(Side.BOT, -65.0F, Vector3.Y, TypeObjects.Boat, 1, enemyCavalry, true);
            }

            if (playerCavalry.compareTo(BigInteger.ZERO) > 0 || enemyCavalry.compareTo(BigInteger.ZERO) > 0) {
                // The merge is posted to the libgdx render thread instead of running on this
                // background thread, and only when at least one side was spawned.
                Gdx.app.postRunnable(() -> gameController.boatController.mergeModels(TypeObjects.Boat));
            }

        } else {
            if (gameController.worldModelsController.isDone()) {
                // The saved world's models are complete, so only the merge is needed and the boat
                // collections are left as they are.
                Gdx.app.postRunnable(() -> gameController.boatController.mergeModels(TypeObjects.Boat));
            } else {
                if (gameController.boatController.baseCollections.size() > 0) {
                    for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : gameController.boatController.baseCollections.entrySet()) {
                        CopyOnWriteArrayList<Detachment> detachments = entry.getValue();

                        for (Detachment detachment : detachments) {
                            gameController.cellController.getCells()[detachment.getCellDetachment().getColumn()][detachment.getCellDetachment().getRow()].setIndexDetachment(-1);
                        }
                    }
                    gameController.boatController.baseCollections.clear();
                }
                gameController.boatController.clear();

                // Boat entries may be absent from the save; in that case nothing is added, but the
                // merge is still posted.
                if (GameEngineController.getSave3DRepository().getAllDetachmentsInformation().get(TypeObjects.Boat) != null) {

                    for(CopyOnWriteArrayList<InstancedInfo> data : GameEngineController.getSave3DRepository().getAllDetachmentsInformation().get(TypeObjects.Boat)) {
                        gameController.boatController.addUnitsAfterSave(data);
                    }
                }
                Gdx.app.postRunnable(() -> gameController.boatController.mergeModels(TypeObjects.Boat));
            }
        }

        // Pauses 30 ms only while world models are still loading; an interruption is printed and
        // the task still returns normally.
        if (!gameController.worldModelsController.isDone())
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
    }
}
