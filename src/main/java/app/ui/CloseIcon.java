/*
 * Draws the icon named "Filled.Close" through j3_2.b, with "Close" as the second argument. Unlike
 * the other icons, its outline is a plain list of d1.g_2 nodes rather than calls on a d1.e_2
 * builder. The finished vector lives in the static g0.a_2.a, so every call and instance shares one
 * object.
 */
package app.ui;

import e0.j3_2;

import java.util.ArrayList;
import java.util.List;

public final class CloseIcon extends fg.k_2 implements eg.p_2 {
   public static final CloseIcon INSTANCE = new CloseIcon();

   public CloseIcon() {
      super(2);
   }

   @Override
   public Object A(Object composerArg, Object changedArg) {
      i0.g_2 composer = (i0.g_2) composerArg;
      int changed = ((Number) changedArg).intValue();
      if ((changed & 11) != 2 || !composer.A()) {
         f0.a_2 filledIcons = f0.a_2.a;
         // Build the icon once and cache it.
         d1.d_2 icon = g0.a_2.a;
         // A non-null g0.a_2.a skips all building. Both branches still pass the icon to qc.t_2.j
         // before j3_2.b.
         if (icon != null) {
            qc.t_2.j(icon);
         } else {
            d1.d_2.a_2 builder = new d1.d_2.a_2("Filled.Close",
               24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, 96);
            int defaultFillType = d1.n_2.a;
            z0.p_2.a_2 brushCompanion = z0.p_2.b;
            long defaultColor = z0.p_2.c;
            z0.j0_2 fill = new z0.j0_2(defaultColor, null);
            // Twelve points, one d1.g_2.f_2 then eleven d1.g_2.e_2, go in drawing order and end
            // with d1.g_2.b_2.c. They are point-symmetric about (12, 12); for example (19, 6.41)
            // and (5, 17.59) average to (12, 12), so mirrored edits keep that shape.
            List nodes = new ArrayList();
            nodes.add(new d1.g_2.f_2(19.0F, 6.41F));
            nodes.add(new
                d1.g_2.e_2(17.59F, 5.0F));
            nodes.add(new
                d1.g_2.e_2(12.0F, 10.59F));
            nodes.add(new
                d1.g_2.e_2(6.41F, 5.0F));
            nodes.add(new
                d1.g_2.e_2(5.0F, 6.41F));
            nodes.add(new
                d1.g_2.e_2(10.59F, 12.0F));
            nodes.add(new
                d1.g_2.e_2(5.0F, 17.59F));
            nodes.add(new
                d1.g_2.e_2(6.41F, 19.0F));
            nodes.add(new
                d1.g_2.e_2(12.0F, 13.41F));
            nodes.add(new
                d1.g_2.e_2(17.59F, 19.0F));
            nodes.add(new d1.g_2.e_2(19.0F, 17.59F));
            nodes.add(new
                d1.g_2.e_2(13.41F, 12.0F));
            nodes.add(d1.g_2.b_2.c);
            d1.d_2.a_2.a(builder,
               nodes, 0, "", fill, 1.0F, null, 1.0F, 1.0F, 0, 2,
               1.0F, 0.0F, 0.0F, 0.0F, 14336);
            icon = builder.c();
            // Written only after builder.c() returns, so a build that throws leaves the field null
            // and the next call builds again.
            g0.a_2.a = icon;
            qc.t_2.j(icon);
         }

         // "Close" is passed where LibraryMusicIcon and TuneIcon pass null.
         j3_2.b(icon, "Close", null,
            0L, composer, 48, 12);
      } else {
         composer.e();
      }

      return uf.m_2.a;
   }
}
