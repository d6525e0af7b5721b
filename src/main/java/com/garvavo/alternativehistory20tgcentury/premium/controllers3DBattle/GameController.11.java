package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BomberController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SubmarineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Effect;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.BulletInitComplete;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EnumMap;

/**
 * Battle screen coordinator: combines the six per-unit-type controllers into army totals,
 * detachment counts, the win check, selection counts and animation state. It also builds the wound
 * and bang animations and collects tree cells.
 */
public class GameController implements Screen, GestureDetector.GestureListener, BulletInitComplete {
    public Animation<TextureRegion> woundAnimation;
    public Animation<TextureRegion> bangAnimation;
    public boolean isPlayerWin = false;
    public boolean isBoatAlone = true;
    public EnumMap<TypeObjects, BigInteger[]> armyPotentials;
    public WorldModelsController worldModelsController;
    public InfantrymanController infantrymanController;
    public PanzerController panzerController;
    public BomberController bomberController;
    public SubmarineController submarineController;
    public BoatController boatController;
    public CatapultController catapultController;
    private boolean SkipSpiesDetachmentsUser = false;
    private EnumMap<TypeObjects, Integer> countDetachmentsBot;
    private EnumMap<TypeObjects, Integer> countDetachments;
    private ArrayList<Cell> treeCollections;

    /**
     * Sums each side's detachment potentials per unit type into armyPotentials as {player, bot},
     * rounded half-up to whole numbers. For example, parts 1.2 + 1.3 = 2.5 become 3. A side with
     * no collection stays at zero, so every type always gets an entry. armyPotentials must be
     * created before this runs.
     */
    public void initArmyPotential() {
        BigDecimal result = BigDecimal.ZERO;
        BigDecimal result1 = BigDecimal.ZERO;
        if (infantrymanController.baseCollections != null && infantrymanController.baseCollections.size() > 0 && infantrymanController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detach : infantrymanController.baseCollections.get(Side.PLAYER)){
                for (InstancedInfo info : detach.getInfo()) {
                    result = result.add(info.getPartDetachmentPotential());
                }
            }
        }
        if (infantrymanController.baseCollections != null && infantrymanController.baseCollections.size() > 0 && infantrymanController.baseCollections.get(Side.BOT) != null) {
            for (Detachment detach : infantrymanController.baseCollections.get(Side.BOT)){
                for (InstancedInfo info : detach.getInfo()) {
                    result1 = result1.add(info.getPartDetachmentPotential());
                }
            }
        }
        // Rounding happens once on the exact BigDecimal sum, not per part, so fractional parts can
        // add up to a whole unit. Parts of 0.4 and 0.4 give 1 here, where rounding each first
        // would give 0.
        armyPotentials.put(TypeObjects.Infantryman, new BigInteger[]{result.setScale(0, RoundingMode.HALF_UP).toBigInteger(), result1.setScale(0, RoundingMode.HALF_UP).toBigInteger()});

        BigDecimal result2 = BigDecimal.ZERO;
        BigDecimal result3 = BigDecimal.ZERO;
        if (panzerController.baseCollections != null && panzerController.baseCollections.size() > 0 && panzerController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detach : panzerController.baseCollections.get(Side.PLAYER)) {
                for (InstancedInfo info : detach.getInfo()) {
                    result2 = result2.add(info.getPartDetachmentPotential());
                }
            }
        }
        if (panzerController.baseCollections != null && panzerController.baseCollections.size() > 0 && panzerController.baseCollections.get(Side.BOT) != null) {
            for (Detachment detach : panzerController.baseCollections.get(Side.BOT)){
                for (InstancedInfo info : detach.getInfo()) {
                    result3 = result3.add(info.getPartDetachmentPotential());
                }
            }
        }
        armyPotentials.put(TypeObjects.Panzer, new BigInteger[]{result2.setScale(0, RoundingMode.HALF_UP).toBigInteger(), result3.setScale(0, RoundingMode.HALF_UP).toBigInteger()});


        BigDecimal result4 = BigDecimal.ZERO;
        BigDecimal result5 = BigDecimal.ZERO;
        if (bomberController.baseCollections != null && bomberController.baseCollections.size() > 0 && bomberController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detach : bomberController.baseCollections.get(Side.PLAYER)) {
                for (InstancedInfo info : detach.getInfo()) {
                    result4 = result4.add(info.getPartDetachmentPotential());
                }
            }
        }
        if (bomberController.baseCollections != null && bomberController.baseCollections.size() > 0 && bomberController.baseCollections.get(Side.BOT) != null) {
            for (Detachment detach : bomberController.baseCollections.get(Side.BOT)){
                for (InstancedInfo info : detach.getInfo()) {
                    result5 = result5.add(info.getPartDetachmentPotential());
                }
            }
        }
        armyPotentials.put(TypeObjects.Bomber, new BigInteger[]{result4.setScale(0, RoundingMode.HALF_UP).toBigInteger(), result5.setScale(0, RoundingMode.HALF_UP).toBigInteger()});


        BigDecimal result6 = BigDecimal.ZERO;
        BigDecimal result7 = BigDecimal.ZERO;
        if (submarineController.baseCollections != null && submarineController.baseCollections.size() > 0 && submarineController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detach : submarineController.baseCollections.get(Side.PLAYER)) {
                for (InstancedInfo info : detach.getInfo()) {
                    result6 = result6.add(info.getPartDetachmentPotential());
                }
            }
        }
        if (submarineController.baseCollections != null && submarineController.baseCollections.size() > 0 && submarineController.baseCollections.get(Side.BOT) != null) {
            for (Detachment detach : submarineController.baseCollections.get(Side.BOT)) {
                for (InstancedInfo info : detach.getInfo()) {
                    result7 = result7.add(info.getPartDetachmentPotential());
                }
            }
        }
        armyPotentials.put(TypeObjects.Submarine, new BigInteger[]{result6.setScale(0, RoundingMode.HALF_UP).toBigInteger(), result7.setScale(0, RoundingMode.HALF_UP).toBigInteger()});

        BigDecimal result8 = BigDecimal.ZERO;
        BigDecimal result9 = BigDecimal.ZERO;
        if (boatController.baseCollections != null && boatController.baseCollections.size() > 0 && boatController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detach : boatController.baseCollections.get(Side.PLAYER)) {
                for (InstancedInfo info : detach.getInfo()) {
                    result8 = result8.add(info.getPartDetachmentPotential());
                }
            }
        }
        if (boatController.baseCollections != null && boatController.baseCollections.size() > 0 && boatController.baseCollections.get(Side.BOT) != null) {
            for (Detachment detach : boatController.baseCollections.get(Side.BOT)) {
                for (InstancedInfo info : detach.getInfo()) {
                    result9 = result9.add(info.getPartDetachmentPotential());
                }
            }
        }
        armyPotentials.put(TypeObjects.Boat, new BigInteger[]{result8.setScale(0, RoundingMode.HALF_UP).toBigInteger(), result9.setScale(0, RoundingMode.HALF_UP).toBigInteger()});

        BigDecimal result10 = BigDecimal.ZERO;
        BigDecimal result11 = BigDecimal.ZERO;
        if (catapultController.baseCollections != null && catapultController.baseCollections.size() > 0 && catapultController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detach : catapultController.baseCollections.get(Side.PLAYER)) {
                for (InstancedInfo info : detach.getInfo()) {
                    result10 = result10.add(info.getPartDetachmentPotential());
                }
            }
        }
        if (catapultController.baseCollections != null && catapultController.baseCollections.size() > 0 && catapultController.baseCollections.get(Side.BOT) != null) {
            for (Detachment detach : catapultController.baseCollections.get(Side.BOT)) {
                for (InstancedInfo info : detach.getInfo()) {
                    result11 = result11.add(info.getPartDetachmentPotential());
                }
            }
        }
        // Catapult detachments are stored under the Siege_Weapon key, not under a catapult key.
        armyPotentials.put(TypeObjects.Siege_Weapon, new BigInteger[]{result10.setScale(0, RoundingMode.HALF_UP).toBigInteger(), result11.setScale(0, RoundingMode.HALF_UP).toBigInteger()});
    }

    /**
     * Fills player and bot detachment counts for all six types, writing 0 where a side has no
     * collection, so later reads of either map never find a type missing. isBoatAlone is only ever
     * cleared here, never set back to true, so it stays false from an earlier battle unless reset
     * elsewhere.
     */
    public void initCountDetachments() {
        if (infantrymanController.baseCollections != null && infantrymanController.baseCollections.size() > 0 && infantrymanController.baseCollections.get(Side.PLAYER) != null) {
            countDetachments.put(TypeObjects.Infantryman, infantrymanController.baseCollections.get(Side.PLAYER).size());
            // Only infantry, bombers, panzers and catapults clear isBoatAlone. Submarines and
            // boats leave it true, so a player force made only of naval units keeps it set.
            isBoatAlone = false;
        } else countDetachments.put(TypeObjects.Infantryman, 0);
        if (bomberController.baseCollections != null && bomberController.baseCollections.size() > 0 && bomberController.baseCollections.get(Side.PLAYER) != null) {
            countDetachments.put(TypeObjects.Bomber, bomberController.baseCollections.get(Side.PLAYER).size());
            isBoatAlone = false;
        }
        else countDetachments.put(TypeObjects.Bomber, 0);

        if (panzerController.baseCollections != null && panzerController.baseCollections.size() > 0 && panzerController.baseCollections.get(Side.PLAYER) != null) {
            isBoatAlone = false;
            countDetachments.put(TypeObjects.Panzer, panzerController.baseCollections.get(Side.PLAYER).size());
        } else countDetachments.put(TypeObjects.Panzer, 0);
        if (submarineController.baseCollections != null && submarineController.baseCollections.size() > 0 && submarineController.baseCollections.get(Side.PLAYER) != null) {
            countDetachments.put(TypeObjects.Submarine, submarineController.baseCollections.get(Side.PLAYER).size());
        } else countDetachments.put(TypeObjects.Submarine, 0);
        if (boatController.baseCollections != null && boatController.baseCollections.size() > 0 && boatController.baseCollections.get(Side.PLAYER) != null) {
            countDetachments.put(TypeObjects.Boat, boatController.baseCollections.get(Side.PLAYER).size());
        } else countDetachments.put(TypeObjects.Boat, 0);
        if (catapultController.baseCollections != null && catapultController.baseCollections.size() > 0 && catapultController.baseCollections.get(Side.PLAYER) != null) {
            countDetachments.put(TypeObjects.Siege_Weapon, catapultController.baseCollections.get(Side.PLAYER).size());
            isBoatAlone = false;
        }
        else countDetachments.put(TypeObjects.Siege_Weapon, 0);

        if (infantrymanController.baseCollections != null && infantrymanController.baseCollections.size() > 0 && infantrymanController.baseCollections.get(Side.BOT) != null) {
            countDetachmentsBot.put(TypeObjects.Infantryman, infantrymanController.baseCollections.get(Side.BOT).size());
        } else countDetachmentsBot.put(TypeObjects.Infantryman, 0);
        if (bomberController.baseCollections != null && bomberController.baseCollections.size() > 0 && bomberController.baseCollections.get(Side.BOT) != null) {
            countDetachmentsBot.put(TypeObjects.Bomber, bomberController.baseCollections.get(Side.BOT).size());
        }
        else countDetachmentsBot.put(TypeObjects.Bomber, 0);
        if (panzerController.baseCollections != null && panzerController.baseCollections.size() > 0 && panzerController.baseCollections.get(Side.BOT) != null) {
            countDetachmentsBot.put(TypeObjects.Panzer, panzerController.baseCollections.get(Side.BOT).size());
        } else countDetachmentsBot.put(TypeObjects.Panzer, 0);
        if (submarineController.baseCollections != null && submarineController.baseCollections.size() > 0 && submarineController.baseCollections.get(Side.BOT) != null) {
            countDetachmentsBot.put(TypeObjects.Submarine, submarineController.baseCollections.get(Side.BOT).size());
        } else countDetachmentsBot.put(TypeObjects.Submarine, 0);
        if (boatController.baseCollections != null && boatController.baseCollections.size() > 0 && boatController.baseCollections.get(Side.BOT) != null) {
            countDetachmentsBot.put(TypeObjects.Boat, boatController.baseCollections.get(Side.BOT).size());

        } else countDetachmentsBot.put(TypeObjects.Boat, 0);
        if (catapultController.baseCollections != null && catapultController.baseCollections.size() > 0 && catapultController.baseCollections.get(Side.BOT) != null) {
            countDetachmentsBot.put(TypeObjects.Siege_Weapon, catapultController.baseCollections.get(Side.BOT).size());
        }
        else countDetachmentsBot.put(TypeObjects.Siege_Weapon, 0);
    }

    /**
     * Gathers the player's tree cells. It returns false at the first tree whose cell addTree
     * rejects while a player detachment stands on it: that detachment gets Effect.POWER and
     * SkipSpiesDetachmentsUser is set. Because it returns early, treeCollections may then hold
     * only part of the trees. The method assumes the world models map has a Tree entry backed by
     * an ArrayList; otherwise the cast or the size call throws.
     */
    public boolean initTreeCollections() {
        treeCollections = new ArrayList<>();
        // Reset on every call so a skip flagged in an earlier pass does not carry over when no
        // detachment is found this time.
        SkipSpiesDetachmentsUser = false;
        ArrayList<InstancedInfo> tree = (ArrayList<InstancedInfo>) worldModelsController.getModels().get(TypeObjects.Tree);
        for (int i = 0; i < tree.size(); i++) {
            // Several trees can share one cell, so cells already recorded are skipped to avoid
            // duplicates.
            if (!isCellAdded(tree.get(i).getCurrentCell())) {
                if (addTree(tree.get(i).getCurrentCell())) {
                        // A cell is kept if it is unchecked and holds no detachment (index -1), or
                        // if it holds a player detachment. Cells occupied by bot detachments are
                        // left out.
                        if ((!tree.get(i).getCurrentCell().isChecked()
                                && tree.get(i).getCurrentCell().getIndexDetachment() == -1)
                                || (getDetachmentByIndex(tree.get(i).getCurrentCell().getIndexDetachment(), Side.PLAYER) != null)) {
                            treeCollections.add(tree.get(i).getCurrentCell());
                        }
                } else {
                    Detachment detach = getDetachmentByIndex(tree.get(i).getCurrentCell().getIndexDetachment(), Side.PLAYER);
                    if (detach != null)
                    {
                        detach.setEffect(Effect.POWER);
                        SkipSpiesDetachmentsUser = true;
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Cuts the wound sheet into a 10x3 grid (30 frames) and the bang sheet into a 4x4 grid (16
     * frames), read row by row. The array sizes and loop bounds must match these split factors, or
     * frames go missing or the index runs past the array. For example, a 1000x300 wound sheet
     * gives 100x100 frames.
     */
    public void initWoundAnim() {
        Texture wound = TextureFactory.ourInstance().getWound();
        Texture bang = TextureFactory.ourInstance().getBang();
        TextureRegion[][] woundRegions = TextureRegion.split(wound, wound.getWidth() / 10, wound.getHeight() / 3);
        TextureRegion[][] bangRegions = TextureRegion.split(bang, bang.getWidth() / 4, bang.getHeight() / 4);
        TextureRegion[] woundAnim = new TextureRegion[30];
        TextureRegion[] bangAnim = new TextureRegion[16];
        int index = 0;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 10; j++) {
                woundAnim[index++] = woundRegions[i][j];
            }
        }
        index = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                bangAnim[index++] = bangRegions[i][j];
            }
        }
        // At 0.025 s per frame the wound animation lasts 30 * 0.025 = 0.75 s and the bang
        // animation 16 * 0.025 = 0.4 s.
        woundAnimation = new Animation<>(0.025f, woundAnim);
        bangAnimation = new Animation<>(0.025f, bangAnim);
    }

    /**
     * Returns true only when all six controllers exist and no bot collection still has
     * detachments. A bomber collection also counts as gone when its first detachment is DEAD. If
     * any controller is null it returns false and leaves isPlayerWin unchanged. When all exist,
     * isPlayerWin is set to true whether or not the bot is wiped out, so read it only after this
     * returns true. The inner null checks on controllers are always true here. baseCollections
     * itself is not null-checked, so a null map throws.
     */
    public boolean isAllDeathBot() {
        boolean result = false;
        if (infantrymanController != null && panzerController != null && bomberController != null && submarineController != null && catapultController != null && boatController != null) {
            boolean end = true;
            if (infantrymanController != null && infantrymanController.baseCollections.get(Side.BOT) != null && infantrymanController.baseCollections.get(Side.BOT).size() > 0) {
                end = false;
            }
            if (panzerController != null && panzerController.baseCollections.get(Side.BOT) != null && panzerController.baseCollections.get(Side.BOT).size() > 0) {
                end = false;
            }
            // Only the bomber at index 0 is checked for DEAD, so a dead first bomber hides any
            // live bombers after it.
            if (bomberController != null && bomberController.baseCollections.get(Side.BOT) != null && bomberController.baseCollections.get(Side.BOT).size() > 0 && bomberController.baseCollections.get(Side.BOT).get(0).getAct() != Act.DEAD) {
                end = false;
            }
            if (submarineController != null && submarineController.baseCollections.get(Side.BOT) != null && submarineController.baseCollections.get(Side.BOT).size() > 0) {
                end = false;
            }
            if (catapultController != null && catapultController.baseCollections.get(Side.BOT) != null && catapultController.baseCollections.get(Side.BOT).size() > 0) {
                end = false;
            }
            if (boatController != null && boatController.baseCollections.get(Side.BOT) != null && boatController.baseCollections.get(Side.BOT).size() > 0) {
                end = false;
            }
            result = end;
            isPlayerWin = true;
        }
        return result;
    }

    /**
     * Total number of selected detachments across all six controllers. A controller's selection is
     * counted only when its baseCollections exists. selectedDetachment must not be null, since its
     * size is read first.
     */
    public int isActive() {
        int sum = 0;
        if (infantrymanController.baseCollections != null && infantrymanController.selectedDetachment.size() > 0)
            sum += infantrymanController.selectedDetachment.size();
        if (panzerController.baseCollections != null && panzerController.selectedDetachment.size() > 0)
            sum += panzerController.selectedDetachment.size();
        if (bomberController.baseCollections != null && bomberController.selectedDetachment.size() > 0)
            sum += bomberController.selectedDetachment.size();
        if (submarineController.baseCollections != null && submarineController.selectedDetachment.size() > 0)
            sum += submarineController.selectedDetachment.size();
        if (catapultController.baseCollections != null && catapultController.selectedDetachment.size() > 0)
            sum += catapultController.selectedDetachment.size();
        if (boatController.baseCollections != null && boatController.selectedDetachment.size() > 0)
            sum += boatController.selectedDetachment.size();
        return sum;
    }

    /**
     * Same total as isActive, but gated on each controller having a bot collection rather than on
     * baseCollections being non-null. selectedDetachment is shared between sides, so this counts
     * the same selections. baseCollections must be non-null here, or the get call throws.
     */
    public int isActiveBot() {
        int sum = 0;
        if (infantrymanController.baseCollections.get(Side.BOT) != null && infantrymanController.selectedDetachment.size() > 0)
            sum += infantrymanController.selectedDetachment.size();
        if (panzerController.baseCollections.get(Side.BOT) != null && panzerController.selectedDetachment.size() > 0)
            sum += panzerController.selectedDetachment.size();
        if (bomberController.baseCollections.get(Side.BOT) != null && bomberController.selectedDetachment.size() > 0)
            sum += bomberController.selectedDetachment.size();
        if (submarineController.baseCollections.get(Side.BOT) != null && submarineController.selectedDetachment.size() > 0)
            sum += submarineController.selectedDetachment.size();
        if (catapultController.baseCollections.get(Side.BOT) != null && catapultController.selectedDetachment.size() > 0)
            sum += catapultController.selectedDetachment.size();
        if (boatController.baseCollections.get(Side.BOT) != null && boatController.selectedDetachment.size() > 0)
            sum += boatController.selectedDetachment.size();
        return sum;
    }

    /**
     * Returns true only when no controller has animations in progress, i.e. every countAnim is
     * zero or below.
     */
    public boolean isAllAnimationEnded() {

        if (infantrymanController.countAnim > 0) return false;
        if (panzerController.countAnim > 0) return false;
        if (bomberController.countAnim > 0) return false;
        if (submarineController.countAnim > 0) return false;
        if (catapultController.countAnim > 0) return false;
        if (boatController.countAnim > 0) return false;
        return true;
    }
}
