// Stand-in for Confluence's XhtmlException.
package com.atlassian.confluence.content.render.xhtml;

public class XhtmlException extends Exception {
    public XhtmlException(Throwable cause) {
        super(cause);
    }
}
