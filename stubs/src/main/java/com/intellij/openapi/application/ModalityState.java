// Stand-in for the IDE platform's ModalityState: the stand-in runs every state on the Swing event thread.
package com.intellij.openapi.application;

public final class ModalityState {
  private static final ModalityState ANY = new ModalityState();

  private ModalityState() {
  }

  public static ModalityState any() {
    return ANY;
  }

  public static ModalityState defaultModalityState() {
    return ANY;
  }

  public static ModalityState nonModal() {
    return ANY;
  }

  public static ModalityState current() {
    return ANY;
  }

  public static ModalityState stateForComponent(java.awt.Component component) {
    return ANY;
  }

  public static final ModalityState NON_MODAL = ANY;
}
