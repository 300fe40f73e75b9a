// Stand-in for the IDE platform's Semaphore: a count that waiters wait to fall to zero.
package com.intellij.util.concurrency;

public class Semaphore {
  private int myCount;

  public Semaphore() {
  }

  public Semaphore(int count) {
    myCount = count;
  }

  public synchronized void down() {
    myCount++;
  }

  public synchronized void up() {
    if (myCount > 0) myCount--;
    notifyAll();
  }

  public synchronized void waitForUnsafe() throws InterruptedException {
    while (myCount > 0) wait();
  }

  public void waitFor() {
    try {
      waitForUnsafe();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public synchronized boolean waitFor(long timeoutMs) {
    long end = System.currentTimeMillis() + timeoutMs;
    try {
      while (myCount > 0) {
        long left = end - System.currentTimeMillis();
        if (left <= 0) return false;
        wait(left);
      }
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    return myCount == 0;
  }
}
