/*
 * Registers for location updates from every enabled provider as soon as it is constructed. The
 * first fix is reverse-geocoded into a country, city, state and trimmed coordinates, which are
 * saved through WeatherUtility as a weather location. Geocoding runs only while the active network
 * is connected. After each handled fix, clear() unregisters and drops the manager, so another fix
 * needs a new requestLocation() call. Whether the admin area or the locality becomes the city
 * depends on which Taiwan spellings appear in the joined address lines.
 */
package com.htc.widget.clockwidget;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.htc.util.weather.WeatherLocation;
import com.htc.util.weather.WeatherUtility;

import java.io.IOException;
import java.util.List;

public class CityLocation implements LocationListener {
	
	private Context mContext = null;
	private LocationManager mLocationManager = null;
	/**
	 * True only while this listener is registered: requestLocation registers only when it is
	 * false, and clear and removeRequest unregister only when it is true.
	 */
	private boolean mLocationChangeListening = false;
	
	public CityLocation(Context context) {
		mContext = context;
		
		mLocationChangeListening = false;

		requestLocation();
	}
	
	public void clear() {
		if(mLocationManager != null) {
			
			if (mLocationChangeListening) {
				mLocationManager.removeUpdates(this);
				mLocationChangeListening = false;
			}

			mLocationManager = null;
		}
	}
	
	public void requestLocation() {
		if(mLocationManager == null) {
			mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		}
		
		if(mLocationChangeListening == false) {
			// Drops any stale registration of this listener before registering again.
			mLocationManager.removeUpdates(this);
			
			// A SecurityException from missing location permission is ignored, and the flag stays
			// false so a later call can try again.
			try {
				List<String> providers = mLocationManager.getProviders(false);
				boolean isProviderEnabled = false;
				// Registers with each enabled provider, not just the first, with zero minimum time
				// and distance, so whichever provider reports first triggers onLocationChanged.
				for (String provider : providers) {
					isProviderEnabled = mLocationManager.isProviderEnabled(provider);
					if(isProviderEnabled) {
						mLocationManager.requestLocationUpdates(provider, 0L, 0.0F, this);
						mLocationChangeListening = true;
					}
				}
			} catch (SecurityException e) {
				//the app don't have permission to listen location
			}
		}
	}

	public void removeRequest() {
		if ((mLocationChangeListening) && (mLocationManager != null)) {
			mLocationManager.removeUpdates(this);
			mLocationChangeListening = false;
		}
	}
	
	/**
	 * Codes returned by getCitySource to choose where the city name comes from.
	 */
	public static final int USE_ADMIN_AS_CITY = 1;
	public static final int USE_LOCALITY_AS_CITY = 2;
	public static final int USE_ADMIN_LOCALITY_AS_CITY = 3;
	
	@Override
	public void onLocationChanged(Location loc) {
		Geocoder geocoder = new Geocoder(mContext);
		
		try {
			if(checkIsDataConnected(mContext)) {
				List<Address> addresslist = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
				if(addresslist != null && addresslist.size() > 0) {
					WeatherLocation myloc[] = {new WeatherLocation()};
					myloc[0].setCountry(addresslist.get(0).getCountryName());
					
					int citySource = getCitySource(addresslist.get(0));
					String cityName = "";
					String cityAdmin = "";
					// Both Taiwan cases use the admin area as the city and leave the state empty;
					// only the locality case also stores the admin area, which may be null, as the
					// state.
					if(citySource == USE_ADMIN_LOCALITY_AS_CITY) {
						cityName = defaultStr(addresslist.get(0).getAdminArea(), "");
					} else
					if(citySource == USE_ADMIN_AS_CITY) {
						cityName = defaultStr(addresslist.get(0).getAdminArea(), "");
					} else {
						cityName = defaultStr(addresslist.get(0).getLocality(), "");
						cityAdmin = addresslist.get(0).getAdminArea();
					}
					
					myloc[0].setName(cityName);
					myloc[0].setState(cityAdmin);
					// Coordinates come from the geocoded address, not from the raw fix, and are
					// cut to six decimals.
					myloc[0].setLatitude(correctGeocode(Double.toString(addresslist.get(0).getLatitude())));
					myloc[0].setLongitude(correctGeocode(Double.toString(addresslist.get(0).getLongitude())));
					WeatherUtility.saveLocations(mContext.getContentResolver(), "com.htc.htclocationservice", myloc);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		// Runs after a handled fix, whether geocoding saved anything or not, which makes each
		// request one-shot.
		clear();
	}
	
	/**
	 * Keeps at most six digits after the dot. For "25.0329694", pos is 2 and the length 10 is
	 * greater than 9, so it returns "25.032969"; "121.5" comes back unchanged. With no dot, or a
	 * dot at index 0, the input is returned as is; null gives "".
	 */
	private String correctGeocode(final String geocode) {
		final int length = 6;
		String out = "";
		
		if(geocode != null) {
			int pos = geocode.indexOf(".");
			
			if(pos > 0 && geocode.length() > pos + length + 1) {
				out = geocode.substring(0, pos + length + 1);
			} else {
				out = geocode;
			}
		}
		
		return out;
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}

	/**
	 * Returns true only when the active network's detailed state is CONNECTED; a network that is
	 * still connecting, or no active network, gives false.
	 */
	static boolean checkIsDataConnected(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext .getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
				return true;
			}
		}

		return false;
	}

	/**
	 * get city's source 
	 * @param address
	 * The method is a determination based on Address
	 * At this time,can get "Admin + City" or "Admin"
	 * use Admin as more information versus use Locality as more information
	 * return 1: use Admin, return 2: use Locality, return 3: use Admin (Chinese address line)
	 */
	private int getCitySource(Address address) {
		// Joins every address line into one string, each followed by ", ", so the checks below can
		// search all lines at once.
		int maxAddressLineNum = address.getMaxAddressLineIndex();
		String addressLine = "";
		
		for (int i=0; i<=maxAddressLineNum; i++) {
			addressLine += address.getAddressLine(i) + ", ";
		}
		// The Latin and Cyrillic check wins over the Chinese one, so lines holding both "Taiwan"
		// and "台灣" give USE_ADMIN_AS_CITY.
		return (isAddressLineContainTaiwan(addressLine) ? USE_ADMIN_AS_CITY : (isAddressLineContainChineseTaiwan(addressLine) ? USE_ADMIN_LOCALITY_AS_CITY : USE_LOCALITY_AS_CITY));
	}

	private String defaultStr(String sourceStr, String defaultStr) {
		if (sourceStr == null) {
			return defaultStr;
		} else {
			return sourceStr;
		}
	}

	/**
	 * Case-sensitive substring matches, so a lowercase "taiwan" is not recognized.
	 */
	private boolean isAddressLineContainTaiwan(String addressLine) {
		return (addressLine.indexOf("Taiwan")>=0 || 
				addressLine.indexOf("Tchaj-wan")>=0 || 
				addressLine.indexOf("Taiwán")>=0 ||
				addressLine.indexOf("Taïwan")>=0 ||
				addressLine.indexOf("Tajwan")>=0 ||
				addressLine.indexOf("Тайвань")>=0);
	}

	private boolean isAddressLineContainChineseTaiwan(String addressLine) {
		return (addressLine.indexOf("台灣")>=0 ||
				addressLine.indexOf("台湾")>=0);
	}
}
