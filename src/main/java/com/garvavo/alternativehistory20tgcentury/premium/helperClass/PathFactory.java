/*
 * Chooses model and texture file paths for a battle from the current invasion's map type and the
 * calendar year. A lazily created single instance fills an EnumMap of model paths once, in its
 * constructor. Later changes to the invasion or the date therefore show up only after dispose
 * drops the instance and ourInstance builds a new one. Texture paths are looked up by map type and
 * object type, and a model path can be mapped back to its object type.
 */
package com.garvavo.alternativehistory20tgcentury.premium.helperClass;

import com.badlogic.gdx.utils.Disposable;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MapType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.Map;

public class PathFactory implements Disposable {

    private static PathFactory pathFactory;

    private String platoEuropeTexturePath = "sprites/plato_europe.jpg";
    private String platoWinterTexturePath = "sprites/plato_winter.jpg";
    private String platoDesertTexturePath = "sprites/plato_desert.jpg";

    private String hillEuropeTexturePath = "sprites/hill_europe.png";
    private String hillWinterTexturePath = "sprites/hill_winter.png";
    private String hillDesertTexturePath = "sprites/hill_desert.png";

    private String seaWinterTexturePath = "sprites/sea_winter.png";
    private String seaDesertTexturePath = "sprites/sea_desert.png";

    private String treeEuropeTexturePath = "sprites/tree_europe.png";
    private String treeWinterTexturePath = "sprites/tree_winter.png";
    private String palmDesertTexturePath = "sprites/palm_desert.png";

    /**
     * Model paths per object type; animated types hold a no-bones file at index 0 and a with-bones
     * file at index 1.
     */
    private EnumMap<TypeObjects, String[]> path;

    public static PathFactory ourInstance() {
        if (pathFactory == null) {
            pathFactory = new PathFactory();
        }
        return pathFactory;
    }

    public PathFactory() {
        path = new EnumMap<TypeObjects, String[]>(TypeObjects.class);

        Invasion invasion = InvasionController.getInstance().getInvasionById(GameController.ourInstance().invasionId);
        // The target country's map is used when the player is the invader, and the player's own
        // map otherwise.
        MapType type = Map3DConstants.getMapTypeByCountryId(invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()
                ? invasion.getTargetCountryId()
                : PlayerCountry.getInstance().getId());

        int year = CalendarController.getInstance().getCurrentDate().get(Calendar.YEAR);
        // Years from 1939 on switch boats, submarines, panzers, bombers and siege weapons to their
        // alternate model files.
        boolean isWar = year >= 1939;

        path.put(TypeObjects.Hill, new String[]{"3dMap/hill.g3db"});
        // Desert maps use the palm model for trees.
        path.put(TypeObjects.Tree, new String[]{type == MapType.DESERT ? "3dMap/palm.g3db" : "3dMap/TREE.g3db"});
        path.put(TypeObjects.Boat, new String[]{isWar ? "3dMap/BoatSecondNotBones.g3db" : "3dMap/BoatFirstNotBones.g3db",
                isWar ? "3dMap/BoatSecondWithBones.g3db" : "3dMap/BoatFirstWithBones.g3db"});
        path.put(TypeObjects.Submarine, new String[]{isWar ? "3dMap/SubmarineFirstNotBones.g3db" : "3dMap/SubmarineSecondNotBones.g3db",
                isWar ? "3dMap/SubmarineFirstWithBones.g3db" : "3dMap/SubmarineSecondWithBones.g3db"});
        path.put(TypeObjects.Panzer, new String[]{isWar ? "3dMap/PanzerSecondNotBones.g3db" : "3dMap/PanzerFirstNotBones.g3db",
                isWar ? "3dMap/PanzerSecondWithBones.g3db" : "3dMap/PanzerFirstWithBones.g3db"});
        path.put(TypeObjects.Bomber, new String[]{isWar ? "3dMap/BomberSecondNotBones.g3db" : "3dMap/BomberFirstNotBones.g3db",
                isWar ? "3dMap/BomberSecondWithBones.g3db" : "3dMap/BomberFirstWithBones.g3db"});
        path.put(TypeObjects.Infantryman, new String[]{"3dMap/SoldierNotBones.g3db",
                "3dMap/SoldierWithBones.g3db"});
        path.put(TypeObjects.Siege_Weapon, isWar ? new String[]{"3dMap/CatapultFirstNotBones.g3db",
                "3dMap/CatapultFirstWithBones.g3db"} : new String[]{"3dMap/CatapultSecondNotBones.g3db",
                "3dMap/CatapultSecondWithBones.g3db"});
        path.put(TypeObjects.Core, new String[]{"3dMap/Core.g3dj"});
    }

    @Override
    public void dispose() {
        // The nulled texture paths make getPathByType return null for those entries if this
        // instance is still used.
        platoDesertTexturePath = null;
        platoEuropeTexturePath = null;
        platoWinterTexturePath = null;
        hillDesertTexturePath = null;
        hillEuropeTexturePath = null;
        hillWinterTexturePath = null;
        seaWinterTexturePath = null;
        // Dropping the singleton makes the next ourInstance call rebuild every path from the
        // current invasion and date.
        pathFactory = null;
        path.clear();
    }

    /**
     * Returns a fresh list of the path arrays in TypeObjects declaration order, since EnumMap
     * iterates by ordinal; the arrays themselves are shared.
     */
    public ArrayList<String[]> getPath() {
        return new ArrayList<>(path.values());
    }

    /**
     * Returns the texture file for an object on a map type; for example, WINTER and Hill give the
     * winter hill sprite. Any other object type or map type gives null.
     */
    public String getPathByType(MapType type, TypeObjects objects) {
        switch (type) {
            case WINTER:
                switch (objects) {
                    case Plato: return platoWinterTexturePath;
                    case Hill: return hillWinterTexturePath;
                    case Sea: return seaWinterTexturePath;
                    case Tree: return treeWinterTexturePath;
                    case Lake: return "sprites/lake_winter.png";
                }
                break;
            case EUROPE:
                switch (objects) {
                    case Plato: return platoEuropeTexturePath;
                    case Hill: return hillEuropeTexturePath;
                    case Sea: return seaDesertTexturePath;
                    case Tree: return treeEuropeTexturePath;
                    case Lake: return "sprites/lake_europe.png";
                }
                break;
            case DESERT:
                switch (objects) {
                    case Plato: return platoDesertTexturePath;
                    case Hill: return hillDesertTexturePath;
                    case Sea: return seaDesertTexturePath;
                    case Tree: return palmDesertTexturePath;
                    case Lake: return "sprites/lake_desert.png";
                }
                break;
        }
        return null;
    }

    /**
     * Matches when a stored path contains the argument as a substring and returns the first
     * matching type in declaration order, so a fragment shared by several types yields the
     * earliest one; returns null when nothing matches.
     */
    public TypeObjects getTypeByPath(String path) {
        for (Map.Entry<TypeObjects, String[]> data : this.path.entrySet()) {
            for (int i = 0 ; i < data.getValue().length; i++) {
                if (data.getValue()[i].contains(path)) {
                    return data.getKey();
                }
            }
        }
        return null;
    }
}
