/*
 * Draws the "Filled.LibraryMusic" vector through j3_2.b with a null second argument. On a call
 * with no cached vector, it builds three command runs on a d1.e_2, each ended by path.a(). The
 * result goes into the static g0.b_2.a, which every call and instance shares. Later calls go
 * straight to qc.t_2.j and j3_2.b.
 */
package app.ui;

import e0.j3_2;

public final class LibraryMusicIcon extends fg.k_2 implements eg.p_2 {
   public static final LibraryMusicIcon INSTANCE = new LibraryMusicIcon();

   public LibraryMusicIcon() {
      super(2);
   }

   @Override
   public Object A(Object composerArg, Object changedArg) {
      i0.g_2 composer = (i0.g_2) composerArg;
      int changed = ((Number) changedArg).intValue();
      if ((changed & 11) != 2 || !composer.A()) {
         // Build the icon once and cache it.
         d1.d_2 icon = g0.b_2.a;
         if (icon != null) {
            qc.t_2.j(icon);
         } else {
            d1.d_2.a_2 builder = new d1.d_2.a_2("Filled.LibraryMusic",
               24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, 96);
            int defaultFillType = d1.n_2.a;
            z0.p_2.a_2 brushCompanion = z0.p_2.b;
            long defaultColor = z0.p_2.c;
            z0.j0_2 fill = new z0.j0_2(defaultColor, null);
            // path.a is the node list. The builder call below reads it, and nodes are also added
            // to it directly.
            d1.e_2 path = new d1.e_2(0);
            path.e(20.0F, 2.0F);
            path.d(8.0F, 2.0F);
            path.b(-1.1F, 0.0F, -2.0F, 0.9F, -2.0F, 2.0F);
            path.f(12.0F);
            path.b(0.0F, 1.1F, 0.9F, 2.0F, 2.0F, 2.0F);
            path.c(12.0F);
            path.b(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
            path.d(22.0F, 4.0F);
            path.b(0.0F, -1.1F, -0.9F, -2.0F, -2.0F, -2.0F);
            path.a();
            path.e(18.0F, 7.0F);
            path.c(-3.0F);
            path.f(5.5F);
            path.b(0.0F, 1.38F, -1.12F, 2.5F, -2.5F, 2.5F);
            // These two nodes are added to path.a directly, not through a path method. Their place
            // between the surrounding path.b calls sets their position in drawing order.
            d1.g_2.h_2 curve = new d1.g_2.h_2(10.0F, 13.88F, 10.0F, 12.5F);
            path.a.add(curve);
            d1.g_2.p_2 relativeCurve = new d1.g_2.p_2(1.12F, -2.5F, 2.5F, -2.5F);
            path.a.add(relativeCurve);
            path.b(0.57F, 0.0F, 1.08F, 0.19F, 1.5F, 0.51F);
            path.d(14.0F, 5.0F);
            path.c(4.0F);
            path.f(2.0F);
            path.a();
            path.e(4.0F, 6.0F);
            path.d(2.0F, 6.0F);
            path.f(14.0F);
            path.b(0.0F, 1.1F, 0.9F, 2.0F, 2.0F, 2.0F);
            path.c(14.0F);
            path.f(-2.0F);
            path.d(4.0F, 20.0F);
            path.d(4.0F, 6.0F);
            path.a();
            d1.d_2.a_2.a(builder,
               path.a, 0, "", fill, 1.0F, null, 1.0F, 1.0F, 0,
               2, 1.0F, 0.0F, 0.0F, 0.0F, 14336);
            // The cache is assigned only after builder.c() returns. If building throws, g0.b_2.a
            // stays null and the next call tries again.
            icon = builder.c();
            g0.b_2.a = icon;
            qc.t_2.j(icon);
         }

         // The second argument is null here, unlike the "Close" and "Menu" strings in CloseIcon
         // and MenuIcon.
         j3_2.b(icon, null, null,
            0L, composer, 48, 12);
      } else {
         composer.e();
      }

      return uf.m_2.a;
   }
}
