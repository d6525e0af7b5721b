/*
 * Computes where each unit of a group should stand inside a map cell, and a fixed heading angle
 * for a unit's model. A lazily created shared instance serves every caller. Its single position
 * vector is overwritten by each getControlPointUnits call, so a caller must copy the result before
 * asking again. That method chooses a branch from the group size, the side the group comes from,
 * the unit's slot, its object type, and two flags read from the GameController instance, then
 * offsets from the cell's X, X2, Z and Z2 bounds. getDegreesByDirection separately turns a
 * direction and object type into an angle in degrees.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle;

import com.badlogic.gdx.math.Vector3;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Position;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;

/**
 * Keeps no state besides the reused vector, so the only way one call affects the next is through
 * that vector's contents.
 */
public class ControlPointOnMap {
    /**
     * Created on the first ourInstance() call and kept afterwards; nothing in this class resets
     * it.
     */
    private static ControlPointOnMap ourInstance;
    /**
     * Shared output vector. Every getControlPointUnits call writes into it and returns it, so two
     * results held at once are the same object and both show the values of the later call.
     */
    private Vector3 position = new Vector3();

    /**
     * The first call builds the instance, and every later call returns that same object, so all
     * callers share one output vector.
     */
    public static ControlPointOnMap ourInstance() {
        if (ourInstance == null) {
            ourInstance = new ControlPointOnMap();
        }
        return ourInstance;
    }

    // Returns the target point inside the cell for the given unit slot; the same vector instance is reused on every call.
    public Vector3 getControlPointUnits(Position side, int unitType, Cell cell, int completedUnits, TypeObjects typeObject) {
        // The fight flag is read once here, but rangedUnit is read from GameController inside each
        // branch that needs it; both reflect the controller's state at the moment of the call.
        boolean wasFight = GameController.ourInstance().fighting;
        // Three top-level cases by group size: exactly 3, exactly 2, and every other value (0, 1,
        // negatives or more than 3), which all fall to the final block where unitType is never
        // consulted.
        if (completedUnits == 3) {
            // Right-facing sides. Here unitType 2 takes the slot on the Z midline, unitType 1 the
            // slot near Z2, and any other value the slot near Z, apart from the diagonal fight
            // tables below, which stagger the slots.
            if (side == Position.RIGHT || side == Position.DIAGONAL_TOP_RIGHT || side == Position.DIAGONAL_DOWN_RIGHT) {
                // Outside a fight the three right-facing sides share one layout; only while
                // fighting does each side get its own offsets.
                if (!wasFight) {
                    // Panzers stand deeper into the cell than other types: 160 and 140 from the
                    // edges instead of 70.
                    if (typeObject == TypeObjects.Panzer) {
                        if (unitType == 2) {
                            // For a cell X 1000..1400, Z 2000..2400: X2 - 160 = 1240 and Z + (Z2 -
                            // Z) / 2 = 2200, so slot 2 stands on the Z midline. Slot 1 gets X +
                            // 140 = 1140 at Z2 - 60 = 2340, and the default slot 1140 at 2060.
                            return position.set((int) (cell.getX2() - 160), cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                        } else if (unitType == 1) {
                            return position.set((int) (cell.getX() + 140), cell.getY(), (int) (cell.getZ2() - 60));
                        } else {
                            return position.set((int) (cell.getX() + 140), cell.getY(), (int) (cell.getZ() + 60));
                        }
                    } else {
                        // Non-panzer types use a 70 inset on X with the same Z rows as panzers;
                        // for the example cell, slot 2 is at 1330, 2200.
                        if (unitType == 2) {
                            return position.set((int) (cell.getX2() - 70), cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                        } else if (unitType == 1) {
                            return position.set((int) (cell.getX() + 70), cell.getY(), (int) (cell.getZ2() - 60));
                        } else {
                            return position.set((int) (cell.getX() + 70), cell.getY(), (int) (cell.getZ() + 60));
                        }
                    }
                } else {
                    // In a fight each right-facing side has its own table, and within each one the
                    // rangedUnit flag picks a second row set further from the edge.
                    if (side == Position.RIGHT) {
                        // Melee line: all three slots share one X and differ only in Z, forming a
                        // column across the cell; for the example cell X is 1300 and Z is 2200,
                        // 2340 or 2060.
                        if (!GameController.ourInstance().rangedUnit) {
                            if (unitType == 2) {
                                return position.set((int) (cell.getX2() - 100), cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                            } else if (unitType == 1) {
                                return position.set((int) (cell.getX2() - 100), cell.getY(), (int) (cell.getZ2() - 60));
                            } else {
                                return position.set((int) (cell.getX2() - 100), cell.getY(), (int) (cell.getZ() + 60));
                            }
                        } else {
                            // Ranged units stand 200 in from X2 instead of 100, so the column
                            // moves to X 1200 for the example cell.
                            if (unitType == 2) {
                                return position.set((int) (cell.getX2() - 200), cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                            } else if (unitType == 1) {
                                return position.set((int) (cell.getX2() - 200), cell.getY(), (int) (cell.getZ2() - 60));
                            } else {
                                return position.set((int) (cell.getX2() - 200), cell.getY(), (int) (cell.getZ() + 60));
                            }
                        }
                    } else if (side == Position.DIAGONAL_TOP_RIGHT) {
                        // Diagonal top-right melee staggers the slots on both axes. Slot 1 at X2 +
                        // 100 lies beyond the cell's X2 bound, and the default slot at Z - 40 lies
                        // before its Z bound.
                        if (!GameController.ourInstance().rangedUnit) {
                            if (unitType == 2) {
                                // The midline slot is moved 120 toward Z; for the example cell
                                // this gives 1350, 2080.
                                return position.set((int) (cell.getX2() - 50), cell.getY(),
                                        (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2 - 120));
                            } else if (unitType == 1) {
                                // For the example cell this is 1500, 2240, outside the X range
                                // 1000..1400.
                                return position.set((int) (cell.getX2() + 100), cell.getY(),
                                        (int) (cell.getZ2() - 160));
                            } else {
                                // Gives 1240, 1960 for the example cell, just below Z.
                                return position.set((int) (cell.getX2() - 160), cell.getY(), (int) (cell.getZ() - 40));
                            }
                        } else {
                            // Ranged diagonal top-right spreads the slots along X with insets of
                            // 190, 60 and 320 from X2, while Z keeps the midline, Z2 - 60 and Z +
                            // 60 rows.
                            if (unitType == 2) {
                                return position.set((int) (cell.getX2() - 190), cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                            } else if (unitType == 1) {
                                return position.set((int) (cell.getX2() - 60), cell.getY(), (int) (cell.getZ2() - 60));
                            } else {
                                return position.set((int) (cell.getX2() - 320), cell.getY(), (int) (cell.getZ() + 60));
                            }
                        }
                    } else {
                        // Only DIAGONAL_DOWN_RIGHT reaches this branch, because RIGHT and
                        // DIAGONAL_TOP_RIGHT were matched above.
                        if (!GameController.ourInstance().rangedUnit) {
                            if (unitType == 2) {
                                // The cast applies before + 150, so the whole-number midline is
                                // shifted; for the example cell Z becomes 2350.
                                return position.set((int) (cell.getX2() - 50), cell.getY(),
                                        (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) + 150);
                            } else if (unitType == 1) {
                                return position.set((int) (cell.getX2() - 160), cell.getY(), (int) (cell.getZ2() + 90));
                            } else {
                                // The default slot is placed beyond X2 here, at 1500, 2210 for the
                                // example cell.
                                return position.set((int) (cell.getX2() + 100), cell.getY(), (int) (cell.getZ() + 210));
                            }
                        } else {
                            // Ranged diagonal down-right uses X insets of 180, 300 and 60 from X2,
                            // with the midline slot nudged 20 toward Z2.
                            if (unitType == 2) {
                                return position.set((int) (cell.getX2() - 180), cell.getY(),
                                        (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) + 20);
                            } else if (unitType == 1) {
                                // For the example cell this is 1100, 2390, just inside Z2.
                                return position.set((int) (cell.getX2() - 300), cell.getY(), (int) (cell.getZ2() - 10));
                            } else {
                                return position.set((int) (cell.getX2() - 60), cell.getY(), (int) (cell.getZ() + 110));
                            }
                        }
                    }
                }
            } else if (side == Position.LEFT || side == Position.DIAGONAL_TOP_LEFT || side == Position.DIAGONAL_DOWN_LEFT) {
                if (!wasFight) {
                    if (typeObject == TypeObjects.Panzer) {
                        if (unitType == 2) {
                            // For the example cell X + 160 = 1160 on the 2200 midline. Slot 1 goes
                            // to X2 - 140 = 1260 at Z 2060, and the default slot to 1260 at 2340.
                            return position.set((int) (cell.getX() + 160), cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                        } else if (unitType == 1) {
                            return position.set((int) (cell.getX2() - 140), cell.getY(), (int) (cell.getZ() + 60));
                        } else {
                            return position.set((int) (cell.getX2() - 140), cell.getY(), (int) (cell.getZ2() - 60));
                        }
                    } else {
                        if (unitType == 2) {
                            // Non-panzer types use the 70 inset, giving 1070, 2200 for slot 2 in
                            // the example cell.
                            return position.set((int) (cell.getX() + 70), cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                        } else if (unitType == 1) {
                            return position.set((int) (cell.getX2() - 70), cell.getY(), (int) (cell.getZ() + 60));
                        } else {
                            return position.set((int) (cell.getX2() - 70), cell.getY(), (int) (cell.getZ2() - 60));
                        }
                    }
                } else {
                    // In a fight LEFT keeps one X per table: 100 in from X for melee (1100 in the
                    // example) and 200 for ranged (1200).
                    if (side == Position.LEFT) {
                        if (!GameController.ourInstance().rangedUnit) {
                            if (unitType == 2) {
                                return position.set((int) (cell.getX() + 100), cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                            } else if (unitType == 1) {
                                return position.set((int) (cell.getX() + 100), cell.getY(), (int) (cell.getZ() + 60));
                            } else {
                                return position.set((int) (cell.getX() + 100), cell.getY(), (int) (cell.getZ2() - 60));
                            }
                        } else {
                            if (unitType == 2) {
                                return position.set((int) (cell.getX() + 200), cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                            } else if (unitType == 1) {
                                return position.set((int) (cell.getX() + 200), cell.getY(), (int) (cell.getZ() + 60));
                            } else {
                                return position.set((int) (cell.getX() + 200), cell.getY(), (int) (cell.getZ2() - 60));
                            }
                        }
                    } else if (side == Position.DIAGONAL_TOP_LEFT) {
                        // Diagonal top-left melee: the default slot at X - 40 lies before the
                        // cell's X bound, and slot 1 at Z - 40 before its Z bound.
                        if (!GameController.ourInstance().rangedUnit) {
                            if (unitType == 2) {
                                // The cast binds before - 100, so the midline drops by a whole
                                // 100: 1100, 2100 for the example cell.
                                return position.set((int) (cell.getX() + 100), cell.getY(),
                                        (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) - 100);
                            } else if (unitType == 1) {
                                return position.set((int) (cell.getX() + 210), cell.getY(),
                                        (int) (cell.getZ() - 40));
                            } else {
                                // For the example cell 960, 2240, just left of X.
                                return position.set((int) (cell.getX() - 40), cell.getY(), (int) (cell.getZ2() - 160));
                            }
                        } else {
                            if (unitType == 2) {
                                // Ranged diagonal top-left places slot 1 furthest in, 320 from X
                                // (1320, 2060 for the example cell).
                                return position.set((int) (cell.getX() + 200), cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                            } else if (unitType == 1) {
                                return position.set((int) (cell.getX() + 320), cell.getY(), (int) (cell.getZ() + 60));
                            } else {
                                return position.set((int) (cell.getX() + 100), cell.getY(), (int) (cell.getZ2() - 60));
                            }
                        }
                    } else {
                        // Only DIAGONAL_DOWN_LEFT reaches here; its default slot at Z2 + 40 lies
                        // past the cell's Z2 bound.
                        if (!GameController.ourInstance().rangedUnit) {
                            if (unitType == 2) {
                                return position.set((int) (cell.getX() + 110), cell.getY(),
                                        (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) + 100);
                            } else if (unitType == 1) {
                                // Gives 1010, 2160 for the example cell; the default slot below
                                // lands at 1210, 2440.
                                return position.set((int) (cell.getX() + 10), cell.getY(), (int) (cell.getZ() + 160));
                            } else {
                                return position.set((int) (cell.getX() + 210), cell.getY(), (int) (cell.getZ2() + 40));
                            }
                        } else {
                            if (unitType == 2) {
                                return position.set((int) (cell.getX() + 200), cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                            } else if (unitType == 1) {
                                return position.set((int) (cell.getX() + 100), cell.getY(), (int) (cell.getZ() + 60));
                            } else {
                                return position.set((int) (cell.getX() + 320), cell.getY(), (int) (cell.getZ2() - 60));
                            }
                        }
                    }
                }
            } else if (side == Position.DOWN) {
                // For DOWN the axes swap roles: slot 2 is centred on X, while slot 1 and the
                // default slot spread toward the X and X2 edges.
                if (!wasFight) {
                    if (typeObject == TypeObjects.Panzer) {
                        if (unitType == 2) {
                            // X midline for the example cell is 1000 + 400 / 2 = 1200, and Z is
                            // 2400 - 140 = 2260.
                            return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(),
                                    (int) (cell.getZ2() - 140));
                        } else if (unitType == 1) {
                            // Slot 1 near X (1030, 2080) and the default slot near X2 (1370, 2080)
                            // in the example cell.
                            return position.set((int) (cell.getX() + 30), cell.getY(), (int) (cell.getZ() + 80));
                        } else {
                            return position.set((int) (cell.getX2() - 30), cell.getY(),
                                    (int) (cell.getZ() + 80));
                        }
                    } else {
                        if (unitType == 2) {
                            // Non-panzer DOWN slots sit 80 from Z2 for slot 2 (1200, 2320) and Z +
                            // 50 for the others.
                            return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(),
                                    (int) (cell.getZ2() - 80));
                        } else if (unitType == 1) {
                            // The cast binds to Z before + 50; the example cell gives 1060, 2050.
                            return position.set((int) (cell.getX() + 60), cell.getY(), (int) cell.getZ() + 50);
                        } else {
                            return position.set((int) (cell.getX2() - 60), cell.getY(),
                                    (int) cell.getZ() + 50);
                        }
                    }
                } else {
                    // In a fight all three DOWN slots share one Z, forming a row along X: Z2 - 140
                    // for melee and Z2 - 200 for ranged.
                    if (!GameController.ourInstance().rangedUnit) {
                        if (unitType == 2) {
                            // For the example cell, melee slots are at X 1200, 1030 and 1370, all
                            // on Z 2260.
                            return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(), (int) (cell.getZ2() - 140));
                        } else if (unitType == 1) {
                            return position.set((int) (cell.getX() + 30), cell.getY(), (int) (cell.getZ2() - 140));
                        } else {
                            return position.set((int) (cell.getX2() - 30), cell.getY(), (int) (cell.getZ2() - 140));
                        }
                    } else {
                        if (unitType == 2) {
                            // Ranged DOWN rows are at Z 2200 for the example cell.
                            return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(), (int) (cell.getZ2() - 200));
                        } else if (unitType == 1) {
                            return position.set((int) (cell.getX() + 30), cell.getY(), (int) (cell.getZ2() - 200));
                        } else {
                            return position.set((int) (cell.getX2() - 30), cell.getY(), (int) (cell.getZ2() - 200));
                        }
                    }

                }
            } else if (side == Position.TOP) {
                // TOP mirrors DOWN on Z: panzer slot 2 sits near Z and the others near Z2, and
                // slot 1 and the default slot swap X edges.
                if (!wasFight) {
                    if (typeObject == TypeObjects.Panzer) {
                        if (unitType == 2) {
                            // For the example cell: 1200, 2100, with slot 1 at 1370, 2320 and the
                            // default slot at 1030, 2320.
                            return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(),
                                    (int) (cell.getZ() + 100));
                        } else if (unitType == 1) {
                            return position.set((int) (cell.getX2() - 30), cell.getY(), (int) (cell.getZ2() - 80));
                        } else {
                            return position.set((int) (cell.getX() + 30), cell.getY(),
                                    (int) (cell.getZ2() - 80));
                        }
                    } else {
                        if (unitType == 2) {
                            // Non-panzer TOP slots use 80 from Z for slot 2 and Z2 - 50 for the
                            // others.
                            return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(),
                                    (int) (cell.getZ() + 80));
                        } else if (unitType == 1) {
                            return position.set((int) (cell.getX2() - 60), cell.getY(),
                                    (int) cell.getZ2() - 50);
                        } else {
                            return position.set((int) (cell.getX() + 60), cell.getY(),
                                    (int) cell.getZ2() - 50);
                        }
                    }
                } else {
                    // TOP fight rows share one Z: Z + 100 for melee (2100 in the example cell) and
                    // Z + 200 for ranged (2200).
                    if (!GameController.ourInstance().rangedUnit) {
                        if (unitType == 2) {
                            return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(), (int) (cell.getZ() + 100));
                        } else if (unitType == 1) {
                            return position.set((int) (cell.getX2() - 30), cell.getY(), (int) (cell.getZ() + 100));
                        } else {
                            return position.set((int) (cell.getX() + 30), cell.getY(), (int) (cell.getZ() + 100));
                        }
                    } else {
                        if (unitType == 2) {
                            return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(), (int) (cell.getZ() + 200));
                        } else if (unitType == 1) {
                            return position.set((int) (cell.getX2() - 30), cell.getY(), (int) (cell.getZ() + 200));
                        } else {
                            return position.set((int) (cell.getX() + 30), cell.getY(), (int) (cell.getZ() + 200));
                        }
                    }

                }
            } else if (side == Position.VERTICAL_RIGHT) {
                // VERTICAL_RIGHT, VERTICAL_LEFT, HORIZONTAL_DOWN and the final fallback ignore the
                // fight flags and object type; each uses a fixed 70 inset on X and 60 on Z.
                if (unitType == 2) {
                    // For the example cell 1330, 2200, with the other two slots at Z 2340 and
                    // 2060.
                    return position.set((int) (cell.getX2() - 70), cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                } else if (unitType == 1) {
                    return position.set((int) (cell.getX2() - 70), cell.getY(), (int) (cell.getZ2() - 60));
                } else {
                    return position.set((int) (cell.getX2() - 70), cell.getY(), (int) (cell.getZ() + 60));
                }
            } else if (side == Position.VERTICAL_LEFT) {
                if (unitType == 2) {
                    // Same pattern measured from X: 1070 on X for the example cell.
                    return position.set((int) (cell.getX() + 70), cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                } else if (unitType == 1) {
                    return position.set((int) (cell.getX() + 70), cell.getY(), (int) (cell.getZ2() - 60));
                } else {
                    return position.set((int) (cell.getX() + 70), cell.getY(), (int) (cell.getZ() + 60));
                }
            } else if (side == Position.HORIZONTAL_DOWN) {
                if (unitType == 2) {
                    // HORIZONTAL_DOWN lines the three up along Z2 - 60: 1200, 1070 and 1330 on X
                    // for the example cell.
                    return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(), (int) cell.getZ2() - 60);
                } else if (unitType == 1) {
                    return position.set((int) (cell.getX() + 70), cell.getY(), (int) (cell.getZ2() - 60));
                } else {
                    return position.set((int) (cell.getX2() - 70), cell.getY(), (int) (cell.getZ2() - 60));
                }
            } else {
                // HORIZONTAL_TOP, a null side and any side not listed above line up near Z at Z +
                // 60.
                if (unitType == 2) {
                    return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(), (int) cell.getZ() + 60);
                } else if (unitType == 1) {
                    return position.set((int) (cell.getX() + 70), cell.getY(), (int) (cell.getZ() + 60));
                } else {
                    return position.set((int) (cell.getX2() - 70), cell.getY(), (int) (cell.getZ() + 60));
                }
            }
        } else if (completedUnits == 2) {
            // Two-unit groups only test for unitType 1; any other value, 2 included, takes the
            // second slot.
            if (side == Position.RIGHT || side == Position.LEFT) {
                // The melee-in-fight rows are chosen first; a ranged unit, or a group not
                // fighting, falls to the centred rows below.
                if (!GameController.ourInstance().rangedUnit && wasFight) {
                    if (side == Position.RIGHT) {
                        if (unitType == 1) {
                            // The centre X is pushed 100 toward X2; for the example cell slot 1 is
                            // 1300, 2300 and the other slot 1300, 2100.
                            return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2) + 100, cell.getY(), (int) (cell.getZ2() - 100));
                        } else {
                            return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2) + 100, cell.getY(), (int) (cell.getZ() + 100));
                        }
                    } else {
                        if (unitType == 1) {
                            // LEFT pulls the centre 100 toward X instead, giving X 1100 for the
                            // example cell.
                            return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2) - 100, cell.getY(), (int) (cell.getZ2() - 100));
                        } else {
                            return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2) - 100, cell.getY(), (int) (cell.getZ() + 100));
                        }
                    }
                } else {
                    // Outside melee fighting, RIGHT and LEFT both give the two points on the X
                    // midline, 100 in from Z2 and from Z.
                    if (side == Position.RIGHT) {
                        if (unitType == 1) {
                            return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(), (int) (cell.getZ2() - 100));
                        } else {
                            return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(), (int) (cell.getZ() + 100));
                        }
                    } else {
                        if (unitType == 1) {
                            return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(), (int) (cell.getZ2() - 100));
                        } else {
                            return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(), (int) (cell.getZ() + 100));
                        }
                    }
                }
            } else if (side == Position.DIAGONAL_DOWN_LEFT || side == Position.DIAGONAL_TOP_LEFT) {
                // Left diagonals in melee: DIAGONAL_DOWN_LEFT puts slot 1 on the X edge at the Z
                // midline (1000, 2200 for the example cell), and the other slot at 1180, 2400.
                if (!GameController.ourInstance().rangedUnit && wasFight) {
                    if (side == Position.DIAGONAL_DOWN_LEFT) {
                        if (unitType == 1) {
                            return position.set((int) cell.getX(), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                        } else {
                            return position.set((int) (cell.getX() + 180), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) + 200);
                        }
                    } else {
                        if (unitType == 1) {
                            // DIAGONAL_TOP_LEFT in melee: slot 1 at 1240, 2000 and the other slot
                            // at 1060, 2200 for the example cell.
                            return position.set((int) (cell.getX() + 240), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) - 200);
                        } else {
                            return position.set((int) (cell.getX() + 60), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                        }
                    }
                } else {
                    // Without melee fighting, the two left diagonals swap the X offsets of 90 and
                    // 270. Slot 1 keeps midline - 80 on Z and the other slot midline + 120.
                    if (side == Position.DIAGONAL_DOWN_LEFT) {
                        if (unitType == 1) {
                            return position.set((int) (cell.getX() + 90), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) - 80);
                        } else {
                            return position.set((int) (cell.getX() + 270), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) + 120);
                        }
                    } else {
                        if (unitType == 1) {
                            return position.set((int) (cell.getX() + 270), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) - 80);
                        } else {
                            return position.set((int) (cell.getX() + 90), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) + 120);
                        }
                    }
                }
            } else if (side == Position.DIAGONAL_DOWN_RIGHT || side == Position.DIAGONAL_TOP_RIGHT) {
                // Right diagonals in melee measure from X, not X2. For the example cell
                // DIAGONAL_DOWN_RIGHT puts slot 1 at 1320, 2300 and the other slot at 1140, 2500,
                // past Z2.
                if (!GameController.ourInstance().rangedUnit && wasFight) {
                    if (side == Position.DIAGONAL_DOWN_RIGHT) {
                        if (unitType == 1) {
                            return position.set((int) (cell.getX() + 320), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) + 100);
                        } else {
                            return position.set((int) (cell.getX() + 140), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) + 300);
                        }
                    } else {
                        if (unitType == 1) {
                            // DIAGONAL_TOP_RIGHT in melee: slot 1 at 1170, 1950, below Z, and the
                            // other at 1350, 2150 for the example cell.
                            return position.set((int) (cell.getX() + 170), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) - 250);
                        } else {
                            return position.set((int) (cell.getX() + 350), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) - 50);
                        }
                    }
                } else {
                    // Outside melee the right diagonals reuse the left diagonals' points
                    // crosswise: DIAGONAL_DOWN_RIGHT matches DIAGONAL_TOP_LEFT, and
                    // DIAGONAL_TOP_RIGHT matches DIAGONAL_DOWN_LEFT.
                    if (side == Position.DIAGONAL_DOWN_RIGHT) {
                        if (unitType == 1) {
                            return position.set((int) (cell.getX() + 270), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) - 80);
                        } else {
                            return position.set((int) (cell.getX() + 90), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) + 120);
                        }
                    } else {
                        if (unitType == 1) {
                            return position.set((int) (cell.getX() + 90), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) - 80);
                        } else {
                            return position.set((int) (cell.getX() + 270), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) + 120);
                        }
                    }
                }
            } else if (side == Position.TOP || side == Position.DOWN) {
                // TOP and DOWN in melee place the pair 100 in from each X edge, and 100 before
                // (TOP) or past (DOWN) the Z midline.
                if (!GameController.ourInstance().rangedUnit && wasFight) {
                    if (side == Position.TOP) {
                        if (unitType == 1) {
                            // For the example cell 1100, 2100 and 1300, 2100; DOWN uses Z 2300
                            // instead.
                            return position.set((int) (cell.getX() + 100), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) - 100);
                        } else {
                            return position.set((int) (cell.getX2() - 100), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) - 100);
                        }
                    } else {
                        if (unitType == 1) {
                            return position.set((int) (cell.getX() + 100), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) + 100);
                        } else {
                            return position.set((int) (cell.getX2() - 100), cell.getY(),
                                    (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) + 100);
                        }
                    }
                } else {
                    // Otherwise both stand on the Z midline, 100 in from X and from X2: 1100 and
                    // 1300 in the example cell.
                    if (unitType == 1) {
                        return position.set((int) (cell.getX() + 100), cell.getY(),
                                (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                    } else {
                        return position.set((int) (cell.getX2() - 100), cell.getY(),
                                (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                    }
                }
            } else if (side == Position.VERTICAL_RIGHT) {
                // The axis-aligned sides keep the 70 and 60 insets of the three-unit table,
                // without its midline slot.
                if (unitType == 1) {
                    return position.set((int) (cell.getX2() - 70), cell.getY(), (int) (cell.getZ2() - 60));
                } else {
                    return position.set((int) (cell.getX2() - 70), cell.getY(), (int) (cell.getZ() + 60));
                }
            } else if (side == Position.VERTICAL_LEFT) {
                if (unitType == 1) {
                    return position.set((int) (cell.getX() + 70), cell.getY(), (int) (cell.getZ2() - 60));
                } else {
                    return position.set((int) (cell.getX() + 70), cell.getY(), (int) (cell.getZ() + 60));
                }
            } else if (side == Position.HORIZONTAL_DOWN) {
                if (unitType == 1) {
                    return position.set((int) (cell.getX() + 70), cell.getY(), (int) (cell.getZ2() - 60));
                } else {
                    return position.set((int) (cell.getX2() - 70), cell.getY(), (int) (cell.getZ2() - 60));
                }
            } else {
                // HORIZONTAL_TOP, a null side and any side not matched above reach this branch.
                if (unitType == 1) {
                    return position.set((int) (cell.getX() + 70), cell.getY(), (int) (cell.getZ() + 60));
                } else {
                    return position.set((int) (cell.getX() + 70), cell.getY(), (int) (cell.getZ() + 60));
                }
            }
        } else {
            // Any other group size gives one point per side with no use of unitType. The eight
            // compass sides are handled by type and flags, the rest by fixed insets.
            if (side == Position.RIGHT || side == Position.LEFT || side == Position.DOWN || side == Position.TOP || side == Position.DIAGONAL_DOWN_LEFT || side == Position.DIAGONAL_DOWN_RIGHT || side == Position.DIAGONAL_TOP_LEFT || side == Position.DIAGONAL_TOP_RIGHT) {
                // Siege weapons and panzers ignore both flags and are raised 100 above the cell's
                // Y; these are the only rows in the method that change Y.
                if (typeObject == TypeObjects.Siege_Weapon || typeObject == TypeObjects.Panzer) {
                    if (side == Position.RIGHT || side == Position.DIAGONAL_DOWN_RIGHT || side == Position.DIAGONAL_TOP_RIGHT) {

                        if (typeObject == TypeObjects.Panzer) {
                            // Panzers sit 30 further from Z2 than siege weapons on right-facing
                            // sides: for the example cell 1220 on X with Z 2170 against 2200.
                            return position.set((int) (cell.getX2() - 180), cell.getY() + 100.0f, (int) (cell.getZ2() - 230));
                        } else {
                            return position.set((int) (cell.getX2() - 180), cell.getY() + 100.0f, (int) (cell.getZ2() - 200));
                        }
                    } else if (side == Position.LEFT) {
                        if (typeObject == TypeObjects.Panzer) {
                            // LEFT measures 220 in from X, giving X 1220 for the example cell.
                            return position.set((int) (cell.getX() + 220), cell.getY() + 100.0f, (int) (cell.getZ2() - 230));
                        } else {
                            return position.set((int) (cell.getX() + 220), cell.getY() + 100.0f, (int) (cell.getZ2() - 200));
                        }
                    } else if (side == Position.DOWN) {
                        if (typeObject == TypeObjects.Panzer) {
                            // The cast binds to Z2 before subtracting; with Z2 = 2400 this gives
                            // 2200 for a panzer and 2260 for a siege weapon.
                            return position.set((int) (cell.getX() + 200), cell.getY() + 100.0f, (int) cell.getZ2() - 200);
                        } else {
                            return position.set((int) (cell.getX() + 200), cell.getY() + 100.0f, (int) cell.getZ2() - 140);
                        }
                    } else if (side == Position.DIAGONAL_DOWN_LEFT || side == Position.DIAGONAL_TOP_LEFT) {
                        // Both types share this point on the left diagonals.
                        return position.set((int) (cell.getX() + 220), cell.getY() + 100.0f, (int) (cell.getZ2() - 200));
                    } else {
                        // Only TOP reaches this branch, since every other compass side was matched
                        // above. The example cell gives 1200, 2200 for a panzer and 1200, 2140 for
                        // a siege weapon.
                        if (typeObject == TypeObjects.Panzer) {
                            return position.set((int) (cell.getX2() - 200), cell.getY() + 100.0f, (int) cell.getZ() + 200);
                        } else {
                            return position.set((int) (cell.getX2() - 200), cell.getY() + 100.0f, (int) cell.getZ() + 140);
                        }
                    }

                } else if (!GameController.ourInstance().rangedUnit && wasFight) {
                    // Melee in a fight moves the point from the cell centre toward the side: 120
                    // on one axis for straight sides, 150 on both for diagonals. For the example
                    // cell LEFT gives 1080, 2200.
                    if (side == Position.LEFT) {
                        return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2) - 120, cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                    } else if (side == Position.RIGHT) {
                        return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2) + 120, cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                    } else if (side == Position.TOP) {
                        // TOP gives 1200, 2080 and DOWN 1200, 2320 for the example cell.
                        return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) - 120);
                    } else if (side == Position.DOWN) {
                        return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) + 120);
                    } else if (side == Position.DIAGONAL_TOP_LEFT) {
                        // Diagonals shift both axes, so DIAGONAL_TOP_LEFT gives 1050, 2050 for the
                        // example cell.
                        return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2) - 150, cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) - 150);
                    } else if (side == Position.DIAGONAL_DOWN_LEFT) {
                        return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2) - 150, cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) + 150);
                    } else if (side == Position.DIAGONAL_TOP_RIGHT) {
                        return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2) + 150, cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) - 150);
                    } else {
                        // Only DIAGONAL_DOWN_RIGHT gets here: 1350, 2350 for the example cell.
                        return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2) + 150, cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2) + 150);
                    }
                } else {
                    // Ranged units, and any unit outside a fight, stand on the cell centre: 1200,
                    // 2200 in the example cell.
                    return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
                }
            } else if (side == Position.VERTICAL_RIGHT) {
                // VERTICAL_RIGHT and VERTICAL_LEFT sit 70 in from their X edge on the Z midline.
                return position.set((int) (cell.getX2() - 70), cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
            } else if (side == Position.VERTICAL_LEFT) {
                return position.set((int) (cell.getX() + 70), cell.getY(), (int) (cell.getZ() + (cell.getZ2() - cell.getZ()) / 2));
            } else if (side == Position.HORIZONTAL_DOWN) {
                // HORIZONTAL_DOWN sits on the X midline 60 in from Z2.
                return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(), (int) (cell.getZ2() - 60));
            } else {
                // HORIZONTAL_TOP, a null side and any side not matched above take the X midline at
                // Z + 60.
                return position.set((int) (cell.getX() + (cell.getX2() - cell.getX()) / 2), cell.getY(), (int) (cell.getZ() + 60));
            }
        }
    }

    /**
     * Turns a direction and object type into a fixed angle in degrees. Boats with submarines,
     * siege weapons, and all other types each have their own table. Among the other types, bombers
     * and panzers have their own values and every remaining type shares a third. A direction with
     * no entry in the chosen table ends at the final return of -360.
     */
    public float getDegreesByDirection(Position direction, TypeObjects typeObjects) {
        // Water units: right-facing directions give 90, left-facing ones -90, and TOP or
        // HORIZONTAL_TOP 180. DOWN, HORIZONTAL_DOWN or null match none of these and leave the
        // block, ending at -360.
        if ((typeObjects == TypeObjects.Boat) || (typeObjects == TypeObjects.Submarine)) {
            if (direction == Position.RIGHT || direction == Position.VERTICAL_RIGHT || direction == Position.DIAGONAL_DOWN_RIGHT || direction == Position.DIAGONAL_TOP_RIGHT) {
                return 90;
            } else if (direction == Position.LEFT || direction == Position.VERTICAL_LEFT || direction == Position.DIAGONAL_DOWN_LEFT || direction == Position.DIAGONAL_TOP_LEFT) {
                return -90;
            } else if (direction == Position.TOP || direction == Position.HORIZONTAL_TOP) {
                return 180;
            }
        } else if (typeObjects == TypeObjects.Siege_Weapon) {
            // Siege weapons return on every path. The diagonals get their own angles of 135, 230,
            // 42 and -42, and DOWN, HORIZONTAL_DOWN or null get -180.
            if (direction == Position.RIGHT || direction == Position.VERTICAL_RIGHT) {
                return 90;
            } else if (direction == Position.LEFT || direction == Position.VERTICAL_LEFT) {
                return -90;
            } else if (direction == Position.TOP || direction == Position.HORIZONTAL_TOP) {
                return 180;
            } else if (direction == Position.DIAGONAL_TOP_RIGHT) {
                return 135;
            } else if (direction == Position.DIAGONAL_TOP_LEFT) {
                return 230;
            } else if (direction == Position.DIAGONAL_DOWN_RIGHT) {
                return 42;
            } else if (direction == Position.DIAGONAL_DOWN_LEFT) {
                return -42;
            } else {
                return -180;
            }
        } else if (direction == Position.RIGHT || direction == Position.VERTICAL_RIGHT) {
            // Other types are chosen by direction first and type second. For RIGHT a bomber gets
            // 0, a panzer -90 and any other type 90.
            if (typeObjects == TypeObjects.Bomber) {
                return 0;
            } else if (typeObjects == TypeObjects.Panzer) {
                return -90;
            } else {
                return 90;
            }
        } else if (direction == Position.DIAGONAL_TOP_RIGHT) {
            // On diagonals bombers and panzers share one angle, here 45, and all other types take
            // 135.
            if (typeObjects == TypeObjects.Bomber || typeObjects == TypeObjects.Panzer) {
                return 45;
            } else {
                return 135;
            }
        } else if (direction == Position.DIAGONAL_DOWN_RIGHT) {
            if (typeObjects == TypeObjects.Bomber || typeObjects == TypeObjects.Panzer) {
                return -45;
            } else {
                return 45;
            }
        } else if (direction == Position.LEFT || direction == Position.VERTICAL_LEFT) {
            // LEFT and VERTICAL_LEFT: a bomber gets -180, a panzer 90, and any other type -90.
            if (typeObjects == TypeObjects.Bomber) {
                return -180;
            } else if (typeObjects == TypeObjects.Panzer) {
                return 90;
            } else {
                return -90;
            }
        } else if (direction == Position.DIAGONAL_DOWN_LEFT) {
            // Down-left gives -135 for bombers and panzers, and -45 for the rest.
            if (typeObjects == TypeObjects.Bomber || typeObjects == TypeObjects.Panzer) {
                return -135;
            } else {
                return -45;
            }
        } else if (direction == Position.DIAGONAL_TOP_LEFT) {
            if (typeObjects == TypeObjects.Bomber || typeObjects == TypeObjects.Panzer) {
                return 135;
            } else {
                return -135;
            }
        } else if (direction == Position.TOP || direction == Position.HORIZONTAL_TOP) {
            // TOP and HORIZONTAL_TOP: a bomber gets 90, a panzer 0, and any other type -180.
            if (typeObjects == TypeObjects.Bomber) {
                return 90;
            } else if (typeObjects == TypeObjects.Panzer) {
                return 0;
            } else {
                return -180;
            }
        } else if (typeObjects == TypeObjects.Bomber) {
            // The remaining directions (DOWN, HORIZONTAL_DOWN, null) are matched on type alone: a
            // bomber gets -90 and a panzer 180.
            return -90;
        } else if (typeObjects == TypeObjects.Panzer) {
            return 180;
        }
        // Reached by combinations with no entry, such as a boat heading DOWN, or a type other than
        // bomber or panzer heading DOWN; the caller receives -360 rather than an error.
        return -360;
    }
}
