/*
 * Holds the ids of annexed countries and named line segments for the map, and its getters return
 * the live collections. setLines parses each value of the form x1-y1-x2-y2 into a from and a to
 * Vector2, so 1.5-2-3-4 gives (1.5, 2) to (3, 4).
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.badlogic.gdx.math.Vector2;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MapNameGroupsAndLines implements Savable {

    private Set<String> annexedCountriesIds = new HashSet<>();
    private Map<String, Vector2[]> lines = new HashMap<>();

    public Set<String> getAnnexedCountriesIds() {
        return annexedCountriesIds;
    }

    public Map<String, Vector2[]> getLines() {
        return lines;
    }

    /**
     * There is no SQL update for this model; the method returns null.
     */
    public String getUpdateString() {
        return null;
    }

    public void setAnnexedCountriesIds(Set<String> annexedCountriesIds) {
        this.annexedCountriesIds = annexedCountriesIds;
    }

    /**
     * Entries are merged into the existing map, replacing keys already present; because '-' is the
     * separator, a leading minus sign produces an empty piece that fails to parse, as does
     * non-numeric text, and fewer than four pieces throws on indexing.
     */
    public void setLines(Map<String, String> lines) {
        for (Map.Entry<String, String> currentEntry : lines.entrySet()) {
            String[] temp = currentEntry.getValue().split("-");
            Vector2 from = new Vector2();
            Vector2 to = new Vector2();
            from.x = Float.valueOf(temp[0]);
            from.y = Float.valueOf(temp[1]);
            to.x = Float.valueOf(temp[2]);
            to.y = Float.valueOf(temp[3]);
            this.lines.put(currentEntry.getKey(), new Vector2[]{from, to});
        }
    }
}
