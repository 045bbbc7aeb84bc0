package com.solvato.model.pn.mixdownformat;

import java.util.List;
import java.util.logging.Logger;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Simple XML mapping of one format. id, name, the bitrate list and defaultbitrate are required;
 * the "default" attribute may be absent and then stays false.
 */
@Root(name="mixdownformat")
public class MixdownFormat {
	private static Logger logger = Logger.getLogger(MixdownFormat.class.getName());
	
	@Attribute
	private int id = -1;
	
	@Element
	private String name;
	
	/**
	 * Not inline, so entries are wrapped in a <bitrates> element, each written as <bitrate>.
	 */
	@ElementList(entry="bitrate", type=Integer.class)
	private List<Integer> bitrates;

	@Element(name="defaultbitrate", required=true)
	private int defaultBitrate = -1;
	
	@Attribute(name="default", required=false)
	private boolean defaultFormat = false;
	
	/**
	 * Needed by Simple to create instances while reading; fields keep their -1/false defaults
	 * until set.
	 */
	public MixdownFormat() {
	}
	
	public MixdownFormat(int id, String name, List<Integer> bitrates, int defaultBitrate) {
		this.id = id;
		this.name = name;
		this.bitrates = bitrates;
		this.defaultBitrate = defaultBitrate;
	}
	
	/**
	 * @return the bitrates
	 */
	public List<Integer> getBitrates() {
		return bitrates;
	}

	/**
	 * @param bitrates the bitrates to set
	 */
	public void setBitrates(List bitrates) {
		this.bitrates = bitrates;
	}

	/**
	 * @return the defaultBitrate
	 */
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
	 * False both when the list is null and when it is empty.
	 */
	public boolean hasBitrates() {
		return (getBitrates()!=null && getBitrates().size()>0);
	}
	
}
