// Stand-in for the IDE platform's Notifications: the bus keeps the display type of each group and the
// notifications posted, which the stand-in IDE shows as log lines.
package com.intellij.notification;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public interface Notifications {
  final class Bus {
    private static final Map<String, NotificationDisplayType> groups = new ConcurrentHashMap<>();
    private static final List<Notification> posted = new CopyOnWriteArrayList<>();

    private Bus() {
    }

    public static void register(String groupId, NotificationDisplayType displayType) {
      groups.put(groupId, displayType);
    }

    public static NotificationDisplayType getDisplayType(String groupId) {
      return groups.getOrDefault(groupId, NotificationDisplayType.BALLOON);
    }

    public static void notify(Notification notification, Project project) {
      posted.add(notification);
      Logger.getInstance(Notifications.class).warn(notification.getType() + " " + notification.getTitle() + ": " + notification.getContent());
    }

    /** The notifications posted so far, oldest first. */
    public static List<Notification> getPosted() {
      return posted;
    }
  }
}
