/*
 * Rewrites rendered content by first copying the whole reader into a string. When the conversion
 * context carries a content entity, the text and the context's space key go to the replacer's view
 * replacement; otherwise the text is returned unchanged.
 */
package eps.focuspro.variables.plugin;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.transformers.Transformer;
import com.atlassian.confluence.core.ContentEntityObject;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.commons.io.IOUtils;

/**
 * This class is responsible for transforming content
 * Based of the contentEntityObject Confluence Interface it will convert the content
 * by replacing esv Placeholders with their values
 */
public class VariablesTransformer implements Transformer {
    private VariableReplacer variableReplacer;

    public VariablesTransformer(VariableReplacer variableReplacer) {
        this.variableReplacer = variableReplacer;
    }

    @Override
    public String transform(Reader reader, ConversionContext conversionContext) throws XhtmlException {
        Writer writer = new StringWriter();

        try {
            // A read failure prints the stack trace and is rethrown as an unchecked
            // RuntimeException rather than the declared XhtmlException.
            IOUtils.copy(reader, writer);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Error in Easy Space Variables - Could not read content");
        }

        ContentEntityObject ceo = conversionContext.getEntity();
        // The replacer needs the entity to compute which variables apply, so without one the
        // copied text passes through as is.
        if (ceo != null) {
            String spaceKey = conversionContext.getSpaceKey();
            return this.variableReplacer.replaceVariableForView(writer.toString(), ceo, spaceKey);
        }
        return writer.toString();
    }
}
