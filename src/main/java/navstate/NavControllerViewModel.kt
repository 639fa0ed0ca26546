package navstate

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavViewModelStoreProvider

/**
 * The view model that e_2.A looks up in a ViewModelStore: it keeps one ViewModelStore per back
 * stack entry id. Navigation's own NavControllerViewModel and its factory are internal.
 */
class NavControllerViewModel : ViewModel(), NavViewModelStoreProvider {
    private val viewModelStores = mutableMapOf<String, ViewModelStore>()

    override fun getViewModelStore(backStackEntryId: String): ViewModelStore =
        viewModelStores.getOrPut(backStackEntryId) { ViewModelStore() }

    override fun onCleared() {
        for (store in viewModelStores.values) store.clear()
        viewModelStores.clear()
    }

    companion object {
        /** Creates the view model for ViewModelProvider. */
        @JvmField
        val c: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = NavControllerViewModel() as T
        }
    }
}
