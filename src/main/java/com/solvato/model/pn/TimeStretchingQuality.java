package com.solvato.model.pn;

import java.util.Locale;

/**
 * Each quality carries a numeric id plus an English and a German label; toString picks the label
 * from the default locale.
 */
public enum TimeStretchingQuality {
	TIMESTRETCHING_QUALITY_CRISP_BEATS(0, "Crisp Beats", "knackige Beats"),
	TIMESTRETCHING_QUALITY_COMPROMISE(1, "Compromise", "Kompromiss"),
	TIMESTRETCHING_QUALITY_CLEAR_SOUND(2, "Clear Sound", "klarer Sound");	

	private int id;
	private String nameEN;
	private String nameDE;
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the nameEN
	 */
	public String getNameEN() {
		return nameEN;
	}

	/**
	 * The ids now equal declaration order, but getId() stays fixed if constants are reordered
	 * while ordinal() does not.
	 */
	private TimeStretchingQuality(int id, String nameEN, String nameDE) {
		this.id = id;
		this.nameEN = nameEN;
		this.nameDE = nameDE;
	}

	@Override
	public String toString() {
		// Any German default locale matches, with or without a country such as de_DE.
		if (Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage()))
			return nameDE;
		else
			return nameEN;
	}
}
