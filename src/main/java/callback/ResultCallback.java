/*
 * Single-method callback interface that receives a result packed in a Bundle.
 */
package callback;

import android.os.Bundle;

public interface ResultCallback {
    void onResult(Bundle result);
}
