// Stand-in for Confluence's PermissionManager: the permissions granted to users, by name, on the
// application (TARGET_APPLICATION) or on a space. Administrators of the application hold every
// permission, as Confluence's administrators do. Nothing is granted until the host grants it.
package com.atlassian.confluence.security;

import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionManager {
    public static final Object TARGET_APPLICATION = "APPLICATION";

    private final Set<List<Object>> granted = new HashSet<>();

    public void grant(String userName, Permission permission, Object target) {
        granted.add(Arrays.asList(userName, permission, target));
    }

    public boolean hasPermission(ConfluenceUser user, Permission permission, Object target) {
        return user != null && (granted.contains(Arrays.asList(user.getName(), Permission.ADMINISTER, TARGET_APPLICATION))
                || granted.contains(Arrays.asList(user.getName(), permission, target)));
    }
}
