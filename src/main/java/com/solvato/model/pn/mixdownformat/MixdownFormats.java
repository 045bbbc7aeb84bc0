/*
 * Holds a list of mixdown formats and writes it as a mixdownformats XML document through Simple
 * XML's Persister. The list is inline, so each entry sits directly under the root as a
 * mixdownformat element. toXML logs any serialization failure and returns whatever text was
 * written before it.
 */
package com.solvato.model.pn.mixdownformat;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name="mixdownformats")
public class MixdownFormats {
	private static Logger logger = Logger.getLogger(MixdownFormats.class.getName());
	
	@ElementList(entry="mixdownformat", required=false, type = MixdownFormat.class, inline = true)
	private List<MixdownFormat> mixdownFormats;
	
	public MixdownFormats() {
		// Starts empty rather than null, so toXML and toString work before any list is set.
		mixdownFormats = new ArrayList<MixdownFormat>(2);
	}

	public List<MixdownFormat> getMixdownFormats() {
		return mixdownFormats;
	}

	public void setMixdownFormats(List<MixdownFormat> mixdownFormats) {
		this.mixdownFormats = mixdownFormats;
	}



	public String toXML() {
		StringWriter sw = new StringWriter();
		Serializer serializer = new Persister();
		System.out.println("serializer = " + serializer);
		try {
			serializer.write(this, sw);
		} catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		return sw.toString();
	}
	
	@Override
	public String toString() {
		if (mixdownFormats==null) {
			return "no formats";
		}
		String s = "";
		for (MixdownFormat mf : mixdownFormats) {
			// Each name is followed by " - ", so formats named A and B give "A - B - ".
			s += mf + " - ";
		}
		return s;
	}
}
