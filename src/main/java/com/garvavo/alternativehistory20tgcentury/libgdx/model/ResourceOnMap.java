/*
 * Plain public-field record of a named resource placed at float map coordinates within a
 * territory.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

public class ResourceOnMap {
    public float x;
    public float y;
    public String name;
    public String fullName;
    public String territoryId;
}
