/*
 * Holds the 3D battle's grid of cells in one shared instance and finds which cell a tapped x/z
 * point falls in. It also keeps ground-explosion decals: one is added per cell unless that cell is
 * already flagged, and all of them are drawn each frame through a DecalBatch created lazily from
 * the camera. The selected cell is stored only in tutorial steps that allow it. dropping rebuilds
 * an empty grid, while dispose also releases the batch and drops the shared instance.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;

import java.util.ArrayList;

public class CellController implements Disposable {
    private static CellController cellController;
    private DecalBatch decalBatch;

    private Cell[][] cells;
    private ArrayList<Decal> decals;

    private Cell selectedCell;


    public CellController() {
    	if(cells != null)
    		cells = null;
    	// The grid is indexed [x][y], or [column][row], as addCell and initCellsAfterSave use it.
    	// Its sizes come from the map's height and width constants.
    	cells = new Cell[Map3DConstants.COUNT_CELLS_HEIGHT][Map3DConstants.COUNT_CELLS_WIDTH];
        decals = new ArrayList<>();

        selectedCell = null;
    }

    public static CellController ourInstance() {
        if (cellController == null) {
            cellController = new CellController();
        }
        return cellController;
    }

    public void addCell(int x, int y, Cell cell) {
        cells[x][y] = cell;
    }

    public void clearIndexes() {
        // A non-null first cell is taken to mean the grid is filled. Every cell's detachment index
        // is then set to -1.
        if (cells != null && cells[0][0] != null) {
            for (int x = 0; x < cells.length; x++) {
                for (int y = 0; y < cells[x].length; y++) {
                    cells[x][y].setIndexDetachment(-1);
                }
            }
        }
    }

    public void createExplosionOnCell(Cell cell) {
        if (!cell.isThereAnImageOfAnExplosion()) {
            Texture texture = TextureFactory.ourInstance().getGroundExplosian();
            TextureRegion region = new TextureRegion(texture);
            // The cell's explosion flag stops a second decal from being added for the same cell.
            // The decal uses alpha blending and is placed at height 3, offset from the cell's far
            // corner (X2, Z2).
            Decal decal = Decal.newDecal(190f, 188f, region, true);
            decal.setRotation(0f, 90f, 0f);
            decal.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            decal.setPosition(new Vector3(cell.getX2() - 197.5f, 3f, cell.getZ2() - 197.5f));
            decals.add(decal);

            cell.setThereAnImageOfAnExplosion(true);
        }
    }

    @Override
    public void dispose() {
        cellController = null;

        if (decalBatch != null) {
            decalBatch.dispose();
        }
        decals.clear();

        selectedCell = null;
        if(cells != null)
        	cells = null;
    }

    public Cell[][] getCells() {
        return cells;
    }

    public Cell getSelectedCell() {
        return selectedCell;
    }

    /**
     * find the cell containing the given x/z point
     */
    public Cell getTapCell(float x, float y) {
        // Returns the first cell whose bounds strictly contain the point, with y compared against
        // z. A point exactly on an edge, or a grid that is not filled, gives null.
        if (cells != null && cells[0][0] != null) {
            for (int i = 0; i < cells.length; i++) {
                for (int j = 0; j < cells[i].length; j++) {
                    if (x > cells[i][j].getX()) {
                        if (x < cells[i][j].getX2()) {
                            if (y > cells[i][j].getZ()) {
                                if (y < cells[i][j].getZ2()) {
                                    return cells[i][j];
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    public void initCellsAfterSave(ArrayList<Cell> cells) {
        for (Cell c : cells) {
            // Only the ground type is restored from each saved cell, found by its column and row.
            // The saved cell's other data is not copied.
            this.cells[c.getColumn()][c.getRow()].setGround(c.getGround());
        }
    }

    public void releaseBatch() {
        if (decalBatch != null) {
            decalBatch.dispose();
            decalBatch = null;
        }
    }

    public void renderExplosionOnTerrain(Camera camera) {
        // The batch is tied to the camera given on the first call. releaseBatch drops it, so the
        // next call builds one for the current camera.
        if (decalBatch == null) {
            decalBatch = new DecalBatch(new CameraGroupStrategy(camera));
        }

        // Decals are added again on every frame because a DecalBatch empties its contents on
        // flush.
        if (decals.size() > 0) {
            for (Decal decal : decals) {
                decalBatch.add(decal);
            }

            decalBatch.flush();
        }
    }

    public void setSelectedCell(Cell selectedCell) {
        // Example by tutorial step: -1 stores any value, including null; 3 also stores anything; 1
        // is always ignored. Any other step stores only a non-null cell, because && binds tighter
        // than ||.
        if (GameController.ourInstance().interactiveController.getStep() == -1 ||
                (GameController.ourInstance().interactiveController.getStep() != 1) && selectedCell != null ||
                GameController.ourInstance().interactiveController.getStep() == 3) {
            this.selectedCell = selectedCell;
        }
    }
    /**
     * Starts a fresh empty grid, explosion list and selection on the same instance. The decal
     * batch and the singleton are kept.
     */
    public void dropping() {
    	if(cells != null)
        	cells = null;
    	cells = new Cell[Map3DConstants.COUNT_CELLS_HEIGHT][Map3DConstants.COUNT_CELLS_WIDTH];
        decals = new ArrayList<>();

        selectedCell = null;
    }
}
