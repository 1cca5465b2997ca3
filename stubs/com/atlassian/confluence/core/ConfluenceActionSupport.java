// Stand-in for Confluence's action base: result names, action errors and texts. The stand-in has
// no language packs, so a text is its key.
package com.atlassian.confluence.core;

import java.util.ArrayList;
import java.util.List;

public class ConfluenceActionSupport {
    public static final String SUCCESS = "success";
    public static final String INPUT = "input";

    private final List<String> actionErrors = new ArrayList<>();

    public String execute() throws Exception {
        return SUCCESS;
    }

    public String doDefault() throws Exception {
        return INPUT;
    }

    public void validate() {
    }

    public void addActionError(String error) {
        actionErrors.add(error);
    }

    public List<String> getActionErrors() {
        return actionErrors;
    }

    public String getText(String key) {
        return key;
    }
}
