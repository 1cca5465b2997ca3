// Stand-in for Confluence's MultiTextFieldQuery: each term of the text is looked for in the named
// fields, contentBody being the page body; the stand-in has no labels or attachments, so other
// fields are empty. OR needs one term to be found, AND every term.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.search.v2.BooleanOperator;
import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class MultiTextFieldQuery implements SearchQuery {
    private final List<String> terms;
    private final Set<String> fields;
    private final BooleanOperator operator;

    public MultiTextFieldQuery(String query, Set<String> fields, BooleanOperator operator) {
        this.terms = Arrays.stream(query.trim().split("\\s+")).filter(term -> !term.isEmpty()).collect(Collectors.toList());
        this.fields = fields;
        this.operator = operator;
    }

    @Override
    public boolean matches(AbstractPage page) {
        if (terms.isEmpty() || !fields.contains("contentBody")) {
            return false;
        }
        Predicate<String> found = page.getBodyAsString()::contains;
        return operator == BooleanOperator.OR ? terms.stream().anyMatch(found) : terms.stream().allMatch(found);
    }
}
