/*
 * Holds one static wrapper per content class. Each one passes that class's INSTANCE to g.a_2.p,
 * together with its own negative integer key and false. The first read of any field runs the whole
 * static initializer, which also initializes every content class named here. Two-argument content
 * (composer, changed) is typed eg.p_2; the one three-argument slot is typed eg.q_2.
 */
package app.ui;

/**
 * Shared composable lambda instances, one per content slot.
 */
public final class ComposeLambdas {
   public static final ComposeLambdas INSTANCE = new ComposeLambdas();
   /**
    * The cast through the raw eg.p_2 type is unchecked, so the compiler does not verify the
    * i0.g_2, Integer and uf.m_2 type arguments.
    */
   public static eg.p_2<i0.g_2, Integer, uf.m_2> libraryMusicIcon = (eg.p_2<i0.g_2, Integer, uf.m_2>) (eg.p_2) g.a_2.p(-985536122, false, LibraryMusicIcon.INSTANCE);
   public static eg.p_2<i0.g_2, Integer, uf.m_2> mediaLibraryLabel = (eg.p_2<i0.g_2, Integer, uf.m_2>) (eg.p_2) g.a_2.p(-985536348, false, MediaLibraryLabel.INSTANCE);
   public static eg.p_2<i0.g_2, Integer, uf.m_2> tuneIcon = (eg.p_2<i0.g_2, Integer, uf.m_2>) (eg.p_2) g.a_2.p(-985534944, false, TuneIcon.INSTANCE);
   public static eg.p_2<i0.g_2, Integer, uf.m_2> dspLabel = (eg.p_2<i0.g_2, Integer, uf.m_2>) (eg.p_2) g.a_2.p(-985542145, false, DspLabel.INSTANCE);
   public static eg.p_2<i0.g_2, Integer, uf.m_2> emptyContent = (eg.p_2<i0.g_2, Integer, uf.m_2>) (eg.p_2) g.a_2.p(-985537036, false, EmptyContent.INSTANCE);
   /**
    * Typed eg.q_2 with y.m_2 first because BottomDrawerContent.z takes three arguments, and it
    * ignores the first.
    */
   public static eg.q_2<y.m_2, i0.g_2, Integer, uf.m_2> bottomDrawerContent = (eg.q_2<y.m_2, i0.g_2, Integer, uf.m_2>) (eg.q_2) g.a_2.p(-985541214, false, BottomDrawerContent.INSTANCE);
   public static eg.p_2<i0.g_2, Integer, uf.m_2> backdropLabel = (eg.p_2<i0.g_2, Integer, uf.m_2>) (eg.p_2) g.a_2.p(-985538718, false, BackdropLabel.INSTANCE);
   public static eg.p_2<i0.g_2, Integer, uf.m_2> menuIcon = (eg.p_2<i0.g_2, Integer, uf.m_2>) (eg.p_2) g.a_2.p(-985539020, false, MenuIcon.INSTANCE);
   public static eg.p_2<i0.g_2, Integer, uf.m_2> closeIcon = (eg.p_2<i0.g_2, Integer, uf.m_2>) (eg.p_2) g.a_2.p(-985546726, false, CloseIcon.INSTANCE);
   public static eg.p_2<i0.g_2, Integer, uf.m_2> backLayerContent = (eg.p_2<i0.g_2, Integer, uf.m_2>) (eg.p_2) g.a_2.p(-985546137, false, BackLayerContent.INSTANCE);
}
