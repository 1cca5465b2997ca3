// Stand-in for Confluence's Fragment: a piece of storage format as XML events.
package com.atlassian.confluence.content.render.xhtml.storage.macro.inlinebody;

import java.util.List;

import javax.xml.stream.events.XMLEvent;

public interface Fragment {
    List<XMLEvent> events();
}
