/*
 * Holds the image URLs of the six home menu icons and checks them against the set stored in the
 * app configuration. All fields start as "", and the menu path lookup fills them from the keyword
 * it matches in each row name.
 */
package com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

public class UrlBtnHomeMenu {
	/**
	 * An empty-string default keeps equals from failing on this side for icons the server never
	 * listed.
	 */
	private String urlImgBtnMenuAlerta = "";
	private String urlImgBtnMenuAlarma = "";
	private String urlImgBtnMenuCamaras = "";
	private String urlImgBtnMenuGrupos = "";
	private String urlImgBtnMenuMoviles = "";
	private String urlImgBtnMenuCuentas = "";

	public UrlBtnHomeMenu() {
	}

	/**
	 * Tests this instance against the UrlBtnHomeMenu kept in the app configuration, which is
	 * fetched again on every call. The || chain returns true at the first compared URL that
	 * differs, for example a changed Alerta URL ends it after one check. It returns false only
	 * when every compared URL is exactly equal.
	 */
	public boolean hasUrlBtmImageChanged() {
		UrlBtnHomeMenu newUrls = RenvaTroApplication.getAppConfigData().getUrlBtnHomeMenu();
		// Exact, case-sensitive string comparison: a trailing slash or different case counts as a
		// change.
		return !urlImgBtnMenuAlerta.equals(newUrls.getUrlImgBtnMenuAlerta())
				|| !urlImgBtnMenuMoviles.equals(newUrls.getUrlImgBtnMenuMoviles())
				|| !urlImgBtnMenuCamaras.equals(newUrls.getUrlImgBtnMenuCamaras())
				|| !urlImgBtnMenuAlarma.equals(newUrls.getUrlImgBtnMenuAlarma())
				|| !urlImgBtnMenuGrupos.equals(newUrls.getUrlImgBtnMenuGrupos())
				;
	}

	public String getUrlImgBtnMenuAlerta() {
		return urlImgBtnMenuAlerta;
	}

	public void setUrlImgBtnMenuAlerta(String urlImgBtnMenuAlerta) {
		this.urlImgBtnMenuAlerta = urlImgBtnMenuAlerta;
	}

	public String getUrlImgBtnMenuAlarma() {
		return urlImgBtnMenuAlarma;
	}

	public void setUrlImgBtnMenuAlarma(String urlImgBtnMenuAlarma) {
		this.urlImgBtnMenuAlarma = urlImgBtnMenuAlarma;
	}

	public String getUrlImgBtnMenuCamaras() {
		return urlImgBtnMenuCamaras;
	}

	public void setUrlImgBtnMenuCamaras(String urlImgBtnMenuCamaras) {
		this.urlImgBtnMenuCamaras = urlImgBtnMenuCamaras;
	}

	public String getUrlImgBtnMenuGrupos() {
		return urlImgBtnMenuGrupos;
	}

	public void setUrlImgBtnMenuGrupos(String urlImgBtnMenuGrupos) {
		this.urlImgBtnMenuGrupos = urlImgBtnMenuGrupos;
	}

	public String getUrlImgBtnMenuMoviles() {
		return urlImgBtnMenuMoviles;
	}

	public void setUrlImgBtnMenuMoviles(String urlImgBtnMenuMoviles) {
		this.urlImgBtnMenuMoviles = urlImgBtnMenuMoviles;
	}

	public String getUrlImgBtnMenuCuentas() {
		return urlImgBtnMenuCuentas;
	}

	public void setUrlImgBtnMenuCuentas(String urlImgBtnMenuCuentas) {
		this.urlImgBtnMenuCuentas = urlImgBtnMenuCuentas;
	}
}
