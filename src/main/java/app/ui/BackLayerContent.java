/*
 * Draws the fixed text "backLayerContent" through o5_2.c, with a modifier that y.i0_2.f builds
 * from u0.f_2.a_2.m. ComposeLambdas.backLayerContent wraps the shared INSTANCE.
 */
package app.ui;

import e0.o5_2;

public final class BackLayerContent extends fg.k_2 implements eg.p_2 {
   public static final BackLayerContent INSTANCE = new BackLayerContent();

   public BackLayerContent() {
      super(2);
   }

   @Override
   public Object A(Object composerArg, Object changedArg) {
      i0.g_2 composer = (i0.g_2) composerArg;
      int changed = ((Number) changedArg).intValue();
      // 11 is binary 1011. So changed 2 or 6 gives 2 and leaves the choice to composer.A(), while
      // changed 3 gives 3 and always draws.
      if ((changed & 11) != 2 || !composer.A()) {
         o5_2.c("backLayerContent",
            y.i0_2.f(u0.f_2.a_2.m, 0.0F, 1),
            0L, 0L, null, null, null,
            0L, null, null, 0L,
            0, false, 0, null, null, composer, 54,
            64, 65532);
      } else {
         composer.e();
      }

      return uf.m_2.a;
   }
}
