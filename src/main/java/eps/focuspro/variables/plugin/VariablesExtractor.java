package eps.focuspro.variables.plugin;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;

import java.util.Collection;

/**
 * This class is responsible for extracting content and transforming it
 * Based of the page it will convert the content
 * by replacing esv Placeholders with their values
 */
public class VariablesExtractor implements Extractor2 {
    private VariableReplacer variableReplacer;

    public VariablesExtractor(VariableReplacer variableReplacer) {
        this.variableReplacer = variableReplacer;
    }

    /**
     * Feeds the search index the page body with variables replaced by their plain values.
     */
    public StringBuilder extractText(Object o) {
        try {
            AbstractPage page = (AbstractPage) o;
            String spaceKey = page.getSpaceKey();
            String pageBody = page.getBodyAsStringWithoutMarkup();
            String transformedBody = variableReplacer.replaceVariableForExtractor(pageBody, page, spaceKey);
            return new StringBuilder(transformedBody);
        } catch (Exception e) {
            return new StringBuilder(0);
        }
    }

    public Collection<FieldDescriptor> extractFields(Object o) {
        return null;
    }
}
