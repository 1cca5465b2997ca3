// Stand-in for Confluence's RequiresAnyConfluenceAccess: an action open to every user.
package com.atlassian.confluence.security.access.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequiresAnyConfluenceAccess {
}
