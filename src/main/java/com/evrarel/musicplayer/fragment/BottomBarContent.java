package com.evrarel.musicplayer.fragment;

import androidx.navigation.NavController;

import i0.h2_2;
import i0.o2_2;
import i0.y1_2;

import java.util.Iterator;

/**
 * Builds a row with two selectable items, for the routes "medialibrary" and "dsp", whose click
 * callbacks are MediaLibraryRouteLambda and DspRouteLambda built on the stored navigator. The
 * three-argument z receives the row scope, the composer and a changed-flags int. It reads the
 * current back stack entry from a state kept through the composer, takes that entry's destination,
 * creates a row node and emits both items. It then makes a final call with a modifier built from
 * 1.0F and true. Both branches return uf.m_2.a.
 */
public final class BottomBarContent extends fg.k_2 implements eg.q_2 {
    public final y3.t_2 navigator;

    public BottomBarContent(y3.t_2 navigator) {
        super(3);
        this.navigator = navigator;
    }

    @Override
    public Object z(Object object, Object object2, Object object3) {
        y.d0_2 rowScope = (y.d0_2) object;
        i0.g_2 composer = (i0.g_2) object2;
        int changed = ((Number) object3).intValue();
        qc.t_2.l(rowScope, "$this$BottomAppBar");
        // By operator precedence this is (changed & 0x51) ^ 0x10, which is zero only when the
        // masked bits equal exactly 0x10. Changed 0x12 masks to 0x10, so if composer.A() is true
        // only composer.e() runs. Changed 0x11 masks to 0x11, so the content is built.
        if ((changed & 0x51 ^ 0x10) == 0 && composer.A()) {
            composer.e();
        } else {
            // observe the current back stack entry as state
            NavController navController = this.navigator;
            qc.t_2.l(navController, "<this>");
            composer.f(-48040520);
            composer.f(-3687241);
            // A new state is built from navController.f() and stored with composer.x only when
            // composer.g() returns the marker i0.g_2.a_2.b. Otherwise the object g() returned is
            // reused as the state.
            Object remembered = composer.g();
            if (remembered == i0.g_2.a_2.b) {
                remembered = h2_2.d(navController.f(), null, 2);
                composer.x(remembered);
            }
            composer.E();
            i0.x0_2 backStackEntryState = (i0.x0_2) remembered;
            i0.j0_2.a(navController, new a4.n_2(navController, backStackEntryState), composer);
            composer.E();
            y3.f_2 currentEntry = (y3.f_2) backStackEntryState.getValue();
            y3.n_2 currentDestination;
            // With no current entry the destination stays null, which makes both selection flags
            // below false.
            if (currentEntry == null) {
                currentDestination = null;
            } else {
                currentDestination = currentEntry.n;
            }
            y3.t_2 controller = this.navigator;
            composer.f(-1989997546);
            u0.f_2.a_2 modifier = u0.f_2.a_2.m;
            j1.n_2 measurePolicy = y.c0_2.a(y.d_2.b, u0.a_2.a_3.e, composer, 0);
            composer.f(1376089335);
            c2.c_2 density = composer.I(l1.g0_2.e_4);
            c2.i_2 layoutDirection = composer.I(l1.g0_2.i_4);
            eg.a_2<k1.a_2> nodeFactory = k1.a_2.a_3.b_4;
            eg.q_2<y1_2<k1.a_2>, i0.g_2, Integer, uf.m_2> materializer = j1.k_2.a(modifier);
            // When K() is not an i0.d_2, i6.b_2.h() runs and throw null raises a
            // NullPointerException, so the node setup below runs only for an i0.d_2.
            if (!(composer.K() instanceof i0.d_2)) {
                i6.b_2.h();
                throw null;
            }
            composer.z();
            if (composer.p()) {
                composer.y(nodeFactory);
            } else {
                composer.s();
            }
            composer.G();
            qc.t_2.l(composer, "composer");
            o2_2.a(composer, measurePolicy, k1.a_2.a_3.e);
            o2_2.a(composer, density, k1.a_2.a_3.d_6);
            y1_2 skippableUpdate = t.e_2.a(composer, layoutDirection, k1.a_2.a_3.f, composer, "composer", composer);
            Integer integer = 0;
            ((p0.b_2) (Object) materializer).z(skippableUpdate, composer, integer);
            composer.f(2058660585);
            composer.f(-326682743);
            y.e0_2 rowScopeInstance = y.e0_2.a;

            // an item is selected when its route is in the current destination's hierarchy
            boolean librarySelected;
            findLibrary: {
                if (currentDestination != null) {
                    // The flag becomes true at the first element of y3.n_2.u(currentDestination)
                    // whose u equals "medialibrary". It is false when no element matches or the
                    // sequence is empty.
                    Iterator<y3.n_2> iterator = y3.n_2.u(currentDestination).iterator();
                    while (true) {
                        int found;
                        if (iterator.hasNext()) {
                            if (!qc.t_2.e(iterator.next().u, "medialibrary")) {
                                continue;
                            }
                            found = 1;
                        } else {
                            found = 0;
                        }
                        if (found == 1) {
                            librarySelected = true;
                            break findLibrary;
                        }
                        break;
                    }
                }
                librarySelected = false;
            }
            MediaLibraryRouteLambda libraryClick = new MediaLibraryRouteLambda(controller);
            e0.k0_2.a(rowScopeInstance, librarySelected, libraryClick, mf.b_2.b_4, null, false, mf.b_2.c_4, false, null, 0L, 0L, composer, 6, 0, 984);

            boolean dspSelected;
            findDsp: {
                if (currentDestination != null) {
                    Iterator<y3.n_2> iterator = y3.n_2.u(currentDestination).iterator();
                    while (true) {
                        int found;
                        if (iterator.hasNext()) {
                            if (!qc.t_2.e(iterator.next().u, "dsp")) {
                                continue;
                            }
                            found = 1;
                        } else {
                            found = 0;
                        }
                        if (found == 1) {
                            dspSelected = true;
                            break findDsp;
                        }
                        break;
                    }
                }
                dspSelected = false;
            }
            DspRouteLambda dspClick = new DspRouteLambda(controller);
            // Same call shape as the library item, with the dsp flag, DspRouteLambda and
            // mf.b_2.d_6 and e_4 in place of b_4 and c_4.
            e0.k0_2.a(rowScopeInstance, dspSelected, dspClick, mf.b_2.d_6, null, false, mf.b_2.e_4, false, null, 0L, 0L, composer, 6, 0, 984);

            y.l0_2.a(rowScopeInstance.a(u0.f_2.a_2.m, 1.0F, true), composer, 0);
            // The six composer.f(int) calls in this branch are matched by six composer.E() calls,
            // with F() among them, so any added or removed step must keep that count and nesting.
            composer.E();
            composer.E();
            composer.F();
            composer.E();
            composer.E();
        }
        return uf.m_2.a;
    }
}
