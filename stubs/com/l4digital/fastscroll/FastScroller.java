// Stand-in for com.l4digital.fastscroll.FastScroller (L4Digital FastScroll, not on Maven Central): only the section interface the adapters implement.
package com.l4digital.fastscroll;

public class FastScroller {

    public interface SectionIndexer {
        CharSequence getSectionText(int position);
    }
}
