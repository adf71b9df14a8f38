package fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Builds a tab fragment through its no-arg constructor; its arguments are never null. */
public final class FragmentCreator {
    private FragmentCreator() {
    }

    public static <T extends Fragment> T create(Bundle args, Class<T> cls) {
        T fragment;
        try {
            fragment = cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + cls.getName(), e);
        }
        fragment.setArguments(args != null ? args : new Bundle());
        return fragment;
    }
}
