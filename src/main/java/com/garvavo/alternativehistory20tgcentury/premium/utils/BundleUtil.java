package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;

import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;

import java.io.Serializable;
import java.util.Map;

/**
 * Fluent builder of dialog arguments, with static readers that apply the same keys to views. Keys
 * are fixed strings, so a writer and its reader must use the same one.
 */
public class BundleUtil {

    private ArrayMap<String, Object> param;

    public BundleUtil() {
        param = new ArrayMap<>();
    }

    /**
     * Gravity for TextView
     */
    public BundleUtil gravity() {
        // Default gravity is start-aligned and vertically centred.
        gravity(Gravity.START | Gravity.CENTER_VERTICAL);
        return this;
    }

    /**
     * Gravity for TextView
     */
    public BundleUtil gravity(int gravity) {
        param.put("gravityMes", gravity);
        return this;
    }

    /**
     * Boolean type
     */
    public BundleUtil bool(boolean mes) {
        param.put("isBoolean", mes);
        return this;
    }

    /**
     * Cancelable flag
     */
    public BundleUtil isCancelable(boolean isCancelable) {
        param.put("isCancelable", isCancelable);
        return this;
    }

    /**
     * Message id (from R.string). Main text
     */
    public BundleUtil mes(int str) {
        // A resource id takes priority over a plain "message" string in setMessage when both are
        // set.
        param.put("messageInt", str);
        return this;
    }

    /**
     * Message text. Main text
     */
    public BundleUtil mes(String mes) {
        param.put("message", mes);
        return this;
    }

    /**
     * One more key, value
     */
    public BundleUtil mes(String key, String mes) {
        // Any key can be written here, including a built-in key, which then overwrites the value
        // set by its dedicated method.
        param.put(key, mes);
        return this;
    }

    /**
     * Message id (from R.string). Additional text
     */
    public BundleUtil mesTwo(int str) {
        param.put("messageTwoInt", str);
        return this;
    }

    /**
     * Message text Additional text
     */
    public BundleUtil mesTwo(String mes) {
        param.put("messageTwo", mes);
        return this;
    }

    /**
     * Country id
     */
    public BundleUtil id(int id) {
        param.put("countryId", id);
        return this;
    }

    /**
     * Message id
     */
    public BundleUtil messageId(int id) {
        param.put("messageId", id);
        return this;
    }

    /**
     * Type
     */

    public BundleUtil type(String str) {
        param.put("type", str);
        return this;
    }

    /**
     * Put key, value(Serializable)
     */
    public BundleUtil put(String key, Object value) {
        // The value must be Serializable or get() throws ClassCastException.
        param.put(key, value);
        return this;
    }

    /**
     * Id resource
     */
    public BundleUtil res(int id) {
        param.put("resId", id);
        return this;
    }

    /**
     * Title id (from R.string)
     */
    public BundleUtil title(int str) {
        param.put("titleInt", str);
        return this;
    }

    /**
     * Sets the message text in the format Html
     */
    public static void setMessage(AppCompatTextView text, Bundle args) {
        // A resource id wins over a string. A null or absent string leaves the view's text
        // unchanged.
        if (args.containsKey("messageInt")) {
            text.setText(args.getInt("messageInt"));
        } else if (args.containsKey("message") && args.getString("message") != null) {
            // Newlines become <br> because Html.fromHtml ignores plain line breaks.
            text.setText(Html.fromHtml(args.getString("message").replace("\n", "<br>")));
        }
    }

    /**
     * Sets the additional text in normal type
     */
    public static void setMessageTwo(AppCompatTextView text, Bundle args) {
        if (args.containsKey("messageTwoInt")) {
            text.setText(args.getInt("messageTwoInt"));
        } else if (args.containsKey("messageTwo")) {
            // Shown as plain text, without HTML parsing.
            text.setText(args.getString("messageTwo"));
        }
    }

    /**
     * Sets the title text and shows the TextView
     */
    public static void setTitle(AppCompatTextView text, Bundle args) {
        // The view is only made visible when a title is present, so a title kept hidden stays
        // hidden without one.
        if (args.containsKey("titleInt")) {
            text.setText(args.getInt("titleInt"));
            text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets TextView's gravity
     */
    public static void setGravity(AppCompatTextView text, Bundle args) {
        if (args.containsKey("gravityMes")) {
            text.setGravity(args.getInt("gravityMes"));
        }
    }

    /**
     * Set Text to Button "Yes"
     */
    public BundleUtil yes(int str) {
        param.put("yesButtonInt", str);
        return this;
    }

    /**
     * Confirm id
     */
    public BundleUtil confirm(int id) {
        param.put("idConfirm", id);
        return this;
    }
    /**
     * Negative id
     */
    public BundleUtil negate(int id) {
        param.put("idNegative", id);
        return this;
    }

    /**
     * Gets Yes button int from Bundle
     */
    public static void setYes(OpenSansButton button, Bundle args) {
        if (args.containsKey("yesButtonInt")) {
            button.setText((args.getInt("yesButtonInt")));
        }
    }

    /**
     * Set Text to Button "No"
     */
    public BundleUtil no(int str) {
        param.put("noButtonInt", str);
        return this;
    }

    /**
     * Icon
     */
    public BundleUtil icon(String url) {
        param.put("icon", url);
        return this;
    }

    /**
     * Exit flag
     */
    public BundleUtil exit() {
        param.put("Exit", true);
        return this;
    }

    /**
     * Gets No button int from Bundle
     */
    public static void setNo(OpenSansButton button, Bundle args) {
        if (args.containsKey("noButtonInt")) {
            button.setText(args.getInt("noButtonInt"));
        }
    }

    /**
     * Initialize a Bundle object
     */
    public Bundle get() {
        // Every stored value is cast to Serializable, so a non-Serializable value from put() fails
        // here.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            bundle.putSerializable(entry.getKey(), (Serializable) entry.getValue());
        }
        return bundle;
    }

    /**
     * Returns country id
     */
    public static int getCountyId(Bundle args) {
        // Returns -1 when no country id was stored.
        return args.getInt("countryId", -1);
    }

    /**
     * Returns type
     */
    public static String getType(Bundle args) {
        return args.getString("type", null);
    }

    /**
     * Returns boolean value
     */
    public static boolean isBool(Bundle args) {
        return args.getBoolean("isBoolean", false);
    }
}
