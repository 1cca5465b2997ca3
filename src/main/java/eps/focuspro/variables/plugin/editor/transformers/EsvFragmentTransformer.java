/*
 * Declares an empty class with no fields or methods.
 */
package eps.focuspro.variables.plugin.editor.transformers;

public class EsvFragmentTransformer {
}
