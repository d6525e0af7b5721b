/*
 * Builds the submarine detachments for a 3D battle on an AsyncTask worker thread through the
 * shared GameController, following the same steps as the panzer loader but counting siege weapons.
 * A new battle resets the submarine controller and takes the invader's strength from the invasion
 * and the defender's from its SIEGE_WEAPON army unit. It stores both counts in armyPotentials and
 * adds units for each side whose count is positive. A saved world is either only re-merged or
 * rebuilt from the saved InstancedInfo lists, and each merge is posted to the libGDX render
 * thread.
 */
package com.garvavo.alternativehistory20tgcentury.premium.helperClass;

import android.os.AsyncTask;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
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

import static com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController.getSave3DGameController;
import static com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController.getSave3DRepository;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.Side.BOT;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.Side.PLAYER;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects.Submarine;

public class AsyncDownloadSubmarine extends AsyncTask<Integer, Void, Void> {

    private int invasionId;

    public AsyncDownloadSubmarine(int invasionId) {
        this.invasionId = invasionId;
    }

    @Override
    protected Void doInBackground(final Integer... params) {
        final GameController controller = GameController.ourInstance();
        // The invasion is fetched before the saved-world check, so the lookup happens on both
        // paths even though only the new-battle path reads it; if getInvasionById returns null,
        // the invader check throws.
        Invasion invasion = InvasionController.getInstance().getInvasionById(invasionId);
        if (!getSave3DRepository().isSavedWorld()) {
            // Cells of the existing submarine detachments get index -1 before the collections are
            // emptied.
            if(controller.submarineController.baseCollections.size() > 0) {
                for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>>
                        entry : controller.submarineController.baseCollections.entrySet()) {
                    for (final Detachment detachment : entry.getValue()) {
                        controller.cellController.getCells()[detachment.getCellDetachment().getColumn()][detachment.getCellDetachment().getRow()].setIndexDetachment(-1);
                    }
                }
                controller.submarineController.baseCollections.clear();
            }
            controller.submarineController.clear();
            BigInteger playerParams = BigInteger.ZERO;
            BigInteger botParams = BigInteger.ZERO;
            // Requires a Submarine entry in countDetachmentsOnStart; slot 1 receives the bot's
            // argument.
            getSave3DGameController().countDetachmentsOnStart.get(TypeObjects.Submarine)[1] = params[1];
            // Example: a bot invading with 40 siege weapons against a player whose SIEGE_WEAPON
            // unit holds 15.0 gives botParams 40 and playerParams 15. A player without that unit
            // keeps playerParams at zero and gets no submarines.
            if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                playerParams = invasion.getSiegeWeapon();
                List<ArmyUnit> armyUnit = InvasionController.getInstance().getDefendingArmyForCountry(invasion.getTargetCountryId());
                int armyIndex = ArmyUnitFactory.getIndexByType(new ArrayList<>(armyUnit), ArmyUnitType.SIEGE_WEAPON);
                if (armyIndex > -1) {
                    // The decimal amount is truncated toward zero, so "3.9" becomes 3. The player
                    // branch below truncates its amount the same way.
                    botParams = new BigDecimal(armyUnit.get(armyIndex).getAmount()).setScale(0, RoundingMode.DOWN).toBigInteger();
                }
            } else {
                List<ArmyUnit> armyUnit = InvasionController.getInstance().getDefendingArmyForPlayerCountry();
                int armyIndex = ArmyUnitFactory.getIndexByType(new ArrayList<>(armyUnit), ArmyUnitType.SIEGE_WEAPON);
                if (armyIndex > -1) {
                    playerParams = new BigDecimal(armyUnit.get(armyIndex).getAmount()).setScale(0, RoundingMode.DOWN).toBigInteger();
                }
                botParams = invasion.getSiegeWeapon();
            }
            // Stored as {player, bot} even when both counts are zero.
            controller.armyPotentials.put(TypeObjects.Submarine, new BigInteger[]{playerParams, botParams});
            if (playerParams.compareTo(BigInteger.ZERO) > 0) {
                // The player side faces 90 degrees and the bot side -90 degrees about Y. Unlike
                // the panzer path, adding submarines leaves isBoatAlone unchanged.
                controller.submarineController.addUnits(PLAYER, 90f, Vector3.Y, Submarine, 1, playerParams, true);
            }
            if (botParams.compareTo(BigInteger.ZERO) > 0) {
                controller.submarineController.addUnits(BOT, -90f, Vector3.Y, Submarine, 1, botParams, true);
            }
            // The merge is posted only when at least one side received submarines.
            if (playerParams.compareTo(BigInteger.ZERO) > 0 || botParams.compareTo(BigInteger.ZERO) > 0) {
                Gdx.app.postRunnable(() -> controller.submarineController.mergeModels(Submarine));
            }
        } else {
            // If the models are already done, the existing submarines are kept and only re-merged.
            if (controller.worldModelsController.isDone()) {
                Gdx.app.postRunnable(() -> controller.submarineController.mergeModels(Submarine));
            } else {
                if(controller.submarineController.baseCollections.size() > 0) {
                    for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>>
                            entry : controller.submarineController.baseCollections.entrySet()) {
                        for (final Detachment detachment : entry.getValue()) {
                            controller.cellController.getCells()[detachment.getCellDetachment().getColumn()][detachment.getCellDetachment().getRow()].setIndexDetachment(-1);
                        }
                    }
                    controller.submarineController.baseCollections.clear();
                }
                controller.submarineController.clear();
                // A save without a Submarine entry leaves the controller empty, yet the merge
                // below is still posted.
                boolean isEmptyPlayerAndBotArrays = true;
                if(getSave3DRepository().getAllDetachmentsInformation().get(TypeObjects.Submarine) != null) {
                    isEmptyPlayerAndBotArrays = false;
                }
                if(!isEmptyPlayerAndBotArrays) {
                    for (CopyOnWriteArrayList<InstancedInfo> detachment : getSave3DRepository().getAllDetachmentsInformation().get(TypeObjects.Submarine)) {
                        controller.submarineController.addUnitsAfterSave(detachment);
                    }
                }
                Gdx.app.postRunnable(() -> controller.submarineController.mergeModels(Submarine));
            }
        }
        // Unlike the panzer loader, this 30 ms pause runs on every path and delays onPostExecute;
        // an interruption is printed and otherwise ignored.
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

}
