/*
 * Checks under Robolectric that the app's resources and packed assets load. Reflection walks the
 * generated R classes and fetches every id, ResByName is asked for the names the code builds at
 * run time, and the libGDX source text is scanned for quoted asset paths, which are then opened.
 * Each test gathers every failure into a list and asserts once at the end, so a single run reports
 * all broken entries instead of stopping at the first. arguments builds a matching argument array
 * so any string holding a specifier can be passed through String.format.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Every string, the app's drawables, every colour and style resolve, and each format string formats. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Matches one format specifier. Group 1 is an optional explicit index such as "2$", and group
     * 3 is the conversion letter or a literal %. For "%2$.1f", group 1 is "2$" and group 3 is "f".
     */
    private static final Pattern SPEC = Pattern.compile("%(\\d+\\$)?[-#+ 0,(]*\\d*(\\.\\d+)?([a-zA-Z%])");

    @Test
    public void everyResourceResolves() throws IllegalAccessException {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        List<String> failures = new ArrayList<>();
        // R.string's public static int fields are the string ids, and getInt(null) reads each
        // static value. The IllegalAccessException it declares is passed on to JUnit rather than
        // caught.
        for (Field field : R.string.class.getFields()) {
            try {
                String text = res.getString(field.getInt(null));
                // A string fetched with no argument may hold a plain "%" (the laws' "+20%"); one
                // with a specifier is a format string and must format.
                if (text.matches("(?s).*%(\\d+\\$)?[-#+0,(]*\\d*(\\.\\d+)?[a-zA-Z%].*")) {
                    // The formatted result is thrown away. Only an exception matters, since
                    // IllegalFormatException is a RuntimeException and is recorded below.
                    String.format(text, arguments(text));
                }
            } catch (RuntimeException e) {
                failures.add("string " + field.getName() + ": " + e);
            }
        }
        List<String> own = new ArrayList<>();
        // Only drawables whose file is in the app's own drawable folder are checked. The part of
        // the name before the first dot is compared with the R field name, so both "flag.xml" and
        // "flag.9.png" give "flag". The relative path is resolved against the working directory.
        for (String file : new File("src/main/res/drawable").list()) {
            own.add(file.substring(0, file.indexOf('.')));
        }
        for (Field field : R.drawable.class.getFields()) {
            if (!own.contains(field.getName())) {
                continue; // the libraries' own drawables
            }
            try {
                // getIntrinsicWidth needs a loaded drawable, so a resource that fails to inflate,
                // or comes back null, throws here.
                ContextCompat.getDrawable(context, field.getInt(null)).getIntrinsicWidth();
            } catch (RuntimeException e) {
                failures.add("drawable " + field.getName() + ": " + e);
            }
        }
        for (Field field : R.color.class.getFields()) {
            try {
                ContextCompat.getColor(context, field.getInt(null));
            } catch (RuntimeException e) {
                failures.add("color " + field.getName() + ": " + e);
            }
        }
        for (Field field : R.style.class.getFields()) {
            try {
                // Each style is applied to a fresh theme with force set to true, so styles cannot
                // affect one another. A style that cannot be applied throws.
                res.newTheme().applyStyle(field.getInt(null), true);
            } catch (RuntimeException e) {
                failures.add("style " + field.getName() + ": " + e);
            }
        }
        // The message joins every failure, one per line. The test passes only when the list is
        // empty.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /** Names the code builds at run time resolve through ResByName: each country name and id, and "title_allies". */
    @Test
    public void runTimeNamesResolve() {
        // Binds the Robolectric application as the engine's context before any ResByName lookup
        // below.
        GameEngineController.bindContext(RuntimeEnvironment.getApplication());
        List<String> failures = new ArrayList<>();
        List<String> names = new ArrayList<>(Arrays.asList(CountryConstants.names));
        names.add("title_allies"); // MapController, AlliedArmyController: message.countryName
        for (String name : names) {
            // A lookup that returns its input unchanged counts as unresolved, so a country name or
            // "title_allies" with no string resource fails here.
            if (ResByName.stringByName(name).equals(name)) {
                failures.add("name " + name);
            }
        }
        // Every index from 0 to names.length - 1 must resolve without throwing. With 10 names, ids
        // 0 through 9 are tried.
        for (int id = 0; id < CountryConstants.names.length; id++) {
            try {
                ResByName.stringById(id);
            } catch (RuntimeException e) {
                failures.add("id " + id + ": " + e);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /**
     * Every asset path that the libGDX code names in full (map/..., research/..., and the shaders
     * getShader reads from map/fonts/) is packed, and so is each BMFont's page picture; the Tiled
     * maps (.tmx) are engine scenes and left out.
     */
    @Test
    public void libgdxAssetsPacked() throws IOException {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // Two alternatives. Group 1 catches a quoted "map/..." or "research/..." path that ends in
        // an extension. Group 3 catches the bare name passed to getShader, which is then prefixed
        // with map/fonts/, so getShader("a.frag") yields map/fonts/a.frag.
        Pattern named = Pattern.compile("\"((map|research)/[^\"]+\\.\\w+)\"|getShader\\(\"([^\"]+)\"\\)");
        List<String> paths = new ArrayList<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java/com/garvavo/alternativehistory20tgcentury/libgdx"))) {
            // Casting the method reference to Iterable lets the stream drive a for-each loop.
            // Try-with-resources closes the directory walk.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Matcher m = named.matcher(new String(Files.readAllBytes(file), UTF_8));
                while (m.find()) {
                    paths.add(m.group(1) != null ? m.group(1) : "map/fonts/" + m.group(3));
                }
            }
        }
        List<String> failures = new ArrayList<>();
        // Iterates over a copy because page pictures are appended to paths inside the loop. The
        // appended entries are not scanned for .fnt again.
        for (String path : new ArrayList<>(paths)) {
            if (path.endsWith(".fnt")) {
                // The font is parsed from the source assets folder, so its page paths carry that
                // folder as a prefix. The prefix is stripped to leave an asset path that
                // AssetManager can open.
                for (String page : new BitmapFont.BitmapFontData(new FileHandle("src/main/assets/" + path), false).imagePaths) {
                    paths.add(page.replace("src/main/assets/", ""));
                }
            }
        }
        for (String path : paths) {
            try {
                if (!path.endsWith(".tmx")) {
                    assets.open(path).close();
                }
            } catch (IOException e) {
                failures.add(path);
            }
        }
        // Guards against a scan that matches too little: an empty or tiny list would otherwise
        // pass the failure check.
        assertTrue(paths.size() > 40);
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /** One argument per format specifier, of the type its conversion takes. */
    private static Object[] arguments(String text) {
        List<Object> args = new ArrayList<>();
        Matcher m = SPEC.matcher(text);
        while (m.find()) {
            char c = m.group(3).charAt(0);
            // %% and %n take no argument, so they claim no slot.
            if (c == '%' || c == 'n') {
                continue;
            }
            // Explicit indexes are 1-based, so "%2$d" fills slot 1. Without an index, the
            // specifier takes the next slot at the end: "%s %d" fills slots 0 and 1.
            int index = m.group(1) == null ? args.size() : Integer.parseInt(m.group(1).replace("$", "")) - 1;
            // Pads with nulls up to the index, so "%3$s" alone gives [null, null, "x"].
            // Unreferenced slots are never read by String.format.
            while (args.size() <= index) {
                args.add(null);
            }
            // Integer conversions get 1, %c gets 'a', floating-point conversions get 1.5, and
            // every other letter gets the string "x".
            args.set(index, "dxXoc".indexOf(c) >= 0 ? (c == 'c' ? (Object) 'a' : (Object) 1)
                    : "feEgG".indexOf(c) >= 0 ? (Object) 1.5 : "x");
        }
        return args.toArray();
    }
}
