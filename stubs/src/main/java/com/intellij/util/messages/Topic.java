// Stand-in for the IDE platform's message bus Topic.
package com.intellij.util.messages;

/**
 * Unlike the platform's Topic, no broadcast direction is kept.
 */
public class Topic<L> {
  private final String displayName;
  private final Class<L> listenerClass;

  public Topic(String displayName, Class<L> listenerClass) {
    this.displayName = displayName;
    this.listenerClass = listenerClass;
  }

  public Topic(Class<L> listenerClass) {
    this(listenerClass.getSimpleName(), listenerClass);
  }

  public static <L> Topic<L> create(String displayName, Class<L> listenerClass) {
    return new Topic<>(displayName, listenerClass);
  }

  public Class<L> getListenerClass() {
    return listenerClass;
  }

  @Override
  public String toString() {
    return displayName;
  }
}
