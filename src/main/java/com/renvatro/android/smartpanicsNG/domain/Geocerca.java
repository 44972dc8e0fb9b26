/*
 * Geocerca entry read from and written to JSON, plus local fields that only setters change.
 * parseJson has two layouts. With gps, MetaData is itself the center and radius object, and Imei
 * and Status are not read. Without it, MetaData wraps them under data, and Imei and Status are
 * required. toJson always writes the second layout.
 */
package com.renvatro.android.smartpanicsNG.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class Geocerca {
	private String nombre;
	private double latitud;
	private double longitud;
	private String id;
	private long radio;
	private int enabled;
	private String geoType, imei;
	/**
	 * Neither parseJson nor toJson touches these two.
	 */
	private String ultimoRecibido = "";
	private long lastReport = 0;

	public static final String EXCLUSION = "E";
	public static final String INCLUSION = "I";
	public static final String AMBAS = "X";

	public boolean parseJson(JSONObject obj) {
		return this.parseJson(obj, false);
	}

	public boolean parseJson(JSONObject obj, boolean gps) {
		try {
			this.id = String.valueOf(obj.getLong("Id"));
			this.nombre = obj.getString("Name");
			if (gps == false) {
				this.imei = obj.getString("Imei");
			}
			this.geoType = obj.getString("GeoType");
			JSONObject metaData;
			if (gps) {
				metaData = new JSONObject(obj.getString("MetaData"));
			} else {
				metaData = new JSONObject(obj.getString("MetaData"))
						.getJSONObject("data");
			}

			// Missing center or radius keys keep the current value (0 on a new object) instead of
			// failing.
			if (metaData.has("CenterLat"))
				this.latitud = metaData.getDouble("CenterLat");
			if (metaData.has("CenterLng"))
				this.longitud = metaData.getDouble("CenterLng");
			if (metaData.has("Radius"))
				this.radio = Math.round(metaData.getDouble("Radius"));
			if (!gps) {
				this.enabled = obj.getInt("Status");
			}
			return true;
		} catch (JSONException e) {
			// Fields set before the failing key keep their new values even though false is
			// returned.
			e.printStackTrace();
		}
		return false;
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			// A null or non-numeric id throws NumberFormatException, which this catch does not
			// handle.
			obj.put("Id", Long.parseLong(this.id));
			obj.put("Name", this.nombre);
			obj.put("Style", "");
			// A null imei removes the key, so reading the result back with parseJson(obj, false)
			// fails.
			obj.put("Imei", this.imei);
			obj.put("GeoType", this.geoType);
			obj.put("Status", this.enabled);
			JSONObject metaData = new JSONObject();
			metaData.put("CenterLat", this.latitud);
			metaData.put("CenterLng", this.longitud);
			metaData.put("Radius", this.radio);
			metaData.put("Type", "circle");
			JSONObject metaTemp = new JSONObject();
			metaTemp.put("data", metaData);
			// MetaData goes out as a JSON string, not a nested object, matching what parseJson
			// expects.
			obj.put("MetaData", metaTemp.toString());
			return obj;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public double getLatitud() {
		return latitud;
	}

	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}

	public double getLongitud() {
		return longitud;
	}

	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getRadio() {
		return radio;
	}

	public void setRadio(long radio) {
		this.radio = radio;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public String getGeoType() {
		return geoType;
	}

	public void setGeoType(String geoType) {
		this.geoType = geoType;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getUltimoRecibido() {
		return ultimoRecibido;
	}

	public void setUltimoRecibido(String ultimoRecibido) {
		this.ultimoRecibido = ultimoRecibido;
	}

	public long getLastReport() {
		return lastReport;
	}

	public void setLastReport(long lastReport) {
		this.lastReport = lastReport;
	}
}
