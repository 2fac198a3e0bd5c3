/*
 * Shows a recorded track, passed as JSON in the extraRoute intent extra, on a Google map. onCreate
 * parses it into route and wires a button that switches between the hybrid and normal map type
 * constants and saves the result under mapType. initMap runs on each resume but takes the map from
 * the fragment only once, and configureMap then sets UiSettings flags and applies the saved type.
 * For a route with locations it adds a start pin, adds a finish pin and bounds only when start and
 * end are more than 5 meters apart, and adds a red polyline through every point. A null route or
 * empty location list draws no track.
 */
package com.ixbemex.longboard;

import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.GeoLocation;
import android.support.v7.TrackDetails;
import android.support.v7.TrackUtils;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.api.client.json.gson.GsonFactory;

import java.util.ArrayList;
import java.util.List;

public class ActivityMapView extends AppCompatActivity {

    private GoogleMap map;
    private Toolbar toolbar;
    private GsonFactory jsonFactory;
    private TrackDetails route;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.bringToFront();

        final ActionBar mActionBar = getSupportActionBar();

        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow);

        jsonFactory = new GsonFactory();

        // A missing extra shows a toast and finishes, and the return skips the button setup. A
        // parse exception is caught and leaves route null, which configureMap treats as nothing to
        // draw.
        try {
            String trackJSON = getIntent().getStringExtra("extraRoute");
            Log.d("ActivityMapView", "trackJSON: " + trackJSON);
            if (trackJSON == null) {
                Toast.makeText(this, R.string.oooops, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            route = jsonFactory.fromString(trackJSON, TrackDetails.class);

        } catch (Exception e) {
            //Error occurred unpacking the route
        }

        ImageButton btnMapType = (ImageButton) findViewById(R.id.btnMapType);
        btnMapType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // map is null until onResume has run initMap, so the button does nothing before
                // then. Any type other than hybrid becomes hybrid, so the button alternates
                // between just these two, and the value map.d() then returns is saved for
                // configureMap.
                if (map != null) {
                    if (map.d() == GoogleMap.MAP_TYPE_HYBRID) {
                        map.a(GoogleMap.MAP_TYPE_NORMAL);

                    } else {
                        map.a(GoogleMap.MAP_TYPE_HYBRID);
                    }
                    PreferenceManager.getDefaultSharedPreferences(ActivityMapView.this)
                            .edit()
                            .putInt("mapType", map.d())
                            .apply();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        initMap();
    }

    private void initMap() {
        // The null check makes the fetch and configuration happen once per activity instance, even
        // though onResume calls this every time.
        if (map == null) {
            map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).b();
            configureMap();
        }
    }


    private void configureMap() {
        map.a(true);
        UiSettings mapSettings;
        mapSettings = map.e();
        mapSettings.b(true);
        mapSettings.f(true);
        mapSettings.e(true);
        mapSettings.c(true);
        mapSettings.a(true);
        mapSettings.d(true);
        mapSettings.g(true);
        // Decides between the bounds-plus-finish-pin path and the start-point-only path below.
        boolean startEqualEnd = false;

        if (route != null && route.getTrackLocations() != null && !route.getTrackLocations().isEmpty()) {
            List<GeoLocation> trackLocations = route.getTrackLocations();
            GeoLocation startLocation = trackLocations.get(0);
            // For a single-point track, start and end are the same element, so their distance is 0
            // and startEqualEnd becomes true.
            GeoLocation endLocation = trackLocations.get(trackLocations.size() - 1);
            LatLng startLatLng = null;

            if (startLocation != null) {
                startLatLng = new LatLng(startLocation.getLatitude(), startLocation.getLongitude());
                map.a(0,
                        (int) TrackUtils.dpToPx(getResources().getDisplayMetrics(), 56),
                        0,
                        20);
                // Without a saved value the normal type is the default. The saved value is passed
                // to the map only when map.d() differs from it.
                int mapType = PreferenceManager.getDefaultSharedPreferences(this).getInt("mapType",
                        GoogleMap.MAP_TYPE_NORMAL);
                if (map.d() != mapType) {
                    map.a(mapType);
                }
                Log.d("ActivityMapView",
                        "startLocation.getLatitude(): " + startLocation.getLatitude()
                                + ", startLocation.getLongitude(): " + startLocation.getLongitude()
                                + ", endLocation.getLatitude(): " + endLocation.getLatitude()
                                + ", endLocation.getLongitude(): " + endLocation.getLongitude());
                Location startPoint = new Location("fused");
                Location endPoint = new Location("fused");
                startPoint.setLatitude(startLocation.getLatitude());
                startPoint.setLongitude(startLocation.getLongitude());

                endPoint.setLatitude(endLocation.getLatitude());
                endPoint.setLongitude(endLocation.getLongitude());
                // Location.distanceTo gives meters. For example, ends 3 m apart give 3 <= 5, so no
                // finish pin is added and the else branch below uses startLatLng with 16.
                if (startPoint.distanceTo(endPoint) <= 5) {
                    startEqualEnd = true;
                }
                map.a(new MarkerOptions().a(startLatLng).a(BitmapDescriptorFactory.a(R.drawable.start_pin)));
            }

            // The bounds are built from the start and end points only, not from the points in
            // between.
            if (!startEqualEnd) {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.a(new LatLng(startLocation.getLatitude(), startLocation.getLongitude()));
                builder.a(new LatLng(endLocation.getLatitude(), endLocation.getLongitude()));
                LatLngBounds bounds = builder.a();
                map.a(new MarkerOptions()
                        .a(new LatLng(endLocation.getLatitude(), endLocation.getLongitude()))
                        .a(BitmapDescriptorFactory.a(R.drawable.finish_pin)));
                // IllegalStateException is caught and ignored here and in the else branch, so the
                // polyline below is still added.
                try {
                    map.a(CameraUpdateFactory.a(bounds,
                            displayMetrics.widthPixels,
                            TrackUtils.getHeaderHeight(displayMetrics),
                            TrackUtils.getMapPadding(displayMetrics)));
                } catch (IllegalStateException e) {
                }
            } else {
                try {
                    map.a(CameraUpdateFactory.a(startLatLng, 16));
                } catch (IllegalStateException e) {
                }
            }
            // The polyline takes every track point in list order, after the pins and the camera
            // call.
            List<LatLng> pointsToDraw = new ArrayList<>();
            for (GeoLocation location : trackLocations) {
                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                pointsToDraw.add(point);
            }
            // The line width comes from TrackUtils scaled by the display metrics, and the color
            // from the circle_red resource.
            map.a(new PolylineOptions()
                    .a((float) TrackUtils.getRouteLineWidth(getResources().getDisplayMetrics()))
                    .a(getResources().getColor(R.color.circle_red))
                    .a(true)
                    .a(pointsToDraw));

        }
    }

}
