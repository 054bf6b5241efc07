/*
 * Tracks the device location through the Google Play services fused location provider and shows a
 * readable place in the camera screen's status area. resume checks the fine location permission,
 * then builds and connects the client. onConnected reads the last known fix, checks the location
 * settings and requests periodic updates. Each new fix goes through setNewLocation, which asks the
 * OpenStreetMap Nominatim service for a street and town once the fix has moved more than 100 m.
 * pause stops the updates and hides any pending settings snackbar.
 */
package be.renvotro.lomap2.Utils;

import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.widget.TextView;

import be.renvotro.lomap2.CameraActivity;
import be.renvotro.lomap2.R;
import be.renvotro.lomap2.bo.ReverseGeocoding;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.text.DecimalFormat;

public class GeoData implements GoogleApiClient.ConnectionCallbacks, LocationListener,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Used by locationFresh: a fix counts as fresh when its time is less than 30 minutes after
	 * prevtime, e.g. 20 minutes later gives true and 45 minutes later gives false.
	 */
	private static final long expiration = 1000 * 60 * 30; // 30 minutes
	GoogleApiClient mGoogleApiClient;
	/**
	 * Holds the newest fix, or null when none is known yet.
	 */
	Location mLocation = null;
	/**
	 * The fix seen by the previous setNewLocation call and the reference point for the 100 m test.
	 * resume sets it to null, so the first fix after resuming is always geocoded.
	 */
	public Location lastLocation = null;
	/**
	 * Set to false by pause and, in doLastLocStuff, set to true exactly when no fix is known.
	 */
	boolean enabled = false;
	/**
	 * Starts at construction time, then takes the time of each handled fix.
	 */
	long prevtime = 0;
	Activity parent = null;
	Snackbar snack;
	
	
	public GeoData(Activity activity) {
		parent = activity;
		prevtime = System.currentTimeMillis();
	}
	
	public void setParent(Activity activity) {
		parent = activity;
	}

	/**
	 * Any exception from removing updates is printed and ignored, so the snackbar is still
	 * dismissed and enabled is still cleared.
	 */
	public void pause() {
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } catch(Exception e) {
            e.printStackTrace();
        }

		if(snack != null) {
			snack.dismiss();
		}

		enabled = false;
	}

	/**
	 * Without permission, the request is only made when no rationale should be shown; otherwise
	 * this call does nothing.
	 */
	public void resume() {
        // see if we have location permission
        lastLocation = null;
        if (ContextCompat.checkSelfPermission(parent, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(parent,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(parent,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        0);
            }
        } else {
            // we have location permission, proceed

            if (mGoogleApiClient != null) {
                if (!mGoogleApiClient.isConnected())
                    mGoogleApiClient.connect();
                else {
                    // An already connected client will not call onConnected again, so the
                    // last-location read and the update request are run here directly.
                    doLastLocStuff();
                    doLocationLogic();
                }
            } else {
                // create the googleapiclient
                buildGoogleApiClient();
                // buildGoogleApiClient leaves the client null when Play services are unavailable.
                if (mGoogleApiClient != null) {
                    mGoogleApiClient.connect();
                }
            }
        }
    }

	/**
	 * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
	 * LocationServices API.
	 */
	public synchronized void buildGoogleApiClient() {
    	// The client is built only when Play services report success. Otherwise the library's
    	// error notification is shown and the client stays null.
    	GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int status = api.isGooglePlayServicesAvailable(parent);    
        if (status == ConnectionResult.SUCCESS) { 
	 		mGoogleApiClient = new GoogleApiClient.Builder(parent)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
        } else {
        	api.showErrorNotification(parent, status);
        }
    }

	
	/**
	 * Distance is measured from the previous fix, not from the last geocoded one, because
	 * lastLocation moves with every fix. For example, fixes 60 m apart never trigger a query.
	 */
	public void setNewLocation() {
		if(mLocation != null) {
			prevtime = mLocation.getTime();
			// only query the reverse geocoding after moving more than 100 m
			if (lastLocation == null || mLocation.distanceTo(lastLocation) > 100) {
				final Location queried = mLocation;
				Ion.with(parent)
				.load("http://nominatim.openstreetmap.org/reverse?format=json&lat=" + mLocation.getLatitude() + "&lon=" + mLocation.getLongitude() + "&zoom=18&addressdetails=1")
				.as(new TypeToken<ReverseGeocoding>(){})
				.setCallback(new FutureCallback<ReverseGeocoding>() {
					@Override
					public void onCompleted(Exception e, ReverseGeocoding result) {
						DecimalFormat df = new DecimalFormat("#0.###");
						// The coordinates are shown instead when the request failed, returned
						// nothing or had no address.
						if(e != null || !(result != null && result.address != null)) {
							// Shows the fix that was queried, even if mLocation has changed since.
							// "#0.###" keeps at most 3 decimals, e.g. 4.35172 shows as "4.352".
							statusMessage("GPS: " + df.format(queried.getLatitude()) + " - " + df.format(queried.getLongitude()));
							return;
						}
						// String concatenation writes a missing road or town as "null".
						statusMessage(result.address.road + ", " + result.address.town);
					}
				});	
			}
			lastLocation = mLocation;
		} else {
			// Without a fix, only the localized no-location text is shown.
			statusMessage("GPS: " + parent.getString(R.string.gps_no_location));
		}
	}

	private boolean locationFresh(Location newLoc) {
		if(newLoc.getTime() - prevtime < expiration) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gives "latitude,longitude" in Java's default double formatting, e.g. "50.85,4.35", or the
	 * localized no-location text.
	 */
	public String getLocationString() {
		String locString = "";
		if(mLocation != null) {
			locString = mLocation.getLatitude() + "," + mLocation.getLongitude();
		} else {
			locString = parent.getString(R.string.gps_no_location);
		}

		return locString;
	}
	
	/**
	 * Each update replaces the stored fix before it is shown.
	 */
	@Override
    public void onLocationChanged(Location newLoc) {
		// we got a location update
		mLocation = newLoc;
			
		setNewLocation();
	}
	
	/**
	 * Only a CameraActivity parent shows messages. The status_text view is preferred; without it,
	 * the text becomes the action bar title wrapped in white font HTML. Other activities get
	 * nothing.
	 */
	public void statusMessage(String s) {
		if(parent instanceof CameraActivity) {
			// send status messages to the CameraActivity status area
			TextView mStatus = (TextView) parent.findViewById(R.id.status_text);
			if(mStatus != null)
				mStatus.setText(s);
			else 
				((CameraActivity)parent).getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + s + "</font>"));
		}
	}

	/**
	 * The last known fix is read both before and after the settings check and the update request.
	 * Any snackbar left from an earlier settings check is dismissed.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		doLastLocStuff();

		if(snack != null) {
			snack.dismiss();
		}
		
		doLocationLogic();

		doLastLocStuff();
	}

	/**
	 * Runs only for a CameraActivity parent. It requests high-accuracy fixes every 30 s, accepting
	 * them as often as every 5 s.
	 */
	private void doLocationLogic() {
		if(parent instanceof CameraActivity) {
			final LocationRequest mLocationRequest = LocationRequest.create();
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setInterval(30000);
			mLocationRequest.setFastestInterval(5000);
	
	        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
	                .addLocationRequest(mLocationRequest);
	
	        // Asks for the settings dialog to be shown without a "never" option.
	        builder.setAlwaysShow(true);
	
	        PendingResult<LocationSettingsResult> result =
	                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
	
	        // The settings check is asynchronous. requestLocationUpdates below is called right
	        // away and does not wait for this result.
	        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
	
	        	@Override
	            public void onResult(LocationSettingsResult result) {
	                final Status status = result.getStatus();
	                result.getLocationSettingsStates();
	                switch (status.getStatusCode()) {
	                    case LocationSettingsStatusCodes.SUCCESS:
	                        // All location settings are satisfied. The client can initialize location
	                        // requests here.
	                    	doLastLocStuff();
	                        break;
	                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
	                        // Location settings are not satisfied. However, we have no way to fix the
	                        // settings so we won't show the dialog.
	                        break;
	                    // The snackbar stays until OK is tapped. That clears stopCam on the camera
	                    // activity and starts the settings resolution with request code 1000.
	                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
	                    	// Location settings are not satisfied. Show the user a snackbar
	                    	// instead of silently enabling
							snack = Snackbar.with(parent)
									.text(R.string.enableloc)
									.duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
									.actionLabel("OK")
									.actionListener(new ActionClickListener() {
										@Override
										public void onActionClicked(Snackbar snackbar) {
											if(parent instanceof CameraActivity) {
												((CameraActivity) parent).stopCam = false;
											}
						                    try {
						                    	// Show the dialog by calling startResolutionForResult(),
						                        // and check the result in onActivityResult().
												status.startResolutionForResult(
						                        		parent,
						                                1000);
						                            } catch (IntentSender.SendIntentException e) {
						                                // Ignore the error.
						                            }
										}
									});
		
							SnackbarManager.show(snack);
		
	                        break;
	                }
	            }
	
	        });
	
	        builder.build();
	
	        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		}
	}
	
    /**
     * getLastLocation can return null. Without a client, the stored fix is left as it is and
     * nothing is shown.
     */
    public void doLastLocStuff() {
        if(mGoogleApiClient != null) {
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            setNewLocation();
        }
		enabled = mLocation == null;
	}

	/**
	 * A suspended or failed connection gets no reaction here; a later resume calls connect again
	 * when the client exists but is not connected.
	 */
	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

}
