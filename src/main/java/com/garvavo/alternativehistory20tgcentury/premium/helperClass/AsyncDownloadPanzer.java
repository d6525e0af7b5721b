/*
 * Builds the panzer detachments for a 3D battle on an AsyncTask worker thread, working through the
 * shared GameController singleton. For a new battle it resets the panzer controller and takes each
 * side's strength from two places: the invasion's spearmen for the invader, and the defender's
 * SPEARMAN army unit for the other side. It stores both counts in armyPotentials and adds units
 * for each side whose count is positive. For a saved world it either only re-merges the models,
 * when world models are already done, or rebuilds the detachments from the saved InstancedInfo
 * lists. Every model merge is posted to the libGDX render thread instead of running on this
 * worker.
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
import static com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects.Panzer;

public class AsyncDownloadPanzer extends AsyncTask<Integer, Void, Void> {

    /**
     * Looked up in InvasionController only when the task runs; the constructor just stores it.
     */
    private int invasionId;

    public AsyncDownloadPanzer(int invasionId) {
        this.invasionId = invasionId;
    }

    @Override
    protected void onPreExecute () {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(final Integer... params) {
        final GameController controller = GameController.ourInstance();
        if (!getSave3DRepository().isSavedWorld()) {
            // Before the collections are cleared, every cell that holds a current panzer
            // detachment gets its detachment index set to -1.
            if(controller.panzerController.baseCollections.size() > 0) {
                for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>>
                        entry : controller.panzerController.baseCollections.entrySet()) {
                    for (final Detachment detachment : entry.getValue()) {
                        controller.cellController.getCells()[detachment.getCellDetachment().getColumn()][detachment.getCellDetachment().getRow()].setIndexDetachment(-1);
                    }
                }
                controller.panzerController.baseCollections.clear();
            }
            controller.panzerController.clear();
            Invasion invasion = InvasionController.getInstance().getInvasionById(invasionId);
            BigInteger playerParams = BigInteger.ZERO;
            BigInteger botParams = BigInteger.ZERO;
            // Needs a Panzer entry already present in countDetachmentsOnStart, otherwise get
            // returns null and this assignment throws; slot 1 receives the bot's argument.
            getSave3DGameController().countDetachmentsOnStart.get(TypeObjects.Panzer)[1] = params[1];
            // Example: the player invades with 500 spearmen and the target's SPEARMAN unit holds
            // 120.9, so playerParams is 500 and botParams is 120. If the target has no SPEARMAN
            // unit, the negative index leaves botParams at zero.
            if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                playerParams = invasion.getSpearmen();
                List<ArmyUnit> armyUnit = InvasionController.getInstance().getDefendingArmyForCountry(invasion.getTargetCountryId());
                int armyIndex = ArmyUnitFactory.getIndexByType(new ArrayList<>(armyUnit), ArmyUnitType.SPEARMAN);
                if (armyIndex > -1) {
                    botParams = new BigDecimal(armyUnit.get(armyIndex).getAmount()).setScale(0, RoundingMode.DOWN).toBigInteger();
                }
            } else {
                List<ArmyUnit> armyUnit = InvasionController.getInstance().getDefendingArmyForPlayerCountry();
                int armyIndex = ArmyUnitFactory.getIndexByType(new ArrayList<>(armyUnit), ArmyUnitType.SPEARMAN);
                if (armyIndex > -1) {
                    // The amount is parsed as a decimal and truncated toward zero, the same as
                    // the other branch, so "12.7" becomes 12.
                    playerParams = new BigDecimal(armyUnit.get(armyIndex).getAmount()).setScale(0, RoundingMode.DOWN).toBigInteger();
                }
                botParams = invasion.getSpearmen();
            }
            // Stored as {player, bot} even when both counts are zero.
            controller.armyPotentials.put(TypeObjects.Panzer, new BigInteger[]{playerParams, botParams});
            if (playerParams.compareTo(BigInteger.ZERO) > 0) {
                // Player units face 90 degrees about the Y axis and bot units face -90, so the
                // sides face opposite ways. isBoatAlone becomes false only when the player
                // actually receives panzers.
                controller.panzerController.addUnits(PLAYER, 90f, Vector3.Y, Panzer, params[0], playerParams, true);
                controller.isBoatAlone = false;
            }
            if (botParams.compareTo(BigInteger.ZERO) > 0) {
                controller.panzerController.addUnits(BOT, -90f, Vector3.Y, Panzer, params[1], botParams, true);
            }
            // A merge is queued only when at least one side received units; with both counts zero
            // nothing is posted.
            if (playerParams.compareTo(BigInteger.ZERO) > 0 || botParams.compareTo(BigInteger.ZERO) > 0) {
                Gdx.app.postRunnable(() -> controller.panzerController.mergeModels(Panzer));
            }
        } else {
            // For a saved world whose models are already done, the existing panzers are kept and
            // only re-merged.
            if (controller.worldModelsController.isDone()) {
                Gdx.app.postRunnable(() -> controller.panzerController.mergeModels(Panzer));
            } else {
                if(controller.panzerController.baseCollections.size() > 0) {
                    for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>>
                            entry : controller.panzerController.baseCollections.entrySet()) {
                        for (final Detachment detachment : entry.getValue()) {
                            controller.cellController.getCells()[detachment.getCellDetachment().getColumn()][detachment.getCellDetachment().getRow()].setIndexDetachment(-1);
                        }
                    }
                    controller.panzerController.baseCollections.clear();
                }
                controller.panzerController.clear();
                // If the save has no Panzer entry, the controller stays empty, but the merge below
                // is still posted.
                boolean isEmptyPlayerAndBotArrays = true;
                if(getSave3DRepository().getAllDetachmentsInformation().get(TypeObjects.Panzer) != null) {
                    isEmptyPlayerAndBotArrays = false;
                }
                if(!isEmptyPlayerAndBotArrays) {
                    for (CopyOnWriteArrayList<InstancedInfo> detachment : getSave3DRepository().getAllDetachmentsInformation().get(TypeObjects.Panzer)) {
                        // Each saved list describes one detachment and is rebuilt on its own.
                        controller.panzerController.addUnitsAfterSave(detachment);
                    }
                }
                Gdx.app.postRunnable(() -> controller.panzerController.mergeModels(Panzer));
            }
        }
        // Only while world models are still loading does the worker pause 50 ms before returning,
        // which delays onPostExecute by that much; an interruption is printed and otherwise
        // ignored.
        if(!controller.worldModelsController.isDone()) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);
    }
}
