/*
 * Every call reads and parses its file again; nothing is cached between calls.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the JSON data files of the map from the assets: the lines joining the names of country
 * groups (keyed "id1-id2", as WriteJSONConnectionLinesFile writes them) and the starting
 * ministries of each country (keyed by country id). A missing or broken file reads as empty.
 */
public class JSONParserForMapConnectionLines {

    private static final String PATH_CONNECTION_LINES = "map/CountryBorders.txt";
    private static final String PATH_MINISTRIES = "map/Ministries.txt";

    public JSONObject getConnectionLines() {
        return read(PATH_CONNECTION_LINES);
    }

    public JSONObject getMinistries() {
        return read(PATH_MINISTRIES);
    }

    private JSONObject read(String path) {
        StringBuilder text = new StringBuilder();
        // Needs the context held by GameEngineController; try-with-resources closes the asset
        // stream on success and on failure.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                GameEngineController.getContext().getAssets().open(path), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips the line breaks and no separator is added back; between JSON
                // tokens that is harmless, since line breaks there are only whitespace.
                text.append(line);
            }
            return new JSONObject(text.toString());
        } catch (IOException | JSONException e) {
            KievanLog.error("JSONParserForMapConnectionLines -> " + path + ": " + e.getMessage());
            // Callers get an object with no keys, so has() is false for every key they look up.
            return new JSONObject();
        }
    }
}
