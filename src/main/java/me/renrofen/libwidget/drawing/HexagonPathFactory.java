/*
 * Builds a pointy-topped hexagon path with rounded corners, fitted into the top-left square whose
 * side is min(w, h). The path runs clockwise from beside the top vertex, alternating 60-degree
 * corner arcs with straight sides. Each arcTo also draws a line from the current point to the
 * start of its arc.
 */
package me.renrofen.libwidget.drawing;

import android.graphics.Path;
import android.graphics.RectF;

public class HexagonPathFactory {
    public static Path createHexagonPath(int w, int h, float cornerSizeRatio) {
        Path hexagonPath = new Path();
        int size = Math.min(w, h);
        // Integer division: an odd size loses half a pixel, so 101 gives r = 50.
        float r = size / 2;
        // cornerSizeRatio scales the corner arc radius relative to r; for r = 100 and 0.3 each arc
        // has radius 30.
        float edgeRadius = r * cornerSizeRatio;

        float sqrt3 = (float) Math.sqrt(3);
        hexagonPath.moveTo(r - edgeRadius / 2, edgeRadius / (2 * sqrt3));
        // The centre of the top corner arc sits 2 * edgeRadius / sqrt3 below the vertex, where a
        // circle of that radius touches both 120-degree sides; with edgeRadius 30 that is about
        // 34.6.
        float topVertexY = 2 * edgeRadius / sqrt3;
        hexagonPath.arcTo(new RectF(r - edgeRadius, topVertexY - edgeRadius, r + edgeRadius, topVertexY + edgeRadius), 240, 60);
        hexagonPath.lineTo(r * (1 + sqrt3 / 2) - edgeRadius / 2, (r - edgeRadius / sqrt3) / 2); //3
        // The upper-right arc centre lies at distance r - topVertexY from the centre (r, r), 30
        // degrees above the horizontal; the other centres are mirrored from it across y = r and x
        // = r.
        float tx = (r - topVertexY) * sqrt3 / 2 + r;
        float ty = r - (r - topVertexY) / 2;
        hexagonPath.arcTo(new RectF(tx - edgeRadius, ty - edgeRadius, tx + edgeRadius, ty + edgeRadius), 300, 60); //4
        hexagonPath.lineTo(r + r * sqrt3 / 2, r / 2 - edgeRadius / sqrt3 + r); //5
        ty = 2 * r - ty; // all the x do not change.
        hexagonPath.arcTo(new RectF(tx - edgeRadius, ty - edgeRadius, tx + edgeRadius, ty + edgeRadius), 0, 60); //6
        hexagonPath.lineTo(r + edgeRadius / 2, 2 * r - edgeRadius / (2 * sqrt3)); //7
        hexagonPath.arcTo(new RectF(r - edgeRadius, 2 * r - topVertexY - edgeRadius, r + edgeRadius, 2 * r - topVertexY + edgeRadius), 60, 60); //8
        hexagonPath.lineTo(r + edgeRadius / 2 - r * sqrt3 / 2, r + r / 2 + edgeRadius / (2 * sqrt3)); //9
        float ntx = 2 * r - tx;
        hexagonPath.arcTo(new RectF(ntx - edgeRadius, ty - edgeRadius, ntx + edgeRadius, ty + edgeRadius), 120, 60); //10
        hexagonPath.lineTo(2 * r - (r + r * sqrt3 / 2), 2 * r - (r / 2 - edgeRadius / sqrt3 + r)); //11
        ty = 2 * r - ty;
        hexagonPath.arcTo(new RectF(ntx - edgeRadius, ty - edgeRadius, ntx + edgeRadius, ty + edgeRadius), 180, 60); //12
        hexagonPath.close();
        return hexagonPath;
    }
}
