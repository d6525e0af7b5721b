/*
 * Draws a floating decal panel above each detachment of the 3D battle and sets those panels'
 * texture filtering, visibility and orientation. A lazily created singleton from ourInstance() is
 * linked to the game controller by init(), and render(camera) is then called each frame. On the
 * first frame that the game is running, render builds its DecalBatch and CameraGroupStrategy. It
 * then adds the base decal of each detachment that passes its checks and flushes. setLowQuality
 * and updateDecalBatch walk the same six controller collections (panzer, submarine, infantryman,
 * bomber, boat, catapult), and dispose() releases the batch and clears the singleton.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.TestDecalActor;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A singleton that implements Disposable, so its GL-backed batch and strategy are released through
 * dispose() rather than left to garbage collection.
 */
public class HealthController implements Disposable {

    /**
     * Stays null until init() runs, and render returns early while it is null. setLowQuality and
     * updateDecalBatch read it without a check, so init() must come before either of them.
     */
    private GameController gameController;
    /**
     * Built on the first running frame because it needs a camera. dispose() sets it back to null,
     * which also keeps a second dispose() from releasing it twice.
     */
    private DecalBatch decalBatch;
    /**
     * Groups and sorts decals against the camera given on the frame that created the batch. That
     * first camera is kept for the life of this instance.
     */
    private CameraGroupStrategy cameraGroupStrategy;
    /**
     * Shared instance handed out by ourInstance(); dispose() resets it to null.
     */
    private static HealthController healthController;

    /**
     * Creates the instance on the first call, and again on the first call after dispose(). A fresh
     * instance has a null gameController until init() is called on it.
     */
    public static HealthController ourInstance() {
        if (healthController == null) {
            healthController = new HealthController();
        }

        return healthController;
    }

    @Override
    public void dispose() {
        // The batch is disposed before the strategy it was built with.
        if (decalBatch != null) {
            decalBatch.dispose();
            decalBatch = null;
        }

        if (cameraGroupStrategy != null) {
            cameraGroupStrategy.dispose();
        }

        // Dropping the static reference means later ourInstance() calls get a new instance, not
        // this disposed one with a dead batch.
        healthController = null;
    }

    /**
     * Links to the shared GameController. Until this runs, render draws nothing.
     */
    public void init() {
        gameController = GameController.ourInstance();
    }

    /**
     * Each frame: return until the game is running, build the batch once, wait until the world
     * models have finished loading, queue the panel of each detachment, then draw them all with
     * one flush. The batch is created before the loading check, so it already exists while loading
     * is still in progress.
     */
    public void render(Camera camera) {

        if (gameController == null) return;
        if (!gameController.isGameRunning()) return;
        // Creation is tied to the null batch. After dispose() nulls it, a later render on the same
        // instance would build a new strategy around whatever camera is passed at that point.
        if (decalBatch == null) {
            cameraGroupStrategy = new CameraGroupStrategy(camera);
            decalBatch = new DecalBatch(cameraGroupStrategy);
        }

        if (gameController == null) return;
        if (gameController.worldModelsController == null) return;
        // No panels are queued until the world models report that loading is complete, so nothing
        // is drawn over a scene that is still loading.
        if (!gameController.worldModelsController.isLoadingCompleted()) return;

        // Each controller is skipped if it or its side-keyed map is null. Every side's
        // CopyOnWriteArrayList is iterated over a snapshot, so units added or removed during the
        // loop do not throw.
        if (gameController.panzerController != null && gameController.panzerController.baseCollections != null) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> sideCopyOnWriteArrayListEntry : gameController.panzerController.baseCollections.entrySet()) {
                for (Detachment detachment : sideCopyOnWriteArrayListEntry.getValue()) {
                    addPanelToBatch(detachment);
                }
            }
        }

        // Submarine detachments, queued the same way as the panzer ones.
        if (gameController.submarineController != null && gameController.submarineController.baseCollections != null) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> sideCopyOnWriteArrayListEntry : gameController.submarineController.baseCollections.entrySet()) {
                for (Detachment detachment : sideCopyOnWriteArrayListEntry.getValue()) {
                    addPanelToBatch(detachment);
                }
            }
        }

        // Infantry detachments, queued the same way.
        if (gameController.infantrymanController != null && gameController.infantrymanController.baseCollections != null) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> sideCopyOnWriteArrayListEntry : gameController.infantrymanController.baseCollections.entrySet()) {
                for (Detachment detachment : sideCopyOnWriteArrayListEntry.getValue()) {
                    addPanelToBatch(detachment);
                }
            }
        }

        // Bomber detachments, queued the same way.
        if (gameController.bomberController != null && gameController.bomberController.baseCollections != null) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> sideCopyOnWriteArrayListEntry : gameController.bomberController.baseCollections.entrySet()) {
                for (Detachment detachment : sideCopyOnWriteArrayListEntry.getValue()) {
                    addPanelToBatch(detachment);
                }
            }
        }

        // Boat detachments, queued the same way.
        if (gameController.boatController != null && gameController.boatController.baseCollections != null) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> sideCopyOnWriteArrayListEntry : gameController.boatController.baseCollections.entrySet()) {
                for (Detachment detachment : sideCopyOnWriteArrayListEntry.getValue()) {
                    addPanelToBatch(detachment);
                }
            }
        }

        // Catapult detachments, queued last, before the single flush.
        if (gameController.catapultController != null && gameController.catapultController.baseCollections != null) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> sideCopyOnWriteArrayListEntry : gameController.catapultController.baseCollections.entrySet()) {
                for (Detachment detachment : sideCopyOnWriteArrayListEntry.getValue()) {
                    addPanelToBatch(detachment);
                }
            }
        }

        // Renders every decal added since the last flush through the camera group strategy, then
        // empties the batch. Decals added later by a posted runnable are drawn at the next flush.
        decalBatch.flush();
    }


    /**
     * Queues one detachment's base decal when its actor is set to render and fully textured. When
     * the texture chain is incomplete and the detachment has info entries, it instead schedules a
     * rebuild of the actor.
     */
    private void addPanelToBatch(Detachment detachment) {
        if (detachment == null) return;
        if (detachment.getTestDecalActors() == null) return;
        // Actors whose render flag is false, as set by setLowQuality for test actors, are skipped
        // before any texture checks.
        if (!detachment.getTestDecalActors().isRender()) return;

        // The base decal, its material, its texture region and that region's texture must all be
        // present. Adding a decal with any of them null would fail when the batch draws it.
        if (detachment != null &&
                detachment.getTestDecalActors() != null &&
                detachment.getTestDecalActors().getBase() != null &&
                detachment.getTestDecalActors().getBase().getMaterial() != null &&
                detachment.getTestDecalActors().getBase().getTextureRegion() != null &&
                detachment.getTestDecalActors().getBase().getTextureRegion().getTexture() != null) {
            decalBatch.add(detachment.getTestDecalActors().getBase());
        } else {
            // A rebuild happens only when the detachment has at least one info entry; with an
            // empty info list the panel is left out of this frame. The work runs through
            // Gdx.app.postRunnable, so it happens on the render thread after this frame's loop,
            // not during the iteration.
            if (detachment.getTestDecalActors().getDetachment().getInfo().size() > 0) {
                Gdx.app.postRunnable(() -> {
                    detachment.getTestDecalActors().dispose();
                    // The old actor is disposed first, then replaced with a new TestDecalActor
                    // built from the detachment, its army potential as text and its step count.
                    // The new base decal goes straight into the batch, and it is drawn at the next
                    // flush. As long as the checks above keep failing, each frame can post another
                    // rebuild.
                    detachment.getTestDecalActors().getDetachment().setTestDecalActor(new TestDecalActor(detachment.getTestDecalActors().getDetachment(), String.valueOf(detachment.getTestDecalActors().getDetachment().getArmyPotential()), detachment.getTestDecalActors().getDetachment().getCountStep()));
                    decalBatch.add(detachment.getTestDecalActors().getBase());
                });
            }
        }

    }

    /**
     * For every detachment with a complete texture chain, switches its panel texture to
     * nearest-neighbour filtering and resets the panel's render flag. Detachments with any missing
     * link are left unchanged.
     */
    public void setLowQuality() {

        if (gameController.panzerController != null && gameController.panzerController.baseCollections != null) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> sideCopyOnWriteArrayListEntry : gameController.panzerController.baseCollections.entrySet()) {
                for (Detachment detachment : sideCopyOnWriteArrayListEntry.getValue()) {
                    if (detachment == null) continue;
                    if (detachment.getTestDecalActors() == null) continue;
                    if (detachment.getTestDecalActors().getBase() == null) continue;
                    // getTexture() is null-checked here too, as in addPanelToBatch.
                    if (detachment.getTestDecalActors().getBase().getTextureRegion() == null) continue;
                    if (detachment.getTestDecalActors().getBase().getTextureRegion().getTexture() == null) continue;

                    // Nearest filtering is used for both minification and magnification. Since the
                    // setting lives on the Texture, every decal sharing that texture is affected.
                    detachment.getTestDecalActors().getBase().getTextureRegion().getTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                    // show / hide healthbar panel
                    if (detachment.getTestDecalActors().isTest()) {
                        // Test actors are hidden, spy actors keep their current flag, and all
                        // others are shown. The flag is reached back through the actor's
                        // detachment, which is the flag addPanelToBatch reads.
                        detachment.getTestDecalActors().getDetachment().getTestDecalActors().setRender(false);
                    } else if (detachment.getTestDecalActors().isSpy()) {
                        //do nothing
                    } else {
                        detachment.getTestDecalActors().getDetachment().getTestDecalActors().setRender(true);
                    }
                }
            }
        }

        // Submarines get the same filter and visibility treatment.
        if (gameController.submarineController != null && gameController.submarineController.baseCollections != null) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> sideCopyOnWriteArrayListEntry : gameController.submarineController.baseCollections.entrySet()) {
                for (Detachment detachment : sideCopyOnWriteArrayListEntry.getValue()) {
                    if (detachment == null) continue;
                    if (detachment.getTestDecalActors() == null) continue;
                    if (detachment.getTestDecalActors().getBase() == null) continue;
                    if (detachment.getTestDecalActors().getBase().getTextureRegion() == null) continue;
                    if (detachment.getTestDecalActors().getBase().getTextureRegion().getTexture() == null) continue;

                    detachment.getTestDecalActors().getBase().getTextureRegion().getTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                    // show / hide healthbar panel
                    if (detachment.getTestDecalActors().isTest()) {
                        detachment.getTestDecalActors().getDetachment().getTestDecalActors().setRender(false);
                    } else if (detachment.getTestDecalActors().isSpy()) {
                        //do nothing
                    } else {
                        detachment.getTestDecalActors().getDetachment().getTestDecalActors().setRender(true);
                    }
                }
            }
        }

        // Infantry get the same treatment.
        if (gameController.infantrymanController != null && gameController.infantrymanController.baseCollections != null) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> sideCopyOnWriteArrayListEntry : gameController.infantrymanController.baseCollections.entrySet()) {
                for (Detachment detachment : sideCopyOnWriteArrayListEntry.getValue()) {
                    if (detachment == null) continue;
                    if (detachment.getTestDecalActors() == null) continue;
                    if (detachment.getTestDecalActors().getBase() == null) continue;
                    if (detachment.getTestDecalActors().getBase().getTextureRegion() == null) continue;
                    if (detachment.getTestDecalActors().getBase().getTextureRegion().getTexture() == null) continue;

                    detachment.getTestDecalActors().getBase().getTextureRegion().getTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                    // show / hide healthbar panel
                    if (detachment.getTestDecalActors().isTest()) {
                        detachment.getTestDecalActors().getDetachment().getTestDecalActors().setRender(false);
                    } else if (detachment.getTestDecalActors().isSpy()) {
                        //do nothing
                    } else {
                        detachment.getTestDecalActors().getDetachment().getTestDecalActors().setRender(true);
                    }
                }
            }
        }

        // Bombers get the same treatment.
        if (gameController.bomberController != null && gameController.bomberController.baseCollections != null) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> sideCopyOnWriteArrayListEntry : gameController.bomberController.baseCollections.entrySet()) {
                for (Detachment detachment : sideCopyOnWriteArrayListEntry.getValue()) {
                    if (detachment == null) continue;
                    if (detachment.getTestDecalActors() == null) continue;
                    if (detachment.getTestDecalActors().getBase() == null) continue;
                    if (detachment.getTestDecalActors().getBase().getTextureRegion() == null) continue;
                    if (detachment.getTestDecalActors().getBase().getTextureRegion().getTexture() == null) continue;

                    detachment.getTestDecalActors().getBase().getTextureRegion().getTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                    // show / hide healthbar panel
                    if (detachment.getTestDecalActors().isTest()) {
                        detachment.getTestDecalActors().getDetachment().getTestDecalActors().setRender(false);
                    } else if (detachment.getTestDecalActors().isSpy()) {
                        //do nothing
                    } else {
                        detachment.getTestDecalActors().getDetachment().getTestDecalActors().setRender(true);
                    }
                }
            }
        }

        // Boats get the same treatment.
        if (gameController.boatController != null && gameController.boatController.baseCollections != null) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> sideCopyOnWriteArrayListEntry : gameController.boatController.baseCollections.entrySet()) {
                for (Detachment detachment : sideCopyOnWriteArrayListEntry.getValue()) {
                    if (detachment == null) continue;
                    if (detachment.getTestDecalActors() == null) continue;
                    if (detachment.getTestDecalActors().getBase() == null) continue;
                    if (detachment.getTestDecalActors().getBase().getTextureRegion() == null) continue;
                    if (detachment.getTestDecalActors().getBase().getTextureRegion().getTexture() == null) continue;

                    detachment.getTestDecalActors().getBase().getTextureRegion().getTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                    // show / hide healthbar panel
                    if (detachment.getTestDecalActors().isTest()) {
                        detachment.getTestDecalActors().getDetachment().getTestDecalActors().setRender(false);
                    } else if (detachment.getTestDecalActors().isSpy()) {
                        //do nothing
                    } else {
                        detachment.getTestDecalActors().getDetachment().getTestDecalActors().setRender(true);
                    }
                }
            }
        }

        // Catapults get the same treatment.
        if (gameController.catapultController != null && gameController.catapultController.baseCollections != null) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> sideCopyOnWriteArrayListEntry : gameController.catapultController.baseCollections.entrySet()) {
                for (Detachment detachment : sideCopyOnWriteArrayListEntry.getValue()) {
                    if (detachment == null) continue;
                    if (detachment.getTestDecalActors() == null) continue;
                    if (detachment.getTestDecalActors().getBase() == null) continue;
                    if (detachment.getTestDecalActors().getBase().getTextureRegion() == null) continue;
                    if (detachment.getTestDecalActors().getBase().getTextureRegion().getTexture() == null) continue;

                    detachment.getTestDecalActors().getBase().getTextureRegion().getTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                    // show / hide healthbar panel
                    if (detachment.getTestDecalActors().isTest()) {
                        detachment.getTestDecalActors().getDetachment().getTestDecalActors().setRender(false);
                    } else if (detachment.getTestDecalActors().isSpy()) {
                        //do nothing
                    } else {
                        detachment.getTestDecalActors().getDetachment().getTestDecalActors().setRender(true);
                    }
                }
            }
        }
    }

    /**
     * Gives every existing base decal the same orientation, built from one angle. Only a non-null
     * detachment, actor and base decal are needed; texture state is not checked.
     */
    public void updateDecalBatch(float rotation) {
        if (gameController.panzerController != null && gameController.panzerController.baseCollections != null) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> sideCopyOnWriteArrayListEntry : gameController.panzerController.baseCollections.entrySet()) {
                for (Detachment detachment : sideCopyOnWriteArrayListEntry.getValue()) {
                    if (detachment == null) continue;
                    if (detachment.getTestDecalActors() == null) continue;
                    if (detachment.getTestDecalActors().getBase() == null) continue;
                    // Decal.setRotation takes yaw, pitch and roll in that order, so the angle is
                    // applied as the middle value with the other two at zero. The call replaces
                    // any earlier orientation instead of adding to it, so repeated calls with 30
                    // leave the decal at 30, not 60.
                    detachment.getTestDecalActors().getBase().setRotation(0F, rotation, 0F);
                }
            }
        }

        // Submarine decals get the same angle.
        if (gameController.submarineController != null && gameController.submarineController.baseCollections != null) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> sideCopyOnWriteArrayListEntry : gameController.submarineController.baseCollections.entrySet()) {
                for (Detachment detachment : sideCopyOnWriteArrayListEntry.getValue()) {
                    if (detachment == null) continue;
                    if (detachment.getTestDecalActors() == null) continue;
                    if (detachment.getTestDecalActors().getBase() == null) continue;
                    detachment.getTestDecalActors().getBase().setRotation(0F, rotation, 0F);
                }
            }
        }

        // Infantry decals get the same angle.
        if (gameController.infantrymanController != null && gameController.infantrymanController.baseCollections != null) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> sideCopyOnWriteArrayListEntry : gameController.infantrymanController.baseCollections.entrySet()) {
                for (Detachment detachment : sideCopyOnWriteArrayListEntry.getValue()) {
                    if (detachment == null) continue;
                    if (detachment.getTestDecalActors() == null) continue;
                    if (detachment.getTestDecalActors().getBase() == null) continue;
                    detachment.getTestDecalActors().getBase().setRotation(0F, rotation, 0F);
                }
            }
        }

        // Bomber decals get the same angle.
        if (gameController.bomberController != null && gameController.bomberController.baseCollections != null) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> sideCopyOnWriteArrayListEntry : gameController.bomberController.baseCollections.entrySet()) {
                for (Detachment detachment : sideCopyOnWriteArrayListEntry.getValue()) {
                    if (detachment == null) continue;
                    if (detachment.getTestDecalActors() == null) continue;
                    if (detachment.getTestDecalActors().getBase() == null) continue;
                    detachment.getTestDecalActors().getBase().setRotation(0F, rotation, 0F);
                }
            }
        }

        // Boat decals get the same angle.
        if (gameController.boatController != null && gameController.boatController.baseCollections != null) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> sideCopyOnWriteArrayListEntry : gameController.boatController.baseCollections.entrySet()) {
                for (Detachment detachment : sideCopyOnWriteArrayListEntry.getValue()) {
                    if (detachment == null) continue;
                    if (detachment.getTestDecalActors() == null) continue;
                    if (detachment.getTestDecalActors().getBase() == null) continue;
                    detachment.getTestDecalActors().getBase().setRotation(0F, rotation, 0F);
                }
            }
        }

        // Catapult decals get the same angle.
        if (gameController.catapultController != null && gameController.catapultController.baseCollections != null) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> sideCopyOnWriteArrayListEntry : gameController.catapultController.baseCollections.entrySet()) {
                for (Detachment detachment : sideCopyOnWriteArrayListEntry.getValue()) {
                    if (detachment == null) continue;
                    if (detachment.getTestDecalActors() == null) continue;
                    if (detachment.getTestDecalActors().getBase() == null) continue;
                    detachment.getTestDecalActors().getBase().setRotation(0F, rotation, 0F);
                }
            }
        }
    }

    /**
     * Maps column indices 0 to 8 to falling offsets, from 1240 down to 220. For example, column 3
     * gives 870 and column 8 gives 220. Column 9, any negative value and anything above 9 all fall
     * through to 100.
     */
    private int getOffset(int detColumn) {
        int offset;
        switch (detColumn) {
            case 0:
                offset = 1240;
                break;
            case 1:
                offset = 1120;
                break;
            case 2:
                offset = 990;
                break;
            case 3:
                offset = 870;
                break;
            case 4:
                offset = 740;
                break;
            case 5:
                offset = 610;
                break;
            case 6:
                offset = 480;
                break;
            case 7:
                offset = 360;
                break;
            case 8:
                offset = 220;
                break;
            case 9:
            default:
                offset = 100;
                break;
        }
        return offset;
    }
}
