package com.fenrodex.xml;

import com.fenrodex.bo.IRPBOObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * DefaultHandler implementation for parsing our XML data
 * 
 */
public abstract class RPXMLHandler extends DefaultHandler {

    /** Indicates if the parsing is in progress */
    protected boolean parseStarted = false;

    /**
     * getAdditionalProperties returns this same map, not a copy.
     */
    public Map<String, Object>   additionalProperties = new HashMap<String, Object>();

    /**
     * Null until startDocument. It gathers text and is cleared after each end tag, so text left
     * after a child's end tag is also collected for the parent.
     */
    protected StringBuilder builder;

    

    @Override
    public final void characters(char[] ch, int start, int length) throws SAXException {

        if (parseStarted) {

            super.characters(ch, start, length);

            // A chunk that starts with a newline or space and is one character long is dropped.
            // Longer chunks are kept whole, leading whitespace included, and the builder joins
            // text that SAX splits across several calls.
            if (ch[start] != '\n' && ch[start] != ' ') {
                builder.append(ch, start, length);
            }
            else if (length > 1) {
                builder.append(ch, start, length);
            }
        }
    }

    @Override
    public final void endElement(String uri, String localName, String name) throws SAXException {

        if (parseStarted) {

            super.endElement(uri, localName, name);

            // Subclasses must read builder here, because it is emptied right after.
            readEndValues(localName);

            if (builder != null) {
                builder.setLength(0);
            }
        }

    }

    @Override
    public final void startDocument() throws SAXException {
        super.startDocument();

        // A new builder per document, so no text carries over between parses.
        builder = new StringBuilder();

    }

    @Override
    public final void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);

        // This runs whether or not parseStarted is set, so a subclass can switch it on when it
        // reaches its start element.
        readStartAttributes(localName, attributes);
    }

    /**
     * Allows to override start element read implementation
     * 
     * @param attributes
     */
    public abstract void readStartAttributes(String localName, Attributes attributes);

    /**
     * Allows to override end element read implementation
     */
    public abstract void readEndValues(String localName);

    /**
     * Method for all handlers to get specific data
     * Because every handler needs only one value type this value should be 
     * return.
     * @return list of special property for build specified data list;
     */
    public abstract List<IRPBOObject> getData();

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }
}
