// Stand-in for the phone's SAX parsing: the JVM's default SAX parser factory, except that an element
// whose localName the JVM leaves empty (namespace processing off) gets it from its qName, as the
// phone's parser gives it. Everything else is as the JVM's default gives it.
package hostsax;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

public final class PhoneSaxParserFactory extends SAXParserFactory {

    private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

    /** Makes this the factory that SAXParserFactory.newInstance() gives, once per JVM. */
    public static void install() {
        System.setProperty(SAXParserFactory.class.getName(), PhoneSaxParserFactory.class.getName());
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        SAXParser parser = jvm.newSAXParser();
        XMLReader reader = new LocalNames(parser.getXMLReader());
        // The wrapper overrides only these six methods, so reset, getSchema and isXIncludeAware on
        // it fall to SAXParser's defaults, which throw UnsupportedOperationException, unlike the
        // JVM's own parser, which answers them.
        return new SAXParser() {
            @Override public Parser getParser() throws SAXException { return parser.getParser(); }
            @Override public XMLReader getXMLReader() { return reader; }
            @Override public boolean isNamespaceAware() { return parser.isNamespaceAware(); }
            @Override public boolean isValidating() { return parser.isValidating(); }
            @Override public void setProperty(String name, Object value)
                    throws SAXNotRecognizedException, SAXNotSupportedException { parser.setProperty(name, value); }
            @Override public Object getProperty(String name)
                    throws SAXNotRecognizedException, SAXNotSupportedException { return parser.getProperty(name); }
        };
    }

    @Override
    public void setNamespaceAware(boolean awareness) { jvm.setNamespaceAware(awareness); }
    @Override
    public boolean isNamespaceAware() { return jvm.isNamespaceAware(); }
    @Override
    public void setValidating(boolean validating) { jvm.setValidating(validating); }
    @Override
    public boolean isValidating() { return jvm.isValidating(); }
    @Override
    public void setXIncludeAware(boolean state) { jvm.setXIncludeAware(state); }
    @Override
    public boolean isXIncludeAware() { return jvm.isXIncludeAware(); }
    @Override
    public void setSchema(javax.xml.validation.Schema schema) { jvm.setSchema(schema); }
    @Override
    public javax.xml.validation.Schema getSchema() { return jvm.getSchema(); }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        jvm.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return jvm.getFeature(name);
    }

    /** The JVM's reader, handing each element's events on with an empty localName filled. */
    private static final class LocalNames extends XMLFilterImpl {
        LocalNames(XMLReader jvmReader) {
            super(jvmReader);
        }

        private static String local(String localName, String qName) {
            // A qName "w:item" with an empty localName gives "item", and "item" stays "item"
            // because indexOf gives -1.
            return localName.isEmpty() ? qName.substring(qName.indexOf(':') + 1) : localName;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
            super.startElement(uri, local(localName, qName), qName, atts);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, local(localName, qName), qName);
        }
    }
}
