package common

/**
 * Marks a fragment that is a whole screen of its own (the about screen), not a part of one.
 */
interface FragmentComponent
