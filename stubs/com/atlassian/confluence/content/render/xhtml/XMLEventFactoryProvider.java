// Stand-in for Confluence's XMLEventFactoryProvider.
package com.atlassian.confluence.content.render.xhtml;

import javax.xml.stream.XMLEventFactory;

public class XMLEventFactoryProvider {
    public XMLEventFactory getXmlEventFactory() {
        return XMLEventFactory.newInstance();
    }
}
