package util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Loads a drawable resource as the platform inflates it (an animated-vector gives a platform AnimatedVectorDrawable). */
public final class DrawableLoader {
    private DrawableLoader() {
    }

    public static Drawable load(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
