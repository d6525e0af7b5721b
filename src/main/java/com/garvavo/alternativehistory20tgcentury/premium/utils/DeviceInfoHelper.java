/*
 * Builds an upper-case device label from the build's manufacturer, model and product.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.os.Build;

public class DeviceInfoHelper {

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String product = Build.PRODUCT;

        // Leaves out the manufacturer when the model already begins with it, ignoring case: "abc",
        // "Abc X1", "p" gives "ABC X1 P".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model.toUpperCase() + " " + product.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model.toUpperCase() + " " + product.toUpperCase();
        }
    }

}
