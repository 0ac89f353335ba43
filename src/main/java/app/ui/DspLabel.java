/*
 * Draws the label text that i6.b_2.k returns for R.string.dsp and the composer, through o5_2.c.
 */
package app.ui;

import com.evrarel.musicplayer.R;

import e0.o5_2;

public final class DspLabel extends fg.k_2 implements eg.p_2 {
   public static final DspLabel INSTANCE = new DspLabel();

   public DspLabel() {
      super(2);
   }

   @Override
   public Object A(Object composerArg, Object changedArg) {
      i0.g_2 composer = (i0.g_2) composerArg;
      int changed = ((Number) changedArg).intValue();
      // Changed 0 gives 0 & 11 = 0 and draws. Only a result of 2 together with composer.A()
      // returning true reaches composer.e().
      if ((changed & 11) != 2 || !composer.A()) {
         o5_2.c(i6.b_2.k(R.string.dsp, composer),
            null, 0L, 0L, null, null,
            null, 0L, null, null,
            0L, 0, false, 0, null, null, composer,
            0, 64, 65534);
      } else {
         composer.e();
      }

      return uf.m_2.a;
   }
}
