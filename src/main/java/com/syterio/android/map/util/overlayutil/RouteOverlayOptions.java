package com.syterio.android.map.util.overlayutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlays of one route line, shared by the route overlays: a line through all step way points
 * in the route's colour, a green marker at the start, a red one at the end and a small marker in
 * the route's colour where each further step begins.
 */
final class RouteOverlayOptions {

    /**
     * The start and end markers keep these colours whatever the route colour is.
     */
    private static final int COLOR_START = 0xFF2DB84D;
    private static final int COLOR_END = 0xFFE53935;
    private static final int LINE_WIDTH = 10;

    private RouteOverlayOptions() {
    }

    /**
     * Collects way points and step dots in one pass over the steps; a null line gives an empty
     * list. For three steps whose entrances have locations and with at least two distinct points,
     * the result is the line, two step dots, the start and the end: five entries.
     */
    static List<OverlayOptions> of(RouteLine<? extends RouteStep> line, int color) {
        List<OverlayOptions> options = new ArrayList<>();
        if (line == null) {
            return options;
        }
        List<LatLng> points = new ArrayList<>();
        List<? extends RouteStep> steps = line.getAllStep();
        for (int i = 0; i < steps.size(); i++) {
            RouteStep step = steps.get(i);
            for (LatLng point : step.getWayPoints()) {
                // A point equal to the last kept one is dropped. Where one step ends on the point
                // the next begins with, that point appears once in the line.
                if (points.isEmpty() || !points.get(points.size() - 1).equals(point)) {
                    points.add(point);
                }
            }
            // The first step (i = 0) gets no dot. Later steps without an entrance, or whose
            // entrance has no location, get none either.
            if (i > 0 && step.getEntrance() != null && step.getEntrance().getLocation() != null) {
                options.add(marker(step.getEntrance().getLocation(), dot(color, 16)));
            }
        }
        // The line is added only with two or more points. It goes to index 0, so addToMap adds it
        // before every marker.
        if (points.size() >= 2) {
            options.add(0, new PolylineOptions().points(points).width(LINE_WIDTH).color(color));
        }
        addNode(options, line.getStarting(), COLOR_START);
        addNode(options, line.getTerminal(), COLOR_END);
        return options;
    }

    private static void addNode(List<OverlayOptions> options, RouteNode node, int color) {
        if (node != null && node.getLocation() != null) {
            // Start and end dots are 32 px, twice the size of the 16 px step dots.
            options.add(marker(node.getLocation(), dot(color, 32)));
        }
    }

    private static MarkerOptions marker(LatLng position, BitmapDescriptor icon) {
        return new MarkerOptions().position(position).icon(icon);
    }

    /**
     * A filled circle with a white rim, size pixels across.
     */
    private static BitmapDescriptor dot(int color, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The white disc of full radius is drawn first, then the coloured one 2 px smaller on top.
        // Size 16 gives radii 8 and 6, leaving a 2 px white rim.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 2, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
