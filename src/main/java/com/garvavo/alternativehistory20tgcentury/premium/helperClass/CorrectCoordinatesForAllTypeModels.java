/*
 * Adjusts where and how large a detachment's 3D model is drawn by choosing fixed constants from
 * its unit type, version, facing and side. The three position methods change a caller-supplied
 * Vector3 in place. Each first sets the height and nudges x and z for the detachment's type, then
 * adds extra height when the detachment's cell ground is Hill. The two scale methods either fill a
 * Vector3 with per-axis factors or multiply them into a Matrix4. All members are static and share
 * no state, so calls can come in any order.
 */
package com.garvavo.alternativehistory20tgcentury.premium.helperClass;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Position;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Version;

/**
 * Holds only static methods and no fields, so it is used without creating an instance.
 */
public class CorrectCoordinatesForAllTypeModels {

    /**
     * Sets y as an absolute height and shifts x and z relative to the values the caller passed in,
     * so the input should already hold the base cell coordinates. Example: Siege_Weapon version
     * One facing LEFT at (100, 0, 100) becomes (45, 90, 110).
     */
    public static void correctPositionForBonesModel(Vector3 vector, Detachment detachment, int numberStack) {
        TypeObjects typeObjects = detachment.getTypeObjects();
        Position position = detachment.getDirection();
        Side side = detachment.getSide();
        Version version = detachment.getVersion();

        // Version Two only sets the height. Other versions use height 90 and shift by facing;
        // RIGHT and TOP use the same shift, and DOWN gets no horizontal shift.
        if (typeObjects == TypeObjects.Siege_Weapon) {
            if (version == Version.Two) {
                vector.y = 50f;
            } else {
                vector.y = 90f;
                if (position == Position.LEFT) {
                    vector.x -= 55f;
                    vector.z += 10f;
                } else if (position == Position.RIGHT) {
                    vector.x += 55f;
                    vector.z -= 10f;
                } else if (position == Position.TOP) {
                    vector.x += 55f;
                    vector.z -= 10f;
                }
            }
        } else if (typeObjects == TypeObjects.Infantryman) {
                // Infantryman uses one height and one x shift whatever its facing, side or
                // version.
                vector.y = 115;
                vector.x -= 25;
        } else if (typeObjects == TypeObjects.Panzer) {
            vector.y = 40f;
        } else if (typeObjects == TypeObjects.Submarine) {
            // Here side, not facing, picks the direction of the diagonal shift: PLAYER moves +x
            // and -z, and any other side moves the opposite way.
            if (version == Version.Two) {
                vector.y = 10f;
                if (side == Side.PLAYER) {
                    vector.x += 10f;
                    vector.z -= 10f;
                } else {
                    vector.x -= 10f;
                    vector.z += 10f;
                }
            } else {
                vector.y = 30f;
                if (side == Side.PLAYER) {
                    vector.x += 25f;
                    vector.z -= 25f;
                } else {
                    vector.x -= 25f;
                    vector.z += 25f;
                }
            }
        }  else if (typeObjects == TypeObjects.Boat) {
            // With version One both branches add or subtract zero, so only the height changes.
            if (version == Version.One) {
                vector.y = 60f;
                if (side == Side.PLAYER) {
                    vector.x -= 0f;
                    vector.z -= 0f;
                } else {
                    vector.x += 0f;
                    vector.z += 0f;
                }
            } else {
                vector.y = 17f;
                if (side == Side.PLAYER) {
                    vector.x -= 37f;
                    vector.z += 37f;
                } else {
                    vector.x += 40f;
                    vector.z -= 40f;
                }
            }
        } else if (typeObjects == TypeObjects.Bomber) {
            // For version One the two sides are not exact mirrors: PLAYER gets z +40 and x +60,
            // while other sides get z -35 and x -60. Any other version changes only the height.
            if (version == Version.One) {
                vector.y = 40f;
                if (side == Side.PLAYER) {
                    vector.z += 40f;
                    vector.x += 60f;
                } else {
                    vector.z -= 35f;
                    vector.x -= 60f;
                }
            } else {
                vector.y = 40f;
                if (side == Side.PLAYER) {
                    vector.z -= 0f;
                    vector.x -= 0f;
                } else {
                    vector.z -= 0f;
                    vector.x += 0f;
                }
            }
        }

        // Runs after the type branch, so it adds to the absolute height set above. Example: a
        // Panzer on the BOT side on a Hill ends at y = 40 + 70 = 110. Infantry adds 40 when
        // getInfo has two entries and 50 when it has one; any other size adds nothing.
        if (detachment.getCellDetachment().getGround() == TypeObjects.Hill) {
            if (detachment.getTypeObjects() == TypeObjects.Panzer) {
                if (detachment.getSide() == Side.BOT) {
                    vector.y += 70f;
                } else {
                    vector.y += 60f;
                }
            }
            if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                vector.y += 40;
            }
            if (detachment.getTypeObjects() == TypeObjects.Infantryman) {
                if (detachment.getInfo().size() == 2) {
                    vector.y += 40;
                } else if (detachment.getInfo().size() == 1) {
                    vector.y += 50;
                }
            }
        }
    }

    /**
     * Follows the same two stages as the bones variant but with its own constants. Infantryman is
     * lowered to height 0 and moved 30 units toward its facing. Example: facing DOWN at (10, 5,
     * 10) gives (10, 0, 40).
     */
    public static void correctPositionForNotBonesModel(Vector3 vector, Detachment detachment, int numberStack) {
        TypeObjects typeObjects = detachment.getTypeObjects();
        Position position = detachment.getDirection();
        Side side = detachment.getSide();
        Version version = detachment.getVersion();

        if (typeObjects == TypeObjects.Infantryman) {
            vector.y = 0;
            if (position == Position.RIGHT) {
                vector.x += 30;
            } else if (position == Position.LEFT) {
                vector.x -= 30;
            } else if (position == Position.DOWN) {
                vector.z += 30;
            }
            else if (position == Position.TOP) {
                vector.z -= 30f;
            }
        } else if (typeObjects == TypeObjects.Panzer) {
            // Version Two shifts the model for each of the four facings. Other versions shift it
            // only for RIGHT and LEFT, so TOP and DOWN change only the height.
            if (version == Version.Two) {
                vector.y = 60f;
                if (position == Position.RIGHT) {
                    vector.x += 0f;
                    vector.z += 10f;
                } else if (position == Position.LEFT) {
                    vector.x -= 0f;
                    vector.z += 20f;
                } else if (position == Position.DOWN) {
                    vector.z += 30f;
                    vector.x += 5f;
                }  else if (position == Position.TOP) {
                    vector.x -= 5f;
                    vector.z -= 30f;
                }
            } else {
                vector.y = 60f;
                if (position == Position.RIGHT) {
                    vector.x -= 10f;
                    vector.z += 20f;
                } else if (position == Position.LEFT) {
                    vector.x += 10f;
                    vector.z += 20f;
                }
            }
        } else if (typeObjects == TypeObjects.Siege_Weapon) {
            // Version Two keeps the model near the cell centre, with at most 12 units of z shift.
            // For example, DOWN adds 12 to z and 5 to x.
            if (version == Version.Two) {
                vector.y = 65f;
                if (position == Position.RIGHT) {
                    vector.x += 5f;
                    vector.z += 0f;
                } else if (position == Position.LEFT) {
                    vector.x -= 5f;
                    vector.z += 0f;
                } else if (position == Position.DOWN) {
                    vector.z += 12f;
                    vector.x += 5f;
                }  else if (position == Position.TOP) {
                    vector.z -= 12f;
                    vector.x -= 5f;
                }
            } else {
                // Other versions sit higher, at 90. DOWN moves z by -18 and TOP by +18, while
                // RIGHT and LEFT move x by 35 in opposite directions.
                vector.y = 90f;
                if (position == Position.RIGHT) {
                    vector.x += 35f;
                    vector.z -= 10;
                } else if (position == Position.LEFT) {
                    vector.x -= 35f;
                    vector.z -= 10;
                } else if (position == Position.DOWN) {
                    vector.z -= 18f;
                    vector.x -= 0f;
                }  else if (position == Position.TOP) {
                    vector.z += 18f;
                    vector.x += 0f;
                }
            }
        } else if (typeObjects == TypeObjects.Bomber) {
            // For version One, the PLAYER side moves +30 in x and -30 in z, while other sides move
            // -30 in x and only +10 in z.
            if (version == Version.One) {
                vector.y = 30f;
                if (side == Side.PLAYER) {
                    vector.x += 30f;
                    vector.z -= 30f;
                } else {
                    vector.x -= 30f;
                    vector.z += 10f;
                }
            } else {
                vector.y = 40f;
                if (side == Side.PLAYER) {
                    vector.x -= 40f;
                } else {
                    vector.x += 40f;
                }
                // Applied after the side check, so both sides get the same z shift.
                vector.z -= 10f;
            }
        } else if (typeObjects == TypeObjects.Submarine) {
            // Every adjustment in this branch is zero, so a Submarine only gets its height set, 40
            // for version Two and 30 otherwise.
            if (version == Version.Two) {
                vector.y = 40f;
                vector.z -= 0f;
                vector.x += 0f;
            } else {
                vector.y = 30f;
                if (side == Side.PLAYER) {
                    vector.x -= 0f;
                    vector.z -= 0f;
                } else {
                    vector.x += 0f;
                    vector.z += 0f;
                }
            }
        } else if (typeObjects == TypeObjects.Boat) {
            // Boat shifts mirror each other between PLAYER and other sides for both versions.
            if (version == Version.One) {
                vector.y = 60f;
                if (side == Side.PLAYER) {
                    vector.x -= 5f;
                    vector.z -= 15f;
                } else {
                    vector.x += 5f;
                    vector.z += 15f;
                }
            } else {
                vector.y = 70f;
                if (side == Side.PLAYER) {
                    vector.x -= 0f;
                    vector.z += 5f;
                } else {
                    vector.x += 0f;
                    vector.z -= 5f;
                }
            }
        }

        // Differs from the bones variant: a version Two Siege_Weapon gets 10 more on a Hill.
        // Example: 65 + 40 + 10 = 115.
        if (detachment.getCellDetachment().getGround() == TypeObjects.Hill) {
            if (detachment.getTypeObjects() == TypeObjects.Panzer) {
                if (detachment.getSide() == Side.BOT) {
                    vector.y += 70f;
                } else {
                    vector.y += 60f;
                }
            }
            if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                vector.y += 40;
                if (version == Version.Two) {
                    vector.y += 10;
                }
            }
            if (detachment.getTypeObjects() == TypeObjects.Infantryman) {
                if (detachment.getInfo().size() == 2) {
                    vector.y += 40;
                } else if (detachment.getInfo().size() == 1) {
                    vector.y += 50;
                }
            }
        }
    }

    /**
     * Handles only Infantryman, Panzer and Siege_Weapon, and the Hill step touches only those same
     * types, so any other type leaves the vector unchanged. Example: a Panzer version Two facing
     * RIGHT at (0, 0, 0) on flat ground becomes (-30, 30, 15).
     */
    public static void correctPositionInMovingBonesModel(Vector3 vector, Detachment detachment, int numberStack) {
        TypeObjects typeObjects = detachment.getTypeObjects();
        Position position = detachment.getDirection();
        Side side = detachment.getSide();
        Version version = detachment.getVersion();

        if (typeObjects == TypeObjects.Infantryman) {
            // Unlike correctPositionForBonesModel, Infantryman here keeps its x and only gets its
            // height set.
            vector.y = 115;
        } else if (typeObjects == TypeObjects.Panzer) {
            // RIGHT and LEFT shift x in opposite directions but z the same way. Other facings get
            // only the height.
            if (version == Version.Two) {
                vector.y = 30f;
                if (position == Position.RIGHT) {
                    vector.z += 15f;
                    vector.x -= 30f;
                } else if (position == Position.LEFT) {
                    vector.z += 15f;
                    vector.x += 30f;
                }
            } else {
                vector.y = 65f;
                if (position == Position.RIGHT) {
                    vector.z += 20f;
                    vector.x -= 15f;
                } else if (position == Position.LEFT) {
                    vector.z += 20f;
                    vector.x += 10f;
                }
            }
        } else if (typeObjects == TypeObjects.Siege_Weapon) {
            // This branch has no TOP case, so a version One Siege_Weapon facing TOP or DOWN only
            // gets height 90.
            if (version == Version.Two) {
                vector.y = 50f;
            } else {
                vector.y = 90f;
                if (position == Position.LEFT) {
                    vector.x -= 55f;
                    vector.z += 10f;
                } else if (position == Position.RIGHT) {
                    vector.x += 55f;
                    vector.z -= 10f;
                }
            }
        }

        // Uses the same Hill bonuses as correctPositionForBonesModel.
        if (detachment.getCellDetachment().getGround() == TypeObjects.Hill) {
            if (detachment.getTypeObjects() == TypeObjects.Panzer) {
                if (detachment.getSide() == Side.BOT) {
                    vector.y += 70f;
                } else {
                    vector.y += 60f;
                }
            }
            if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                vector.y += 40;
            }
            if (detachment.getTypeObjects() == TypeObjects.Infantryman) {
                if (detachment.getInfo().size() == 2) {
                    vector.y += 40;
                } else if (detachment.getInfo().size() == 1) {
                    vector.y += 50;
                }
            }
        }
    }

    /**
     * Overwrites all three components of the vector with a per-type scale and does not depend on
     * earlier contents. Types not named below, such as Siege_Weapon, fall into the final branch.
     */
    public static void correctScaleForBonesModel(Vector3 vector, TypeObjects type, Version version) {
        if (vector == null) {
            vector = new Vector3();
        }

        if (type == TypeObjects.Panzer) {
            if (version == Version.Two) {
                vector.set(.585f, .585f, .585f);
            } else {
                vector.set(12.674999f, 12.674999f, 12.674999f);
            }
        } else if (type == TypeObjects.Submarine) {
            if (version == Version.Two) {
                vector.set(0.3f, .525f, .525f);
            } else {
                vector.set(0.15f, 0.22500001f, 0.22500001f);
            }
        } else if (type == TypeObjects.Infantryman) {
            vector.set(0.33749998f, 0.33749998f, 0.33749998f);
        } else if (type == TypeObjects.Boat) {
            if (version == Version.One) {
                vector.set(.3f, .3f, .3f);
            } else {
                vector.set(.48f, .525f, .525f);
            }
        } else if (type == TypeObjects.Bomber) {
            if (version == Version.One) {
                vector.set(1.3499999f, 1.125f, 1.125f);
            } else {
                vector.set(1.8000001f, 1.2750001f, 1.2750001f);
            }
        } else {
            if (version == Version.Two) {
                vector.set(1.05f, 1.05f, 1.05f);
            } else {
                // Works out to 1.2 × 0.8575 = 1.029 on each axis.
                vector.set(1.2f * .8575f, 1.2f * .8575f, 1.2f * .8575f);
            }
        }
    }

    /**
     * Matrix4.scale combines the factors with the matrix's current transform rather than replacing
     * it, so calling this twice on the same matrix compounds the scale. Example: an Infantryman
     * gets factors 33.75, 34.5 and 34.5.
     */
    public static void correctScaleForNotBonesModel(Matrix4 matrix, TypeObjects type, Version version) {
        if (type == TypeObjects.Infantryman) {
            matrix.scale(45f * .75f, 46f * .75f, 46f * .75f);
        } else if (type == TypeObjects.Siege_Weapon) {
            if (version == Version.Two) {
                matrix.scale(42f, 42f, 42f);
            } else {
                matrix.scale(42 * .85f, 42 * .85f, 42 * .85f);
            }
        } else if (type == TypeObjects.Boat) {
            if (version == Version.One) {
                matrix.scale(60f * .5f, 60f * .5f, 60f * .5f);
            } else {
                // Version Two and any version other than One give factors 48, 52.5 and 52.5.
                matrix.scale(96f * .5f, 105f * .5f, 105f * .5f);
            }
        } else if (type == TypeObjects.Panzer) {
            if (version == Version.Two) {
                matrix.scale(107.24999f, 78.0f, 58.499996f);
            } else {
                matrix.scale(1.2674999f, 1.2674999f, 1.2479999f);
            }
        } else if (type == TypeObjects.Bomber) {
            if (version == Version.One) {
                matrix.scale(67.274994f, 55.574997f, 55.574997f);
            } else {
                matrix.scale(12.674999f, 9.75f, 8.775f);
            }
        } else {
            if (version == Version.Two) {
                matrix.scale(.7f * 30, .8f * 30f, .85f * 30f);
            } else {
                matrix.scale(51.0f, 72.0f, 75.0f);
            }
        }
    }
}
