// Stand-in for the IDE platform's Application.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;

import java.util.concurrent.Future;

public interface Application extends ComponentManager {
  <T> T runReadAction(Computable<T> computation);

  void runReadAction(Runnable action);

  <T, E extends Throwable> T runReadAction(ThrowableComputable<T, E> computation) throws E;

  <T> T runWriteAction(Computable<T> computation);

  void runWriteAction(Runnable action);

  <T, E extends Throwable> T runWriteAction(ThrowableComputable<T, E> computation) throws E;

  void invokeLater(Runnable runnable);

  void invokeLater(Runnable runnable, ModalityState state);

  void invokeAndWait(Runnable runnable);

  void invokeAndWait(Runnable runnable, ModalityState state);

  Future<?> executeOnPooledThread(Runnable action);

  <T> Future<T> executeOnPooledThread(java.util.concurrent.Callable<T> action);

  boolean isDispatchThread();

  boolean isReadAccessAllowed();

  boolean isWriteAccessAllowed();

  boolean isUnitTestMode();

  boolean isHeadlessEnvironment();

  void assertIsDispatchThread();

  void assertReadAccessAllowed();

  /** Runs later on Swing's event thread unless the condition has become true by then. */
  default void invokeLater(Runnable runnable, com.intellij.openapi.util.Condition<?> expired) {
    invokeLater(() -> {
      if (!expired.value(null)) {
        runnable.run();
      }
    });
  }
}
