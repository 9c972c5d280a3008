/*
 * Hook for views that ViewUtils2's tree walk calls apply() on.
 */
package passport.ui.dialog2;

public interface Applyable {
    void apply();
}
