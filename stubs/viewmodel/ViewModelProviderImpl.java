// Stand-in (compile only) for lifecycle's ViewModelProviderImpl, which the lifecycle on the class path (2.3) does not have: nothing in the app runs it.
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import extras.EmptyExtras;
import kotlinref.KClassRef;

public class ViewModelProviderImpl {
    public ViewModelProviderImpl(ViewModelStore store, ViewModelProvider.Factory factory, EmptyExtras defaultCreationExtras) {
    }

    public ViewModel getViewModel(KClassRef modelClass, String key) {
        return null;
    }
}
