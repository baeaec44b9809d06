// Stand-in for the Play services internal class that w, x and y extend (not served here): only the
// members they use.
package com.google.android.gms.internal.d;

import android.os.RemoteException;

class m {
    /** What a call hands its result to. */
    interface a {
        void a(Object result);
    }

    /** The service the calls go to. */
    interface e {
        void a(a callback) throws RemoteException;

        void b(a callback) throws RemoteException;

        void a(String first, String second, boolean flag, a callback) throws RemoteException;
    }

    e j;

    /** One call: b() makes it, a() completes it when it can't be made. */
    abstract class b {
        abstract void b() throws RemoteException;

        protected abstract void a();
    }
}
