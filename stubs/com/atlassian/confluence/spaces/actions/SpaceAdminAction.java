// Stand-in for Confluence's space administration action: the space named by the key parameter.
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;

public class SpaceAdminAction extends ConfluenceActionSupport {
    protected Space space;
    private SpaceManager spaceManager;

    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }

    public void setKey(String key) {
        this.space = spaceManager.getSpace(key);
    }

    public Space getSpace() {
        return space;
    }
}
