/*
 * Turns a list of map points into text files in app-private storage for movement routing.
 * writeMovementsToTxtFile writes each point as id,x,y to MovementPoints.txt and indexes it by a
 * normalized key. It then pairs each country's three points (_0, _1, _2) with the points of
 * targets 501 to 536 and 600 to 659. The pairs of each target are sorted by distance and written
 * as from,to,rank rows to MovementLines.txt. writePointsToTxtFile separately writes the points,
 * shifted by a fixed offset, to Points.txt. Each call overwrites its files.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.content.Context;

import com.garvavo.alternativehistory20tgcentury.libgdx.model.Point;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class WriteMovementLines {

    /**
     * One candidate connection: the point keys at both ends and the truncated distance, which is
     * used only for ordering.
     */
    private static class Line {
        String from;
        String to;
        int length;

        public Line(String from, String to, int length) {
            this.from = from;
            this.to = to;
            this.length = length;
        }
    }

    /**
     * Returns the Euclidean distance truncated to int, so (0,0) to (3,4) gives 5. A missing point
     * (null from the map) throws inside the try and yields length 0, so such pairs sort first.
     */
    private static int getLength(Point fromPoint, Point toPoint) {
        int length = 0;
        try {
            length = (int) (Math.sqrt(Math.pow(fromPoint.x - toPoint.x, 2) +
                    Math.pow(fromPoint.y - toPoint.y, 2)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Writes one from,to,rank row per line, where rank is the 1-based position in the already
     * sorted list. The length itself is not written.
     */
    private static void writeLines(OutputStreamWriter outputStreamWriter, List<Line> lines) throws IOException {
        for (int i = 0; i < lines.size(); i++) {
            outputStreamWriter.write(lines.get(i).from + "," + lines.get(i).to + "," + (i+1) + "\n");
        }
    }

    public static void writeMovementsToTxtFile(List<Point> pointsList) {
        OutputStreamWriter outputStreamWriter;
        OutputStreamWriter outputStreamWriterLines;
        try {
            outputStreamWriter = new OutputStreamWriter(GameEngineController.getContext()
                    .openFileOutput("MovementPoints.txt", Context.MODE_PRIVATE));
            outputStreamWriterLines = new OutputStreamWriter(GameEngineController.getContext()
                    .openFileOutput("MovementLines.txt", Context.MODE_PRIVATE));

            HashMap<String, Point> pointHashMap = new HashMap<>();
            LinkedHashSet<String> linesSet = new LinkedHashSet<>();
            int pointId;
            for (Point point : pointsList) {
                // The numeric prefix before "_" decides which branch below handles the id. An id
                // without "!" that is not numeric throws NumberFormatException, which this catch
                // does not handle.
                if (point.pointId.contains("!"))
                    pointId = 0;
                else if(point.pointId.contains("_"))
                    pointId = Integer.valueOf(point.pointId.substring(0, point.pointId.indexOf("_")));
                else
                    pointId = Integer.valueOf(point.pointId);

                // There are three key forms. For an id with "!", the key is 300 plus the number
                // from index 2 on, with suffix _0: "7" there gives "307_0". A prefix under 500
                // loses its first character, so "12_1" becomes "2_1". Any other id is kept as is,
                // such as "501_0".
                String pStr;
                if (point.pointId.contains("!")) {
                    pointId = 300 + Integer.valueOf(point.pointId.substring(2));
                    pStr = pointId + "_0" + "," + point.x + "," + point.y + "\n";
                    pointHashMap.put(pointId + "_0", point);
                }
                else if (pointId < 500) {
                    pStr = point.pointId.substring(1) + "," + point.x + "," + point.y + "\n";
                    pointHashMap.put(point.pointId.substring(1), point);
                }
                else {
                    pStr = point.pointId + "," + point.x + "," + point.y + "\n";
                    pointHashMap.put(point.pointId, point);
                }
                outputStreamWriter.write(pStr);
            }
            
            // One list is reused and cleared for each target, so each target's rows are ranked 1
            // to n on their own.
            List<Line> lines = new ArrayList<>();
            for (int i = 0; i < CountryConstants.names.length; i++) {
                // Targets 501 to 536 are not checked for presence; a missing j_0 or country point
                // gives length 0 through getLength.
                for (int j = 501; j <= 536; j++) {
                    lines.clear();
                    // Keys are the country index plus a suffix, so country 4 pairs "4_0", "4_1"
                    // and "4_2" against "501_0".
                    lines.add(new Line(i + "_0", j + "_0", getLength(pointHashMap.get(i + "_0"), pointHashMap.get(j + "_0"))));
                    lines.add(new Line(i + "_1", j + "_0", getLength(pointHashMap.get(i + "_1"), pointHashMap.get(j + "_0"))));
                    lines.add(new Line(i + "_2", j + "_0", getLength(pointHashMap.get(i + "_2"), pointHashMap.get(j + "_0"))));
                    // Collections.sort is stable, so equal lengths keep the insertion order _0,
                    // _1, _2. The subtraction cannot overflow because getLength never returns a
                    // negative value.
                    Collections.sort(lines, (line1, line2) -> {
                        return line1.length - line2.length;
                    });
                    writeLines(outputStreamWriterLines, lines);
                }
            }

            // Targets 600 to 659 are skipped unless j_0 exists. Each of j_1 to j_4 that exists
            // adds three more pairs, so a target yields 3 to 15 ranked rows.
            for (int i = 0; i < CountryConstants.names.length; i++) {
                for (int j = 600; j <= 659; j++) {
                    if (!pointHashMap.containsKey(j + "_0"))
                        continue;
                    lines.clear();
                    lines.add(new Line(i + "_0", j + "_0", getLength(pointHashMap.get(i + "_0"), pointHashMap.get(j + "_0"))));
                    lines.add(new Line(i + "_1", j + "_0", getLength(pointHashMap.get(i + "_1"), pointHashMap.get(j + "_0"))));
                    lines.add(new Line(i + "_2", j + "_0", getLength(pointHashMap.get(i + "_2"), pointHashMap.get(j + "_0"))));

                    if (pointHashMap.containsKey(j + "_1")) {
                        lines.add(new Line(i + "_0", j + "_1", getLength(pointHashMap.get(i + "_0"), pointHashMap.get(j + "_1"))));
                        lines.add(new Line(i + "_1", j + "_1", getLength(pointHashMap.get(i + "_1"), pointHashMap.get(j + "_1"))));
                        lines.add(new Line(i + "_2", j + "_1", getLength(pointHashMap.get(i + "_2"), pointHashMap.get(j + "_1"))));
                    }

                    if (pointHashMap.containsKey(j + "_2")) {
                        lines.add(new Line(i + "_0", j + "_2", getLength(pointHashMap.get(i + "_0"), pointHashMap.get(j + "_2"))));
                        lines.add(new Line(i + "_1", j + "_2", getLength(pointHashMap.get(i + "_1"), pointHashMap.get(j + "_2"))));
                        lines.add(new Line(i + "_2", j + "_2", getLength(pointHashMap.get(i + "_2"), pointHashMap.get(j + "_2"))));
                    }

                    if (pointHashMap.containsKey(j + "_3")) {
                        lines.add(new Line(i + "_0", j + "_3", getLength(pointHashMap.get(i + "_0"), pointHashMap.get(j + "_3"))));
                        lines.add(new Line(i + "_1", j + "_3", getLength(pointHashMap.get(i + "_1"), pointHashMap.get(j + "_3"))));
                        lines.add(new Line(i + "_2", j + "_3", getLength(pointHashMap.get(i + "_2"), pointHashMap.get(j + "_3"))));
                    }

                    if (pointHashMap.containsKey(j + "_4")) {
                        lines.add(new Line(i + "_0", j + "_4", getLength(pointHashMap.get(i + "_0"), pointHashMap.get(j + "_4"))));
                        lines.add(new Line(i + "_1", j + "_4", getLength(pointHashMap.get(i + "_1"), pointHashMap.get(j + "_4"))));
                        lines.add(new Line(i + "_2", j + "_4", getLength(pointHashMap.get(i + "_2"), pointHashMap.get(j + "_4"))));
                    }

                    Collections.sort(lines, (line1, line2) -> {
                        return line1.length - line2.length;
                    });

                    writeLines(outputStreamWriterLines, lines);
                }
            }
            // Closing flushes the buffered text of both writers to their files.
            outputStreamWriter.close();
            outputStreamWriterLines.close();
        } catch (IOException e) {
            KievanLog.error("WriteMovementLines -> ExceptionFile write failed: " + e.toString());
        }
    }

    /**
     * Writes every point to Points.txt as id,x,y, with the id unchanged.
     */
    public static void writePointsToTxtFile(List<Point> pointsList) {
        OutputStreamWriter outputStreamWriter;
        try {
            outputStreamWriter = new OutputStreamWriter(GameEngineController.getContext().openFileOutput("Points.txt", Context.MODE_PRIVATE));
            for (Point point : pointsList) {
                // Shifts each point by a fixed offset, so a point at (100, 50) is written as
                // 66,20.
                outputStreamWriter.write(point.pointId + "," + (point.x-34) + "," + (point.y-30) + "\n");
            }
            outputStreamWriter.close();
        } catch (IOException e) {
            KievanLog.error("WriteMovementLines -> ExceptionFile write failed: " + e.toString());
        }
    }
}
