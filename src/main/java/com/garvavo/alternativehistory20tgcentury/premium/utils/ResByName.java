package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BanditsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;

/**
 * Getting resources by id or by resource name
 *
 */
public class ResByName {

    /**
     * Returns the country emblem by id
     * @param id id of the country
     * @return bitmap of the emblem
     */
    public static Bitmap countryEmblemById(int id) {
        // Ids of 1000 and above are bandit emblems, and ids from 300 to 999 all share emblem 60.
        if (id >= 1000) {
            return BanditsController.getInstance().getBanditsEmblemById(id);
        } else if (id >= 300) {
            return GameEngineController.getDisplayMetrics().getBitmapEmblem(60);
        } else {
            return GameEngineController.getDisplayMetrics().getBitmapEmblem(id);
        }
    }

    /**
     * id indexes CountryConstants.namesId directly, so an id outside that array throws.
     */
    public static String stringById(int id) {
        return GameEngineController.getString(CountryConstants.namesId[id]);
    }

    /**
     * Returns the Value of the string resource by name
     * @param aString Name identifier of the resource
     * @return The string from the strings.xml file
     */
    public static String stringByName(String aString) {
        Context context = GameEngineController.getContext();
        return stringByName(aString, context.getPackageName(), context);
    }

    /**
     * Returns the Value of the string resource by name
     * @param aString Name identifier of the resource
     * @return The string from the strings.xml file
     */
    public static String stringByName(String aString, String packageName, Context context) {
        if (context == null || packageName == null || aString == null) {
            return "";
        }
        // Dotless i is replaced with a plain i because resource names only allow ASCII
        // identifiers.
        int idString = context.getResources().getIdentifier(aString
                .replace("\u0131", "i"), "string", packageName);
        // An unknown name gives id 0, getString then throws, and the raw name is returned as a
        // fallback.
        try {
            return context.getResources().getString(idString);
        } catch (Exception e) {
            KievanLog.error("Failure to get string '" + aString
                    .replace("\u0131", "i") + "' id. " + e);
            return aString;
        }
    }
}
