/*
 * Empty final subclass of p0_2 that adds no members and inherits everything.
 */
package compat;

import androidx.core.view.p0_2;

public final class ViewCompatBridge extends p0_2 {
}
