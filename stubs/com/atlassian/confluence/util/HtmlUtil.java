// Stand-in for Confluence's HtmlUtil: HTML-encodes text, handing on to commons-lang.
package com.atlassian.confluence.util;

import org.apache.commons.lang.StringEscapeUtils;

public class HtmlUtil {
    public static String htmlEncode(String text) {
        return StringEscapeUtils.escapeHtml(text);
    }
}
