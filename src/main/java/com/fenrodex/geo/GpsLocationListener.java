/*
 * Tracks the device position through Android location updates and reverse-geocodes each fix to a
 * country code kept with the coordinates. getListener returns one shared instance, which listen
 * registers and remove unregisters. listen seeds the fields from the last known location, so
 * callers need not wait for an update. isCountryAllowed checks the stored country against the
 * configured blocked list, isNoLocation reports whether nothing is recorded, and cleanLocationInfo
 * resets all three fields.
 */
package com.fenrodex.geo;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.fenrodex.ContextHolder;
import com.fenrodex.config.ConfigurationManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/* Singleton listener keeping the last known location and its country code. */
public final class GpsLocationListener implements LocationListener {

    public static final String TAG = GpsLocationListener.class.getName();
    private Double latitude =  null;
    private Double longitude = null;
    private static GpsLocationListener listener;
    /**
     * The minimum distance in metres and the minimum interval in milliseconds passed to
     * requestLocationUpdates.
     */
    private static float minimalDistance = 1000.0f;
    private static long minimalTimeUpdate = 1000;
    private String currentCountry;

    //private to follow singleton
    private GpsLocationListener() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so remove()
     * unregisters the listener that listen() registered.
     */
    public static GpsLocationListener getListener() {
        if (listener == null) {
            listener = new GpsLocationListener();
        }
        return listener;
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // The country is looked up on every update, so it follows the latest coordinates, or is
        // null when the lookup fails.
        currentCountry = GpsLocationListener.getCountry(latitude, longitude);
    }

    @Override
    public void onProviderDisabled(String provider) {
        //nothing
    }

    @Override
    public void onProviderEnabled(String provider) {
        //nothing
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        //nothing
    }


    public void listenLocationManager(String provider, LocationManager lm) {
        // When no provider is given, updates are requested from the GPS provider.
        if (provider != null) {
            lm.requestLocationUpdates(provider, GpsLocationListener.minimalTimeUpdate, GpsLocationListener.minimalDistance, this);
        } else {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, GpsLocationListener.minimalTimeUpdate, GpsLocationListener.minimalDistance, this);
        }
    }


    public void listen(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Criteria crit = new Criteria();

        // Default Criteria with enabledOnly set to true picks the best enabled provider, or null
        // when none is enabled.
        String bp = lm.getBestProvider(crit, true);

        if (bp != null) {
            Location location = lm.getLastKnownLocation(bp);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                currentCountry = GpsLocationListener.getCountry(latitude, longitude);
            }
            listenLocationManager(bp, lm);
        } else {
            listenLocationManager(null, lm);
        }
    }

    public void remove(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(this);
    }

    /**
     * Asks Geocoder for at most one address and returns its country code; returns null when no
     * address is found or the lookup throws IOException.
     */
    private static String getCountry(double latitude, double longitude) {
        Context context = ContextHolder.getInstance().getContext();
        Geocoder gcd = new Geocoder(context, Locale.getDefault());

        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0).getCountryCode();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isCountryAllowed() {
        List<String> blocked = ConfigurationManager.getInstance().getBlockedCountries();

        // Only a non-null country that matches a blocked entry, ignoring case, gives false; with
        // an empty list or an unknown country the result is true.
        if (!blocked.isEmpty() && ((currentCountry != null) || (longitude == null) || (latitude == null))) {
            if (currentCountry != null && blocked != null) {
                Iterator<String> iterator = blocked.iterator();
                while (iterator.hasNext()) {
                    String s = iterator.next();
                    if (s.equalsIgnoreCase(currentCountry)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public boolean isNoLocation() {
    	if(currentCountry == null && longitude == null && latitude == null){
    		return true;
    	}
    	else{
    		return false;
    	}
    }
    
    /**
     * Unboxes the stored Double, so a NullPointerException is thrown when no location is recorded;
     * check isNoLocation first.
     */
    public double getLatitude() {
    	return latitude;
    }
    
    public double getLongitude() {
    	return longitude;
    }
    
    /**
     * After this call, isNoLocation returns true and isCountryAllowed returns true until the next
     * fix arrives.
     */
    public void cleanLocationInfo() {
        currentCountry = null;
        longitude = null;
    	latitude = null;
    }
}
