/*
 * Draws the "Filled.Tune" vector through j3_2.b with a modifier that i6.b_2.f builds from
 * u0.f_2.a_2.m. The vector comes from six command runs, each ended by path.a(). It is held in the
 * static g0.d_2.a, so every call and instance shares one object.
 */
package app.ui;

import e0.j3_2;

public final class TuneIcon extends fg.k_2 implements eg.p_2 {
   public static final TuneIcon INSTANCE = new TuneIcon();

   public TuneIcon() {
      super(2);
   }

   @Override
   public Object A(Object composerArg, Object changedArg) {
      i0.g_2 composer = (i0.g_2) composerArg;
      int changed = ((Number) changedArg).intValue();
      // Changed 2 or 18 gives 2 after & 11, which hands the choice to composer.A(). Any other
      // result builds the vector if needed and draws.
      if ((changed & 11) != 2 || !composer.A()) {
         // Build the icon once and cache it.
         d1.d_2 icon = g0.d_2.a;
         if (icon != null) {
            qc.t_2.j(icon);
         } else {
            d1.d_2.a_2 builder = new d1.d_2.a_2("Filled.Tune", 24.0F, 24.0F,
               24.0F, 24.0F, 0L, 0, 96);
            int defaultFillType = d1.n_2.a;
            z0.p_2.a_2 brushCompanion = z0.p_2.b;
            long defaultColor = z0.p_2.c;
            z0.j0_2 fill = new z0.j0_2(defaultColor, null);
            // The six runs open at (3, 17), (3, 5), (13, 21), (7, 9), (21, 13) and (15, 9). Each
            // one must stay between its path.e and path.a() calls to keep its place in the list.
            d1.e_2 path = new d1.e_2(0);
            path.e(3.0F, 17.0F);
            path.f(2.0F);
            path.c(6.0F);
            path.f(-2.0F);
            path.d(3.0F, 17.0F);
            path.a();
            path.e(3.0F, 5.0F);
            path.f(2.0F);
            path.c(10.0F);
            path.d(13.0F, 5.0F);
            path.d(3.0F, 5.0F);
            path.a();
            path.e(13.0F, 21.0F);
            path.f(-2.0F);
            path.c(8.0F);
            path.f(-2.0F);
            path.c(-8.0F);
            path.f(-2.0F);
            path.c(-2.0F);
            path.f(6.0F);
            path.c(2.0F);
            path.a();
            path.e(7.0F, 9.0F);
            path.f(2.0F);
            path.d(3.0F, 11.0F);
            path.f(2.0F);
            path.c(4.0F);
            path.f(2.0F);
            path.c(2.0F);
            path.d(9.0F, 9.0F);
            path.d(7.0F, 9.0F);
            path.a();
            path.e(21.0F, 13.0F);
            path.f(-2.0F);
            path.d(11.0F, 11.0F);
            path.f(2.0F);
            path.c(10.0F);
            path.a();
            path.e(15.0F, 9.0F);
            path.c(2.0F);
            path.d(17.0F, 7.0F);
            path.c(4.0F);
            path.d(21.0F, 5.0F);
            path.c(-4.0F);
            path.d(17.0F, 3.0F);
            path.c(-2.0F);
            path.f(6.0F);
            path.a();
            d1.d_2.a_2.a(builder,
               path.a, 0, "", fill, 1.0F, null, 1.0F,
               1.0F, 0, 2, 1.0F, 0.0F, 0.0F, 0.0F, 14336);
            // Cached only after builder.c() returns, so a build that throws leaves g0.d_2.a null
            // and is retried on the next call.
            icon = builder.c();
            g0.d_2.a = icon;
            // Only the vector is cached. i6.b_2.f still runs on every drawing call, and the
            // trailing 432 and 8 differ from the 48 and 12 the other icons pass.
            qc.t_2.j(icon);
         }

         // Rotated by -90 degrees.
         j3_2.b(icon, null,
            i6.b_2.f(u0.f_2.a_2.m,
               0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -90.0F,
               0.0F, 0L, null, false, 7935), 0L,
            composer, 432, 8);
      } else {
         // Reached only when changed & 11 is 2 and composer.A() is true. Nothing is built or drawn
         // then, so the cache may still be null afterwards.
         composer.e();
      }

      return uf.m_2.a;
   }
}
