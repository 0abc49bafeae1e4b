/*
 * Stand-in for android.arch.lifecycle:viewmodel 1.1.1, which Maven Central does not serve: support-fragment's
 * FragmentActivity (reached by Play services' GoogleApiClient.Builder) implements this interface.
 */
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
