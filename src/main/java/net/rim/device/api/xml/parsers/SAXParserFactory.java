package net.rim.device.api.xml.parsers;

/**
 * An API for accesing any kind of SAX parser.
 * Wraps a javax.xml.parsers.SAXParserFactory.
 */
public class SAXParserFactory {
    javax.xml.parsers.SAXParserFactory realFactory;
    
    /**
     * Constructor for this SAXParserFactory
     * @param realFac javax.xml.parsers.SAXParserFactory, the real SaxParserFactory,
     * which is being used underneath the wrapper.
     */
    private SAXParserFactory(javax.xml.parsers.SAXParserFactory realFac) {
        realFactory = realFac;
    }
    
    /**
     * Create an instance of the  SAXParserFactory API.
     * @return An instance of the SAXParserFactory API.
     */
    public static SAXParserFactory newInstance() {
        javax.xml.parsers.SAXParserFactory factory = javax.xml.parsers.SAXParserFactory.newInstance();
        // With this off, general entity references cannot make the parser read external resources.
        disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
        // Parameter entities are the DTD-level counterpart and are turned off for the same reason.
        disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
        return new SAXParserFactory(factory);
    }

    /**
     * Turns off a parser feature, ignoring implementations that do not support it.
     */
    private static void disableFeature(javax.xml.parsers.SAXParserFactory factory, String feature) {
        // Any exception is swallowed, so the factory is still returned with that feature left at
        // its default.
        try {
            factory.setFeature(feature, false);
        } catch (Exception e) {
            // feature not supported by this implementation
        }
    }
    
    /**
     * Create a SAXParser instance.
     * @return A SAXParser object.
     * @exception javax.xml.parsers.ParserConfigurationException
     */
    public SAXParser newSAXParser() throws Exception {
        // Each call wraps a new underlying parser; configuration errors propagate as Exception.
        return new SAXParser(this.realFactory.newSAXParser());
    }
}
