/*
 * Draws the fixed text "Backdrop" through o5_2.c with no modifier argument;
 * ComposeLambdas.backdropLabel wraps its INSTANCE.
 */
package app.ui;

import e0.o5_2;

public final class BackdropLabel extends fg.k_2 implements eg.p_2 {
   public static final BackdropLabel INSTANCE = new BackdropLabel();

   public BackdropLabel() {
      super(2);
   }

   @Override
   public Object A(Object composerArg, Object changedArg) {
      i0.g_2 composer = (i0.g_2) composerArg;
      int changed = ((Number) changedArg).intValue();
      // Changed 18 gives 18 & 11 = 2, so composer.A() decides whether to take the else branch;
      // changed 1 gives 1 and draws directly.
      if ((changed & 11) != 2 || !composer.A()) {
         o5_2.c("Backdrop", null,
            0L, 0L, null, null, null,
            0L, null, null, 0L,
            0, false, 0, null, null, composer,
            6, 64, 65534);
      } else {
         composer.e();
      }

      return uf.m_2.a;
   }
}
