/*
 * Holds the battle data kept across saves (saved and map-open flags, invasion id, detachment
 * counts per object type at the start, and groups of tree-effect cells) and passes each piece to
 * UserSettingsController through its save method. Cells in the tree groups are marked checked by
 * matching column and row. dispose also clears the stored save, resets the flags and id, and drops
 * the shared instance.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.utils.Disposable;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.EffectsData;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;

import java.util.ArrayList;
import java.util.EnumMap;

public class Save3DGameController implements Disposable {

    private static Save3DGameController save3DGameController;
    public boolean isGameSaved = false;
    public boolean isMapOpen = false;
    /**
     * -1 means no invasion set; dispose puts it back to -1.
     */
    public int invasionId = -1;
    public EnumMap<TypeObjects, Integer[]> countDetachmentsOnStart = new EnumMap<>(TypeObjects.class);
    public ArrayList<EffectsData> cellsForTreeEffectPosition = new ArrayList<>();

    private Save3DGameController() {
    }

    public static Save3DGameController ourInstance() {
        if (save3DGameController == null) {
            save3DGameController = new Save3DGameController();
        }

        return save3DGameController;
    }

    @Override
    public void dispose() {
        // Clears the stored save before resetting fields; because the static reference is nulled,
        // the next ourInstance returns a new object while references held elsewhere keep this
        // reset one.
        UserSettingsController.getInstance().clearSave();

        save3DGameController = null;
        isGameSaved = false;
        isMapOpen = false;
        invasionId = -1;

        if (cellsForTreeEffectPosition != null) {
            cellsForTreeEffectPosition.clear();
        }
    }

    public void saveCountDetachmentsOnStart() {
        UserSettingsController.getInstance().saveCountDetachmentsOnStart(countDetachmentsOnStart);
    }

    public void saveIdInvasion() {
        UserSettingsController.getInstance().saveInvasionId(invasionId);
    }

    public void saveTreeMassive() {
        UserSettingsController.getInstance().saveMassiveTree(cellsForTreeEffectPosition);
    }

    /**
     * Marks at most one cell: the first across all groups with the same column and row. The inner
     * break leaves the cell loop and isInside leaves the group loop; a cell with no match changes
     * nothing.
     */
    public void setCheckedCellOnSaved(Cell cell) {
        boolean isInside = false;

        for (EffectsData data : cellsForTreeEffectPosition) {
            for (Cell cellData : data.getMassiveTree()) {
                if (cellData.getColumn() == cell.getColumn() && cellData.getRow() == cell.getRow()) {
                    cellData.setChecked(true);
                    isInside = true;
                    break;
                }
            }

            if (isInside) {
                break;
            }
        }
    }

    /**
     * Clears the checked flag on every cell of every group, undoing setCheckedCellOnSaved.
     */
    public void setUnCheckedCellOnSaved() {
        for (EffectsData data : cellsForTreeEffectPosition) {
            for (Cell cellData : data.getMassiveTree()) {
                cellData.setChecked(false);
            }
        }
    }
}
