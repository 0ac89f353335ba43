/*
 * Same shape as ScopeLaunchAction, but l hands vb.g_2.r a new SecondScopeLaunchBody for the
 * repository along with the held scope.
 */
package app.ui;

public final class SecondScopeLaunchAction extends fg.k_2 implements eg.a_2 {
    public final og.c0_2 scope;
    public final e0.d0_2 repository;

    public SecondScopeLaunchAction(og.c0_2 scope, e0.d0_2 repository) {
        super(0);
        this.scope = scope;
        this.repository = repository;
    }

    @Override
    public Object l() {
        vb.g_2.r(this.scope, null, 0, new SecondScopeLaunchBody(this.repository, null), 3, null);
        return uf.m_2.a;
    }
}
