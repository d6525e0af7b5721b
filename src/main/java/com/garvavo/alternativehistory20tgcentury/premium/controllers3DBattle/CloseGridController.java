/*
 * Works out where the selected detachment may move on a board of columns 0 to 9 and rows 0 to 17,
 * outlines that area as a mesh, and puts sword decals under bot units it can attack.
 * WavePropagation floods step distances outward in eight directions inside a window set by
 * calculatePlace. getPath floods toward one target and walks the distances back, and normalizePath
 * tags, trims and, on a gap, retries nearby targets. drawTerritory keeps only cells whose route
 * fits the step budget and draws their borders from grid. Distances, the step counter, window
 * bounds and cell lists are shared fields, so toNormalArray resets the board before each flood.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Effect;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MapType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Position;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One shared set of working fields serves getPath, WavePropagation, normalizePath and
 * drawTerritory, and these methods overwrite it in turn, including across the recursion between
 * getPath and normalizePath. A second path query started before the first returns would therefore
 * overwrite the first one's state.
 */
public class CloseGridController implements Disposable {

    /**
     * Created lazily by ourInstance and set back to null by dispose.
     */
    private static CloseGridController closeGridController;

    private CellController cellController;
    /**
     * Cells reached by the current flood. WavePropagation empties it on every call, a drawing
     * flood refills it from grid, and drawTerritory filters it. The nested routing floods that
     * getPath starts also empty it.
     */
    private CopyOnWriteArrayList<Cell> cellsWhichAreAvailable;
    /**
     * Distance board for the flood, taken once in the constructor as a clone of the outer array
     * from cellController. Java array clone is shallow, so at that moment the column arrays and
     * Cell objects are the ones cellController holds. In it, -1 marks an open unvisited cell, -2 a
     * blocked one, and values from 0 up give the ring count from the start.
     */
    private Cell[][] cells;
    private GameController gameController;
    /**
     * Route under construction in getPath, listed from the target back toward the start. It is
     * cleared on each call, including the nested retries started from normalizePath.
     */
    private ArrayList<Cell> readyPath;
    /**
     * Jagged array built by a drawing flood (isSunk true). Index 0 is the window's first column,
     * and each entry holds that column's reached, occupied or lake cells in row order; columns
     * with none stay null. drawTerritory reads it, so a drawing flood has to run before
     * drawTerritory.
     */
    private Cell[][] grid;
    /**
     * Colour phase for dashed borders: changeColor flips it, and toLastStateColor reads back the
     * colour that the last flip produced.
     */
    private boolean isWhite = false;
    /**
     * Search window from calculatePlace. The Y pair bounds columns (0 to 9) and the X pair bounds
     * rows (0 to 17). The flood, isPathAllowed, correctDiagonalAttack and the fallback targets in
     * normalizePath stay inside it.
     */
    private int positionStartY = -1;
    private int positionFinishY = -1;
    private int positionStartX = -1;
    private int positionFinishX = -1;
    /**
     * Extent of the cells actually reached, using the same column (Y) and row (X) terms. A drawing
     * flood that is not an attack sets it to the start cell and widens it as cells are labelled.
     * drawTerritory and isPlayerOrLake read it to keep lake cells.
     */
    private int CurrentStartY = -1;
    private int CurrentFinishY = -1;
    private int CurrentStartX = -1;
    private int CurrentFinishX = -1;
    private boolean isVisibleBorder = false;
    /**
     * Flood ring counter. WavePropagation leaves it one past the last ring it expanded, and
     * getPath counts it back down to 0 while walking the route. No other flood may run between
     * those two steps.
     */
    private int step = 0;
    /**
     * Snapshot of the available cells, appended in drawTerritory. The nested routing floods that
     * getPath starts empty cellsWhichAreAvailable but leave this list alone, so drawTerritory
     * iterates this one. botInRange, isSelectedCellOnGrid and isPlayerOrLake read it afterwards.
     * Within this class, only a drawing flood empties it.
     */
    private CopyOnWriteArrayList<Cell> copyCellsWhichAreAvailable;
    /**
     * Clone of the cell that getPath is currently routing to. The flood stops once it labels the
     * cell with the same row and column, and normalizePath cuts the route there.
     */
    private Cell finishCell;
    /**
     * Clone of the first target, kept while normalizePath retries nearby cells so that each retry
     * can still append the real target. It is reset to null whenever a result or a failure is
     * returned.
     */
    private Cell saveFinishCell = null;
    private boolean isSelectedArch = false;
    /**
     * Grid cells that were put into cellsWhichAreAvailable while grid was built. drawTerritory
     * removes them again at its end, so afterwards only the snapshot keeps them.
     */
    private ArrayList<Cell> cellsToBeDeleted;
    /**
     * One flag per fallback target in normalizePath. Each flag is set before its retry, so each of
     * the eight neighbours is tried at most once per query. Any set flag means the running getPath
     * call is a retry.
     */
    private boolean isCallOne, isCallTwo, isCallThree, isCallFour, isCallFive, isCallSix, isCallSeven, isCallEighth;
    /**
     * Dashes per cell edge. With this value incX and incZ are 400 / 5 = 80 units, so five segments
     * span 400 units along each axis.
     */
    private int countSteps = 5;
    private float incZ;
    private float incX;
    /**
     * Cells that received a sword. A cell is appended even when no sword texture is loaded and no
     * decal is made.
     */
    private ArrayList<Cell> cellsWithSwords = new ArrayList<>();
    /**
     * Decals under bot units that the selected detachment can attack, handed out by
     * getSwordUnderBotsUnits. CopyOnWriteArrayList lets a reader iterate while this class clears
     * or appends.
     */
    private CopyOnWriteArrayList<Decal> swordUnderBotsUnits;

    /**
     * True when the current flood's finishCell holds a bot detachment. It stops the reach extent
     * from growing and changes which clicked cells correctDiagonalAttack numbers.
     */
    private boolean isAttack = false;
    /**
     * Builds the instance on the first call. After dispose nulls the field, the next call builds a
     * fresh one.
     */
    public static CloseGridController ourInstance() {
        if (closeGridController == null) {
            closeGridController = new CloseGridController();
        }
        return closeGridController;
    }

    /**
     * Field initialisers run before this body, so countSteps is already 5 when incZ and incX are
     * computed. The board copy and the controller references are taken once, from the instances
     * current at construction.
     */
    public CloseGridController() {
        incZ = 400.0F / countSteps;
        incX = 400.0F / countSteps;
        cellController = CellController.ourInstance();
        readyPath = new ArrayList<>();
        cells = cellController.getCells().clone();
        swordUnderBotsUnits = new CopyOnWriteArrayList<>();
        gameController = GameController.ourInstance();
        cellsWhichAreAvailable = new CopyOnWriteArrayList<>();
        copyCellsWhichAreAvailable = new CopyOnWriteArrayList<>();
    }

    /**
     * Drops all retry state: the saved and current targets and the eight fallback flags.
     */
    private void clear() {
        saveFinishCell = null;
        toDefaultValue();
        finishCell = null;
    }

    /**
     * Compares row and column rather than identity, so a clone of the detachment's cell still
     * counts as the start.
     */
    private boolean isStartCellInArray(ArrayList<Cell> path) {
        for (int i = 0; i < path.size(); i++) {
            if (path.get(i).getRow() == gameController.selectedDetachments.getCellDetachment().getRow()
                    && path.get(i).getColumn() == gameController.selectedDetachments.getCellDetachment().getColumn()) {
                return  true;
            }
        }
        return false;
    }

    /**
     * Returns true when each consecutive pair of cells is an orthogonal or diagonal neighbour,
     * meaning row and column each differ by at most one and not both by zero. When the start cell
     * is absent it is appended for the check, so the link to the start is tested too, and it is
     * removed again before returning true. An empty list yields true, and a cell repeated back to
     * back yields false. Example: (row 3, column 4) then (row 4, column 5) passes; (row 3, column
     * 4) then (row 5, column 4) fails.
     */
    private boolean isPathSmooth(ArrayList<Cell> path) {
        boolean isCellRegular;
        boolean isStartCell;
        isStartCell = true;
        if (!isStartCellInArray(path)) {
            isStartCell = false;
            path.add(gameController.selectedDetachments.getCellDetachment());
        }

        for (int i = 0; i < path.size(); i++) {
            int row = i + 1;
            if (row <= path.size() - 1) {
                // First test: same column, rows one apart. Next: same row, columns one apart.
                // Last: a diagonal, where both differ by exactly one.
                isCellRegular = (path.get(i).getColumn() == path.get(row).getColumn()) && ((path.get(i).getRow() - path.get(row).getRow() == 1) || (path.get(i).getRow() - path.get(row).getRow() == -1));
                if (!isCellRegular) {
                    isCellRegular = (path.get(i).getRow() == path.get(row).getRow()) && ((path.get(i).getColumn() - path.get(row).getColumn() == 1) || (path.get(i).getColumn() - path.get(row).getColumn() == -1));
                    if (!isCellRegular) {
                        isCellRegular = ((path.get(i).getRow() - path.get(row).getRow() == 1) || (path.get(i).getRow() - path.get(row).getRow() == -1))
                                && ((path.get(i).getColumn() - path.get(row).getColumn() == 1) || (path.get(i).getColumn() - path.get(row).getColumn() == -1));
                        if (!isCellRegular) {
                            return false;
                        }
                    }
                }
            }
        }

        if (!isStartCell) {
            path.remove(gameController.selectedDetachments.getCellDetachment());
        }
        return true;
    }

    /**
     * Records the cell. When the sword texture is loaded, it also places a 395 by 390 decal at the
     * cell centre, halfway between X and X2 and between Z and Z2, 1.5 units up, pitched 90 degrees
     * and alpha-blended. Example: a cell spanning X 800 to 1200 and Z 400 to 800 gets its sword at
     * (1000, 1.5, 600).
     */
    public void addSwordsUnderBotsUnits(Cell cell) {
        cellsWithSwords.add(cell);
        gameController.getDetachmentByIndex(cell.getIndexDetachment());
        if (TextureFactory.ourInstance().getSword() != null) {
            Decal decal = Decal.newDecal(395, 390, new TextureRegion(TextureFactory.ourInstance().getSword()), true);
            decal.setRotation(0f, 90f, 0f);
            decal.setBlending(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);
            decal.setPosition(
                    cell.getX() + (cell.getX2() - cell.getX()) / 2f,
                    1.5f,
                    cell.getZ() + (cell.getZ2() - cell.getZ()) / 2f);
            swordUnderBotsUnits.add(decal);
        }
    }

    /**
     * Flips the phase and returns the next dash colour: white when the phase was set, red
     * otherwise. Successive calls therefore alternate, starting with red from a cleared phase.
     */
    private Color changeColor() {
        if (isWhite) {
            isWhite = false;
            return Color.WHITE;
        } else {
            isWhite = true;
            return Color.RED;
        }
    }

    /**
     * Returns the colour that the last changeColor call produced, without flipping. After a red
     * dash the phase is set, and red comes back here.
     */
    private Color toLastStateColor() {
        if (isWhite) {
            return Color.RED;
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Draws the border for two kinds of cell and returns true when it did, so that drawTerritory
     * skips its own side tests for this segment. A cell holding another player detachment that is
     * in the snapshot gets all four side strips in the current dash colour. A lake cell that is in
     * the snapshot or inside the reach extent, and whose row neighbour is lake, gets three strips,
     * leaving open the side shared with that neighbour so the pair is outlined as one shape. Every
     * other cell returns false.
     */
    private boolean isPlayerOrLake(Cell gridCell, MeshPartBuilder builder, float x, float z, float y, float rang) {
        if (isPlayerUnit(gridCell) && (gameController.selectedDetachments.getCellDetachment().getColumn() != gridCell.getColumn()
                || gameController.selectedDetachments.getCellDetachment().getRow() != gridCell.getRow())) {
            if (!copyCellsWhichAreAvailable.contains(gridCell)) {
                return false;
            }
            builder.setColor(toLastStateColor());
            // Sides in order: toward row + 1 at X2, toward row - 1 at X, then toward column + 1 at
            // Z2 and column - 1 at Z. Each strip is rang wide and one 80-unit segment long, y
            // units above the cell.
            builder.rect(gridCell.getX2(), gridCell.getY() + y, z,
                    gridCell.getX2(), gridCell.getY() + y, z + incZ,
                    gridCell.getX2() + rang, gridCell.getY() + y, z + incZ,
                    gridCell.getX2() + rang, gridCell.getY() + y, z,
                    0, -1, 0);
            builder.rect(gridCell.getX(), gridCell.getY() + y, z,
                    gridCell.getX(), gridCell.getY() + y, z + incZ,
                    gridCell.getX() + rang, gridCell.getY() + y, z + incZ,
                    gridCell.getX() + rang, gridCell.getY() + y, z,
                    0, -1, 0);
            builder.rect(x, gridCell.getY() + y, gridCell.getZ2(),
                    x , gridCell.getY() + y, gridCell.getZ2() + rang,
                    x + incX, gridCell.getY() + y, gridCell.getZ2() + rang,
                    x + incX, gridCell.getY() + y, gridCell.getZ2(),
                    0, -1, 0);
            builder.rect(x, gridCell.getY() + y, gridCell.getZ(),
                    x, gridCell.getY() + y, gridCell.getZ() + rang,
                    x + incX, gridCell.getY() + y, gridCell.getZ() + rang,
                    x + incX, gridCell.getY() + y, gridCell.getZ(),
                    0, -1, 0);
            return true;
        } else if (gridCell.getGround() == TypeObjects.Lake) {
                // Lake cells need only be in the snapshot or inside the reach extent, because
                // drawTerritory may already have removed a kept lake from the snapshot.
                if (copyCellsWhichAreAvailable.contains(gridCell) || (gridCell.getRow() <= CurrentFinishX && gridCell.getRow() >= CurrentStartX
                        && gridCell.getColumn() <= CurrentFinishY && gridCell.getColumn() >= CurrentStartY)) {

                    builder.setColor(toLastStateColor());

                    // Lake neighbour at row + 1: the shared X2 side stays open, and the X, Z2 and
                    // Z sides are drawn. 17 is the last row index.
                    if (gridCell.getRow()  + 1 <= 17 && cellController.getCells()[gridCell.getColumn()][gridCell.getRow()  + 1].getGround() == TypeObjects.Lake) {
                        builder.rect(gridCell.getX(), gridCell.getY() + y, z,
                                gridCell.getX(), gridCell.getY() + y, z + incZ,
                                gridCell.getX() + rang, gridCell.getY() + y, z + incZ,
                                gridCell.getX() + rang, gridCell.getY() + y, z,
                                0, -1, 0);
                        builder.rect(x, gridCell.getY() + y, gridCell.getZ2(),
                                x, gridCell.getY() + y, gridCell.getZ2() + rang,
                                x + incX, gridCell.getY() + y, gridCell.getZ2() + rang,
                                x + incX, gridCell.getY() + y, gridCell.getZ2(),
                                0, -1, 0);
                        builder.rect(x, gridCell.getY() + y, gridCell.getZ(),
                                x, gridCell.getY() + y, gridCell.getZ() + rang,
                                x + incX, gridCell.getY() + y, gridCell.getZ() + rang,
                                x + incX, gridCell.getY() + y, gridCell.getZ(),
                                0, -1, 0);
                        return true;
                    } else if (gridCell.getRow()  - 1 >= 0 && cellController.getCells()[gridCell.getColumn()][gridCell.getRow()  - 1].getGround() == TypeObjects.Lake) {
                        builder.rect(gridCell.getX2(), gridCell.getY() + y, z,
                                gridCell.getX2(), gridCell.getY() + y, z + incZ,
                                gridCell.getX2() + rang, gridCell.getY() + y, z + incZ,
                                gridCell.getX2() + rang, gridCell.getY() + y, z,
                                0, -1, 0);
                        builder.rect(x, gridCell.getY() + y, gridCell.getZ2(),
                                x, gridCell.getY() + y, gridCell.getZ2() + rang,
                                x + incX, gridCell.getY() + y, gridCell.getZ2() + rang,
                                x + incX, gridCell.getY() + y, gridCell.getZ2(),
                                0, -1, 0);
                        builder.rect(x, gridCell.getY() + y, gridCell.getZ(),
                                x, gridCell.getY() + y, gridCell.getZ() + rang,
                                x + incX, gridCell.getY() + y, gridCell.getZ() + rang,
                                x + incX, gridCell.getY() + y, gridCell.getZ(),
                                0, -1, 0);
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * True while getPath is running as one of normalizePath's fallback retries.
     */
    private boolean isRecursiveCall() {
        return isCallOne || isCallTwo || isCallThree || isCallFour || isCallFive || isCallSix || isCallSeven || isCallEighth;
    }

    /**
     * Clears the eight fallback flags. Without this, a finished query would keep blocking the same
     * neighbours in the next one.
     */
    public void toDefaultValue() {
        isCallOne = false;
        isCallTwo = false;
        isCallThree = false;
        isCallFour = false;
        isCallFive = false;
        isCallSix = false;
        isCallSeven = false;
        isCallEighth = false;
    }

    /**
     * Turns the raw route from getPath into the result. It reverses the route to run start to
     * target, tags each cell's Position with its move direction, cuts the route at finishCell,
     * drops a cell from some right-angle turns, and appends the target if it fell off. If the
     * route has a gap, it retries getPath on a free cell around the original target and returns
     * that result. When no fallback is left it returns an empty list. On success it resets the
     * retry state.
     */
    private ArrayList<Cell> normalizePath(ArrayList<Cell> path, boolean isSunk, Detachment detachment, TypeObjects typeObjects, boolean isAttack) {
        ArrayList<Cell> pathWithOutHole = new ArrayList<>();
        // Refers to path itself until the cut below replaces it with a new list.
        ArrayList<Cell> regularPath = path;
        boolean isStopSecond = false;
        // getPath lists the target first; after reversing, the start end comes first.
        if (path.size() > 0) {
            Collections.reverse(path);
        }

        // Routes of three or more cells: each cell is tagged with its move to the next. Same row
        // with column falling by one is TOP, column rising is DOWN; any row fall is LEFT and any
        // row rise is RIGHT, so a diagonal step is tagged by its row change. When the selected
        // cell is on the route, the next cell takes the same tag and is skipped. Otherwise each
        // cell is tagged on its own.
        if (path.size() > 2) {
            for (int i = 0; i < path.size(); i++) {
                int step = i + 1;
                if (step <= path.size() - 1) {
                    if ((path.get(i).getRow() == path.get(step).getRow()) && (path.get(i).getColumn() - path.get(step).getColumn() == 1)) {
                        path.get(i).setPosition(Position.TOP);
                        if (!path.contains(cellController.getSelectedCell())) {
                            continue;
                        }
                        path.get(step).setPosition(Position.TOP);
                    } else if ((path.get(i).getRow() == path.get(step).getRow()) && (path.get(i).getColumn() - path.get(step).getColumn() == -1)) {
                        path.get(i).setPosition(Position.DOWN);
                        if (!path.contains(cellController.getSelectedCell())) {
                            continue;
                        }
                        path.get(step).setPosition(Position.DOWN);
                    } else if (path.get(i).getRow() - path.get(step).getRow() == 1) {
                        path.get(i).setPosition(Position.LEFT);
                        if (!path.contains(cellController.getSelectedCell())) {
                            continue;
                        }
                        path.get(step).setPosition(Position.LEFT);
                    } else if (path.get(i).getRow() - path.get(step).getRow() == -1) {
                        path.get(i).setPosition(Position.RIGHT);
                        if (!path.contains(cellController.getSelectedCell())) {
                            continue;
                        }
                        path.get(step).setPosition(Position.RIGHT);
                    } else {
                        // The step is not to a neighbouring cell, for example the same cell twice
                        // or a two-row jump, so neither cell is tagged.
                        continue;
                    }
                    // следующая ячейка уже получила позицию, пропускаем её
                    i = step;
                } else {
                    // The last cell is tagged from the move that reached it: moving to a higher
                    // column gives DOWN, to a higher row gives RIGHT, consistent with the pair
                    // rules above.
                    if ((path.get(i).getRow() == path.get(i - 1).getRow()) && (path.get(i).getColumn() - path.get(i - 1).getColumn() == 1)) {
                        path.get(i).setPosition(Position.DOWN);
                    } else if ((path.get(i).getRow() == path.get(i - 1).getRow()) && (path.get(i).getColumn() - path.get(i - 1).getColumn() == -1)) {
                        path.get(i).setPosition(Position.TOP);
                    } else if (path.get(i).getRow() - path.get(i - 1).getRow() == 1) {
                        path.get(i).setPosition(Position.RIGHT);
                    } else if (path.get(i).getRow() - path.get(i - 1).getRow() == -1) {
                        path.get(i).setPosition(Position.LEFT);
                    }
                }
            }

            // Cuts after the first cell that matches finishCell by row and column. In a retry, the
            // original target that getPath put first now sits after it and is cut off; it is added
            // back at the end. If finishCell is not found, the whole route stays.
            for (int i = 0; i < path.size(); i++) {
                if (finishCell.getRow() == path.get(i).getRow() && path.get(i).getColumn() == finishCell.getColumn()) {
                    regularPath = new ArrayList<>(path.subList(0, i + 1));
                    break;
                }
            }

            // With four or more cells, the cell at i + 2 is removed when: cell i shares its row
            // with i + 1 and its column with i + 2; both later cells are empty; and either a cell
            // was already removed or the route ends on an empty cell. Example: (row 2, column 3),
            // (row 2, column 4), (row 3, column 3) drops the last. Any removal sets isStopSecond,
            // which turns off the gap retry below.
            if (regularPath.size() >= 4) {
                int posId = 0;
                for (int i = 0; i < regularPath.size(); i++) {
                    int step = i + 2;
                    if (step <= regularPath.size() - 1) {
                        if (regularPath.get(i).getRow() == regularPath.get(i + 1).getRow()
                            && (regularPath.get(i).getColumn() == regularPath.get(step).getColumn())) {
                            if (regularPath.get(step).getIndexDetachment() == -1
                                && regularPath.get(i + 1).getIndexDetachment() == -1 && (posId > 0 || regularPath.get(regularPath.size() - 1).getIndexDetachment() == -1)) {
                                regularPath.remove(regularPath.get(step));
                                posId ++;
                                isStopSecond = true;
                            }
                        }
                    }
                }
            }

            pathWithOutHole.addAll(regularPath);
            // finishCell is appended only when it differs from the last cell in both row and
            // column. A last cell sharing the target's row or column leaves the route as it is.
            if (finishCell.getColumn() != regularPath.get(regularPath.size() - 1).getColumn()
                    && finishCell.getRow() != regularPath.get(regularPath.size() - 1).getRow()) {
                pathWithOutHole.add(finishCell);
            }
        } else if (path.size() == 1) {
            // A single cell gets the detachment's cell put in front, so the result still runs from
            // start to target.
            path.add(0, gameController.selectedDetachments.getCellDetachment());
            pathWithOutHole.addAll(path);
        } else if (path.size() == 2) {
            // Both cells share one tag, taken from the first to the second. The row change is
            // tested first here, so a diagonal pair is tagged RIGHT or LEFT.
            if (path.get(0).getRow() - path.get(1).getRow() == -1) {
                path.get(1).setPosition(Position.RIGHT);
                path.get(0).setPosition(Position.RIGHT);
            } else if (path.get(0).getRow() - path.get(1).getRow() == 1) {
                path.get(0).setPosition(Position.LEFT);
                path.get(1).setPosition(Position.LEFT);
            } else if (path.get(0).getColumn() - path.get(1).getColumn() == -1) {
                path.get(1).setPosition(Position.DOWN);
                path.get(0).setPosition(Position.DOWN);
            } else if (path.get(0).getColumn() - path.get(1).getColumn() == 1) {
                path.get(1).setPosition(Position.TOP);
                path.get(0).setPosition(Position.TOP);
            }
            pathWithOutHole.add(path.get(0));
            pathWithOutHole.add(path.get(1));
        }

        // A gapped route means the backward walk in getPath found no matching neighbour on some
        // ring. During a retry, a gapped route also gets the detachment's cell appended.
        boolean pathSmooth = isPathSmooth(pathWithOutHole);
        if (isRecursiveCall() && pathWithOutHole.size() > 0 && !pathSmooth) {
            pathWithOutHole.add(gameController.selectedDetachments.getCellDetachment());
        }

        // путь с разрывом: пробуем построить путь к соседним ячейкам вокруг цели
        if (!pathSmooth && !isStopSecond) {
            // The original target is saved only on the first failure, so deeper retries still pick
            // their neighbours around it.
            if (saveFinishCell == null) {
                saveFinishCell = finishCell.cloneCurrentCell();
            }
            if (saveFinishCell.getIndexDetachment() <= -1 && pathSmooth) {
                pathWithOutHole.clear();
                clear();
                return pathWithOutHole;
            }

            // Fallback order around the saved target as (column, row) offsets: (+1,+1), (+1,-1),
            // (-1,-1), (-1,+1), then (+2,+2), (+2,-2), (-2,-2), (-2,+2). Each must lie in the
            // window, hold no detachment, be neither lake nor sea, and be untried. Its flag is set
            // before the nested getPath, so the chain ends after at most eight retries. Example: a
            // target at column 4, row 6 tries column 5, row 7 first.
            int col = saveFinishCell.getColumn();
            int row = saveFinishCell.getRow();

            if (col + 1 <= positionFinishY && row + 1 <= positionFinishX
                    && cellController.getCells()[col + 1][row + 1].getIndexDetachment() == -1
                    && cellController.getCells()[col + 1][row + 1].getGround() != TypeObjects.Lake
                    && cellController.getCells()[col + 1][row + 1].getGround() != TypeObjects.Sea
                    && !isCallTwo) {
                isCallTwo = true;
                return getPath(cellController.getCells()[col + 1][row + 1], isSunk, detachment, typeObjects, isAttack);
            }
            if (col + 1 <= positionFinishY && row - 1 >= positionStartX
                    && cellController.getCells()[col + 1][row - 1].getIndexDetachment() == -1
                    && cellController.getCells()[col + 1][row - 1].getGround() != TypeObjects.Lake
                    && cellController.getCells()[col + 1][row - 1].getGround() != TypeObjects.Sea
                    && !isCallFour) {
                isCallFour = true;
                return getPath(cellController.getCells()[col + 1][row - 1], isSunk, detachment, typeObjects, isAttack);
            }
            if (col - 1 >= positionStartY && row - 1 >= positionStartX
                    && cellController.getCells()[col - 1][row - 1].getIndexDetachment() == -1
                    && cellController.getCells()[col - 1][row - 1].getGround() != TypeObjects.Lake
                    && cellController.getCells()[col - 1][row - 1].getGround() != TypeObjects.Sea
                    && !isCallOne) {
                isCallOne = true;
                return getPath(cellController.getCells()[col - 1][row - 1], isSunk, detachment, typeObjects, isAttack);
            }
            if (col - 1 >= positionStartY && row + 1 <= positionFinishX
                    && cellController.getCells()[col - 1][row + 1].getIndexDetachment() == -1
                    && cellController.getCells()[col - 1][row + 1].getGround() != TypeObjects.Sea
                    && cellController.getCells()[col - 1][row + 1].getGround() != TypeObjects.Lake
                    && !isCallThree) {
                isCallThree = true;
                return getPath(cellController.getCells()[col - 1][row + 1], isSunk, detachment, typeObjects, isAttack);
            }
            if (col + 2 <= positionFinishY && row + 2 <= positionFinishX
                    && cellController.getCells()[col + 2][row + 2].getIndexDetachment() == -1
                    && cellController.getCells()[col + 2][row + 2].getGround() != TypeObjects.Lake
                    && cellController.getCells()[col + 2][row + 2].getGround() != TypeObjects.Sea
                    && !isCallFive) {
                isCallFive = true;
                return getPath(cellController.getCells()[col + 2][row + 2], isSunk, detachment, typeObjects, isAttack);
            }
            if (col + 2 <= positionFinishY && row - 2 >= positionStartX
                    && cellController.getCells()[col + 2][row - 2].getIndexDetachment() == -1
                    && cellController.getCells()[col + 2][row - 2].getGround() != TypeObjects.Lake
                    && cellController.getCells()[col + 2][row - 2].getGround() != TypeObjects.Sea
                    && !isCallSix) {
                isCallSix = true;
                return getPath(cellController.getCells()[col + 2][row - 2], isSunk, detachment, typeObjects, isAttack);
            }
            if (col - 2 >= positionStartY && row - 2 >= positionStartX
                    && cellController.getCells()[col - 2][row - 2].getIndexDetachment() == -1
                    && cellController.getCells()[col - 2][row - 2].getGround() != TypeObjects.Lake
                    && cellController.getCells()[col - 2][row - 2].getGround() != TypeObjects.Sea
                    && !isCallSeven) {
                isCallSeven = true;
                return getPath(cellController.getCells()[col - 2][row - 2], isSunk, detachment, typeObjects, isAttack);
            }
            if (col - 2 >= positionStartY && row + 2 <= positionFinishX
                    && cellController.getCells()[col - 2][row + 2].getIndexDetachment() == -1
                    && cellController.getCells()[col - 2][row + 2].getGround() != TypeObjects.Sea
                    && cellController.getCells()[col - 2][row + 2].getGround() != TypeObjects.Lake
                    && !isCallEighth) {
                isCallEighth = true;
                return getPath(cellController.getCells()[col - 2][row + 2], isSunk, detachment, typeObjects, isAttack);
            }

            // No usable neighbour is left, so the query fails with an empty list rather than null
            // and the retry state is cleared.
            pathWithOutHole.clear();
            clear();
            return pathWithOutHole;
        }

        // After a successful retry, the original target is appended when it differs from the last
        // cell in both row and column, so the route ends on the cell first asked for.
        if (saveFinishCell != null && pathWithOutHole.get(pathWithOutHole.size() - 1).getColumn() != saveFinishCell.getColumn()
                && pathWithOutHole.get(pathWithOutHole.size() - 1).getRow() != saveFinishCell.getRow()) {
            pathWithOutHole.add(saveFinishCell);
        }

        // Resets the retry state so the next query starts with no retry in progress.
        toDefaultValue();
        saveFinishCell = null;
        finishCell = null;

        return pathWithOutHole;
    }

    public boolean isVisibleBorder() {
        return isVisibleBorder;
    }

    public void setVisibleBorder(boolean visibleBorder) {
        isVisibleBorder = visibleBorder;
    }

    private void showCells() {
        StringBuilder cellModels = new StringBuilder();
        for (int col = 0; col < cellController.getCells().length; col++) {
            for (int row = 0; row < cellController.getCells()[col].length; row++) {
                cellModels.append(cellController.getCells()[col][row].getGround().name()
                + "   "
                + cellController.getCells()[col][row].getIndexDetachment());
            }
            cellModels.append("\n");
        }
    }

    private void setStartCell(Cell cell) {
        cell.setValue(0);
    }

    /**
     * Resets the distance board before a flood: open cells get -1, others -2, and the Position
     * tags are cleared. Ground and occupancy are read from cellController's cells. With isSunk
     * false, sea, lake and occupied cells are blocked. With isSunk true, sea counts as open and
     * only lake and occupied cells are blocked. getPath passes its isAttack here, so an attack
     * query may route across sea.
     */
    private void toNormalArray(boolean isSunk) {
        if (!isSunk) {
            for (int col = 0; col < cellController.getCells().length; col++) {
                for (int row = 0; row < cellController.getCells()[col].length; row++) {
                    if (cellController.getCells()[col][row].getGround() != TypeObjects.Sea && cellController.getCells()[col][row].getGround() != TypeObjects.Lake && cellController.getCells()[col][row].getIndexDetachment() == -1) {
                        cells[col][row].setValue(-1);
                    } else {
                        cells[col][row].setValue(-2);
                    }
                    cells[col][row].setPosition(null);
                    cellController.getCells()[col][row].setPosition(null);
                }
            }
        } else {
            for (int col = 0; col < cellController.getCells().length; col++) {
                for (int row = 0; row < cellController.getCells()[col].length; row++) {
                    if (cellController.getCells()[col][row].getIndexDetachment() == -1 && cellController.getCells()[col][row].getGround() != TypeObjects.Lake) {
                        cells[col][row].setValue(-1);
                    } else {
                        cells[col][row].setValue(-2);
                    }

                    cells[col][row].setPosition(null);
                    cellController.getCells()[col][row].setPosition(null);
                }
            }
        }
    }

    /**
     * Floods distances from cell across the window cell ± indentationY columns and ± indentationX
     * rows. Each sweep visits every window cell whose value equals step and gives each open (-1)
     * neighbour in the eight directions the value step + 1. With isSunk false this is the first
     * half of getPath: it ends once finishCell is labelled and returns null. With isSunk true it
     * resets the board itself, tracks the reach extent, collects grid and returns the border
     * model.
     */
    public ModelInstance WavePropagation(Cell cell, int indentationX, int indentationY, boolean isSunk) {

        if (isSunk) {
            // A drawing flood resets the board with sea blocked; a routing flood relies on getPath
            // having reset it.
            toNormalArray(false);
        }

        // если выбранный юнит пехота на горе
        if (gameController.selectedDetachments != null && cell != null) {
            // Hill infantry get a window two larger on each side. It is shrunk back after the
            // flood, so hill infantry flood further while later window checks use the normal size.
            if (cell.getGround() == TypeObjects.Hill && gameController.selectedDetachments.getInfo().get(0).getTypeObjects() == TypeObjects.Infantryman) {
                indentationX = indentationX + 2;
                indentationY = indentationY + 2;
            }
        }

        isAttack = false;

        calculatePlace(cell, indentationX, indentationY);
        Cell currentCell = cell;
        setStartCell(currentCell);

        // An attack is a flood whose target holds a bot detachment. In a drawing flood, finishCell
        // is null once every earlier getPath call has returned, so isAttack stays false.
        if (finishCell != null) {
            Detachment d = gameController.getDetachmentByIndex(finishCell.getIndexDetachment(), Side.BOT);
            isAttack = d != null;
        }

        boolean isStop = true;

        if (cellsWhichAreAvailable != null) {
            cellsWhichAreAvailable.clear();
        }

        if (isSunk) {
            if (copyCellsWhichAreAvailable != null) {
                copyCellsWhichAreAvailable.clear();
            }
        }

        // Only a drawing flood that is not an attack resets the reach extent to the start cell; a
        // routing flood leaves the extent as the last drawing left it.
        if (!isAttack && isSunk) {
            CurrentStartY = currentCell.getColumn();
            CurrentFinishY = currentCell.getColumn();

            CurrentStartX = currentCell.getRow();
            CurrentFinishX = currentCell.getRow();
        }

        step = 0;

        cells[currentCell.getColumn()][currentCell.getRow()].setValue(0);
        // A cell is labelled only while it is still -1, so a nearer ring is never overwritten and
        // blocked cells keep -2. Neighbours that are not sea also go into cellsWhichAreAvailable,
        // whether open, blocked or already listed. Example: from column 3, row 5 the first sweep
        // gives its eight neighbours 1, and the second sweep gives the ring around them 2.
        do {
            for (int col = positionStartY; col <= positionFinishY; col++) {
                for (int row = positionStartX; row <= positionFinishX; row++) {
                    if (cells[col][row].getValue() == step) {
                        //вниз от текущей
                        if (col - 1 >= positionStartY) {
                            if (cells[col - 1][row].getValue() == -1 ) {
                                cells[col - 1][row].setValue(step + 1);
                                // Each newly labelled cell widens the reach extent to include its
                                // column or row, but only in a drawing flood that is not an
                                // attack.
                                if (CurrentStartY > cells[col-1][row].getColumn() && !isAttack && isSunk) {
                                    CurrentStartY = cells[col-1][row].getColumn();
                                }
                            }

                            if (cells[col - 1][row].getGround() != TypeObjects.Sea) {
                                cellsWhichAreAvailable.add(cells[col - 1][row]);
                            }
                        }

                        //справо от текущей
                        if (row - 1 >= positionStartX) {
                            if (cells[col][row - 1].getValue() == -1) {
                                cells[col][row - 1].setValue(step + 1);
                                if (CurrentStartX > cells[col][row-1].getRow() && !isAttack && isSunk) {
                                    CurrentStartX = cells[col][row-1].getRow();
                                }
                            }

                            if (cells[col][row - 1].getGround() != TypeObjects.Sea) {
                                cellsWhichAreAvailable.add(cells[col][row - 1]);
                            }
                        }

                        //слева от текущей
                        if (row + 1 <= positionFinishX) {
                            if (cells[col][row + 1].getValue() == -1) {
                                cells[col][row + 1].setValue(step + 1);
                                if (CurrentFinishX < cells[col][row+1].getRow() && !isAttack && isSunk) {
                                    CurrentFinishX = cells[col][row+1].getRow();
                                }
                            }

                            if (cells[col][row + 1].getGround() != TypeObjects.Sea) {
                                cellsWhichAreAvailable.add(cells[col][row + 1]);
                            }
                        }

                        //вверх от текущей
                        if (col + 1 <= positionFinishY) {
                            if (cells[col + 1][row].getValue() == -1) {
                                cells[col + 1][row].setValue(step + 1);
                                if (CurrentFinishY < cells[col+1][row].getColumn() && !isAttack && isSunk) {
                                    CurrentFinishY = cells[col+1][row].getColumn();
                                }
                            }

                            if (cells[col + 1][row].getGround() != TypeObjects.Sea) {
                                cellsWhichAreAvailable.add(cells[col + 1][row]);
                            }
                        }

                        //диагонали
                        if (col - 1 >= positionStartY && row - 1 >= positionStartX) {
                            if (cells[col - 1][row - 1].getValue() == -1) {
                                cells[col - 1][row - 1].setValue(step + 1);

                                // A diagonal cell can widen both the column bound and the row
                                // bound.
                                if (CurrentStartY > cells[col-1][row - 1].getColumn() && !isAttack && isSunk) {
                                    CurrentStartY = cells[col-1][row - 1].getColumn();
                                }
                                if (CurrentStartX > cells[col-1][row - 1].getRow() && !isAttack && isSunk) {
                                    CurrentStartX = cells[col-1][row - 1].getRow();
                                }

                            }

                            if (cells[col - 1][row - 1].getGround() != TypeObjects.Sea) {
                                cellsWhichAreAvailable.add(cells[col - 1][row - 1]);
                            }

                        }
                        if (col + 1 <= positionFinishY && row - 1 >= positionStartX) {
                            if (cells[col + 1][row - 1].getValue() == -1) {
                                cells[col + 1][row - 1].setValue(step + 1);
                                if (CurrentFinishY < cells[col+1][row - 1].getColumn() && !isAttack && isSunk) {
                                    CurrentFinishY = cells[col+1][row - 1].getColumn();
                                }
                                if (CurrentStartX > cells[col+1][row - 1].getRow() && !isAttack && isSunk) {
                                    CurrentStartX = cells[col+1][row - 1].getRow();
                                }

                            }

                            if (cells[col + 1][row - 1].getGround() != TypeObjects.Sea) {
                                cellsWhichAreAvailable.add(cells[col + 1][row - 1]);
                            }
                        }
                        if (col + 1 <= positionFinishY && row + 1 <= positionFinishX) {
                            if (cells[col + 1][row + 1].getValue() == -1) {
                                cells[col + 1][row + 1].setValue(step + 1);

                                if (CurrentFinishY < cells[col+1][row + 1].getColumn() && !isAttack && isSunk) {
                                    CurrentFinishY = cells[col+1][row + 1].getColumn();
                                }
                                if (CurrentFinishX < cells[col+1][row + 1].getRow() && !isAttack && isSunk) {
                                    CurrentFinishX = cells[col+1][row + 1].getRow();
                                }

                            }

                            if (cells[col + 1][row + 1].getGround() != TypeObjects.Sea) {
                                cellsWhichAreAvailable.add(cells[col + 1][row + 1]);
                            }
                        }

                        if (col - 1 >= positionStartY && row + 1 <= positionFinishX) {
                           if (cells[col - 1][row + 1].getValue() == -1) {
                                cells[col - 1][row + 1].setValue(step + 1);
                                if (CurrentStartY > cells[col-1][row + 1].getColumn() && !isAttack && isSunk) {
                                    CurrentStartY = cells[col-1][row + 1].getColumn();
                                }
                                if (CurrentFinishX < cells[col-1][row + 1].getRow() && !isAttack && isSunk) {
                                    CurrentFinishX = cells[col-1][row + 1].getRow();
                                }
                            }

                            if (cells[col - 1][row + 1].getGround() != TypeObjects.Sea) {
                                cellsWhichAreAvailable.add(cells[col - 1][row + 1]);
                            }
                        }

                        //столбец

                        if (!isSunk) {
                            // In a routing flood, the target gets step + 1 as soon as it borders
                            // the current ring, even when occupied or blocked, and the flood ends
                            // after this sweep. This forced value lets getPath start its walk from
                            // an enemy or blocked cell.
                            if (col - 1 >= positionStartY) {
                                if (cells[col - 1][row].getRow() == finishCell.getRow() && cells[col - 1][row].getColumn() == finishCell.getColumn()) {
                                    cells[col - 1][row].setValue(step + 1);
                                    isStop = false;
                                }
                            }

                            //строка
                            if (row - 1 >= positionStartX) {
                                if (cells[col][row - 1].getColumn() == finishCell.getColumn() && cells[col][row - 1].getRow() == finishCell.getRow()) {
                                    cells[col][row - 1].setValue(step + 1);
                                    isStop = false;
                                }
                            }

                            if (col + 1 <= positionFinishY) {
                                if (cells[col + 1][row].getRow() == finishCell.getRow() && cells[col + 1][row].getColumn() == finishCell.getColumn()) {
                                    cells[col + 1][row].setValue(step + 1);
                                    isStop = false;
                                }
                            }

                            if (row + 1 <= positionFinishX) {
                                if (cells[col][row + 1].getColumn() == finishCell.getColumn() && cells[col][row + 1].getRow() == finishCell.getRow()) {
                                    cells[col][row + 1].setValue(step + 1);
                                    isStop = false;
                                }
                            }

                            //ищем диагональ
                            if (col - 1 >= positionStartY && row - 1 >= positionStartX) {
                                //если ячейка с той же самой колонкой и строкой что и конечная то провышать ()
                                if (cells[col - 1][row - 1].getRow() == finishCell.getRow() && cells[col - 1][row - 1].getColumn() == finishCell.getColumn()) {
                                    cells[col - 1][row - 1].setValue(step + 1);
                                    isStop = false;
                                }
                            }

                            if (col + 1 <= positionFinishY && row - 1 >= positionStartX) {
                                if (cells[col + 1][row - 1].getRow() == finishCell.getRow() && cells[col + 1][row - 1].getColumn() == finishCell.getColumn()) {
                                    cells[col + 1][row - 1].setValue(step + 1);
                                    isStop = false;
                                }
                            }

                            if (col + 1 <= positionFinishY && row + 1 <= positionFinishX) {
                                if (cells[col + 1][row + 1].getRow() == finishCell.getRow() && cells[col + 1][row + 1].getColumn() == finishCell.getColumn()) {
                                    cells[col + 1][row + 1].setValue(step + 1);
                                    isStop = false;
                                }
                            }

                            if (col - 1 >= positionStartY && row + 1 <= positionFinishX) {
                                if (cells[col - 1][row + 1].getRow() == finishCell.getRow() && cells[col - 1][row + 1].getColumn() == finishCell.getColumn()) {
                                    cells[col - 1][row + 1].setValue(step + 1);
                                    isStop = false;
                                }
                            }
                        }
                    }
                }
            }
            // Advance to the next ring. On the player's turn the limit is the detachment's step
            // count; otherwise it is positionFinishX * positionFinishY. Example: a window ending
            // at row 17 and column 9 allows 153 rings. A window ending at row 0 or column 0 gives
            // a limit of 0, so the loop stops after one sweep.
            step++;

            if (step >= (gameController.isQueuePlayer ? gameController.selectedDetachments.getCountStep() : positionFinishX * positionFinishY)) {
                isStop = false;
            }
        } while (isStop);

        // A fresh list on each flood; drawTerritory removes these cells from
        // cellsWhichAreAvailable when it is done.
        cellsToBeDeleted = new ArrayList<>();

        // Whatever the sweeps added is dropped here. A drawing flood refills the list from grid
        // below, and a routing flood leaves it empty.
        if (cellsWhichAreAvailable != null) {
            cellsWhichAreAvailable.clear();
        }

        // grid gets one entry per window column, indexed col - positionStartY; for example,
        // columns 2 to 6 give five entries. A cell qualifies when it was reached (value 0 or
        // more), holds a detachment and is not sea, or is lake. Java's && binds before ||, so the
        // sea test applies only to occupied cells. A first pass over each column counts the
        // qualifying cells to size its array.
        if (isSunk) {
            grid = new Cell[positionFinishY - positionStartY + 1][];

            int countSecoundSteps = 0;
            int countSecoundColums = 0;

            for (int col = positionStartY; col <= positionFinishY; col++) {
                for (int row = positionStartX; row <= positionFinishX; row++) {

                    if (cells[col][row].getValue() >= 0
                            || cells[col][row].getIndexDetachment() > -1 && cells[col][row].getGround() != TypeObjects.Sea || cells[col][row].getGround() == TypeObjects.Lake) {
                        countSecoundSteps++;
                    }
                }

                // A second pass fills the array in row order and records each cell as available
                // and as to be deleted. A lake cell at the window's first or last row, whose lake
                // neighbour lies just outside the window, grows the array by one while keeping
                // what is already stored. That neighbour is placed right after it, so a lake pair
                // cut by the window edge is drawn whole.
                if (countSecoundSteps > 0) {
                    int row = positionStartX;
                    int posIdRow = 0;
                    boolean isLake = false;
                    for (; row <= positionFinishX; row++) {
                        if (cells[col][row].getValue() >= 0 || cells[col][row].getIndexDetachment() > -1
                               && cells[col][row].getGround() != TypeObjects.Sea || cells[col][row].getGround() == TypeObjects.Lake) {

                        if (!isLake && cells[col][row].getGround() == TypeObjects.Lake && cells[col][row].getRow() - 1 >= 0 && (cells[col][row].getRow() - 1) < positionStartX
                                && cellController.getCells()[cells[col][row].getColumn()][cells[col][row].getRow() - 1].getGround() == TypeObjects.Lake) {
                                countSecoundSteps++;
                                Cell[] copy = grid[countSecoundColums];
                                grid[countSecoundColums] = new Cell[countSecoundSteps];
                                if (copy != null) {
                                    System.arraycopy(copy, 0, grid[countSecoundColums], 0, copy.length);
                                }
                                isLake = true;
                            } else if (!isLake && cells[col][row].getGround() == TypeObjects.Lake && cells[col][row].getRow() + 1 <= 17 && (cells[col][row].getRow() + 1) > positionFinishX
                                && cellController.getCells()[cells[col][row].getColumn()][cells[col][row].getRow() + 1].getGround() == TypeObjects.Lake) {
                            countSecoundSteps++;
                            Cell[] copy = grid[countSecoundColums];
                            grid[countSecoundColums] = new Cell[countSecoundSteps];
                            if (copy != null) {
                                System.arraycopy(copy, 0, grid[countSecoundColums], 0, copy.length);
                            }
                            isLake = true;
                        }

                            if (grid[countSecoundColums] == null) {
                                grid[countSecoundColums] = new Cell[countSecoundSteps];
                            }

                            grid[countSecoundColums][posIdRow] = cells[col][row];
                            cellsWhichAreAvailable.add(cells[col][row]);
                            cellsToBeDeleted.add(cells[col][row]);
                            posIdRow++;

                            if (isLake) {
                                if (cells[col][row].getGround() == TypeObjects.Lake && cells[col][row].getRow() - 1 >= 0 && cellController.getCells()[cells[col][row].getColumn()][cells[col][row].getRow() - 1].getGround() == TypeObjects.Lake) {
                                    grid[countSecoundColums][posIdRow] = cells[col][row - 1];
                                    cellsWhichAreAvailable.add(cells[col][row - 1]);
                                    cellsToBeDeleted.add(cells[col][row - 1]);
                                    posIdRow++;
                                } else {

                                    if (isLake && cells[col][row].getGround() == TypeObjects.Lake
                                            && (cells[col][row].getRow() + 1) <= 17
                                            && cellController.getCells()[cells[col][row].getColumn()][cells[col][row].getRow() + 1].getGround() == TypeObjects.Lake) {
                                        grid[countSecoundColums][posIdRow] = cells[col][row + 1];
                                        cellsWhichAreAvailable.add(cells[col][row + 1]);
                                        cellsToBeDeleted.add(cells[col][row + 1]);
                                        posIdRow++;
                                    }
                                }
                                isLake = false;
                            }
                        }
                    }
                    // The count is reset for the next column. A column with nothing qualifying
                    // keeps a null entry, which drawTerritory skips.
                    countSecoundSteps = 0;
                }
                countSecoundColums++;
            }
        }

        if (gameController.selectedDetachments != null) {
            // Undoes the hill widening so the window matches the requested indentation again. grid
            // and the reach extent keep what the wider flood found.
            if (cell.getGround() == TypeObjects.Hill && gameController.selectedDetachments.getInfo().get(0).getTypeObjects() == TypeObjects.Infantryman) {
                indentationX = indentationX - 2;
                indentationY = indentationY - 2;
                calculatePlace(cell, indentationX, indentationY);
            }
        }

        if (isSunk) {
            // Only a drawing flood builds a model, from grid and the snapshot made in
            // drawTerritory.
            return new ModelInstance(drawTerritory());
        }
        return null;
    }

    /**
     * Sets the window to selectedCell ± y columns, clamped to 0..9, and ± x rows, clamped to
     * 0..17. Example: column 1, row 16 with x = y = 3 gives columns 0 to 4 and rows 13 to 17.
     */
    public void calculatePlace(Cell selectedCell, int x, int y) {
        positionStartY = Math.max(selectedCell.getColumn() - y, 0);
        positionFinishY = Math.min(selectedCell.getColumn() + y, 9);

        positionStartX = Math.max(selectedCell.getRow() - x, 0);
        positionFinishX = Math.min(selectedCell.getRow() + x, 17);
    }

    /**
     * Tests whether the cell lies in the current window; with isSunk false, sea cells are refused
     * too. getPath passes its isAttack as isSunk, so attack queries may target sea.
     */
    public boolean isPathAllowed(Cell cell, boolean isSunk) {
       if (!isSunk) {
           return (cell.getRow() >= positionStartX && cell.getRow() <= positionFinishX)
                   && (cell.getColumn() >= positionStartY && cell.getColumn() <= positionFinishY)
                   && cell.getGround() != TypeObjects.Sea;
       } else {
           return (cell.getRow() >= positionStartX && cell.getRow() <= positionFinishX)
                && (cell.getColumn() >= positionStartY && cell.getColumn() <= positionFinishY);

       }
    }

    /**
     * Returns true when clickedCell is diagonal to startCell and inside the window, false
     * otherwise. The clicked cell gets startCell's value + 1 when it is neither lake nor sea and
     * either the query is an attack and the cell holds no bot unit, or it is not an attack and the
     * cell is empty; && binds before || here. The reach extent then widens by one toward the
     * clicked row and column, within rows 0..17 and columns 0..9.
     */
    public boolean correctDiagonalAttack(Cell startCell, Cell clickedCell) {
        int rowCurrGridCell = startCell.getRow();
        int colCurrGridCell = startCell.getColumn();

        int rowCell = clickedCell.getRow();
        int colCell = clickedCell.getColumn();

        if (rowCurrGridCell - 1 >= positionStartX
                && colCurrGridCell - 1 >= positionStartY
                && rowCurrGridCell - 1 == rowCell
                && colCurrGridCell - 1 == colCell
                || rowCurrGridCell - 1 >= positionStartX
                && colCurrGridCell + 1 <= positionFinishY
                && rowCurrGridCell - 1 == rowCell
                && colCurrGridCell + 1 == colCell
                || rowCurrGridCell + 1 <= positionFinishX
                && colCurrGridCell - 1 >= positionStartY
                && rowCurrGridCell + 1 == rowCell
                && colCurrGridCell - 1 == colCell
                || rowCurrGridCell + 1 <= positionFinishX
                && colCurrGridCell + 1 <= positionFinishY
                && rowCurrGridCell + 1 == rowCell
                && colCurrGridCell + 1 == colCell) {

            if ((!isBotUnit(clickedCell) && isAttack || !isAttack && clickedCell.getIndexDetachment() == -1)
                    && clickedCell.getGround() != TypeObjects.Lake && clickedCell.getGround() != TypeObjects.Sea) {
                clickedCell.setValue(startCell.getValue() + 1);
            }

            if (CurrentStartX > rowCell &&  CurrentStartX - 1 >= 0)  {
                CurrentStartX = CurrentStartX - 1;
            }

            if (CurrentFinishX < rowCell &&  CurrentFinishX + 1 <= 17)  {
                CurrentFinishX = CurrentFinishX + 1;
            }

            if (CurrentStartY > colCell &&  CurrentStartY - 1 >= 0)  {
                CurrentStartY = CurrentStartY - 1;
            }

            if (CurrentFinishY < colCell && CurrentFinishY + 1 <= 9)  {
                CurrentFinishY = CurrentFinishY + 1;
            }

            if (cellsWhichAreAvailable.contains(clickedCell)) {
                cellsWhichAreAvailable.add(clickedCell);
            }
            return true;
        }
        return false;
    }

    /**
     * Decides whether the selected detachment may pick this cell; the first test that passes
     * returns true. Boat, bomber, submarine and siege-weapon detachments accept any occupied cell.
     * Hill infantry aiming at an occupied cell accept anything within six rows and columns of
     * their own cell. Otherwise a cell passes when: it is in the snapshot and not sea; the
     * tutorial is running; infantry or panzer aim at an occupied cell within the type's step
     * range; or infantry aim at a bot boat within their step count.
     */
    public boolean isSelectedCellOnGrid(Cell cell) {
        if (gameController.selectedDetachments != null) {

            if (gameController.selectedDetachments.getInfo().size() > 0) {

                // for boat
                if (gameController.selectedDetachments.getInfo().get(0).getTypeObjects() == TypeObjects.Boat
                    || gameController.selectedDetachments.getTypeObjects() == TypeObjects.Bomber
                    || gameController.selectedDetachments.getInfo().get(0).getTypeObjects() == TypeObjects.Submarine
                    || gameController.selectedDetachments.getInfo().get(0).getTypeObjects() == TypeObjects.Siege_Weapon) {
                    if (cell.getIndexDetachment() > -1) {
                        return true;
                    }
                }

                Cell cc = gameController.selectedDetachments.getCellDetachment();

                int currentRow = cell.getRow();
                int currentColumn = cell.getColumn();

                int currentStartX = cc.getRow();
                int currentStartY = cc.getColumn();

                int currentFinishX = currentStartX;
                int currentFinishY = currentStartY;

                if (cc.getGround() == TypeObjects.Hill && gameController.selectedDetachments.getInfo().get(0).getTypeObjects() == TypeObjects.Infantryman
                        && cell.getIndexDetachment() > -1) {

                    // This first check runs only while the reach extent still equals the
                    // detachment's own cell, and it also refuses sea. The next check accepts the
                    // same ±6 box without the sea test. Example: from row 4, column 3 the box
                    // spans rows -2 to 10 and columns -3 to 9.
                    if (currentStartX == CurrentStartX && currentFinishX == CurrentFinishX
                            && currentStartY == CurrentStartY && currentFinishY == CurrentFinishY) {
                        currentStartX = CurrentStartX - 6;
                        currentFinishX = CurrentFinishX + 6;
                        currentStartY = CurrentStartY - 6;
                        currentFinishY = CurrentFinishY + 6;

                        if (currentRow >= currentStartX && currentRow <= currentFinishX) {
                            if (currentColumn >= currentStartY && currentColumn <= currentFinishY) {
                                if (cell.getGround() != TypeObjects.Sea) {
                                    return true;
                                }
                            }
                        }
                    }

                    currentStartX = cc.getRow() - 6;
                    currentFinishX = cc.getRow() + 6;

                    currentStartY = cc.getColumn() - 6;
                    currentFinishY = cc.getColumn() + 6;

                    if (currentRow >= currentStartX && currentRow <= currentFinishX) {
                        if (currentColumn >= currentStartY && currentColumn <= currentFinishY) {
                            return true;
                        }
                    }
                } else {
                    if (copyCellsWhichAreAvailable.contains(cell)) {
                        if (cell.getGround() != TypeObjects.Sea) {
                            return true;
                        }
                    }

                    // Any tutorial step other than -1 accepts the cell.
                    if (gameController.interactiveController.getStep() > -1) {
                        return true;
                    }

                    // For an occupied cell, the box is the detachment's cell ±
                    // Map3DConstants.getStepsByType for its type, in both rows and columns.
                    if ((cell.getIndexDetachment() > -1 &&
                            (gameController.selectedDetachments.getInfo().get(0).getTypeObjects() == TypeObjects.Infantryman
                                    || gameController.selectedDetachments.getTypeObjects() == TypeObjects.Panzer))) {

                        currentStartX = cc.getRow() - Map3DConstants.getStepsByType(GameController.ourInstance().selectedDetachments.getTypeObjects());
                        currentFinishX = cc.getRow() + Map3DConstants.getStepsByType(GameController.ourInstance().selectedDetachments.getTypeObjects());
                        currentStartY = cc.getColumn() - Map3DConstants.getStepsByType(GameController.ourInstance().selectedDetachments.getTypeObjects());
                        currentFinishY = cc.getColumn() + Map3DConstants.getStepsByType(GameController.ourInstance().selectedDetachments.getTypeObjects());

                        if (currentRow >= currentStartX && currentRow <= currentFinishX) {
                            if (currentColumn >= currentStartY && currentColumn <= currentFinishY) {
                                return true;
                            }
                        }
                    }


                    // Infantry may also pick a cell within its step count, in rows and columns,
                    // when the bot detachment there is a boat.
                    if (gameController.selectedDetachments.getInfo().get(0).getTypeObjects() == TypeObjects.Infantryman) {
                        currentStartX = cc.getRow() - gameController.selectedDetachments.getCountStep();
                        currentFinishX = cc.getRow() + gameController.selectedDetachments.getCountStep();
                        currentStartY = cc.getColumn() - gameController.selectedDetachments.getCountStep();
                        currentFinishY = cc.getColumn() + gameController.selectedDetachments.getCountStep();

                        if (currentRow >= currentStartX && currentRow <= currentFinishX) {
                            if (currentColumn >= currentStartY && currentColumn <= currentFinishY) {

                                if (GameController.ourInstance().getDetachmentByIndex(cell.getIndexDetachment(), Side.BOT) != null) {
                                    if (GameController.ourInstance().getDetachmentByIndex(cell.getIndexDetachment(), Side.BOT).getInfo().get(0).getTypeObjects() == TypeObjects.Boat) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }

                return false;
            }
            // Reached when the selected detachment has no info entries; the selection is cleared
            // and the answer is false.
            gameController.setToNullSelectedCell();
        }
        return false;
    }

    /**
     * Rebuilds the sword decals under bot units the selected detachment can attack. It clears the
     * old decals. Then, if a detachment with a cell is selected and either the start state is set
     * or the tutorial runs, it walks the bot lists of six controllers. A bot gets a sword when
     * botInRange accepts its cell, or when d is a submarine, bomber, boat or siege weapon, which
     * marks every bot that passes the other tests. The type tests use d, not the selected
     * detachment.
     */
    public void selectedBotsDetachmentSwordsPicture(Detachment d) {
        removeAllSwordsPicture();
        if (gameController.selectedDetachments != null && gameController.selectedDetachments.getCellDetachment() != null) {
            if (UserSettingsController.getInstance().getButtonPressStart() || gameController.interactiveController.getStep() > -1) {
                if (gameController.infantrymanController.baseCollections.get(Side.BOT) != null) {
                    for (Detachment detachment : gameController.infantrymanController.baseCollections.get(Side.BOT)) {

                        // Begin Tutorial 3D part A
                        if (GameController.ourInstance().interactiveController.getStep() > -1 && detachment.getAct() == Act.TEST) {
                            // During the tutorial, infantry marked Act.TEST get a sword regardless
                            // of range and skip the remaining tests.
                            addSwordsUnderBotsUnits(detachment.getCellDetachment());
                            continue;
                        }
                        // End Tutorial 3D part A

                        if (GameController.ourInstance().interactiveController.getStep() != -1 || !(UserSettingsController.getInstance().is3DTutorialEnd() || GameController.ourInstance().isBoatAlone)) {
                            // Other infantry bots are skipped while the tutorial step is not -1,
                            // and also when the 3D tutorial is unfinished and isBoatAlone is
                            // false.
                            continue;
                        }

                        if (detachment.getEffect() == Effect.SPY) {
                            // Bots with the SPY effect never get a sword here.
                            continue;
                        }

                        if (botInRange(detachment.getCellDetachment())
                                || d.getTypeObjects().equals(TypeObjects.Submarine)
                                || d.getTypeObjects().equals(TypeObjects.Bomber)
                                || d.getTypeObjects().equals(TypeObjects.Boat)
                                || d.getTypeObjects().equals(TypeObjects.Siege_Weapon)) {
                            addSwordsUnderBotsUnits(detachment.getCellDetachment());
                        }
                    }
                }

                if (gameController.submarineController.baseCollections.get(Side.BOT) != null) {
                    for (Detachment detachment : gameController.submarineController.baseCollections.get(Side.BOT)) {
                        // Submarine bots follow the infantry rules without the tutorial cases.
                        if (!(UserSettingsController.getInstance().is3DTutorialEnd() || GameController.ourInstance().isBoatAlone)) {
                            continue;
                        }

                        if (detachment.getEffect() == Effect.SPY) {
                            continue;
                        }

                        if (botInRange(detachment.getCellDetachment())
                                || d.getTypeObjects().equals(TypeObjects.Submarine)
                                || d.getTypeObjects().equals(TypeObjects.Bomber)
                                || d.getTypeObjects().equals(TypeObjects.Boat)
                                || d.getTypeObjects().equals(TypeObjects.Siege_Weapon)) {

                            addSwordsUnderBotsUnits(detachment.getCellDetachment());
                        }
                    }
                }

                if (gameController.panzerController.baseCollections.get(Side.BOT) != null) {
                    for (Detachment detachment : gameController.panzerController.baseCollections.get(Side.BOT)) {
                        // Begin Tutorial 3D part A
                        if (detachment.getAct() == Act.TEST) {
                            // Panzer bots marked Act.TEST get a sword only while they have no
                            // animation id, and in either case they skip the range test.
                            if (detachment.getIdAnim() == null) {
                                addSwordsUnderBotsUnits(detachment.getCellDetachment());
                            }
                            continue;
                        }
                        // End Tutorial 3D part A

                        if (!(UserSettingsController.getInstance().is3DTutorialEnd() || GameController.ourInstance().isBoatAlone)) {
                            continue;
                        }

                        if (detachment.getEffect() == Effect.SPY) {
                            continue;
                        }

                        if (botInRange(detachment.getCellDetachment())
                                || d.getTypeObjects().equals(TypeObjects.Submarine)
                                || d.getTypeObjects().equals(TypeObjects.Bomber)
                                || d.getTypeObjects().equals(TypeObjects.Boat)
                                || d.getTypeObjects().equals(TypeObjects.Siege_Weapon)) {

                            addSwordsUnderBotsUnits(detachment.getCellDetachment());
                        }
                    }
                }

                if (gameController.bomberController.baseCollections.get(Side.BOT) != null) {
                    for (Detachment detachment : gameController.bomberController.baseCollections.get(Side.BOT)) {
                        if (!(UserSettingsController.getInstance().is3DTutorialEnd() || GameController.ourInstance().isBoatAlone)) {
                            continue;
                        }

                        if (detachment.getEffect() == Effect.SPY) {
                            continue;
                        }

                        // Bomber bots also skip dead detachments.
                        if (detachment.getAct() == Act.DEAD) {
                            continue;
                        }

                        if (botInRange(detachment.getCellDetachment())
                                || d.getTypeObjects().equals(TypeObjects.Submarine)
                                || d.getTypeObjects().equals(TypeObjects.Bomber)
                                || d.getTypeObjects().equals(TypeObjects.Boat)
                                || d.getTypeObjects().equals(TypeObjects.Siege_Weapon)) {

                            addSwordsUnderBotsUnits(detachment.getCellDetachment());
                        }
                    }
                }

                if (gameController.catapultController.baseCollections.get(Side.BOT) != null) {
                    for (Detachment detachment : gameController.catapultController.baseCollections.get(Side.BOT)) {
                        if (!(UserSettingsController.getInstance().is3DTutorialEnd() || GameController.ourInstance().isBoatAlone)) {
                            continue;
                        }

                        if (detachment.getEffect() == Effect.SPY) {
                            continue;
                        }

                        if (botInRange(detachment.getCellDetachment())
                                || d.getTypeObjects().equals(TypeObjects.Submarine)
                                || d.getTypeObjects().equals(TypeObjects.Bomber)
                                || d.getTypeObjects().equals(TypeObjects.Boat)
                                || d.getTypeObjects().equals(TypeObjects.Siege_Weapon)) {

                            addSwordsUnderBotsUnits(detachment.getCellDetachment());
                        }
                    }
                }

                if (gameController.boatController.baseCollections.get(Side.BOT) != null) {
                    for (Detachment detachment : gameController.boatController.baseCollections.get(Side.BOT)) {

                        // Boat bots use their own rule, with no spy test. Either the cell lies in
                        // the window (sea allowed) or d is one of six types; the cell must then
                        // pass isSelectedCellOnGrid, with the tutorial finished or isBoatAlone
                        // set.
                        if (isPathAllowed(detachment.getCellDetachment(), true)
                                || d.getTypeObjects().equals(TypeObjects.Boat)
                                || d.getTypeObjects().equals(TypeObjects.Panzer)
                                || d.getTypeObjects().equals(TypeObjects.Submarine)
                                || d.getTypeObjects().equals(TypeObjects.Siege_Weapon)
                                || d.getTypeObjects().equals(TypeObjects.Bomber)
                                || d.getTypeObjects().equals(TypeObjects.Infantryman)) {

                            if (isSelectedCellOnGrid(detachment.getCellDetachment())
                                    && (UserSettingsController.getInstance().is3DTutorialEnd() || GameController.ourInstance().isBoatAlone)) {
                                addSwordsUnderBotsUnits(detachment.getCellDetachment());
                            }
                        }
                    }
                }
            }
        }
    }

    public void removeAllSwordsPicture() {
        // The decals survive this call only during tutorial step 3 while the 3D tutorial is
        // unfinished; otherwise they are cleared.
        if (UserSettingsController.getInstance().is3DTutorialEnd() || Interactive3DController.ourInstance().getStep() != 3) {
            swordUnderBotsUnits.clear();
        }
    }

    /**
     * Undoes setBonusBot with the same bonus by moving each window bound back inward. Unlike
     * calculatePlace it applies no clamping, so the bounds can pass the board edges. Example: rows
     * 1 to 11 with bonus 2 go back to rows 3 to 9.
     */
    public void removeBonusBot(int bonus) {
        positionStartX = positionStartX + bonus;
        positionStartY = positionStartY + bonus;
        positionFinishX = positionFinishX - bonus;
        positionFinishY = positionFinishY - bonus;
    }

    /**
     * Widens the reach extent by bonus on all four sides, without clamping.
     */
    public void setBonus(int bonus) {
        CurrentStartY = CurrentStartY - bonus;
        CurrentStartX = CurrentStartX - bonus;
        CurrentFinishX = CurrentFinishX + bonus;
        CurrentFinishY = CurrentFinishY + bonus;
    }

    /**
     * Widens the search window by bonus on all four sides, without clamping; removeBonusBot with
     * the same bonus restores it exactly.
     */
    public void setBonusBot(int bonus) {
        positionStartY = positionStartY - bonus;
        positionStartX = positionStartX - bonus;
        positionFinishX = positionFinishX + bonus;
        positionFinishY = positionFinishY + bonus;
    }

    /**
     * A bot cell is in range when a snapshot cell has the same row and column; identity is not
     * required. Otherwise the check falls back to isSelectedCellOnGrid for infantry, unless
     * isSelectedArch is set, and for panzers. && binds before ||, so the isSelectedArch test
     * applies to infantry only.
     */
    public boolean botInRange(Cell cell) {
        for (int i = 0; i < copyCellsWhichAreAvailable.size(); i++) {
            if (copyCellsWhichAreAvailable.get(i).getRow() == cell.getRow()
                    && copyCellsWhichAreAvailable.get(i).getColumn() == cell.getColumn()) {
                return true;
            }
        }

        if (gameController.selectedDetachments != null) {
            if (!isSelectedArch && gameController.selectedDetachments.getTypeObjects() == TypeObjects.Infantryman
                || gameController.selectedDetachments.getTypeObjects() == TypeObjects.Panzer) {
            return isSelectedCellOnGrid(cell);
            }
        }

        return false;
    }

    /**
     * Looks up the detachment by the cell's index; when the lookup finds none, the result is
     * false.
     */
    public boolean isBotUnit(Cell clickedCell) {
        Detachment detachment = GameController.ourInstance().getDetachmentByIndex(clickedCell.getIndexDetachment());
        if (detachment != null) {
            return detachment.getSide() == Side.BOT;
        }
        return false;
    }

    /**
     * Same lookup as isBotUnit, but testing for the player side.
     */
    public boolean isPlayerUnit(Cell clickedCell) {
        Detachment detachment = GameController.ourInstance().getDetachmentByIndex(clickedCell.getIndexDetachment());
        if (detachment != null) {
            return detachment.getSide() == Side.PLAYER;
        }
        return false;
    }

    public CopyOnWriteArrayList<Decal> getSwordUnderBotsUnits() {
        return swordUnderBotsUnits;
    }

    /**
     * Builds the move-area border as flat coloured strips. It first refines the snapshot: each
     * cell is routed with getPath and dropped unless its route fits, with lake pairs judged
     * together. Then, for each grid cell still in the snapshot, it walks five 80-unit segments and
     * draws a strip on each side whose neighbour is outside the snapshot. It needs grid and a
     * selected detachment.
     */
    public ModelInstance drawTerritory() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.begin();

        // One mesh part of triangles with position and unpacked colour per vertex, so each strip
        // takes the colour set on the builder just before it. The material is empty.
        MeshPartBuilder builder = modelBuilder.part("close", GL20.GL_TRIANGLES, VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorUnpacked, new com.badlogic.gdx.graphics.g3d.Material());

        // Solid colour for inland sides: white normally, green on the winter map.
        Color territoryColor = Color.WHITE;
        if (WorldModelsController.ourInstance().mapType == MapType.WINTER) {
            territoryColor = Color.GREEN;
        }

        // The detachment's own cell is added when cellController's selected cell is missing from
        // the list, so the start is part of the area.
        if (!cellsWhichAreAvailable.contains(gameController.cellController.getSelectedCell())) {
            cellsWhichAreAvailable.add(gameController.selectedDetachments.getCellDetachment());
        }
        // The snapshot is appended to, not replaced. A drawing flood has just emptied it, and the
        // getPath calls below empty cellsWhichAreAvailable but not this copy.
        copyCellsWhichAreAvailable.addAll(cellsWhichAreAvailable);

        int maxPath = 0;
        boolean skip = false;
        int countFoundLake = 0;

        // Iterating a CopyOnWriteArrayList walks a snapshot of it, so removing cells inside the
        // loop is allowed and does not change which cells are visited.
        for (Cell cell : copyCellsWhichAreAvailable) {
            if (!cell.equals(gameController.cellController.getSelectedCell())) {
                // Each cell is routed as a non-attack query, so sea is blocked and sea targets are
                // refused. maxPath is the step count, plus one when the route contains the
                // selected cell. skip marks an occupied or lake cell whose route came back empty,
                // which is how a failed query ends.
                ArrayList<Cell> cellPath = getPath(cell, false, gameController.selectedDetachments, gameController.selectedDetachments.getTypeObjects(), false);

                if (cellPath != null) {
                    if (cellPath.contains(gameController.cellController.getSelectedCell())) {
                        maxPath = gameController.selectedDetachments.getCountStep() + 1;
                    } else {
                        maxPath = gameController.selectedDetachments.getCountStep();
                    }

                    skip = (cell.getIndexDetachment() > -1 || cell.getGround() == TypeObjects.Lake)
                            && cellPath.size() == 0;
                }

                // A cell is kept when its route is not null, it is not skipped, and the route does
                // not end on an occupied or lake cell with more entries than maxPath. Example:
                // with 2 steps and the selected cell not on the route, a 4-entry route ending on
                // an enemy is dropped. A route ending on open ground is kept at any length.
                if (!skip && cellPath != null && !(cellPath.size() > 0
                        && (cellPath.get(cellPath.size() - 1).getIndexDetachment() > -1
                        || cellPath.get(cellPath.size() - 1).getGround() == TypeObjects.Lake)
                        && cellPath.size() > maxPath)) {
                    // путь доступен: озёра вне зоны хода убираем
                    if (cell.getGround() == TypeObjects.Lake) {
                        // A kept lake inside the reach extent stays and bumps the pair counter; a
                        // kept lake outside it is removed from both lists.
                        if (cell.getRow() >= CurrentStartX && cell.getRow() <= CurrentFinishX
                                && cell.getColumn() >= CurrentStartY && cell.getColumn() <= CurrentFinishY) {
                            countFoundLake++;
                            if (countFoundLake == 2) {
                                countFoundLake = 0;
                            }
                            continue;
                        }
                        cellsWhichAreAvailable.remove(cell);
                        copyCellsWhichAreAvailable.remove(cell);
                    }
                } else {
                    // A refused lake can still stay through its lake partner in the same row,
                    // trying row + 1 first and then row - 1. The counter rises when the partner is
                    // inside the reach extent and its route ends on lake within its own budget. It
                    // resets when the partner is outside the extent or its route is null.
                    if (cell.getGround() == TypeObjects.Lake) {
                        if (cell.getRow() + 1 <= 17 && cellController.getCells()[cell.getColumn()][cell.getRow()  + 1].getGround() == TypeObjects.Lake) {
                            if (cell.getRow() + 1 >= CurrentStartX && cell.getRow() + 1 <= CurrentFinishX
                                && cell.getColumn() >= CurrentStartY && cell.getColumn() <= CurrentFinishY) {

                                int maxPath2;
                                ArrayList<Cell> cellPath2 = getPath(cellController.getCells()[cell.getColumn()][cell.getRow() + 1], false, gameController.selectedDetachments, gameController.selectedDetachments.getTypeObjects(), false);

                                if (cellPath2 == null) {
                                    countFoundLake = 0;
                                } else {
                                    if (cellPath2.contains(gameController.cellController.getSelectedCell())) {
                                        maxPath2 = gameController.selectedDetachments.getCountStep() + 1;
                                    } else {
                                        maxPath2 = gameController.selectedDetachments.getCountStep();
                                    }
                                    if (cellPath2.size() > 0 && cellPath2.get(cellPath2.size() - 1).getGround() == TypeObjects.Lake
                                        && cellPath2.size() <= maxPath2) {
                                        countFoundLake++;
                                    }
                                }
                            } else {
                                countFoundLake = 0;
                            }

                        } else if (cell.getRow() - 1 >= 0 && cellController.getCells()[cell.getColumn()][cell.getRow()  - 1].getGround() == TypeObjects.Lake) {
                            if (cell.getRow() - 1 >= CurrentStartX && cell.getRow() - 1 <= CurrentFinishX
                                && cell.getColumn() >= CurrentStartY && cell.getColumn() <= CurrentFinishY) {
                                int maxPath2;
                                ArrayList<Cell> cellPath2 = getPath(cellController.getCells()[cell.getColumn()][cell.getRow()  - 1], false, gameController.selectedDetachments, gameController.selectedDetachments.getTypeObjects(), false);
                                if (cellPath2 == null) {
                                    countFoundLake = 0;
                                } else {
                                    if (cellPath2.contains(gameController.cellController.getSelectedCell())) {
                                        maxPath2 = gameController.selectedDetachments.getCountStep() + 1;
                                    } else {
                                        maxPath2 = gameController.selectedDetachments.getCountStep();
                                    }
                                    if (cellPath2.size() > 0 && cellPath2.get(cellPath2.size() - 1).getGround() == TypeObjects.Lake
                                        && cellPath2.size() <= maxPath2) {
                                        countFoundLake++;
                                    }
                                }
                            } else {
                                countFoundLake = 0;
                            }
                        }
                    }

                    // Refused non-lake cells are removed. Refused lake cells are removed only
                    // while the pair counter is 0; the counter wraps to 0 after reaching 2.
                    if (cell.getGround() != TypeObjects.Lake || (countFoundLake == 0 && cell.getGround() == TypeObjects.Lake)) {
                        cellsWhichAreAvailable.remove(cell);
                        copyCellsWhichAreAvailable.remove(cell);
                    }

                    if (countFoundLake == 2) {
                        countFoundLake = 0;
                    }
                }
            }
        }

        // Drawing pass over grid: cells dropped from the snapshot above are not outlined, and null
        // columns are skipped.
        for (int col = 0; col < grid.length; col++) {
            if (grid[col] != null) {
                for (int row = 0; row < grid[col].length; row++) {
                    if (copyCellsWhichAreAvailable.contains(grid[col][row])) {
                        // rang is the strip width in world units. x and z start at the cell's low
                        // corner and advance 80 units per segment.
                        float rang = 10.0F;
                        float z = grid[col][row].getZ();
                        float x = grid[col][row].getX();

                        // Each segment flips the dash colour once, so dashes alternate along every
                        // edge. Sides coloured with toLastStateColor in the same segment share
                        // that colour. Example: from a cleared phase, the first cell drawn gets
                        // red, white, red, white, red, and the phase carries on to the next cell.
                        for (int i = 0; i < countSteps; i++) {
                            changeColor();
                            // When isPlayerOrLake has not drawn the segment, a side gets a strip
                            // when its neighbour is outside the snapshot or the cell is on the
                            // board edge. Edge sides and sides facing sea alternate colour; sides
                            // facing other ground use territoryColor.
                            if (!isPlayerOrLake(grid[col][row], builder, x, z, 7.0F, rang)) {
                                // 4 стороны от ячейки если рядом ячейки нет то рисуем, иначе нет
                                if (grid[col][row].getRow() + 1 <= 17 && !copyCellsWhichAreAvailable.contains(cellController.getCells()[grid[col][row].getColumn()][grid[col][row].getRow() + 1])
                                    || grid[col][row].getRow() == 17) {

                                    if (grid[col][row].getRow() == 17) {
                                        builder.setColor(toLastStateColor());
                                    } else {
                                        if (cellController.getCells()[grid[col][row].getColumn()][grid[col][row].getRow()  + 1].getGround() != TypeObjects.Sea) {
                                            builder.setColor(territoryColor);
                                        } else {
                                            builder.setColor(toLastStateColor());
                                        }
                                    }

                                    // The side toward row + 1 runs along Z at X2: a strip from X2
                                    // to X2 + rang, one segment long in z, 7 units above the cell.
                                    builder.rect(grid[col][row].getX2(), grid[col][row].getY() + 7.0F, z,
                                            grid[col][row].getX2(), grid[col][row].getY() + 7.0F, z + incZ,
                                            grid[col][row].getX2() + rang, grid[col][row].getY() + 7.0F, z + incZ,
                                            grid[col][row].getX2() + rang, grid[col][row].getY() + 7.0F, z,
                                            0, -1, 0);
                                }

                                if (grid[col][row].getRow() - 1 >= 0 && !copyCellsWhichAreAvailable.contains(cellController.getCells()[grid[col][row].getColumn()][grid[col][row].getRow()  - 1])
                                        || grid[col][row].getRow() == 0) {

                                    if (grid[col][row].getRow() == 0) {
                                        builder.setColor(toLastStateColor());
                                    } else {
                                        if (cellController.getCells()[grid[col][row].getColumn()][grid[col][row].getRow()  - 1].getGround() != TypeObjects.Sea) {
                                            builder.setColor(territoryColor);
                                        } else {
                                            builder.setColor(toLastStateColor());
                                        }
                                    }

                                    // The side toward row - 1 runs along Z at X.
                                    builder.rect(grid[col][row].getX(), grid[col][row].getY() + 7.0F, z,
                                            grid[col][row].getX(), grid[col][row].getY() + 7.0F, z + incZ,
                                            grid[col][row].getX() + rang, grid[col][row].getY() + 7.0F, z + incZ,
                                            grid[col][row].getX() + rang, grid[col][row].getY() + 7.0F, z,
                                            0, -1, 0);
                                }

                                if (grid[col][row].getColumn() + 1 <= 9 && !copyCellsWhichAreAvailable.contains(cellController.getCells()[grid[col][row].getColumn() + 1][grid[col][row].getRow()])
                                        || grid[col][row].getColumn() == 9) {

                                    if (grid[col][row].getColumn() == 9) {
                                        builder.setColor(toLastStateColor());
                                    } else {
                                        if (cellController.getCells()[grid[col][row].getColumn() + 1][grid[col][row].getRow()].getGround() != TypeObjects.Sea) {
                                            builder.setColor(territoryColor);
                                        } else {
                                            builder.setColor(toLastStateColor());
                                        }
                                    }

                                    // The side toward column + 1 runs along X at Z2, covering this
                                    // segment's x range.
                                    builder.rect(x, grid[col][row].getY() + 7.0F, grid[col][row].getZ2(),
                                            x, grid[col][row].getY() + 7.0F, grid[col][row].getZ2() + rang,
                                            x + incX, grid[col][row].getY() + 7.0F, grid[col][row].getZ2() + rang,
                                            x + incX, grid[col][row].getY() + 7.0F, grid[col][row].getZ2(),
                                            0, -1, 0);
                                }

                                if (grid[col][row].getColumn() - 1 >= 0 &&  !copyCellsWhichAreAvailable.contains(cellController.getCells()[grid[col][row].getColumn() - 1][grid[col][row].getRow()])
                                        || grid[col][row].getColumn() == 0) {
                                    if (grid[col][row].getColumn() == 0) {
                                        builder.setColor(toLastStateColor());
                                    } else {
                                        if (cellController.getCells()[grid[col][row].getColumn() - 1][grid[col][row].getRow()].getGround() != TypeObjects.Sea) {
                                            builder.setColor(territoryColor);
                                        } else {
                                            builder.setColor(toLastStateColor());
                                        }
                                    }
                                    // The side toward column - 1 runs along X at Z.
                                    builder.rect(x, grid[col][row].getY() + 7.0F, grid[col][row].getZ(),
                                            x, grid[col][row].getY() + 7.0F, grid[col][row].getZ() + rang,
                                            x + incX, grid[col][row].getY() + 7.0F, grid[col][row].getZ() + rang,
                                            x + incX, grid[col][row].getY() + 7.0F, grid[col][row].getZ(),
                                            0, -1, 0);
                                }
                            }
                            // Both running coordinates advance together, so segment i covers
                            // offsets 80·i to 80·(i + 1) along either axis.
                            x += incX;
                            z += incZ;
                        }
                    }
                }
            }
        }

        // Resetting the phase makes the next border start with red again.
        isWhite = false;
        isSelectedArch = false;

        // Grid cells leave the live list, while the snapshot keeps them for botInRange and
        // isSelectedCellOnGrid.
        for (Cell cell : cellsToBeDeleted) {
            cellsWhichAreAvailable.remove(cell);
        }
        cellsToBeDeleted.clear();

        return new ModelInstance(modelBuilder.end());
    }

    /**
     * Returns a route from the selected detachment's cell to clickedCell through normalizePath. It
     * returns null when nothing is selected, or, without isSunk, when the target fails
     * isPathAllowed. That check uses the window left by the previous flood or calculatePlace. It
     * then resets the board, floods within the detachment's step count (20, the whole board, with
     * isSunk) and walks back from the target.
     */
    public ArrayList<Cell> getPath(Cell clickedCell, boolean isSunk, Detachment detachment, TypeObjects typeObjects, boolean isAttack) {

        if (gameController.selectedDetachments != null) {
            // readyPath is shared: a nested retry clears and refills it, and the outer
            // normalizePath returns right after starting that retry.
            readyPath.clear();
            showCells();

            // если выбранный юнит пехота, и мб на горе
            if (gameController.selectedDetachments != null) {
                // Hill infantry aiming at an occupied cell check the target against a window two
                // larger than their step count, and the window then goes back to the step count.
                // WavePropagation recomputes the window from its own arguments anyway.
                if (gameController.selectedDetachments.getCellDetachment().getGround() == TypeObjects.Hill
                        && gameController.selectedDetachments.getInfo().get(0).getTypeObjects() == TypeObjects.Infantryman
                        && clickedCell.getIndexDetachment() > -1) {
                    calculatePlace(gameController.selectedDetachments.getCellDetachment(), gameController.selectedDetachments.getCountStep() + 2, gameController.selectedDetachments.getCountStep() + 2);
                }
            }

            if (!isPathAllowed(clickedCell, isAttack)) {
                if (!isSunk) {
                    toDefaultValue();
                    finishCell = null;
                    saveFinishCell = null;
                    return null;
                }
            }

            // This must run before the flood, which labels only cells still at -1; with isAttack
            // true, sea is left open.
            toNormalArray(isAttack); // для пути

            // In a retry the original target goes in first, so it ends up last after normalizePath
            // reverses the route.
            if (isRecursiveCall()) {
                readyPath.add(saveFinishCell);
            }

            // A clone is stored; the flood and the cut compare it by row and column only.
            finishCell = clickedCell.cloneCurrentCell();

            if (gameController.selectedDetachments != null) {
                if (gameController.selectedDetachments.getCellDetachment().getGround() == TypeObjects.Hill
                        && gameController.selectedDetachments.getInfo().get(0).getTypeObjects() == TypeObjects.Infantryman
                        && clickedCell.getIndexDetachment() > -1) {
                    calculatePlace(gameController.selectedDetachments.getCellDetachment(), gameController.selectedDetachments.getCountStep(), gameController.selectedDetachments.getCountStep());
                }
            }

            if (gameController.selectedDetachments != null) {
                // Routing flood from the detachment's cell. When the target is reached, step ends
                // equal to the target's forced value; otherwise it ends at the ring limit. The
                // step counts come from the detachment argument, not the selected one.
                WavePropagation(gameController.selectedDetachments.getCellDetachment(), isSunk ? 20 : detachment.getCountStep(), !isSunk ? detachment.getCountStep() : 20, false);
            }

            readyPath.add(clickedCell);

            // Walks back from the target. Each pass moves to the first neighbour whose value is
            // step - 1, testing row + 1, column + 1, row - 1, column - 1, then the diagonals. It
            // ends when step reaches 0. Example: start at column 2, row 2 and target at column 2,
            // row 4. At step 2 it moves to row 3 (value 1), and at step 1 to row 2 (value 0),
            // giving target, row 3, start.
            int currentRow = clickedCell.getRow();
            int currentCol = clickedCell.getColumn();

            // обратный проход по волне от цели к старту
            do {
                // из ячейки и вверх на 1
                if (currentRow + 1 <= 17 && cells[currentCol][currentRow + 1].getValue() == this.step - 1) {
                    currentRow++;
                    readyPath.add(cells[currentCol][currentRow]);
                    this.step--;
                    continue;
                }

                // из ячейки и вправо на 1
                if (currentCol + 1 <= 9 && cells[currentCol + 1][currentRow].getValue() == this.step - 1) {
                    currentCol++;
                    readyPath.add(cells[currentCol][currentRow]);
                    this.step--;
                    continue;
                }

                // из ячейки и снизу на 1
                if (currentRow - 1 >= 0 && cells[currentCol][currentRow - 1].getValue() == this.step - 1) {
                    currentRow--;
                    readyPath.add(cells[currentCol][currentRow]);
                    this.step--;
                    continue;
                }

                // из ячейки и влево на 1
                if (currentCol - 1 >= 0 && cells[currentCol - 1][currentRow].getValue() == this.step - 1) {
                    currentCol--;
                    readyPath.add(cells[currentCol][currentRow]);
                    this.step--;
                    continue;
                }

                // Diagonal steps are tried only after all four straight ones fail, so straight
                // moves are preferred.
                if (currentCol + 1 <= 9 && currentRow + 1 <= 17) {
                    if (cells[currentCol + 1][currentRow + 1].getValue() == this.step - 1) {
                        currentCol = currentCol + 1;
                        currentRow = currentRow + 1;
                        readyPath.add(cells[currentCol][currentRow]);
                        this.step--;
                        continue;
                    }
                }

                if (currentCol - 1 >= 0 && currentRow + 1 <= 17) {
                    if (cells[currentCol - 1][currentRow + 1].getValue() == this.step - 1) {
                        currentCol = currentCol - 1;
                        currentRow = currentRow + 1;
                        readyPath.add(cells[currentCol][currentRow]);
                        this.step--;
                        continue;
                    }
                }

                if (currentCol - 1 >= 0 && currentRow - 1 >= 0) {
                    if (cells[currentCol - 1][currentRow - 1].getValue() == this.step - 1) {
                        currentCol = currentCol - 1;
                        currentRow = currentRow - 1;
                        readyPath.add(cells[currentCol][currentRow]);
                        this.step--;
                        continue;
                    }
                }

                if (currentCol + 1 <= 9 && currentRow - 1 >= 0) {
                    if (cells[currentCol + 1][currentRow - 1].getValue() == this.step - 1) {
                        currentCol = currentCol + 1;
                        currentRow = currentRow - 1;
                        readyPath.add(cells[currentCol][currentRow]);
                        this.step--;
                        continue;
                    }
                }

                // No neighbour is one ring closer, so step drops without moving. The next pass
                // looks for a cell two rings closer from the same place, which leaves a gap for
                // isPathSmooth to catch.
                this.step--;
            } while (this.step != 0);

            // normalizePath returns a new list, so readyPath itself is not handed to callers.
            return normalizePath(readyPath, isSunk, detachment, typeObjects, isAttack);
        } else {
            // With no selection the retry state is cleared, so a later query starts fresh.
            toDefaultValue();
            finishCell = null;
            saveFinishCell = null;
            return null;
        }
    }

    /**
     * Clears the sword decals and drops the shared instance and controller references. This object
     * cannot route or draw afterwards, and ourInstance then creates a new one.
     */
    @Override
    public void dispose() {
        swordUnderBotsUnits.clear();

        closeGridController = null;
        gameController = null;
        cellController = null;
        }
}
