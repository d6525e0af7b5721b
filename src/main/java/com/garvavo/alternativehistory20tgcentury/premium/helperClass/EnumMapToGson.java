/*
 * Holds one lazily built Gson that can create EnumMap<ArmyUnitType, String> values through
 * EnumMapInstanceCreator, which is given the enum class because EnumMap has no no-argument
 * constructor for Gson to call.
 */
package com.garvavo.alternativehistory20tgcentury.premium.helperClass;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.EnumMap;

/**
 * Shared Gson that writes and reads the army-unit losses as an EnumMap keyed by ArmyUnitType.
 */
public class EnumMapToGson {

    private static EnumMapToGson instance;

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(new TypeToken<EnumMap<ArmyUnitType, String>>() {}.getType(),
                    new EnumMapInstanceCreator<>(ArmyUnitType.class))
            .create();

    public static EnumMapToGson outInstance() {
        if (instance == null) {
            instance = new EnumMapToGson();
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }
}
