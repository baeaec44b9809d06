/*
 * Task bound to an m instance: b() hands the callback to m's j, and a() passes that callback null.
 */
package com.google.android.gms.internal.d;

import android.os.RemoteException;

final class w extends m.b {
    private final m d;

    w(m outer, m.a callback) {
        // Binds the enclosing m for m.b.
        outer.super();
        d = outer;
        c = callback;
    }

    private final m.a c;

    @Override
    final void b() throws RemoteException {
        d.j.a(c);
    }

    @Override
    protected final void a() {
        c.a(null);
    }
}
