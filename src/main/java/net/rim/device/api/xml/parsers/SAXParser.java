package net.rim.device.api.xml.parsers;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An API for accesing any kind of SAX parser.
 * Wraps a javax.xml.parsers.SAXParser.
 * 
 * @see net.rim.device.api.xml.parsers.SAXParserFactory
 */
public class SAXParser {
    /**
     * Every parse call is passed straight to this parser, with no added state or checks.
     */
    javax.xml.parsers.SAXParser realParser;
    
    /**
     * Constructor for this SAXParser
     */
    SAXParser(javax.xml.parsers.SAXParser p) {
        // Only code in this package can call this constructor, so instances come from the factory.
        realParser = p;
    }

    /**
     * Extract xml using the given InputSource and the DefaultHandler to extract the respective data.
     * 
     * @param is InputSource that has to be parsed.
     * @param h DefaultHandler | The Handler that will be used to extract different elements of an xml. 
     */
    public void parse(InputSource is, DefaultHandler h) throws SAXException, IOException {
        // Any SAXException or IOException from the wrapped parser reaches the caller unchanged.
        realParser.parse(is, h);
    }
    
    /**
     * Extract xml using the InputStream and the DefaultHandler to extract the respective data.
     * @param is InputStream 
     * @param h DefaultHandler that will be used to extract the data
     */
    public void parse(InputStream is, DefaultHandler h) throws SAXException, IOException {
        realParser.parse(is, h);
    }

}
