/*
 * Turns a list of country connection-line models into one JSON object and saves its text to the
 * app-private file CountryBorders.txt. toJSON builds the object and passes its string to
 * writeToFile, which opens the file through the context held by GameEngineController.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.content.Context;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.models.CountryConnectionLinesModel;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteJSONConnectionLinesFile {

    public static void toJSON(List<CountryConnectionLinesModel> countryConnectionLinesModelList) {
        JSONObject jsonRootObject = new JSONObject();
        try {
            for (CountryConnectionLinesModel connectionLinesModel : countryConnectionLinesModelList) {
                JSONArray jsonArray = new JSONArray();
                for (CountryConnectionLinesModel.Line line : connectionLinesModel.getLines()) {
                    JSONObject item = new JSONObject();
                    item.put("points", line.getPoints());
                    item.put("distance", line.getDistance());
                    item.put("crossed", line.getCrossed());
                    jsonArray.put(item);
                }
                // The same array goes under both keys. JSONObject.put replaces the earlier value
                // of an existing key, so a later model with a matching key overwrites an earlier
                // one.
                jsonRootObject.put(connectionLinesModel.getCountryIds(), jsonArray);
                jsonRootObject.put(connectionLinesModel.getCountryIdsFromList(), jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This still runs after a JSONException, so a partly built object is saved.
        writeToFile(jsonRootObject.toString());
    }

    private static void writeToFile(String data) {
        OutputStreamWriter outputStreamWriter;
        try {
            // MODE_PRIVATE replaces the file's content on each call rather than appending to it.
            outputStreamWriter = new OutputStreamWriter(GameEngineController.getContext().openFileOutput("CountryBorders.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (IOException e) {
            KievanLog.error("WriteJSONConnectionLinesFile -> ExceptionFile write failed: " + e.toString());
        }
    }
}
