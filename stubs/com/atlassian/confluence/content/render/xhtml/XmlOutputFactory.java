// Stand-in for Confluence's XmlOutputFactory: writes XML events as a fragment.
package com.atlassian.confluence.content.render.xhtml;

import java.io.Writer;

import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;

public class XmlOutputFactory {
    public XMLEventWriter createXMLEventWriter(Writer writer) throws XMLStreamException {
        return XMLOutputFactory.newInstance().createXMLEventWriter(writer);
    }
}
