package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Stand-in for Fragmentation's ISupportFragment (the library is not served): what the stand-in's
 * transactions and back dispatch ask of a page.
 */
public interface ISupportFragment {

    FragmentAnimator onCreateFragmentAnimator();

    boolean onBackPressedSupport();
}
