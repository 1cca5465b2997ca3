// Stand-in for Confluence's XmlEventReaderFactory: reads a storage fragment, which may have many
// top-level elements, by wrapping it in one element that the reader then leaves out, together
// with the document events.
package com.atlassian.confluence.content.render.xhtml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.io.IOUtils;

public class XmlEventReaderFactory {
    private static final QName WRAPPER = new QName("urn:stand-in:fragment", "fragment");

    public XMLEventReader createStorageXmlEventReader(Reader reader) throws XMLStreamException {
        String fragment;
        try {
            fragment = IOUtils.toString(reader);
        } catch (IOException e) {
            throw new XMLStreamException(e);
        }
        String wrapped = "<f:fragment xmlns:f=\"" + WRAPPER.getNamespaceURI()
                + "\" xmlns:ac=\"http://atlassian.com/content\" xmlns:ri=\"http://atlassian.com/resource/identifier\">"
                + fragment + "</f:fragment>";
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_COALESCING, true);
        // The filtered reader below ends quietly at an error, so the fragment is read through once
        // first: one that is not well-formed is reported here.
        for (XMLEventReader check = factory.createXMLEventReader(new StringReader(wrapped)); check.hasNext(); ) {
            check.nextEvent();
        }
        return factory.createFilteredReader(factory.createXMLEventReader(new StringReader(wrapped)),
                event -> !event.isStartDocument() && !event.isEndDocument() && !isWrapper(event));
    }

    private static boolean isWrapper(XMLEvent event) {
        return event.isStartElement() && event.asStartElement().getName().equals(WRAPPER)
                || event.isEndElement() && event.asEndElement().getName().equals(WRAPPER);
    }
}
