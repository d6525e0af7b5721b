/*
 * Builds the map's point table and a list of movement lines from text assets. A point row is
 * name,x,y and becomes a Point keyed by its name; a line row is split at its last comma into a
 * Pair of the text before it and the integer after it. The country-filtered loader fills points on
 * the calling thread, then streams the movement-lines asset in batches to a thread pool that
 * appends matching rows to lines, and it returns before those batches finish. The static
 * pointsLoaded flag turns false when that load starts and true once the pool has terminated, and
 * updatePointsList reuses the same batching but blocks until it is done.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.util.Pair;

import com.garvavo.alternativehistory20tgcentury.libgdx.model.Point;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ConfirmPositive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ParserForMovementLines {

    private static final String PATH_MOVEMENT_LINES = "map/MovementLines.txt";
    private static final String PATH_MOVEMENT_POINTS = "map/MovementPoints.txt";
    private static final String PATH_POINTS = "map/Points.txt";

    /**
     * Rebuilt by each load call; a repeated name overwrites the earlier entry, so the last row for
     * a name wins.
     */
    private HashMap<String, Point> points;
    /**
     * Shared by all batch tasks; appends never overlap because parseLines and parsePirateLines
     * both synchronize on this parser.
     */
    private List<Pair<String, Integer>> lines;

    /**
     * Pool size; it is replaced by the processor count before each pool is created, and 4 stays
     * only if that count is not positive.
     */
    private int MAX_THREADS = 4;
    /**
     * Static, so it reflects the latest country-filtered load of any instance; lines is complete
     * only once this is true again.
     */
    public static volatile boolean pointsLoaded = true;

    private void getMaxThreads() {
        int cores = Runtime.getRuntime().availableProcessors();
        if (cores > 0) {
            MAX_THREADS = cores;
        }
    }

    /**
     * Splits at the last comma so the name part may itself contain commas: "12_3,45_6,100" yields
     * ("12_3,45_6", 100).
     */
    private void parse(String stringLine) {
        final int lastCommaIndex = stringLine.lastIndexOf(',');
        String one = stringLine.substring(0, lastCommaIndex);
        String two = stringLine.substring(lastCommaIndex + 1);
        lines.add(new Pair<>(one, Integer.valueOf(two)));
    }

    private void parseCountryPoints(Set<String> nameCountries, ExecutorService executor) throws IOException {
        InputStream inputStreamMoveLines = GameEngineController.getContext().getAssets().open(PATH_MOVEMENT_LINES);
        BufferedReader readerMoveLines = new BufferedReader(new InputStreamReader(inputStreamMoveLines));

        List<String> linesTemp = new ArrayList<>();
        int index = 0;
        String line;
        do {
            line = readerMoveLines.readLine();
            if (line != null) {
                index++;
                linesTemp.add(line);
            } else {
                break;
            }

            // Hands a batch to the pool after 1001 rows, or sooner whenever the reader has no
            // buffered input; the task gets a copy while linesTemp starts fresh.
            if (index > 1000 || !readerMoveLines.ready()) {
                final List<String> finalLines = new ArrayList<>(linesTemp);
                executor.submit(() -> parseLines(finalLines, nameCountries));
                linesTemp = new ArrayList<>();
                index = 0;
            }
        } while (line != null);
        readerMoveLines.close();
    }

    /**
     * name1 is the text before the first underscore and name2 the text between the first comma and
     * the last underscore, so "12_3,45_6,100" gives "12" and "45". The row is added once if either
     * matches any country in the set.
     */
    private void parseLine(String oneLine, Set<String> nameCountry) {

        int indexSeparatorLine = oneLine.indexOf(',');
        int indexSeparatorWing1Name = oneLine.indexOf('_');
        final String name1 = oneLine.substring(0, indexSeparatorWing1Name);
        final String name2 = oneLine.substring(indexSeparatorLine + 1, oneLine.lastIndexOf('_'));

        for (String one : nameCountry) {
            if (name1.equals(one)) {
                parse(oneLine);
                return;
            }
            if (name2.equals(one)) {
                parse(oneLine);
                break;
            }
        }
    }

    private synchronized void parseLines(List<String> oneLine, Set<String> nameCountry) {
        for (String line : oneLine) {
            parseLine(line, nameCountry);
        }
    }

    private void parsePirateLine(String oneLine, String nameCountry) {

        int indexSeparator = oneLine.indexOf(',');

        final String name1 = oneLine.substring(0, oneLine.indexOf('_'));

        if (name1.equals(nameCountry)) {
            parse(oneLine);
        } else {
            final String name2 = oneLine.substring(indexSeparator + 1, oneLine.lastIndexOf('_'));
            if (name2.equals(nameCountry)) {
                parse(oneLine);
            }
        }
    }

    private synchronized void parsePirateLines(List<String> oneLine, String nameCountry) {
        for (String line : oneLine) {
            parsePirateLine(line, nameCountry);
        }
    }

    /**
     * A second pass over the same movement-lines asset that keeps rows touching only the main
     * country, using the same executor and batching as parseCountryPoints.
     */
    private void parsePiratesPoints(String nameCountry, ExecutorService executor) throws IOException {
        InputStream inputStreamPiratesMovingLines = GameEngineController.getContext().getAssets()
                .open(PATH_MOVEMENT_LINES);
        BufferedReader readerPiratesMovingLines = new BufferedReader(new InputStreamReader(inputStreamPiratesMovingLines));

        List<String> linesTemp = new ArrayList<>();
        int index = 0;
        String line;
        do {
            line = readerPiratesMovingLines.readLine();
            if (line != null) {
                index++;
                linesTemp.add(line);
            } else {
                break;
            }

            if (index > 1000 || !readerPiratesMovingLines.ready()) {
                final List<String> finalLines = new ArrayList<>(linesTemp);
                executor.submit(() -> parsePirateLines(finalLines, nameCountry));
                linesTemp = new ArrayList<>();
                index = 0;
            }
        } while (line != null);
        readerPiratesMovingLines.close();
    }

    /**
     * Expects exactly two commas: "P1,120,340" gives Point("P1", 120, 340).
     */
    private void parsePoint(String stringLine) {
        int firstCommaIndex = stringLine.indexOf(',');
        int lastCommaIndex = stringLine.lastIndexOf(',');

        String name = stringLine.substring(0, firstCommaIndex);
        int x = Integer.valueOf(stringLine.substring(firstCommaIndex + 1, lastCommaIndex));
        int y = Integer.valueOf(stringLine.substring(lastCommaIndex + 1));

        Point point = new Point(name, x, y);
        points.put(name, point);
    }

    /**
     * After a country-filtered load this list may still be growing while pointsLoaded is false.
     */
    public List<Pair<String, Integer>> getLines() {
        return lines;
    }

    /**
     * Loads every point from the full points asset on the calling thread; an IOException is
     * rethrown as Error.
     */
    public HashMap<String, Point> loadPointsFromTxt() {
        points = new HashMap<>();
        try {
            InputStream inputStreamPoints =
                    GameEngineController.getContext().getAssets().open(PATH_POINTS);
            BufferedReader readerPoints = new BufferedReader(new InputStreamReader(inputStreamPoints));

            String line;
            while ((line = readerPoints.readLine()) != null) {
                parsePoint(line);
            }
            readerPoints.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new Error(e);
        }
        return points;
    }

    /**
     * nameCountry becomes its decimal string and is added to the caller's set before parsing.
     * Points are complete on return, but lines is filled asynchronously.
     */
    public HashMap<String, Point> loadPointsFromTxt(int nameCountry, Set<String> nameCountries) {
        pointsLoaded = false;
        String nameMainCountry = String.valueOf(nameCountry);
        points = new HashMap<>();
        lines = new ArrayList<>();
        getMaxThreads();
        ExecutorService executor =
                Executors.newFixedThreadPool(MAX_THREADS);
        try {
            InputStream inputStreamMovePoints = GameEngineController.getContext().getAssets()
                    .open(PATH_MOVEMENT_POINTS);
            BufferedReader readerMovePoints = new BufferedReader(new InputStreamReader(inputStreamMovePoints));
            String lineMovePoint;
            while ((lineMovePoint = readerMovePoints.readLine()) != null) {
                parsePoint(lineMovePoint);
            }

            readerMovePoints.close();
            nameCountries.add(nameMainCountry);
            parseCountryPoints(nameCountries, executor);
            parsePiratesPoints(nameMainCountry, executor);
            // After shutdown, already queued batches still run; the watcher thread waits up to an
            // hour and sets pointsLoaded in finally, so the flag returns to true even on timeout
            // or interruption.
            executor.shutdown();

            (new Thread(() -> {
                try {
                    executor.awaitTermination(1, TimeUnit.HOURS);
                } catch (InterruptedException e) {
                    e.printStackTrace();

                } finally {
                    pointsLoaded = true;
                }
            })).start();
        } catch (IOException e) {
            e.printStackTrace();
            throw new Error(e);
        }
        return points;
    }

    /**
     * Reparses lines for one country into oldLines, waiting until every batch has finished before
     * calling the listener, so the listener sees all lines added.
     */
    public void updatePointsList(List<Pair<String, Integer>> oldLines, int nameCountry,
                                 ConfirmPositive confirmListener) {
        // Parsed rows are appended straight into the caller's list, which also becomes this
        // parser's lines.
        this.lines = oldLines;
        getMaxThreads();
        ExecutorService executor =
                Executors.newFixedThreadPool(MAX_THREADS);
        try {
            synchronized (oldLines) {
                // Only this one country is matched; the pirate pass is not run here.
                parseCountryPoints(Collections.singleton(String.valueOf(nameCountry)), executor);
                executor.shutdown();
                while (!executor.awaitTermination(2, TimeUnit.SECONDS)) {
                    // keep waiting until every queued batch has been added to oldLines
                }
                if (confirmListener != null) {
                    confirmListener.onPositive();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new Error(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new Error(e);
        }
    }
}
