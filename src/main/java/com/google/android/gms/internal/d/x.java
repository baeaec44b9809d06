/*
 * Task bound to an m instance whose b() hands the callback to j.b on m; a() passes it null.
 */
package com.google.android.gms.internal.d;

import android.os.RemoteException;

final class x extends m.b {
    private final m d;
    private final m.a c;

    x(m outer, m.a callback) {
        outer.super();
        d = outer;
        c = callback;
    }

    @Override
    final void b() throws RemoteException {
        d.j.b(c);
    }

    @Override
    protected final void a() {
        c.a(null);
    }
}
