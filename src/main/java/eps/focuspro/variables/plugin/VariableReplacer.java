package eps.focuspro.variables.plugin;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.confluence.util.velocity.VelocityUtils;

import eps.focuspro.variables.plugin.configuration.VariablesCombinater;
import eps.focuspro.variables.plugin.configuration.persistence.SettingsEntityAccessor;
import eps.focuspro.variables.plugin.configuration.persistence.objects.NewVariableObject;
import eps.focuspro.variables.plugin.configuration.persistence.objects.SettingsObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.ahocorasick.trie.Emit;
import org.ahocorasick.trie.Trie;

/**
 * General class to provide an AhoCorasick search; also contains functionality to replace the Strings
 */
public class VariableReplacer {
    private VariablesCombinater variablesCombinater;
    private SettingsEntityAccessor settingsEntityAccessor;

    public VariableReplacer(VariablesCombinater variablesCombinater, SettingsEntityAccessor settingsEntityAccessor) {
        this.variablesCombinater = variablesCombinater;
        this.settingsEntityAccessor = settingsEntityAccessor;
    }

    /**
     * Returns the variable matches found in the input, used for images
     *
     * @param input   for the transformation
     * @param spaceKey current spaceKey
     * @param ceo current contentEntityObject
     * @return matches of the marked text variables in the input
     */
    public Collection<Emit> getEmitsForImage(String input, String spaceKey, ContentEntityObject ceo) {
        SettingsObject settings = settingsEntityAccessor.getSettings();
        List<NewVariableObject> variables = variablesCombinater.compute(ceo, spaceKey);
        // Keys are built by markVariablesText for every variable type, so user variables are
        // matched by key too.
        return getEmits(input, markVariablesText(variables, settings));
    }

    /**
     * Replaces Variables to be used for View
     *
     * @param input   for the transformation
     * @param ceo content entity object
     * @param spaceKey current spaceKey
     * @return transformed input with replacements
     */
    public String replaceVariableForView(String input, ContentEntityObject ceo, String spaceKey) {
        List<NewVariableObject> variableObjectList = this.variablesCombinater.compute(ceo, spaceKey);
        List<NewVariableObject> textVariables = getVariablesOfType(variableObjectList, NewVariableObject.VariableType.TEXT);
        List<NewVariableObject> userVariables = getVariablesOfType(variableObjectList, NewVariableObject.VariableType.USER);
        // Text and user variables together get backslash-escaped forms.
        List<NewVariableObject> completeVariables = new ArrayList<>(textVariables);
        completeVariables.addAll(userVariables);
        SettingsObject settings = settingsEntityAccessor.getSettings();

        Map<String, String> mappedUserReplacements = markVariablesUser(userVariables, settings);
        Map<String, String> mappedTextReplacements = markVariablesText(textVariables, settings);
        // Only text values are HTML-encoded; user values are already rendered HTML from the
        // velocity template.
        mappedTextReplacements.replaceAll((key, value) -> HtmlUtil.htmlEncode(value));
        // Maps marker + "\" + key back to marker + key, so an escaped variable shows its literal
        // name instead of its value.
        Map<String, String> mappedBackslashVariables = getVariableswithBackslash(completeVariables, settings);

        // putAll order matters: on equal keys, text replacements override user ones and escaped
        // forms override both.
        mappedUserReplacements.putAll(mappedTextReplacements);
        mappedUserReplacements.putAll(mappedBackslashVariables);

        return replaceVariables(input, mappedUserReplacements);
    }

    /**
     * Responsible for replacing Esv Variables for plugins like the search
     *
     * @param input      any text input to be transformed
     * @param ceo contentEntityObject (can be a BlogPost or Page Confluence Object)
     * @param spaceKey current spaceKey
     * @return transformed String
     */
    String replaceVariableForExtractor(String input, ContentEntityObject ceo, String spaceKey) {
        List<NewVariableObject> variableObjectList = this.variablesCombinater.compute(ceo, spaceKey);
        SettingsObject settings = settingsEntityAccessor.getSettings();
        return replaceVariables(input, markVariablesText(variableObjectList, settings));
    }

    private List<NewVariableObject> getVariablesOfType(List<NewVariableObject> variableObjectList,
                                                       NewVariableObject.VariableType type) {
        // Keeps only variables whose type equals the given type.
        return variableObjectList.stream().filter(variable -> variable.getType().equals(type)).collect(Collectors.toList());
    }

    /**
     * Generic replace method to replace variables based of a map lookup (Key: Variable, Value: Desired Replacement)
     *
     * @param input     any text input to be transformed
     * @param variables Map with Keys as Variables and values as their replacements
     * @return transformed String
     */
    private String replaceVariables(String input, Map<String, String> variables) {
        // Returns input unchanged for null, empty input or no variables, so no trie is built.
        if (variables.isEmpty() || input == null || input.isEmpty()) {
            return input;
        }

        Collection<Emit> emits = getEmits(input, variables);

        StringBuilder sb = new StringBuilder();
        int prevIndex = 0;
        for (Emit emit : emits) {
            final int matchIndex = emit.getStart();
            sb.append(input, prevIndex, matchIndex);
            sb.append(variables.get(emit.getKeyword()));
            // Emit end is inclusive: "a $x b" matches "$x" at 2..3, so copying resumes at 4.
            prevIndex = emit.getEnd() + 1;
        }
        sb.append(input.substring(prevIndex));

        return sb.toString();
    }

    private Collection<Emit> getEmits(String input, Map<String, String> variables) {
        // Overlapping matches are dropped, so each span of input is replaced at most once; the
        // longer keyword wins, so "\" forms are not partly replaced.
        Trie.TrieBuilder builder = Trie.builder().ignoreOverlaps();
        builder.addKeywords(variables.keySet());
        Trie trie = builder.build();
        return trie.parseText(input);
    }

    private Map<String, String> markVariablesText(List<NewVariableObject> variableObjectList, SettingsObject settings) {
        final String marker = getMarker(settings);
        return variableObjectList.stream()
                .collect(Collectors.toMap(variable -> marker + variable.getKey(), NewVariableObject::getValue));
    }

    private Map<String, String> markVariablesUser(List<NewVariableObject> variableObjectList,
                                                  SettingsObject settings) {
        final String marker = getMarker(settings);
        // Returns a mutable map because the caller adds further entries to it.
        if (variableObjectList.isEmpty()) {
            return new HashMap<>();
        }
        return variableObjectList.stream()
                .collect(Collectors.toMap(variable -> marker + variable.getKey(),
                        variable -> getUserTextValue(variable.getValue())));
    }

    private Map<String, String> getVariableswithBackslash(List<NewVariableObject> variables, SettingsObject settings) {
        final String marker = getMarker(settings);
        return variables.stream()
                .collect(Collectors.toMap(variable -> marker + "\\" + variable.getKey(),
                        variable -> marker + variable.getKey()));
    }

    private String getUserTextValue(String variableValue) {
        final ConfluenceUser user = AuthenticatedUserThreadLocal.get();

        // The value is expected as "Full Name(user)": split gives parts[0] "Full Name" and
        // parts[1] "user".
        String[] parts = variableValue.split("[()]");
        try {
            Map<String, Object> context = new HashMap<>();
            context.put("name", parts[1]);
            context.put("fullName", parts[0]);
            context.put("isCurrentUser", user != null && user.getName().equals(parts[1]));
            return VelocityUtils.getRenderedTemplate("velocity/general/user-picker.vm", context);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return variableValue;
        }
    }

    /**
     * With the marker disabled, keys are the bare variable keys.
     */
    private String getMarker(SettingsObject settings) {
        String marker = "";
        if (settings.isUseMarker()) {
            marker = settings.getMarker();
        }
        return marker;
    }
}
