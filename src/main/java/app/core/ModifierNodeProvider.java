/*
 * Interface whose implementations expose a ModifierNode through getNode.
 */
package app.core;

public interface ModifierNodeProvider extends androidx.compose.ui.c.b {
    ModifierNode getNode();
}
