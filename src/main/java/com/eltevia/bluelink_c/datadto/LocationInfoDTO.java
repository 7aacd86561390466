/*
 * Mutable, serializable holder of a named place with an id, a phone string and integer latitude
 * and longitude, filled by the constructor and editable through setters.
 */
package com.eltevia.bluelink_c.datadto;

import java.io.Serializable;

public class LocationInfoDTO implements Serializable {
	private long id;
	/**
	 * Coordinates are ints, so fractional degrees cannot be held unless the caller scales them
	 * into whole numbers before construction.
	 */
	private int	latitude;
	private int longitude;
	private String locationName;
	private String tell;
	
	
	public LocationInfoDTO(long id, int lat, int lon, String name, String tell){
		this.id = id;
		this.latitude = lat;
		this.longitude = lon;
		this.locationName = name;
		this.tell = tell;
	}
	
	public long getId() {
		return id;
	}
	public int getLatitude() {
		return latitude;
	}
	public String getLocationName() {
		return locationName;
	}
	public int getLongitude() {
		return longitude;
	}
	public String getTell() {
		return tell;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}
	public void setTell(String tell) {
		this.tell = tell;
	}
	
	

}
