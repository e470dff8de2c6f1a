/*
 * Shows where a fine happened on a Google map. launch puts the fine into the intent under
 * "fine_info", and onCreate reads it back, checks Play services, initializes the Maps SDK and asks
 * the map fragment for its map asynchronously; without Play services it shows the network error
 * layout instead. When the map arrives, onMapReady passes it to initMap, which styles it for light
 * or dark mode. Once the tiles load, initMap fits the camera around the fine location and may add
 * a marker, while the loading overlay is hidden on a fixed one-second timer.
 */
package org.fenromex.ui.activity.fines

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.core.ArticleStorage
import com.google.android.gms.maps.CameraUpdateFactory as CameraUpdateHelper
import com.google.android.gms.maps.GoogleMap as GoogleMapInstance
import app.core.ImageUtils
import app.core.MapActivityBinding
import com.google.android.gms.maps.OnMapReadyCallback as MapCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory as MarkerIcons
import app.core.ResourceUtils
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import org.fenromex.R
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.ui.activity.AnimationActivity

class ActivityGoolgeMap : AnimationActivity(), com.google.android.gms.maps.OnMapsSdkInitializedCallback, MapCallback {
    lateinit var binding: MapActivityBinding
    /**
     * Set in onCreate before the layout is inflated; it decides whether the map fragment is asked
     * for its map or the error layout is shown.
     */
    var mapsAvailable = false
    /**
     * Assigned in onCreate before getMapAsync is called, so it is set by the time onMapReady or
     * initMap reads it.
     */
    lateinit var fineInfo: MyFineInfo

    companion object {

        /**
         * Applies the map style; once the map is loaded, moves the camera to the fine location and adds its marker
         */
        fun initMap(activity: Activity, map: GoogleMapInstance?, fineInfo: MyFineInfo) {
            // With a null map nothing happens: no style, camera move or marker.
            if (map != null) {
                // The style resource is chosen by the dark mode check, so the map follows the app
                // theme.
                val mapStyle = MapStyleOptions.loadRawResourceStyle(
                    activity.applicationContext,
                    if (ImageUtils.isDarkModeEnabled(activity)) R.raw.style_map_night else R.raw.style_map
                )
                map.setMapStyle(mapStyle)
                // Moving the camera to bounds needs the map to have a size, so the camera move and
                // marker wait for the load callback.
                map.setOnMapLoadedCallback {
                    try {
                        val uiSettings = map.uiSettings
                        uiSettings.setMapToolbarEnabled(false)
                    } catch (ignored: Exception) {

                    }
                    // The bounds are built around the fine's coordinates with half the stored
                    // radius; for example a radius of 200 gives 100.0. Padding 0 lets the area
                    // fill the map view.
                    map.moveCamera(CameraUpdateHelper.newLatLngBounds(ImageUtils.getMapBounds(fineInfo.extendedLocation.lat, fineInfo.extendedLocation.lng, (fineInfo.extendedLocation.radius / 2).toDouble()), 0))
                    // The marker is added only when isShowMapClick is set; otherwise only the
                    // camera area shows the place.
                    if (fineInfo.isShowMapClick) {
                        map.addMarker(MarkerOptions().position(LatLng(fineInfo.extendedLocation.lat, fineInfo.extendedLocation.lng))
                            .title(activity.applicationContext.getString(R.string.MapFineTitle)).icon(MarkerIcons.fromResource(R.drawable.icn_camera_map)))
                    }
                }
            }
        }

        /**
         * The extra key must match the one onCreate reads, or onCreate fails on the !! unwrap.
         */
        fun launch(activity: Activity, fineInfo: MyFineInfo) {
            val intent = Intent(activity, ActivityGoolgeMap::class.java)
            intent.putExtra("fine_info", fineInfo)
            activity.startActivity(intent)
        }
    }

    override fun onMapReady(googleMap: GoogleMapInstance) {
        try {
            initMap(this, googleMap, fineInfo)
            // The overlay is hidden 1000 ms after initMap returns, on a timer that does not wait
            // for the map load callback.
            binding.loadingMap.postDelayed({ binding.loadingMap.visibility = View.GONE }, 1000)
        } catch (_: Exception) {

        }
    }

    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
        // Nothing to do once the Maps SDK is initialized
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The place view is reported only when restored is false.
        if (!restored) {
            ArticleStorage.reportViolationPlace()
        }
        val intent = intent
        // The extra is required; if it is missing, !! throws and the activity fails to start.
        fineInfo = ResourceUtils.getParcelableExtra(intent, "fine_info", MyFineInfo::class.java)!!
        // Maps are initialized with the LATEST renderer only when Play services are available;
        // this activity receives the SDK callback.
        if (MyFinesDetailsActivity.isPlayServicesAvailable(applicationContext)) {
            MapsInitializer.initialize(applicationContext, MapsInitializer.Renderer.LATEST, this)
            mapsAvailable = true
        } else {
            mapsAvailable = false
        }
        binding =
            MapActivityBinding.inflate(
                    layoutInflater)
        setContentView(binding.root)
        // For toll roads the loading text and the toolbar title both switch to the road strings.
        if (fineInfo.isTollRoad) {
            binding.tvLocationLoading.setText(R.string.MapRoadLoading)
        }
        if (mapsAvailable) {
            binding.loadingMap.visibility = View.VISIBLE
            // The cast requires the R.id.map fragment in the layout to be a SupportMapFragment.
            val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
            mapFragment.getMapAsync(this)
        } else {
            showNetworkError()
        }
        setupToolbarAndLabel(
            findViewById<Toolbar>(R.id.toolbar),
            findViewById<TextView>(R.id.toolbar_title),
            getString(if (fineInfo.isTollRoad) R.string.MapRoadTitle else R.string.MapFineTitle))
    }

    /**
     * Replaces the loader with the error layout and hides the retry button, so this screen offers
     * no retry.
     */
    fun showNetworkError() {
        binding.loadingMap.visibility = View.GONE
        binding.errorLayout.container.visibility = View.VISIBLE
        binding.errorLayout.errorIcon.setImageResource(R.drawable.ic_alert_circle_svg)
        binding.errorLayout.errorTitle.setText(R.string.NetworkMistakeTitle)
        binding.errorLayout.errorDescription.setText(R.string.NetworkMistakeDescCommon)
        binding.errorLayout.retryButton.visibility = View.GONE
    }
}
