// Stand-in for the IDE's application: one read-write lock, Swing's event thread, a pooled executor.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;

import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.*;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ApplicationImpl extends ComponentManagerImpl implements Application {
  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "ApplicationImpl pooled thread");
    thread.setDaemon(true);
    return thread;
  });

  @Override
  protected boolean isProjectLevel() {
    return false;
  }

  @Override
  public <T> T runReadAction(Computable<T> computation) {
    return runReadAction((ThrowableComputable<T, RuntimeException>)computation::compute);
  }

  @Override
  public void runReadAction(Runnable action) {
    runReadAction((Computable<Object>)() -> {
      action.run();
      return null;
    });
  }

  @Override
  public <T, E extends Throwable> T runReadAction(ThrowableComputable<T, E> computation) throws E {
    lock.readLock().lock();
    try {
      return computation.compute();
    }
    finally {
      lock.readLock().unlock();
    }
  }

  @Override
  public <T> T runWriteAction(Computable<T> computation) {
    return runWriteAction((ThrowableComputable<T, RuntimeException>)computation::compute);
  }

  @Override
  public void runWriteAction(Runnable action) {
    runWriteAction((Computable<Object>)() -> {
      action.run();
      return null;
    });
  }

  @Override
  public <T, E extends Throwable> T runWriteAction(ThrowableComputable<T, E> computation) throws E {
    lock.writeLock().lock();
    try {
      return computation.compute();
    }
    finally {
      lock.writeLock().unlock();
    }
  }

  @Override
  public void invokeLater(Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  /**
   * The modality state is ignored; the platform's would hold the runnable until that state allows
   * it.
   */
  @Override
  public void invokeLater(Runnable runnable, ModalityState state) {
    SwingUtilities.invokeLater(runnable);
  }

  @Override
  public void invokeAndWait(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(runnable);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    catch (InvocationTargetException e) {
      throw new RuntimeException(e.getCause());
    }
  }

  @Override
  public void invokeAndWait(Runnable runnable, ModalityState state) {
    invokeAndWait(runnable);
  }

  @Override
  public Future<?> executeOnPooledThread(Runnable action) {
    return pool.submit(action);
  }

  @Override
  public <T> Future<T> executeOnPooledThread(Callable<T> action) {
    return pool.submit(action);
  }

  @Override
  public boolean isDispatchThread() {
    return SwingUtilities.isEventDispatchThread();
  }

  /**
   * Always true here; the platform's allows reads only under a read action or on the event thread.
   */
  @Override
  public boolean isReadAccessAllowed() {
    return true;
  }

  /**
   * True on Swing's event thread even without the write lock, which the platform's requires.
   */
  @Override
  public boolean isWriteAccessAllowed() {
    return lock.isWriteLockedByCurrentThread() || isDispatchThread();
  }

  @Override
  public boolean isUnitTestMode() {
    return Boolean.getBoolean("idea.is.unit.test");
  }

  @Override
  public boolean isHeadlessEnvironment() {
    return GraphicsEnvironment.isHeadless();
  }

  /**
   * Both asserts do nothing; the platform's report an error when the condition fails.
   */
  @Override
  public void assertIsDispatchThread() {
  }

  @Override
  public void assertReadAccessAllowed() {
  }

  /** Takes the write lock until the returned token is finished (WriteAction.start). */
  public com.intellij.openapi.application.AccessToken startWrite() {
    lock.writeLock().lock();
    return new com.intellij.openapi.application.AccessToken() {
      @Override
      public void finish() {
        lock.writeLock().unlock();
      }
    };
  }
}
