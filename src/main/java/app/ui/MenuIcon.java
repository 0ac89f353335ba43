/*
 * Draws the "Filled.Menu" vector through j3_2.b with "Menu" as the second argument. The vector
 * comes from three command runs and is kept in the static g0.c_2.a, so every call and instance
 * shares one object.
 */
package app.ui;

import e0.j3_2;

public final class MenuIcon extends fg.k_2 implements eg.p_2 {
   public static final MenuIcon INSTANCE = new MenuIcon();

   public MenuIcon() {
      super(2);
   }

   @Override
   public Object A(Object composerArg, Object changedArg) {
      i0.g_2 composer = (i0.g_2) composerArg;
      int changed = ((Number) changedArg).intValue();
      if ((changed & 11) != 2 || !composer.A()) {
         f0.a_2 filledIcons = f0.a_2.a;
         // Build the icon once and cache it.
         d1.d_2 icon = g0.c_2.a;
         if (icon != null) {
            qc.t_2.j(icon);
         } else {
            d1.d_2.a_2 builder = new d1.d_2.a_2("Filled.Menu",
               24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, 96);
            int defaultFillType = d1.n_2.a;
            z0.p_2.a_2 brushCompanion = z0.p_2.b;
            long defaultColor = z0.p_2.c;
            z0.j0_2 fill = new z0.j0_2(defaultColor, null);
            // Each of the three runs opens with path.e and ends with path.a(). The first two
            // repeat the same c, f, d, f steps shifted by 5 in y (18 to 13 and 16 to 11). The
            // third starts at (3, 6) with a different step order.
            d1.e_2 path = new d1.e_2(0);
            path.e(3.0F, 18.0F);
            path.c(18.0F);
            path.f(-2.0F);
            path.d(3.0F, 16.0F);
            path.f(2.0F);
            path.a();
            path.e(3.0F, 13.0F);
            path.c(18.0F);
            path.f(-2.0F);
            path.d(3.0F, 11.0F);
            path.f(2.0F);
            path.a();
            path.e(3.0F, 6.0F);
            path.f(2.0F);
            path.c(18.0F);
            path.d(21.0F, 6.0F);
            path.d(3.0F, 6.0F);
            path.a();
            d1.d_2.a_2.a(builder,
               path.a, 0, "", fill, 1.0F, null, 1.0F, 1.0F,
               0, 2, 1.0F, 0.0F, 0.0F, 0.0F, 14336);
            icon = builder.c();
            // Stored only after builder.c() succeeds, so a failed build leaves the cache null for
            // a retry.
            g0.c_2.a = icon;
            qc.t_2.j(icon);
         }

         // Unlike LibraryMusicIcon and TuneIcon, which pass null, this passes "Menu" as the second
         // argument.
         j3_2.b(icon, "Menu", null,
            0L, composer, 48, 12);
      } else {
         composer.e();
      }

      return uf.m_2.a;
   }
}
