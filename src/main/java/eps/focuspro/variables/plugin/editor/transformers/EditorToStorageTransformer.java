/*
 * Rewrites editor XHTML into storage format by streaming StAX events from reader to writer and
 * replacing each variable placeholder image with plain text. An img start element whose class is
 * exactly "esv-variable" is consumed, and its title attribute becomes a characters event. The
 * matching img end element is dropped, and every other event is copied unchanged. For example, an
 * img with class "esv-variable" and title "version" is stored as the bare text version.
 */
package eps.focuspro.variables.plugin.editor.transformers;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.StaxUtils;
import com.atlassian.confluence.content.render.xhtml.XMLEventFactoryProvider;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.XmlEventReaderFactory;
import com.atlassian.confluence.content.render.xhtml.XmlOutputFactory;
import com.atlassian.confluence.content.render.xhtml.transformers.Transformer;

import java.io.Reader;
import java.io.StringWriter;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

public class EditorToStorageTransformer implements Transformer {
    private final XmlOutputFactory xmlFragmentOutputFactory;
    private final XmlEventReaderFactory xmlEventReaderFactory;
    private final XMLEventFactory xmlEventFactory;

    public EditorToStorageTransformer(XmlOutputFactory xmlFragmentOutputFactory,
                                      XMLEventFactoryProvider xmlEventFactoryProvider,
                                      XmlEventReaderFactory xmlEventReaderFactory) {
        this.xmlFragmentOutputFactory = xmlFragmentOutputFactory;
        this.xmlEventReaderFactory = xmlEventReaderFactory;
        this.xmlEventFactory = xmlEventFactoryProvider.getXmlEventFactory();
    }

    @Override
    public String transform(Reader input, ConversionContext conversionContext) throws XhtmlException {
        StringWriter result = new StringWriter();

        XMLEventReader xmlEventReader = null;
        XMLEventWriter xmlEventWriter = null;
        try {
            xmlEventReader = xmlEventReaderFactory.createStorageXmlEventReader(input);
            xmlEventWriter = xmlFragmentOutputFactory.createXMLEventWriter(result);
            // Peeking first lets the loop inspect the event before deciding whether to consume it
            // as a placeholder or copy it through.
            while(xmlEventReader.hasNext()) {
                XMLEvent xmlEvent = xmlEventReader.peek();
                if(isEsvStartVariable(xmlEvent)) {
                    // Consumes the img start event itself; building the text from it here keeps
                    // the start tag out of the output.
                    XMLEvent characterElement = createCharacterEvent(xmlEventReader.nextEvent());
                    XMLEvent nextEvent = xmlEventReader.nextEvent();
                    // For a self-closing img the next event is its end element, which is
                    // discarded. Any other event is written before the replacement text, so the
                    // text lands after it.
                    if (!isImageEndElement(nextEvent)) {
                        xmlEventWriter.add(nextEvent);
                    }
                    xmlEventWriter.add(characterElement);
                } else {
                    xmlEventWriter.add(xmlEventReader.nextEvent());
                }
            }
        } catch (XMLStreamException e) {
            throw new XhtmlException(e);
        } finally {
            // Both streams are closed even when a stream error is rethrown as XhtmlException.
            StaxUtils.closeQuietly(xmlEventReader);
            StaxUtils.closeQuietly(xmlEventWriter);
        }

        return result.toString();
    }

    private XMLEvent createCharacterEvent(XMLEvent imageStartElementEvent) {
        // If the title attribute is absent, getTitleAttribute returns null and getValue throws.
        // The exception is caught and printed, and the text falls back to "default".
        String title = "default";
        try {
            Attribute titleAttribute = getTitleAttribute(imageStartElementEvent);
            title = titleAttribute.getValue();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return xmlEventFactory.createCharacters(title);
    }

    private boolean isImageEndElement(XMLEvent xmlEvent) {
        return xmlEvent.isEndElement() && "img".equals(xmlEvent.asEndElement().getName().getLocalPart());
    }

    private boolean isImageStartElement(XMLEvent xmlEvent) {
        return xmlEvent.isStartElement() && "img".equals(xmlEvent.asStartElement().getName().getLocalPart());
    }

    /**
     * A class value of "esv-variable foo" does not match, because the whole attribute must equal
     * "esv-variable".
     */
    private boolean isEsvStartVariable(XMLEvent xmlEvent) {
        if(isImageStartElement(xmlEvent)) {
            Attribute classAttribute = getClassAttribute(xmlEvent);
            if(classAttribute != null) {
                return "esv-variable".equals(classAttribute.getValue());
            }
        }
        return false;
    }

    private Attribute getClassAttribute(XMLEvent xmlEvent) {
        return getStartAttribute(xmlEvent, "class");
    }

    private Attribute getTitleAttribute(XMLEvent xmlEvent) {
        return getStartAttribute(xmlEvent, "title");
    }

    /**
     * Callers must pass a start element, since asStartElement throws otherwise. The name is a
     * plain local name with no namespace.
     */
    private Attribute getStartAttribute(XMLEvent xmlEvent, String attributeName) {
        return xmlEvent.asStartElement().getAttributeByName(QName.valueOf(attributeName));
    }
}
