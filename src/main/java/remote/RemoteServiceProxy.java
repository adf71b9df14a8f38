/*
 * Wraps a remote IBinder as a RemoteService and sends raw transactions through it. transact sends
 * data under the given code with flags 0, so the call blocks until the reply arrives, then
 * rethrows any exception the remote side wrote into the reply.
 */
package remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteServiceProxy
    implements RemoteService, IInterface {

    public final IBinder remote;

    public RemoteServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    /**
     * Takes ownership of data, which is recycled in every case. The caller must recycle the
     * returned reply.
     */
    public final Parcel transact(Parcel data, int code) throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException failure) {
            reply.recycle();
            /* Pass exception to the caller. */
            throw failure;
        } finally {
            data.recycle();
        }
        /* Let the caller finish with reply. */
        return reply;
    }
}
