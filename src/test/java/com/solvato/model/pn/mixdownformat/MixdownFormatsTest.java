/*
 * Parses one XML of two mixdown formats with each mapping, writes it back with toXML and parses
 * that again. It then checks that both results agree field by field and as collections. The WAV
 * format has an empty bitrates element and a default bitrate of -1. MP3 has bitrates 128 and 320,
 * a default of 320, and default="true" on its element. The Simple mapping exposes lists, the JAXB
 * mapping arrays.
 */
package com.solvato.model.pn.mixdownformat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;

import javax.xml.bind.JAXB;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/**
 * The formats XML the engine describes its mixdown formats in, read and written by the Simple XML
 * mapping and by the JAXB mapping.
 */
public class MixdownFormatsTest {
	/**
	 * WAV lacks the default attribute, so isDefaultFormat must read it as false.
	 */
	private static final String XML = "<mixdownformats>"
			+ "<mixdownformat id=\"1\"><name>WAV</name><bitrates/><defaultbitrate>-1</defaultbitrate></mixdownformat>"
			+ "<mixdownformat id=\"2\" default=\"true\"><name>MP3</name>"
			+ "<bitrates><bitrate>128</bitrate><bitrate>320</bitrate></bitrates><defaultbitrate>320</defaultbitrate></mixdownformat>"
			+ "</mixdownformats>";

	@Test
	public void simpleXmlMappingReadsWritesAndReadsBack() throws Exception {
		MixdownFormats formats = new Persister().read(MixdownFormats.class, XML);
		// Reading the written XML again proves toXML emits what the reader accepts.
		MixdownFormats again = new Persister().read(MixdownFormats.class, formats.toXML());
		for (MixdownFormats f : Arrays.asList(formats, again)) {
			// toString joins the format names, each followed by " - ".
			assertEquals("WAV - MP3 - ", f.toString());
			MixdownFormat wav = f.getMixdownFormats().get(0), mp3 = f.getMixdownFormats().get(1);
			assertFalse(wav.hasBitrates());
			assertFalse(wav.isDefaultFormat());
			assertEquals(Arrays.asList(128, 320), mp3.getBitrates());
			assertEquals(320, mp3.getDefaultBitrate());
			assertTrue(mp3.isDefaultFormat());
		}
		// equals must hold between formats read from different text, and containsAll over a
		// HashSet also needs hashCode to match.
		assertEquals(formats.getMixdownFormats(), again.getMixdownFormats());
		assertTrue(new HashSet<MixdownFormat>(formats.getMixdownFormats()).containsAll(again.getMixdownFormats()));
	}

	@Test
	public void jaxbMappingReadsWritesAndReadsBack() {
		com.solvato.model.pn.mixdownformat_jaxb.mixdownformat.MixdownFormats formats = JAXB.unmarshal(new StringReader(XML),
				com.solvato.model.pn.mixdownformat_jaxb.mixdownformat.MixdownFormats.class);
		com.solvato.model.pn.mixdownformat_jaxb.mixdownformat.MixdownFormats again = JAXB.unmarshal(
				new StringReader(formats.toXML()), com.solvato.model.pn.mixdownformat_jaxb.mixdownformat.MixdownFormats.class);
		for (com.solvato.model.pn.mixdownformat_jaxb.mixdownformat.MixdownFormats f : Arrays.asList(formats, again)) {
			assertEquals("WAV - MP3 - ", f.toString());
			assertFalse(f.getMixdownFormats()[0].hasBitrates());
			assertArrayEquals(new Integer[] { 128, 320 }, f.getMixdownFormats()[1].getBitrates());
			assertEquals(320, f.getMixdownFormats()[1].getDefaultBitrate());
			assertTrue(f.getMixdownFormats()[1].isDefaultFormat());
		}
		// The same checks hold for the JAXB classes, comparing the arrays element by element.
		assertArrayEquals(formats.getMixdownFormats(), again.getMixdownFormats());
		assertTrue(new HashSet<Object>(Arrays.asList(formats.getMixdownFormats())).containsAll(Arrays.asList(again.getMixdownFormats())));
		// MixdownFormatBitrates on its own reads int elements and gives a primitive int array.
		assertArrayEquals(new int[] { 128, 320 }, JAXB.unmarshal(new StringReader("<bitrates><int>128</int><int>320</int></bitrates>"),
				com.solvato.model.pn.mixdownformat_jaxb.mixdownformat.MixdownFormatBitrates.class).getBitrates());
	}
}
