/*
 * Task bound to an m instance holding two strings, a flag and a callback; b() forwards all four,
 * in constructor order, to m's j, and a() passes the callback null.
 */
package com.google.android.gms.internal.d;

import android.os.RemoteException;

final class y extends m.b {
    private final m g;
    private final String c;
    private final String d;
    private final boolean e;
    private final m.a f;

    y(m outer, String first, String second, boolean flag, m.a callback) {
        outer.super();
        g = outer;
        c = first;
        d = second;
        e = flag;
        f = callback;
    }

    @Override
    final void b() throws RemoteException {
        g.j.a(c, d, e, f);
    }

    @Override
    protected final void a() {
        f.a(null);
    }
}
