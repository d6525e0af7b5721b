/*
 * Fourteen object kinds, mixing terrain names, unit names, Nothing and Locked.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum TypeObjects {
    Plato, Hill, Lake, Tree, Infantryman,
    Sea, Nothing, Locked, Panzer, Bomber,
    Submarine, Boat, Core, Siege_Weapon
}
