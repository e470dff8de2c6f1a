/*
 * Kotlin function type marker through FunctionBase, adding no members.
 */
package app.core;

import kotlin.jvm.internal.FunctionBase;

public interface SeekSource extends FunctionBase {
}
