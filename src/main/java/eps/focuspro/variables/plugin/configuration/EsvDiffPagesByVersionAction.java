/*
 * Serves a comparison of two versions of one page, taking the version numbers either one by one or
 * as a selected pair. Each version is loaded lazily through the inherited page manager and cached
 * in a field. Every page handed to the view passes through transformPage, which runs the variable
 * replacer for the page's space before the page is shown. validate rejects the request until both
 * numbers are 1 or more.
 */
package eps.focuspro.variables.plugin.configuration;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.actions.AbstractDiffPagesAction;
import com.atlassian.confluence.security.access.annotations.RequiresAnyConfluenceAccess;
import com.atlassian.confluence.util.breadcrumbs.spaceia.ContentDetailAction;

import eps.focuspro.variables.plugin.VariableReplacer;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

@RequiresAnyConfluenceAccess
public class EsvDiffPagesByVersionAction extends AbstractDiffPagesAction implements ContentDetailAction {
    private VariableReplacer variableReplacer;

    private int originalVersion;
    private int revisedVersion;
    private AbstractPage revisedPage;
    private int[] selectedPageVersions;

    @Override
    public void validate() {
        super.validate();

        // Numbers that were never set stay 0, so a request that sends neither a pair nor single
        // numbers fails here.
        if (originalVersion < 1 || revisedVersion < 1) {
            addActionError(getText("error.must.specify.two.versions"));
        }
    }

    public void setOriginalVersion(int originalVersion) {
        this.originalVersion = originalVersion;
    }

    public void setRevisedVersion(int revisedVersion) {
        this.revisedVersion = revisedVersion;
    }

    public AbstractPage getOriginalPage() {
        // The loaded version is cached in the inherited field, so repeated calls from the view
        // load it only once. A number of 0 leaves the field null, and transformPage then returns
        // null.
        if (originalPage == null && originalVersion != 0)
            originalPage = (AbstractPage) pageManager.getOtherVersion(getPage(), originalVersion);
        return transformPage(originalPage);
    }

    public AbstractPage getRevisedPage() {
        if (revisedPage == null && revisedVersion != 0)
            revisedPage = (AbstractPage) pageManager.getOtherVersion(getPage(), revisedVersion);

        return transformPage(revisedPage);
    }

    public void setSelectedPageVersions(int[] selectedPageVersions) {
        this.selectedPageVersions = selectedPageVersions;
        // Sorting puts the lower number first, so {5, 2} gives original 2 and revised 5. It also
        // keeps the array ordered for the binary search in isSelectedVersion. The caller's array
        // itself is sorted, since the field holds that same array.
        Arrays.sort(selectedPageVersions);

        // A selection of any other length sets neither number, so validate reports an error unless
        // both were set separately.
        if (selectedPageVersions.length == 2) {
            setOriginalVersion(selectedPageVersions[0]);
            setRevisedVersion(selectedPageVersions[1]);
        }
    }

    public boolean isSelectedVersion(int version) {
        // Returns false when no selection was posted.
        return (selectedPageVersions != null) && (Arrays.binarySearch(selectedPageVersions, version) >= 0);
    }

    public void setVariableReplacer(VariableReplacer variableReplacer) {
        this.variableReplacer = variableReplacer;
    }

    /**
     * Only a Page with a non-blank space key gets replacement. The body is set on the object
     * returned by clone(), not on page. If replacement throws, the untransformed page is returned,
     * and a version that is unset or does not exist stays null.
     */
    private AbstractPage transformPage(AbstractPage page) {
        // The space key is taken from the page's latest version rather than from the compared
        // version itself.
        String spaceKey = page == null ? null : page.getLatestVersion().getSpaceKey();
        if (page instanceof Page && !StringUtils.isBlank(spaceKey)) {
            AbstractPage copiedPage = copyPage(page);
            if (spaceKey != null && copiedPage != null) {
                try {
                    String newBodyString = variableReplacer.replaceVariableForView(copiedPage.getBodyAsString(), copiedPage, spaceKey);
                    copiedPage.setBodyAsString(newBodyString);
                    return copiedPage;
                } catch (Exception e) {
                    e.printStackTrace();
                    return page;
                }
            } else {
                return page;
            }
        }
        return page;
    }

    private AbstractPage copyPage(AbstractPage page) {
        if (page instanceof Page) {
            return (Page) page.clone();
        }
        return null;
    }
}
