/*
 * Supplies a view outline from the shapeView's x object, with bounds taken by rounding shapeView.r
 * into outlineRect. Nothing is set while shapeView.y is null. Otherwise x is built from y on first
 * use and kept on shapeView for later calls.
 */
package shape;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import b4.j_2;

import com.google.android.material.imageview.ShapeableImageView;

public final class ShapeOutlineProvider extends ViewOutlineProvider {

    public final ShapeableImageView shapeView;
    /**
     * Reused on each call, so getOutline allocates nothing once x exists.
     */
    public final Rect outlineRect = new Rect();

    public ShapeOutlineProvider(ShapeableImageView shapeView) {
        this.shapeView = shapeView;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        if (shapeView.y == null) {
            return;
        }
        if (shapeView.x == null) {
            shapeView.x = new j_2(
                            shapeView.y
            );
        }
        shapeView.r.round(outlineRect);
        shapeView.x.setBounds(outlineRect);
        shapeView.x.getOutline(outline);
    }
}
