/*
 * Stand-in for android.arch.lifecycle:viewmodel 1.1.1, which Maven Central does not serve (see ViewModelStoreOwner).
 */
package android.arch.lifecycle;

public class ViewModelStore {
    /**
     * Empty here, while the library's clear() clears each stored ViewModel.
     */
    public final void clear() {
    }
}
