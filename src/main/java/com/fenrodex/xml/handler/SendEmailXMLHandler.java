/*
 * A standalone SAX handler that collects the text of each element inside root into a map keyed by
 * element name, for isSuccessful to check after parsing. startDocument creates the builder,
 * characters fills it while parsing is on, and endElement hands the text to readEndValues and then
 * clears it.
 */
package com.fenrodex.xml.handler;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SendEmailXMLHandler extends DefaultHandler {

    protected boolean parseStarted = false;

    public Map<String, Object> additionalProperties = new HashMap<String, Object>();

    protected StringBuilder builder;

    private static String SECTION_ROOT = "root";
    private static String VALUE_IS_SUCCESSFUL = "isSuccessful";

    HashMap<String, String> map = new HashMap<String, String>(1);

    @Override
    public final void characters(char[] ch, int start, int length) throws SAXException {
        if (parseStarted) {
            super.characters(ch, start, length);
            // Chunks starting with a newline or space are kept only if longer than one character.
            // A lone "\n" between tags is dropped, while "\n  " of length 3 is kept.
            if ((ch[start] != '\n') && (ch[start] != ' ')) {
                builder.append(ch, start, length);
            } else {
                if (length > 1) {
                    builder.append(ch, start, length);
                }

            }
        }
    }

    @Override
    public final void endElement(String uri, String localName, String name) throws SAXException {
        // The check runs before readEndValues, so the root end tag still clears the builder even
        // though it turns parsing off.
        if (parseStarted) {
            super.endElement(uri, localName, name);
            readEndValues(localName);
            // builder exists only after startDocument has run.
            if (builder != null) {
                builder.setLength(0);
            }
        }
    }

    @Override
    public final void startDocument() throws SAXException {
        super.startDocument();
        builder = new StringBuilder();
    }

    @Override
    public final void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        readStartAttributes(localName, attributes);
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public void readStartAttributes(String localName, Attributes attributes) {
        if (localName.equalsIgnoreCase(SECTION_ROOT)) {
            parseStarted = true;
        }
    }

    public void readEndValues(String localName) {
        if (localName.equalsIgnoreCase(SECTION_ROOT)) {
            parseStarted = false;
        } else {
            // A later element with the same name overwrites the earlier value.
            map.put(localName, builder.toString());
        }
    }

    public boolean isSuccessful() {
        // True only when the isSuccessful text is exactly "1"; an absent value or any other text
        // gives false.
        return map.get(VALUE_IS_SUCCESSFUL) != null && map.get(VALUE_IS_SUCCESSFUL).equals("1");
    }
}
