// Stand-in for Confluence's BooleanOperator.
package com.atlassian.confluence.search.v2;

public enum BooleanOperator {
    AND, OR
}
