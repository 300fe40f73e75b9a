// Stand-in for the IDE platform's NotificationGroup: makes notifications of one group id.
package com.intellij.notification;

public final class NotificationGroup {
  private final String displayId;

  private NotificationGroup(String displayId) {
    this.displayId = displayId;
  }

  public static NotificationGroup toolWindowGroup(String displayId, String toolWindowId, boolean logByDefault) {
    return new NotificationGroup(displayId);
  }

  public Notification createNotification(String title, String content, NotificationType type, NotificationListener listener) {
    return new Notification(displayId, title, content, type).setListener(listener);
  }
}
