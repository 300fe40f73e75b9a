// Stand-in for the IDE platform's AccessToken: a held read or write lock, released by finish().
package com.intellij.openapi.application;

public abstract class AccessToken implements AutoCloseable {
  public abstract void finish();

  @Override
  public final void close() {
    finish();
  }
}
