/*
 * Processing an observer calls its onStop; cancelling does nothing.
 */
package app.core;

public class CallbackAdapter implements LifecycleCallback {
  @Override
  public void process(LifecycleObserver event) {
    event.onStop();
  }

  @Override
  public void onCancel(LifecycleObserver cancel) {}
}
