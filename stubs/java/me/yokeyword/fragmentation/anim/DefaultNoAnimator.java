package me.yokeyword.fragmentation.anim;

/**
 * Stand-in for Fragmentation's DefaultNoAnimator (the library is not served): no animation.
 */
public class DefaultNoAnimator extends FragmentAnimator {
}
