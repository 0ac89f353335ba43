/*
 * Unless the change-mask test and composer.A() both point to the else branch, passes backdropLabel
 * and a DspComposableContent built from the same repository and scope to e0.b_2.c; otherwise it
 * calls composer.e().
 */
package app.ui;

public final class DspComposable extends fg.k_2 implements eg.p_2 {
    public final e0.d0_2 repository;
    public final og.c0_2 scope;

    public DspComposable(e0.d0_2 repository, og.c0_2 scope) {
        super(2);
        this.repository = repository;
        this.scope = scope;
    }

    @Override
    public Object A(Object o, Object o1) {
        i0.g_2 composer = (i0.g_2) o;
        int changed = ((Number) o1).intValue();
        // The mask 11 keeps bits 1, 2 and 8; only the value 2 together with A() returning true
        // leads to the else branch.
        if ((changed & 11) != 2 || !composer.A()) {
            eg.p_2<i0.g_2, Integer, uf.m_2> backdropLabel = ComposeLambdas.backdropLabel;

            p0.a_2 it = g.a_2.o(composer, -819902254, true, new DspComposableContent(this.repository, this.scope));

            e0.b_2.c(backdropLabel, null, (eg.p_2) it, null, z0.p_2.e, 0L, 0.0F, composer, 384, 106);
        } else {
            composer.e();
        }
        return uf.m_2.a;
    }
}
