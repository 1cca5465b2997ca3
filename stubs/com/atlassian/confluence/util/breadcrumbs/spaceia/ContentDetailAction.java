// Stand-in for Confluence's ContentDetailAction: marks an action about one piece of content.
package com.atlassian.confluence.util.breadcrumbs.spaceia;

public interface ContentDetailAction {
}
