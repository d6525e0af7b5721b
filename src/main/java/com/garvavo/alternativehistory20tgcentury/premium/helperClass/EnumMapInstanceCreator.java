/*
 * Gives Gson an empty EnumMap keyed by the enum class passed at construction; Gson then fills in
 * the entries itself.
 */
package com.garvavo.alternativehistory20tgcentury.premium.helperClass;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.EnumMap;

/**
 * Lets Gson create an EnumMap, which has no no-argument constructor, for the given key enum.
 */
public class EnumMapInstanceCreator<E extends Enum<E>> implements InstanceCreator<EnumMap<E, ?>> {

    private final Class<E> enumClass;

    public EnumMapInstanceCreator(Class<E> enumClass) {
        this.enumClass = enumClass;
    }

    @Override
    public EnumMap<E, ?> createInstance(Type type) {
        // The value type is left as Object because EnumMap needs only the key class.
        return new EnumMap<E, Object>(enumClass);
    }
}
