/*
 * Holds layout parameters for a CoordinatorLayout child: gravity, anchor, keyline, inset and dodge
 * edges, and an optional LayoutBehavior. The XML constructor reads the styled attributes, resolves
 * any layout_behavior class name, creates the behavior by reflection with a per-thread cached
 * constructor, and then attaches it. setBehavior swaps behaviors, detaching the old one before
 * attaching the new one. The copy constructors pass only the superclass size and margin values
 * through.
 */
package app.coordinator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.R;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {

    public LayoutBehavior behavior;
    public boolean didBlockInteraction = false;
    public View anchorView;
    public View dodgeView;
    public int gravity = 0;
    public int anchorGravity = 0;
    /**
     * -1 marks an unset keyline and an unset anchor id.
     */
    public int keyline = -1;
    public int anchorId = -1;
    public int insetEdge = 0;
    public int dodgeInsetEdges = 0;
    public int anchorLeft;
    public int anchorTop;
    public final Rect insetRect = new Rect();
    public boolean hasBehavior = false;
    public boolean dodgeLeft;
    public boolean dodgeRight;

    public CoordinatorLayoutParams() {
        // -2 is WRAP_CONTENT for both width and height.
        super(-2, -2);
    }

    public CoordinatorLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CoordinatorLayout_Layout);
        this.gravity = typedArray.getInteger(R.styleable.CoordinatorLayout_Layout_android_layout_gravity, 0);
        this.anchorId = typedArray.getResourceId(R.styleable.CoordinatorLayout_Layout_layout_anchor, -1);
        this.anchorGravity = typedArray.getInteger(R.styleable.CoordinatorLayout_Layout_layout_anchorGravity, 0);
        this.keyline = typedArray.getInteger(R.styleable.CoordinatorLayout_Layout_layout_keyline, -1);
        this.insetEdge = typedArray.getInt(R.styleable.CoordinatorLayout_Layout_layout_insetEdge, 0);
        this.dodgeInsetEdges = typedArray.getInt(R.styleable.CoordinatorLayout_Layout_layout_dodgeInsetEdges, 0);
        // hasBehavior becomes true whenever the attribute is present, even if its value is empty
        // and behavior stays null.
        this.hasBehavior = typedArray.hasValue(R.styleable.CoordinatorLayout_Layout_layout_behavior);
        if (this.hasBehavior) {
            String name = typedArray.getString(R.styleable.CoordinatorLayout_Layout_layout_behavior);
            LayoutBehavior parsed;
            if (TextUtils.isEmpty(name)) {
                parsed = null;
            } else {
                // Resolve relative and short class names to a full class name
                if (name.startsWith(".")) {
                    name = context.getPackageName() + name;
                } else if (name.indexOf('.') < 0) {
                    String widgetPackage = CoordinatorLayout.G;
                    if (!TextUtils.isEmpty(widgetPackage)) {
                        name = widgetPackage + "." + name;
                    }
                }
                try {
                    // Constructors are cached per thread by class name
                    ThreadLocal constructors = CoordinatorLayout.I;
                    Map map = (Map) constructors.get();
                    if (map == null) {
                        map = new HashMap<>();
                        constructors.set(map);
                    }
                    Constructor constructor = (Constructor) map.get(name);
                    if (constructor == null) {
                        // The class is loaded through the context's class loader without being
                        // initialized, and its public constructor with the CoordinatorLayout.H
                        // signature is looked up.
                        constructor = Class.forName(name, false, context.getClassLoader())
                                .getConstructor(CoordinatorLayout.H);
                        constructor.setAccessible(true);
                        map.put(name, constructor);
                    }
                    // The behavior receives the same context and attributes as these params.
                    parsed = (LayoutBehavior) constructor.newInstance(context, attributeSet);
                } catch (Exception e) {
                    // Any failure, such as a missing class, no matching constructor or a throwing
                    // constructor, aborts inflation with the class name in the message.
                    throw new RuntimeException("Could not inflate Behavior subclass " + name, e);
                }
            }
            this.behavior = parsed;
        }
        // The behavior is attached only after all attributes are read, so onAttachedToParams sees
        // gravity, anchor and keyline already set.
        typedArray.recycle();
        LayoutBehavior behavior = this.behavior;
        if (behavior != null) {
            behavior.onAttachedToParams(this);
        }
    }

    /**
     * Only the superclass size and margins are copied; gravity, anchor, behavior and the other
     * fields keep their defaults.
     */
    public CoordinatorLayoutParams(CoordinatorLayoutParams coordinatorLayoutParams) {
        super(coordinatorLayoutParams);
    }

    public CoordinatorLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
    }

    public CoordinatorLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }
    /**
     * Edge 0 reads dodgeLeft, edge 1 reads dodgeRight, and any other value returns false.
     */
    public final boolean isDodgeEdgeSet(int n) {
        if (n != 0) {
            if (n != 1) {
                return false;
            }
            return this.dodgeRight;
        }
        return this.dodgeLeft;
    }

    /**
     * Passing the current instance does nothing. Passing null still sets hasBehavior to true.
     */
    public final void setBehavior(LayoutBehavior behavior) {
        LayoutBehavior behavior2 = this.behavior;
        if (behavior2 != behavior) {
            if (behavior2 != null) {
                behavior2.onDetachedFromParams();
            }
            this.behavior = behavior;
            this.hasBehavior = true;
            if (behavior != null) {
                behavior.onAttachedToParams(this);
            }
        }
    }
}
