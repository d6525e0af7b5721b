/*
 * Collects candidate connection lines (a points string, a distance string and a crossed-countries
 * string) together with a set of country ids. addLinesFromJSONArray filters JSON entries by a
 * rising distance threshold and by an allowed-country set. addLines merges lines but skips any
 * whose points already appear. getSuitableConnectionLine picks the longest stored line above a
 * floor. Distances stay strings and are parsed to float or double each time they are compared.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter @NoArgsConstructor
public class CountryConnectionLinesModel {

    @Setter
    private String countryIds;
    /**
     * Has a getter but no setter, so it grows only through addLine, addLines and
     * addLinesFromJSONArray.
     */
    private List<Line> lines = new ArrayList<>();
    @Setter
    private Set<String> countries = new HashSet<>();

    /**
     * Adds every id from the given set; ids already present are absorbed by the set.
     */
    public void addCounties(Set<String> countries) {
        this.countries.addAll(countries);
    }

    public void addCountry(String country) {
        countries.add(country);
    }

    public void addLine(
            String points,
            String distance,
            String crossed
    ) {
        Line line = new Line(
                points,
                distance,
                crossed
        );
        lines.add(line);
    }

    /**
     * A line is skipped when its points string equals that of any stored line, including lines
     * added earlier in this same call, so duplicates inside the argument are dropped too.
     */
    public void addLines(
            List<Line> lines) {
        for (Line line : lines) {
            boolean added = true;
            for (Line lineInner : this.lines) {
                if (line.getPoints().equals(lineInner.getPoints())) {
                    added = false;
                }
            }
            if (added) {
                this.lines.add(line);
            }
        }
    }

    /**
     * Returns the highest accepted distance, or the passed maxDistance if nothing qualifies. Each
     * accepted distance becomes the new threshold, so with a start of 0 and distances 5, 3, 8 the
     * lines at 5 and 8 are added and 8 is returned. An element that is not an object, or lacks a
     * key, logs a JSONException and is skipped.
     */
    public float addLinesFromJSONArray(
            JSONArray arrayLines,
            float maxDistance,
            Set<String> allowedCountries
    ) {
        JSONObject object;
        for (int i = 0; i < arrayLines.length(); i++) {
            try {
                object = (JSONObject) arrayLines.get(i);
                String distance = object.getString("distance");
                String crossed = object.getString("crossed");
                String[] splitData = crossed.split(",");

                // every crossed country must be in the given set
                boolean allCrossedAllowed = true;
                for (String item: splitData) {
                    if (!allowedCountries.contains(item)) {
                        allCrossedAllowed = false;
                        break;
                    }
                }

                // An empty crossed string is accepted on its own, because splitting it gives one
                // empty item that the allowed set would otherwise have to contain.
                if ((Float.valueOf(distance) > maxDistance)
                    && (allCrossedAllowed || crossed.equals(""))) {

                    maxDistance = Float.valueOf(distance);
                    addLine(
                            object.getString("points"),
                            distance,
                            crossed
                    );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return maxDistance;
    }

    /**
     * Frames each id with dashes: {7, 12} gives -7-12- or -12-7- depending on HashSet order, and
     * an empty set gives a single dash.
     */
    public String getCountryIdsFromList() {
        StringBuilder idsBuilder = new StringBuilder();
        idsBuilder.append("-");
        for (String country: countries) {
            idsBuilder.append(country).append("-");
        }
        return idsBuilder.toString();
    }

    /**
     * Keeps the first line whose distance is strictly above both min and every earlier pick; with
     * min 4 and distances 3, 9, 9 the first 9 line wins, and null is returned when none exceeds
     * min.
     */
    public Line getSuitableConnectionLine(float min) {
        Line resultLine = null;
        double maxDistance = min;
        for (Line line: lines) {
            double distance = Double.valueOf(line.getDistance());
            if (distance > maxDistance) {
                maxDistance = distance;
                resultLine = line;
            }
        }
        return resultLine;
    }

    @Getter
    public class Line {
        String points;
        String distance;
        String crossed;

        public Line(
                String points,
                String distance,
                String crossed
        ) {
            this.points = points;
            this.distance = distance;
            this.crossed = crossed;
        }
    }
}
