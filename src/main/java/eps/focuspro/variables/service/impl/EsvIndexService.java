package eps.focuspro.variables.service.impl;

import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.PageUpdateTrigger;
import com.atlassian.confluence.search.ConfluenceIndexer;
import com.atlassian.confluence.search.v2.BooleanOperator;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.search.v2.query.MultiTextFieldQuery;
import com.atlassian.confluence.search.v2.sort.TitleSort;

import eps.focuspro.variables.plugin.EsvContentPropertyUpdater;
import eps.focuspro.variables.plugin.configuration.persistence.SettingsEntityAccessor;
import eps.focuspro.variables.plugin.configuration.persistence.objects.NewVariableObject;
import eps.focuspro.variables.plugin.configuration.persistence.objects.SettingsObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EsvIndexService {

    private ConfluenceIndexer confluenceIndexer;
    private PageManager pageManager;
    private SearchManager searchManager;
    private EsvContentPropertyUpdater esvContentPropertyUpdater;
    private SettingsEntityAccessor settingsEntityAccessor;
    private static final Logger log = LoggerFactory.getLogger(EsvIndexService.class);

    public EsvIndexService(ConfluenceIndexer confluenceIndexer,
                           PageManager pageManager,
                           SearchManager searchManager,
                           EsvContentPropertyUpdater esvContentPropertyUpdater,
                           SettingsEntityAccessor settingsEntityAccessor) {
        this.confluenceIndexer = confluenceIndexer;
        this.pageManager = pageManager;
        this.searchManager = searchManager;
        this.esvContentPropertyUpdater = esvContentPropertyUpdater;
        this.settingsEntityAccessor = settingsEntityAccessor;
    }

    /**
     * Refreshes and reindexes all variables at pages in which a changed, new or deleted variable
     * is found. Iterates over the newVariables and compares them to the oldVariables to find
     * the aforementioned changes.
     *
     * @param newVariables all new variables set in the gui
     * @param spaceKey     spacekey of the space in which the changed variables must be searched
     * @param oldVariables all variables saved in the previous settings version
     */
    public void refreshIndex(List<NewVariableObject> newVariables, String spaceKey, List<NewVariableObject> oldVariables) {
        SettingsObject settings = settingsEntityAccessor.getSettings();
        String marker = getMarker(settings);
        boolean silentPageUpdate = settings.isSilentPageUpdate();

        List<NewVariableObject> allVariablesToLookFor = getAllVariablesToLookFor(newVariables, oldVariables);

        indexPages(spaceKey, allVariablesToLookFor, marker, silentPageUpdate);
    }

    /**
     * First get all the changed values and add them to the list of variables we need to index
     * This list grows with the number of changed, new or deleted variables
     *
     * @param newVariables new variables
     * @param oldVariables old variables
     * @return list of all changed, new or deleted variables
     */
    private List<NewVariableObject> getAllVariablesToLookFor(List<NewVariableObject> newVariables, List<NewVariableObject> oldVariables) {
        List<NewVariableObject> addedVariables = getNewVariables(newVariables, oldVariables);
        List<NewVariableObject> changedVariables = getChangedVariables(newVariables, oldVariables);
        List<NewVariableObject> deletedVariables = getDeletedVariables(newVariables, oldVariables);
        addedVariables.addAll(changedVariables);
        addedVariables.addAll(deletedVariables);
        return addedVariables;
    }

    /**
     * Saves a new version of a page with the same content as the previous old version
     * This way the page is updated according to the content-properties of every macro on the page
     * and the rendered content that is shown in view-mode is refreshed if silent page update is set
     * to false.
     * If silent page update is true, the content properties are updated, but a new version is not
     * saved. In order to render the changes properly we play this game by reindexing the page.
     *
     * @param spaceKey spacekey
     * @param variables All variables to look for
     * @param marker marker for variables
     * @param isSilentUpdate whether or not we want to save a new page version and notify users or not
     */
    private void indexPages(String spaceKey, List<NewVariableObject> variables, String marker, boolean isSilentUpdate) {
        Iterator<SearchResult> searchResults = doSearch(spaceKey, variables, marker);
        while (searchResults.hasNext()) {
            SearchResult searchResult = searchResults.next();
            Page page = this.pageManager.getPage(searchResult.getSpaceKey(), searchResult.getDisplayTitle());
            if (page != null && page.isCurrent()) {
                updatePage(page, isSilentUpdate);
            }
        }
    }

    /**
     * If we don't need to send a notification to users we don't save a new page version. We manually save the content
     * properties of all the variables on the page to make sure the macros are in sync with the key values.
     * However, we need to re-index the page manually to reflect the new values in the rendered body shown at the front
     * end.
     * If we need to notify users of changed page content we do save a new page and do not re-index manually.
     * @param page page to update
     * @param isSilentUpdate whether or not we are in silent update mode
     */
    private void updatePage(Page page, boolean isSilentUpdate) {
        if (!isSilentUpdate) {
            String bodyAsString = page.getBodyAsString();
            pageManager.saveNewVersion(page, pageToSave -> pageToSave.setBodyAsString(bodyAsString),
                    new DefaultSaveContext(true, true, false, PageUpdateTrigger.EDIT_PAGE));
            Page newPage = pageManager.getPage(page.getId());
            esvContentPropertyUpdater.updatePageProperties(newPage);
        } else {
            esvContentPropertyUpdater.updatePageProperties(page);
            confluenceIndexer.reIndex(page);
        }

    }


    /**
     * Handles the search. Searches in the labels text, content body and filenames. Adds a 'AND'-clause if a space
     * has been specified. If spacekey is empty we search globally.
     * @param spaceKey spacekey
     * @param variables variables to search for
     * @param marker marker for variables
     * @return Iterator over search results
     */
    private Iterator<SearchResult> doSearch(String spaceKey, List<NewVariableObject> variables, String marker) {
        StringBuilder stringBuilder = new StringBuilder();
        for (NewVariableObject variable : variables) {
            stringBuilder.append(marker).append(variable.getKey()).append(" ");
        }
        MultiTextFieldQuery query = new MultiTextFieldQuery(stringBuilder.toString(),
                new HashSet<>(Arrays.asList("labelText", "contentBody", "filename")),
                BooleanOperator.OR);

        HashSet<String> spaceKeys = new HashSet<>();
        spaceKeys.add(spaceKey);

        SearchQuery searchQuery;
        if (spaceKey.isEmpty()) {
            searchQuery = query;
        } else {
            searchQuery = BooleanQuery.andQuery(query, new InSpaceQuery(spaceKeys));
        }
        ISearch search = new ContentSearch(searchQuery, new TitleSort(SearchSort.Order.ASCENDING), 0, 10000);

        try {
            SearchResults searchResults = this.searchManager.search(search);
            return searchResults.iterator();
        } catch (InvalidSearchException e) {
            log.warn("There was an invalid search exception in the when searching the variables on the page", e);
            return new ArrayList<SearchResult>().iterator();
        }
    }

    private List<NewVariableObject> getNewVariables(List<NewVariableObject> newVariables, List<NewVariableObject> oldVariables) {
        return newVariables
                .stream()
                .filter(newVariable -> !oldVariables.contains(newVariable))
                .collect(Collectors.toList());
    }

    private List<NewVariableObject> getDeletedVariables(List<NewVariableObject> newVariables, List<NewVariableObject> oldVariables) {
        List<NewVariableObject> deletedVariables = new ArrayList<>(oldVariables);
        deletedVariables.removeAll(newVariables);
        return deletedVariables;
    }

    private List<NewVariableObject> getChangedVariables(List<NewVariableObject> newVariables, List<NewVariableObject> oldVariables) {
        return oldVariables
                .stream()
                .filter(newVariables::contains)
                .filter(oldVariable -> {
                    NewVariableObject newVariable = newVariables.get(newVariables.indexOf(oldVariable));
                    return ((!oldVariable.getType().equals(newVariable.getType()))
                            || (!oldVariable.getValue().equals(newVariable.getValue())));
                })
                .collect(Collectors.toList());
    }

    private String getMarker(SettingsObject settings) {
        if (settings.isUseMarker()) {
            return settings.getMarker();
        }
        return "";
    }
}
