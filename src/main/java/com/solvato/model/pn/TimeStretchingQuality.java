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
		// Only the bare language locale "de" matches; a default like de_DE carries a country, so
		// the English name is returned.
		if (Locale.getDefault().equals(Locale.GERMAN))
			return nameDE;
		else
			return nameEN;
	}
}
