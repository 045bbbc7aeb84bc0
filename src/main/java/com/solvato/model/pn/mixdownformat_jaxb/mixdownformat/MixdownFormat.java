package com.solvato.model.pn.mixdownformat_jaxb.mixdownformat;

import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB mapping of one format, read through the annotated getters. name has no annotation and maps
 * as a <name> element by default.
 */
@XmlRootElement(name="mixdownformat")
public class MixdownFormat {
	private static Logger logger = Logger.getLogger(MixdownFormat.class.getName());
	
	
	private int id = -1;
	private String name;
	private Integer[] bitrates;
	private int defaultBitrate = -1;
	private boolean defaultFormat = false;
	
	/**
	 * JAXB needs this no-arg constructor when unmarshalling.
	 */
	public MixdownFormat() {
	}
	
	public MixdownFormat(int id, String name, Integer[] bitrates, int defaultBitrate) {
		this.id = id;
		this.name = name;
		this.bitrates = bitrates;
		this.defaultBitrate = defaultBitrate;
	}
	
	/**
	 * @return the bitrates
	 */
	@XmlElementWrapper(name="bitrates")		
	@XmlElement(name="bitrate")	
	public Integer[] getBitrates() {
		return bitrates;
	}

	/**
	 * @param bitrates the bitrates to set
	 */
	public void setBitrates(Integer[] bitrates) {
		this.bitrates = bitrates;
	}

	/**
	 * @return the defaultBitrate
	 */
	@XmlElement(name="defaultbitrate")		
	public int getDefaultBitrate() {
		return defaultBitrate;
	}

	/**
	 * @param defaultBitrate the defaultBitrate to set
	 */
	public void setDefaultBitrate(int defaultBitrate) {
		this.defaultBitrate = defaultBitrate;
	}

	/**
	 * @return the id
	 */
	@XmlAttribute	
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the defaultFormat
	 */
	@XmlAttribute(name="default", required=false)	
	public boolean isDefaultFormat() {
		return defaultFormat;
	}
	/**
	 * @param defaultFormat the defaultFormat to set
	 */
	public void setDefaultFormat(boolean defaultFormat) {
		this.defaultFormat = defaultFormat;
	}	
	
	@Override
	public boolean equals(Object o) {
		// Identity is the id alone: two formats with the same id are equal even if name or
		// bitrates differ.
		if (o instanceof MixdownFormat) {
			return (this.getId() == ((MixdownFormat) o).getId());
		} else {
			return super.equals(o);
		}		
	}

	@Override
	public int hashCode() {
		return getId();
	}

	@Override
	public String toString() {
		return getName();
	}
	
	/**
	 * False both when the array is null and when it has length zero.
	 */
	public boolean hasBitrates() {
		return (getBitrates()!=null && getBitrates().length>0);
	}
	
}
