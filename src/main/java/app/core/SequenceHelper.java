/*
 * Abstract class that adds nothing to SequencesKt__SequencesKt, which it extends.
 */
package app.core;

import kotlin.sequences.SequencesKt__SequencesKt;

public abstract class SequenceHelper extends SequencesKt__SequencesKt {}
