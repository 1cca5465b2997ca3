// Stand-in for Confluence's VelocityUtils: renders a template from the classpath with Velocity,
// the context holding $htmlUtil as Confluence's default context does.
package com.atlassian.confluence.util.velocity;

import com.atlassian.confluence.util.HtmlUtil;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class VelocityUtils {
    private static final VelocityEngine ENGINE = new VelocityEngine();

    static {
        ENGINE.setProperty(RuntimeConstants.RESOURCE_LOADER, "classpath");
        ENGINE.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        // Velocity's log messages are discarded here, whereas Confluence's own engine writes them
        // to the application log.
        ENGINE.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, "org.apache.velocity.runtime.log.NullLogChute");
        ENGINE.init();
    }

    public static String getRenderedTemplate(String templateName, Map<String, Object> context) {
        Map<String, Object> fullContext = new HashMap<>(context);
        fullContext.putIfAbsent("htmlUtil", new HtmlUtil());
        StringWriter writer = new StringWriter();
        ENGINE.mergeTemplate(templateName, "UTF-8", new VelocityContext(fullContext), writer);
        return writer.toString();
    }
}
