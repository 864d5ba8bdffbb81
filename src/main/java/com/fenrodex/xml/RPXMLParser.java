package com.fenrodex.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a whole document held in a string into the given handler. The parser is namespace-aware,
 * as every handler matches on localName. A missing document or a parse error is an IOException,
 * so callers treat it like a failed request.
 */
public class RPXMLParser {

	public void parceString(String xml, DefaultHandler handler) throws IOException {
		if (xml == null) {
			throw new IOException("no document");
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		} catch (SAXException e) {
			throw new IOException(e.getMessage());
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage());
		}
	}
}
