package base;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;

/** Base of the app's view models: keeps the application context for preferences and resources. */
public class BaseViewModel extends AndroidViewModel {
    public final Context context;

    public BaseViewModel(Application application) {
        super(application);
        this.context = application;
    }

    public final Context getAppContext() {
        return context;
    }
}
