// Stand-in for Play services maps' GoogleMap: Google Play services can't run here, and maps 17, the
// only version served, is built on androidx, not on the support library this code uses. It renders
// nothing: it keeps its markers, lines, camera, type, padding, settings and listeners. A tap on its
// fragment's view becomes a marker click (within 24 dp of a marker, then that marker's info window)
// or a map click at the tapped point, through a Web Mercator projection of the camera.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;
    /** The world's width in dp at zoom 0. */
    static final double TILE_DP = 256;
    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21, TAP_RADIUS_DP = 24;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    /** The flag the code sets with a(boolean), kept as set. */
    private boolean flag;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private FrameLayout view;
    private View infoWindow;

    GoogleMap() {
    }

    /** Binds the map to its fragment's (new) view. */
    void attach(FrameLayout view) {
        this.view = view;
        infoWindow = null;
        final int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        // Every touch is consumed and only a short tap acts, so drags, flings and pinches are
        // dropped and the camera never moves by gesture, whatever UiSettings holds, unlike Play
        // services' map.
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    tap(event.getX(), event.getY());
                }
                return true;
            }
        });
    }

    public void a(boolean flag) {
        this.flag = flag;
    }

    public int getMapType() {
        return mapType;
    }

    /** getMapType, as the code calls it. */
    public int d() {
        return getMapType();
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    /** setMapType, as the code calls it. */
    public void a(int mapType) {
        setMapType(mapType);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** getUiSettings, as the code calls it. */
    public UiSettings e() {
        return getUiSettings();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /** setPadding, as the code calls it. */
    public void a(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    /** addMarker, as the code calls it. */
    public Marker a(MarkerOptions options) {
        return addMarker(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    /** addPolyline, as the code calls it. */
    public Polyline a(PolylineOptions options) {
        return addPolyline(options);
    }

    /** Removes every marker and line. */
    public void c() {
        markers.clear();
        polylines.clear();
        hideInfoWindow();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera at once. */
    public void a(CameraUpdate update) {
        CameraPosition next = update.apply(this);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.b));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
    }

    /** Moves the camera too; nothing is animated here. */
    public void b(CameraUpdate update) {
        a(update);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** Hands over the map's view as drawn (no tiles, no lines: nothing is rendered). */
    public void snapshot(SnapshotReadyCallback callback) {
        int width = view == null ? 1 : Math.max(1, view.getWidth());
        int height = view == null ? 1 : Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (view != null) {
            view.draw(new Canvas(bitmap));
        }
        // Called before snapshot returns, unlike Play services, which delivers the bitmap later.
        callback.onSnapshotReady(bitmap);
    }

    float density() {
        Resources resources = view != null ? view.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics().density;
    }

    /** A point's place on the world square, x and y from 0 to 1 (Web Mercator). */
    static double[] toWorld(LatLng point) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        return new double[]{(point.longitude + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    static LatLng fromWorld(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    private double scale() {
        return TILE_DP * density() * Math.pow(2, camera.b);
    }

    private float[] toScreen(LatLng point) {
        double[] world = toWorld(point);
        double[] centre = toWorld(camera.target);
        return new float[]{(float) (centreX() + (world[0] - centre[0]) * scale()),
                (float) (centreY() + (world[1] - centre[1]) * scale())};
    }

    private float centreX() {
        return (paddingLeft + view.getWidth() - paddingRight) / 2f;
    }

    private float centreY() {
        return (paddingTop + view.getHeight() - paddingBottom) / 2f;
    }

    void tap(float x, float y) {
        hideInfoWindow();
        Marker hit = null;
        for (Marker marker : markers) {
            float[] at = toScreen(marker.getPosition());
            if (Math.hypot(at[0] - x, at[1] - y) <= TAP_RADIUS_DP * density()) {
                hit = marker;
            }
        }
        if (hit == null) {
            double[] centre = toWorld(camera.target);
            if (onMapClickListener != null) {
                onMapClickListener.onMapClick(fromWorld(centre[0] + (x - centreX()) / scale(),
                        centre[1] + (y - centreY()) / scale()));
            }
        } else if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(hit)) {
            // Only the info window opens; Play services also moves the camera to centre the marker
            // when the listener is missing or returns false.
            showInfoWindow(hit);
        }
    }

    private void showInfoWindow(final Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.a(marker);
            if (window == null) {
                // Shown bare, without the default frame Play services puts around info contents.
                window = infoWindowAdapter.b(marker);
            }
        }
        if (window == null) {
            if (marker.b() == null || marker.b().isEmpty()) {
                return;
            }
            // A bare TextView of the title stands in for Play services' framed default window.
            TextView title = new TextView(view.getContext());
            title.setText(marker.b());
            window = title;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float[] at = toScreen(marker.getPosition());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (at[0] - window.getMeasuredWidth() / 2f);
        params.topMargin = (int) (at[1] - window.getMeasuredHeight() - TAP_RADIUS_DP * density());
        // The window goes in as a live child view, while Play services draws the adapter's view as
        // a static image; here clickable children inside it take their own taps.
        view.addView(window, params);
        infoWindow = window;
    }

    private void hideInfoWindow() {
        if (infoWindow != null && view != null) {
            view.removeView(infoWindow);
        }
        infoWindow = null;
    }

    public interface InfoWindowAdapter {
        /** The whole info window, or null for the default frame around b's contents. */
        View a(Marker marker);

        /** The info window's contents. */
        View b(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** True when the click is used up, so no info window opens. */
        boolean onMarkerClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
