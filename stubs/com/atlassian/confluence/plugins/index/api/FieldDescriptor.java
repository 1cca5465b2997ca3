// Stand-in for Confluence's FieldDescriptor: one field of an index entry. The plug-in gives none.
package com.atlassian.confluence.plugins.index.api;

public class FieldDescriptor {
}
