/*
 * Robolectric shadow that replaces android.util.Xml.parse with a JDK SAX parse feeding the given
 * ContentHandler.
 */
package com.allavel;

import android.util.Xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Robolectric lacks the native Expat parser behind android.util.Xml; this hands the stream to the
 * JDK's SAX parser instead, namespace-aware as android.sax expects.
 */
@Implements(Xml.class)
public class ShadowXml {
	@Implementation
	public static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Without namespace awareness, SAX reports empty local names, so handlers matching
		// elements by local name would see nothing.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(contentHandler);
		InputSource source = new InputSource(in);
		// Enum names use underscores while charset names use hyphens; for example, UTF_8 becomes
		// UTF-8 and ISO_8859_1 becomes ISO-8859-1.
		source.setEncoding(encoding.name().replace('_', '-'));
		reader.parse(source);
	}
}
