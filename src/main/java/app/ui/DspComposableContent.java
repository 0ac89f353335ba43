/*
 * Chooses one of two icon buttons from the repository's state. When e() reports Concealed it
 * passes a ScopeLaunchAction and concealedIcon to i3_2.a, otherwise a SecondScopeLaunchAction and
 * revealedIcon; both actions are built from the same scope and repository held here, which
 * DspComposable supplies.
 */
package app.ui;

import e0.i3_2;

public final class DspComposableContent extends fg.k_2 implements eg.p_2 {
    public final e0.d0_2 repository;
    public final og.c0_2 scope;

    public DspComposableContent(e0.d0_2 repository, og.c0_2 scope) {
        super(2);
        this.repository = repository;
        this.scope = scope;
    }

    @Override
    public Object A(Object o, Object o1) {
        i0.g_2 composer = (i0.g_2) o;
        int changed = ((Number) o1).intValue();
        if ((changed & 11) != 2 || !composer.A()) {
            // The icon button toggles between the concealed and revealed backdrop.
            if (repository.e() == e0.e0_2.Concealed) {
                // Each branch opens with f and its own distinct number and closes with E, so the
                // calls stay matched whichever branch runs.
                composer.f(-1710727152);
                ScopeLaunchAction action = new ScopeLaunchAction(this.scope, this.repository);
                i3_2.a(action, null, false, null, ComposeLambdas.concealedIcon, composer, 0, 14);
                composer.E();
            } else {
                composer.f(-1710726671);
                SecondScopeLaunchAction action = new SecondScopeLaunchAction(this.scope, this.repository);
                i3_2.a(action, null, false, null, ComposeLambdas.revealedIcon, composer, 0, 14);
                composer.E();
            }
        } else {
            composer.e();
        }
        return uf.m_2.a;
    }
}
