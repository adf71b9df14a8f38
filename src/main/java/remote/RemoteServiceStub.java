/*
 * Abstract Binder implementing RemoteService and IInterface that declares only defaultCode, set to
 * 0 in a static block.
 */
package remote;

import android.os.Binder;
import android.os.IInterface;

public abstract class RemoteServiceStub
    extends Binder
    implements RemoteService, IInterface {

    public static final int defaultCode;

    static {
        defaultCode = 0;
    }
}
