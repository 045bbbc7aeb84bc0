package com.solvato.model.pn.mixdownformat_jaxb.mixdownformat;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Standalone <bitrates> root whose values are written as repeated <int> elements.
 */
@XmlRootElement(name="bitrates")		
public class MixdownFormatBitrates {
	private int[] bitrates;


	/**
	 * @param bitrates the bitrates to set
	 */
	public MixdownFormatBitrates(final int[] bitrates) {
		this.bitrates = bitrates;
	}

	/**
	 * JAXB needs this no-arg constructor when unmarshalling.
	 */
	public MixdownFormatBitrates() {
	}

	
	/**
	 * @return the bitrates
	 */
	@XmlElement(name="int", type=Integer.class)	
	public int[] getBitrates() {
		return bitrates;
	}

	/**
	 * @param bitrates the bitrates to set
	 */
	public void setBitrates(int[] bitrates) {
		this.bitrates = bitrates;
	}
	
	
}
