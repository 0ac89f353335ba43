/*
 * Never emits anything. Its only effect is calling composer.e() under the same condition the other
 * slots use for their else branch.
 */
package app.ui;

public final class EmptyContent extends fg.k_2 implements eg.p_2 {
   public static final EmptyContent INSTANCE = new EmptyContent();

   public EmptyContent() {
      super(2);
   }

   @Override
   public Object A(Object composerArg, Object changedArg) {
      i0.g_2 composer = (i0.g_2) composerArg;
      int changed = ((Number) changedArg).intValue();
      // Nothing to draw; only skip when allowed.
      if ((changed & 11) == 2 && composer.A()) {
         // Runs only when changed & 11 equals 2 (for example changed 2 or 18) and composer.A() is
         // true.
         composer.e();
      }

      return uf.m_2.a;
   }
}
