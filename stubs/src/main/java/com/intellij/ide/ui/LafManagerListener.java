// Stand-in for the IDE platform's LafManagerListener: told when the look and feel changes.
package com.intellij.ide.ui;

import com.intellij.util.messages.Topic;

@FunctionalInterface
public interface LafManagerListener {
  Topic<LafManagerListener> TOPIC = new Topic<>("LaF", LafManagerListener.class);

  void lookAndFeelChanged();
}
