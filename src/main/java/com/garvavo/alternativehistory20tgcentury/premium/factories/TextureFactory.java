/*
 * Loads, holds and frees the libGDX textures for a 3D battle scene through one shared instance.
 * downloadTexture posts a single runnable that first starts model loading, then picks texture
 * variants by the current game year and the map type, and builds the emblem textures for the
 * player and the opposing country. Callers read the results through the getters or
 * getTextureByType, and poll isAllDownloadSuccess to learn whether loading has finished. dispose
 * frees the textures and clears the singleton, so the next ourInstance call builds a fresh
 * factory. Until the runnable has run, the texture fields are null.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.ModelsCreatorByTypeController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MapType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.PathFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;

import java.util.Calendar;

public class TextureFactory implements Disposable {

    /**
     * The shared instance; ourInstance creates it lazily and dispose sets it back to null.
     */
    private static TextureFactory textureFactory;
    private Texture groundExplosian;
    private Texture wound;
    private Texture bang;
    private Texture fire;
    /**
     * Seven overlay textures in fixed slots (0 flag, 1 count, 2 rect, 3 spy, 4 flagBot, 5 power, 6
     * attack); callers index by position, so moving a load to another slot changes what they draw.
     */
    private Texture[] healths;
    private Texture sword;
    private Texture infantryman;
    private Texture bomber;
    private Texture panzer;
    private Texture tree;
    private Texture boat;
    private Texture submarine;
    private Texture siege_weapon;
    private Texture rocket;
    private Texture lake;
    private Texture hill;
    private Texture plato;
    private Texture effectAttack;
    private Texture effectSpy;
    /**
     * Slot 0 holds the player's emblem and slot 1 the opponent's emblem, both filled by
     * downloadTexture.
     */
    private Texture countries[];


    private PathFactory pathFactory;

    // PRIVATE CONSTRUCTOR
    private TextureFactory() {
        pathFactory = PathFactory.ourInstance();
    }

    // SINGLETON
    public static TextureFactory ourInstance() {
        if (textureFactory == null) {
            textureFactory = new TextureFactory();
        }
        return textureFactory;
    }

    // DISPOSE
    @Override
    public void dispose() {
        // The arrays are null-checked because they are assigned only inside the loader runnable.
        if (healths != null) {
            for (Texture health : healths) {
                health.dispose();
            }
        }
        if (countries != null) {
            for (Texture country : countries) {
                country.dispose();
            }
        }

        // Every single texture loaded below is released here.
        sword.dispose();
        // These fields are disposed without null checks, so dispose expects downloadTexture's
        // runnable to have run first; otherwise it throws NullPointerException.
        bang.dispose();
        effectAttack.dispose();
        effectSpy.dispose();
        siege_weapon.dispose();
        panzer.dispose();
        infantryman.dispose();
        submarine.dispose();
        bomber.dispose();
        tree.dispose();
        lake.dispose();
        hill.dispose();
        boat.dispose();
        fire.dispose();
        plato.dispose();
        wound.dispose();
        groundExplosian.dispose();

        // Clearing the static reference makes the next ourInstance call return a new, empty
        // factory instead of one that holds disposed textures.
        textureFactory = null;
    }

    /**
     * Returns at once; the textures are created later on the libGDX render thread, which owns the
     * GL context that Texture construction needs. The mapType argument picks the tree, lake, hill
     * and plato images, and enemyCountryId is the fallback opponent for the second emblem.
     */
    public void downloadTexture(final MapType mapType, final int enemyCountryId) {
        Gdx.app.postRunnable(() -> {
            // Model loading is started inside the same runnable, before any texture is created.
            ModelsCreatorByTypeController.ourInstance().loadingModels();
            int year = CalendarController.getInstance().getCurrentDate().get(Calendar.YEAR);
            int index;

            // from 1939 on the later texture variants are used
            if (year >= 1939) {
                index = 1;
            } else {
                index = 0;
            }

            sword = new Texture(Gdx.files.internal("sprites/sword.png"));
            wound = new Texture(Gdx.files.internal("sprites/wound.png"));
            bang = new Texture(Gdx.files.internal("sprites/bang.png"));
            effectAttack = new Texture(Gdx.files.internal("sprites/attackEffect.png"));
            effectSpy = new Texture(Gdx.files.internal("sprites/spyEffect.png"));
            groundExplosian = new Texture(Gdx.files.internal("sprites/fireground.png"));
            panzer = (index != 0) ? new Texture(Gdx.files.internal("sprites/texture_tank2.png"))
                    : new Texture(Gdx.files.internal("sprites/texture_tank.png"));
            // Nearest filtering keeps unit textures sharp when they are scaled instead of blurring
            // them.
            panzer.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            // DESERT and WINTER have their own tree images, and every other map type uses the
            // Europe tree.
            if (mapType == MapType.DESERT) {
                tree = new Texture(Gdx.files.internal("sprites/palm_desert.jpg"));
            } else if (mapType == MapType.WINTER) {
                tree = new Texture(Gdx.files.internal("sprites/tree_winter.png"));
            } else {
                tree = new Texture(Gdx.files.internal("sprites/tree_europe.png"));
            }
            boat = (index != 0) ? new Texture(Gdx.files.internal("sprites/frigate_texture2.png"))
                    : new Texture(Gdx.files.internal("sprites/frigate_texture.png"));
            boat.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            // Here index 1 selects the unsuffixed file and index 0 the "2" file, the reverse of
            // the panzer, boat and bomber choices; submarine and infantryman follow this same
            // pattern.
            siege_weapon = (index != 0) ? new Texture(Gdx.files.internal("sprites/texture_gun.png"))
                    : new Texture(Gdx.files.internal("sprites/texture_gun2.png"));
            siege_weapon.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            // Texture's String constructor resolves the path as an internal file, the same as the
            // Gdx.files.internal calls around it.
            lake = new Texture(pathFactory.getPathByType(mapType, TypeObjects.Lake));
            hill = new Texture(Gdx.files.internal(pathFactory.getPathByType(mapType, TypeObjects.Hill)));
            submarine = (index != 0) ? new Texture(Gdx.files.internal("sprites/submarine_textutre.png"))
                    : new Texture(Gdx.files.internal("sprites/submarine_textutre2.png"));
            submarine.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            infantryman = (index != 0) ? new Texture(Gdx.files.internal("sprites/texture_soldier.png"))
                    : new Texture(Gdx.files.internal("sprites/texture_soldier2.png"));
            infantryman.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            bomber = (index != 0) ? new Texture(Gdx.files.internal("sprites/bomber_text2.png"))
                    : new Texture(Gdx.files.internal("sprites/bomber_text.png"));
            bomber.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            // The array exists with seven null slots until the lines below fill it, and
            // isAllDownloadSuccess treats any null slot as not loaded.
            healths = new Texture[7];
            plato = new Texture(Gdx.files.internal(pathFactory.getPathByType(mapType, TypeObjects.Plato)));
            plato.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // The second argument, false, disables mipmap generation. Slots 3, 5 and 6 are built
            // without it and keep the default filter.
            healths[0] = new Texture(Gdx.files.internal("sprites/flag.png"), false);
            healths[0].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            healths[1] = new Texture(Gdx.files.internal("sprites/count.png"), false);
            healths[1].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            healths[2] = new Texture(Gdx.files.internal("sprites/rect.png"), false);
            healths[2].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            healths[3] = new Texture(Gdx.files.internal("sprites/spy.png"));
            healths[4] = new Texture(Gdx.files.internal("sprites/flagBot.png"), false);
            healths[4].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            healths[5] = new Texture(Gdx.files.internal("sprites/power.png"));
            healths[6] = new Texture(Gdx.files.internal("sprites/attack.png"));
            fire = new Texture(Gdx.files.internal("sprites/flame.png"));
            fire.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            PlayerCountry playerCountry = PlayerCountry.getInstance();
            countries = new Texture[2];
            // The player's country id indexes CountryConstants.emblems to build the sprite file
            // name.
            countries[0] = new Texture(Gdx.files.internal("sprites/" + CountryConstants.emblems[playerCountry.getId()] + ".png"));
            countries[0].setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

            GameController gameController = GameController.ourInstance();
            // The current battle's invasion is found through the id held by GameController.
            Invasion invasion = InvasionController.getInstance().getInvasionById(gameController.invasionId);
            // If the player is the invasion's target, the opponent emblem is the invader's; for
            // example, with player id 3 as target and invader id 5, emblems[5] is used. Otherwise
            // the enemyCountryId argument picks the emblem.
            countries[1] = new Texture(Gdx.files.internal("sprites/" + CountryConstants.emblems[invasion.getTargetCountryId() == playerCountry.getId() ? invasion.getInvaderCountryId() : enemyCountryId] + ".png"));
            countries[1].setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        });
    }


    public Texture getPlato() {
        return plato;
    }

    public Texture getInfantryman() {
        return infantryman;
    }

    public Texture getBomber() {
        return bomber;
    }

    public Texture getPanzer() {
        return panzer;
    }

    public Texture getSiege_weapon() {
        return siege_weapon;
    }

    public Texture getTree() {
        return tree;
    }

    public Texture getBoat() {
        return boat;
    }

    public Texture getSubmarine() {
        return submarine;
    }

    public Texture getHill() {
        return hill;
    }

    public Texture getLake() {
        return lake;
    }

    public Texture getRocket() {
        return rocket;
    }

    public Texture getFire() {
        return fire;
    }

    public Texture[] getHealths() {
        return healths;
    }

    public Texture getBang() {
        return bang;
    }

    public Texture getGroundExplosian() {
        return groundExplosian;
    }

    public Texture getEffectAttack() {
        return effectAttack;
    }

    public Texture getEffectSpy() {
        return effectSpy;
    }

    public Texture[] getCountries() {
        return countries;
    }

    public Texture getWound() {
        return wound;
    }

    public Texture getSword() {
        return sword;
    }

    /**
     * Maps a scene object type to its loaded texture; types with no case here, such as Plato,
     * return null.
     */
    public Texture getTextureByType(TypeObjects typeObjects) {
        switch (typeObjects) {
            case Infantryman:
                return getInfantryman();
            case Tree:
                return getTree();
            case Panzer:
                return getPanzer();
            case Bomber:
                return getBomber();
            case Submarine:
                return getSubmarine();
            case Boat:
                return getBoat();
            case Hill:
                return getHill();
            case Lake:
                return getLake();
            case Siege_Weapon:
                return getSiege_weapon();
            default:
                return null;
        }
    }

    /**
     * Reports true only when every texture tested below is non-null. It reads healths.length and
     * countries.length directly, so the loader must have assigned both arrays before this is
     * called.
     */
    public boolean isAllDownloadSuccess() {

        for (int i = 0; i < healths.length; i++) {
            if (healths[i] == null) {
                return false;
            }
        }
        for (int i = 0; i < countries.length; i++) {
            if (countries[i] == null) {
                return false;
            }
        }

        // Single textures are tested one by one, and the first null found makes the method return
        // false.
        if (sword == null) {
            return false;
        }
        if (infantryman == null) {
            return false;
        }
        if (bomber == null) {
            return false;
        }
        if (panzer == null) {
            return false;
        }
        if (submarine == null) {
            return false;
        }
        if (tree == null) {
            return false;
        }
        if (lake == null) {
            return false;
        }
        if (hill == null) {
            return false;
        }
        if (boat == null) {
            return false;
        }
        if (fire == null) {
            return false;
        }
        if (plato == null) {
            return false;
        }
        if (wound == null) {
            return false;
        }
        if (groundExplosian == null) {
            return false;
        } else {
            return true;
        }

    }

}
