package panel;

import android.view.View;

/** The heart-rate panel of a live ECG screen: hidden until the screen is in use, then shown. */
public final class EcgPanel {
    public final View root;

    private EcgPanel(View root) {
        this.root = root;
    }

    public static EcgPanel attach(View root) {
        return new EcgPanel(root);
    }

    public void start() {
        root.setVisibility(View.VISIBLE);
    }
}
