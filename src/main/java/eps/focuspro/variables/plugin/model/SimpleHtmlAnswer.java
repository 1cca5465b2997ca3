/*
 * Wraps a rendered HTML string so REST endpoints can return it as JSON under the element name
 * html.
 */
package eps.focuspro.variables.plugin.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Simple object to wrap html code
 */
@XmlRootElement
public class SimpleHtmlAnswer {

    public SimpleHtmlAnswer(String renderedHtml) {
        this.renderedHtml = renderedHtml;
    }

    @XmlElement(name = "html")
    private String renderedHtml;
}
