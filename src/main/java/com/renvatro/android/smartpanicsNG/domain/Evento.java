/*
 * Event record filled by Gson from server field names, with helpers that turn its string date and
 * colors into Java values. Dates use one US-locale pattern for both parsing and formatting. Colors
 * arrive as decimal strings, and both color getters swap the lowest and third bytes before
 * returning an int.
 */
package com.renvatro.android.smartpanicsNG.domain;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Evento {

	@SerializedName("rxt_cEvento")
	String codigo;

	@SerializedName("_Puerto")
	String puerto;

	@SerializedName("gps_rLatitud")
	String latitud;

	@SerializedName("gps_rLongitud")
	String longitud;

	@SerializedName("usu_cnombre")
	String usuario;

	@SerializedName("cod_cdescripcion")
	String descripcion;

	@SerializedName("cod_ncolor")
	String backgroundColor;

	@SerializedName("zon_cdescripcion")
	String zona;

	@SerializedName("_zon_cdescripcion")
	String zonaAlt;

	@SerializedName("rec_tfechahora")
	String fechaHora;

	@SerializedName("_tfechahoraOffset")
	String fechaHoraOffset;

	@SerializedName("cod_ncolorletra")
	String textColor;

	@SerializedName("cod_nWebCliente")
	int webCliente;

	@SerializedName("usuario_cnombre")
	String usuarioNombre;

	@SerializedName("_Origen")
	String origen;

	boolean isHeader = false;

	/**
	 * Both stored date strings use this pattern, e.g. "3/7/2021 02:05:09 PM"; the US locale keeps
	 * AM/PM fixed whatever the device language.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy hh:mm:ss a", Locale.US);
	private static final SimpleDateFormat formatDay = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

	/**
	 * Sets only fechaHora and the header flag; every other field stays null or 0.
	 */
	public Evento(long fechaLong, boolean isHeader) {
		setFechaHora(fechaLong);
		this.isHeader = isHeader;
	}

	/**
	 * Prefers fechaHoraOffset when it is non-empty, otherwise uses fechaHora.
	 */
	public Date getFechaHora() {
		if (fechaHoraOffset != null && !fechaHoraOffset.isEmpty()) {
			return fechaToDate(fechaHoraOffset);
		}
		return fechaToDate(fechaHora);
	}

	/**
	 * Returns the current time when the string is null or does not match the pattern, so callers
	 * cannot tell a failure from now.
	 */
	private Date fechaToDate(String fechaHora) {
		Date d = new Date();
		try {
			if (fechaHora != null) {
				d = format.parse(fechaHora);
			}
		} catch (ParseException e) {
		}
		return d;
	}

	/**
	 * Reads fechaHora only, never the offset: "3/7/2021 02:05:09 PM" gives "07/03/2021", and null
	 * or bad input gives an empty string.
	 */
	public String getDay() {
		try {
			return formatDay.format(format.parse(fechaHora));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Formats epoch milliseconds in the default time zone; milliseconds are lost because the
	 * pattern stops at seconds.
	 */
	public void setFechaHora(long fechaHora) {
		this.fechaHora = format.format(new Date(fechaHora));
	}

	public boolean isHeader() {
		return isHeader;
	}

	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	/**
	 * Swaps the lowest and third bytes and leaves the top byte 0: "255" (0x0000FF) gives
	 * 0x00FF0000, and a non-numeric string gives 0.
	 */
	public int getBackgroundColor() {
		int colorR = 0, colorG = 0, colorB = 0;
		try {
			int colorC = Integer.parseInt(backgroundColor);
			colorR = (0xFF & (colorC >> 0));
			colorG = (0xFF & (colorC >> 8));
			colorB = (0xFF & (colorC >> 16));

			return colorR << 16 | colorG << 8 | colorB << 0;
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Ends with the same byte swap as getBackgroundColor: "255" gives 0xFF0000, and the
	 * subtraction makes it 0xFFFF0000; a non-numeric string gives 0.
	 */
	public int getColorLetra() {
		int colorR = 0, colorG = 0, colorB = 0;
		try {
			int colorC = Integer.parseInt(textColor);
			colorR = (0xFF & (colorC >> 16));
			colorG = (0xFF & (colorC >> 8));
			colorB = (0xFF & (colorC >> 0));

			// subtracting 0x1000000 sets the alpha channel to opaque
			return Integer.parseInt(Integer.toHexString(colorB << 16 | colorG << 8 | colorR << 0), 16) - 0x1000000;
		} catch (Exception ex) {
			return 0;
		}
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public String getZona() {
		return zona;
	}

	public String getPuerto() {
		return puerto;
	}

	public String getOrigen() {
		return origen;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public int getWebCliente() {
		return webCliente;
	}

	public void setWebCliente(int webCliente) {
		this.webCliente = webCliente;
	}

	public String getUsuarioNombre() {
		return usuarioNombre;
	}

	public void setUsuarioNombre(String usuarioNombre) {
		this.usuarioNombre = usuarioNombre;
	}

	/**
	 * Falls back to usuario when usuarioNombre is null or empty.
	 */
	public String getCnombreOrUsuarioNombre() {
		return usuarioNombre != null && !usuarioNombre.equals("") ? usuarioNombre
				: usuario;
	}

	public String getZonaAlt() {
		return zonaAlt;
	}

	public void setZonaAlt(String zonaAlt) {
		this.zonaAlt = zonaAlt;
	}

	public void setZona(String zona) {
		this.zona = zona;
	}
}
