/*
 * Three-argument slot that draws the fixed text "bottomDrawer". Its first argument, typed y.m_2 in
 * ComposeLambdas, is never read.
 */
package app.ui;

import e0.o5_2;

public final class BottomDrawerContent extends fg.k_2 implements eg.q_2 {
   public static final BottomDrawerContent INSTANCE = new BottomDrawerContent();

   public BottomDrawerContent() {
      super(3);
   }

   @Override
   public Object z(Object scope, Object composerArg, Object changedArg) {
      i0.g_2 composer = (i0.g_2) composerArg;
      int changed = ((Number) changedArg).intValue();
      // 81 is binary 1010001 and the expected value is 16. Changed 16 or 18 gives 16 and consults
      // composer.A(), while changed 17 gives 17 and draws.
      if ((changed & 81) != 16 || !composer.A()) {
         o5_2.c("bottomDrawer",
            null, 0L, 0L, null, null,
            null, 0L, null, null,
            0L, 0, false, 0, null, null, composer,
            6, 64, 65534);
      } else {
         composer.e();
      }

      return uf.m_2.a;
   }
}
