/*
 * Blurs a bitmap in place. The bitmap is copied into an RGBA allocation, the intrinsic blur runs
 * repeatTimes + 1 times, and the result is copied back into the same bitmap. The method then
 * destroys every RenderScript object it created, so each call builds a fresh context, and the
 * returned bitmap is the caller's own instance with its pixels overwritten.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Type;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;

// Processes a bitmap using Renderscript's ScriptIntrinsicBlur.
public class RSBlurProcessor {

    private static final int MAX_RADIUS = 25;

    public Bitmap blur(Bitmap original, float radius, int repeatTimes) {

        RenderScript rs = RenderScript.create(GameEngineController.getContext());

        // ScriptIntrinsicBlur accepts radii only up to 25, so larger requests are clamped.
        if (radius > MAX_RADIUS) {
            radius = MAX_RADIUS;
        }

        int width = original.getWidth();
        int height = original.getHeight();

        Type.Builder typeBuilder = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height);
        Type type = typeBuilder.setMipmaps(false).create();

        Allocation input = Allocation.createTyped(rs, type);

        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        scriptIntrinsicBlur.setRadius(radius);

        input.copyFrom(original);
        scriptIntrinsicBlur.setInput(input);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Script.LaunchOptions launchOptions = new Script.LaunchOptions();
            launchOptions.setX(0, width);
            launchOptions.setY(0, height);
            // One pass here plus repeatTimes more in the loop: repeatTimes 2 gives three passes,
            // and zero or negative gives one.
            scriptIntrinsicBlur.forEach(input, launchOptions);

            for (int i = 0; i < repeatTimes; i++) {
                scriptIntrinsicBlur.forEach(input, launchOptions);
            }

        } else {
            scriptIntrinsicBlur.forEach(input);

            for (int i = 0; i < repeatTimes; i++) {
                scriptIntrinsicBlur.forEach(input);
            }
        }

        input.copyTo(original);

        input.destroy();
        scriptIntrinsicBlur.destroy();
        type.destroy();
        rs.destroy();

        return original;
    }
}
