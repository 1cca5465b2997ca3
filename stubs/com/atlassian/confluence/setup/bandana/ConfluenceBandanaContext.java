// Stand-in for Confluence's Bandana context: the global one, or the one of a space.
package com.atlassian.confluence.setup.bandana;

public class ConfluenceBandanaContext {
    private final String spaceKey;

    public ConfluenceBandanaContext() {
        this(null);
    }

    public ConfluenceBandanaContext(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    public String getSpaceKey() {
        return spaceKey;
    }
}
