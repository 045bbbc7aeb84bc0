/*
 * JAXB version of the format list: it holds an array that JAXB.marshal turns into a mixdownformats
 * document, with one mixdownformat element per entry.
 */
package com.solvato.model.pn.mixdownformat_jaxb.mixdownformat;

import java.io.StringWriter;
import java.util.logging.Logger;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="mixdownformats")
public class MixdownFormats {
	private static Logger logger = Logger.getLogger(MixdownFormats.class.getName());

	private MixdownFormat[] mixdownFormats;

	public MixdownFormats() {
		// An empty array lists no formats; "no formats" appears only if null is set later.
		mixdownFormats = new MixdownFormat[0];
	}

	@XmlElement(name="mixdownformat", required=false, type = MixdownFormat.class)
	public MixdownFormat[] getMixdownFormats() {
		return mixdownFormats;
	}

	public void setMixdownFormats(MixdownFormat[] mixdownFormats) {
		this.mixdownFormats = mixdownFormats;
	}

	public String toXML() {
		StringWriter sw = new StringWriter();
		JAXB.marshal(this, sw);
		return sw.toString();
	}

	@Override
	public String toString() {
		if (mixdownFormats==null) {
			return "no formats";
		}
		String s = "";
		for (MixdownFormat mf : mixdownFormats) {
			// Formats named A and B give "A - B - "; an empty array gives "".
			s += mf + " - ";
		}
		return s;
	}
}
