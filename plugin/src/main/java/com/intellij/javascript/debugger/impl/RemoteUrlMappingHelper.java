/*
 * Lets the user tie local files to remote URLs during a JavaScript debug session and warns about
 * files that cannot be debugged. Two dialogs, one asking a remote URL for a file and one choosing
 * a local file for a URL, both end in addUrlMapping, which rewrites the run configuration's
 * mapping list and hands it to the debug process. fireNonDebuggableFileNotification collects files
 * in a synchronized set and restarts an alarm, so a burst of reports becomes one warning shown 300
 * ms after the last one. The alarm's runnable drains the set, drops files that have become
 * debuggable and shows a notification whose link opens the matching dialog.
 */
package com.intellij.javascript.debugger.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.impl.RunDialog;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.javascript.debugger.JSDebuggerBundle;
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration;
import com.intellij.javascript.debugger.JavaScriptDebugProcess;
import com.intellij.javascript.debugger.RemoteDebuggingFileFinder;
import com.intellij.javascript.debugger.execution.RemoteUrlMappingBean;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.util.Alarm;
import com.intellij.util.Consumer;
import com.intellij.util.Url;
import com.intellij.javascript.debugger.JsFileUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;

public class RemoteUrlMappingHelper {
  private final JavaScriptDebugProcess<?> debugProcess;
  /**
   * Created with the debug process as its Disposable parent, so the cast requires the process to
   * implement Disposable and pending requests are tied to its lifetime.
   */
  private final Alarm undebuggableFilesNotificationAlarm;
  /**
   * Guarded by its own monitor, since files are added by reporters and drained by the alarm's
   * runnable.
   */
  private final Set<VirtualFile> undebuggableFiles = new THashSet<VirtualFile>();

  public RemoteUrlMappingHelper(JavaScriptDebugProcess<?> debugProcess) {
    this.debugProcess = debugProcess;
    undebuggableFilesNotificationAlarm = new Alarm((Disposable)debugProcess);
  }

  public void showSetRemoteUrlDialog(@NotNull final VirtualFile file) {
    Url hostUrl = debugProcess.getCurrentLocationUrl();
    // Suggests the current page URL without its query parameters, or no default when no location
    // is known.
    String defaultValue = hostUrl == null ? null : hostUrl.trimParameters().toDecodedForm();
    String url = Messages.showInputDialog(debugProcess.getSession().getProject(), JSDebuggerBundle
      .message("label.text.input.remote.url.for.0", file.getName()), JSDebuggerBundle.message("dialog.title.remote.url"), null, defaultValue, null);
    // A null result means the dialog was cancelled, and nothing is mapped.
    if (url != null) {
      addUrlMapping(file, url);
    }
  }

  private void addUrlMapping(VirtualFile file, String url) {
    // Mappings are only changed when the finder delegates to a RemoteDebuggingFileFinder;
    // otherwise the call has no effect.
    if (debugProcess.getFinder().getDelegate() instanceof RemoteDebuggingFileFinder) {
      // Assumes the session's run profile is a JavaScriptDebugConfiguration.
      JavaScriptDebugConfiguration configuration = (JavaScriptDebugConfiguration)debugProcess.getSession().getRunProfile();
      assert configuration != null;
      List<RemoteUrlMappingBean> remoteUrlMappings = configuration.getMappings();

      String path = file.getPath();
      for (Iterator<RemoteUrlMappingBean> iterator = remoteUrlMappings.iterator(); iterator.hasNext();) {
        RemoteUrlMappingBean mappingBean = iterator.next();
        if (path.equals(mappingBean.localFilePath)) {
          iterator.remove();
        }
      }

      remoteUrlMappings.add(new RemoteUrlMappingBean(path, url));

      debugProcess.updateRemoteUrlMappings(remoteUrlMappings);
    }
  }

  public void showSetLocalPathDialog(@NotNull final Url url, boolean allowFiles) {
    final Project project = debugProcess.getSession().getProject();
    // Folders can always be chosen and files only when allowFiles is set; only folders and HTML or
    // JavaScript files the project does not ignore are shown.
    FileChooserDescriptor descriptor = new FileChooserDescriptor(allowFiles, true, false, false, false, false) {
      @Override
      public boolean isFileVisible(VirtualFile file, boolean showHiddenFiles) {
        return super.isFileVisible(file, showHiddenFiles) && (file.isDirectory() || JsFileUtil.isHtmlOrJavaScript(file)) && !ProjectRootManager.getInstance(project).getFileIndex().isIgnored(file);
      }
    };
    descriptor.setTitle("Choose Local Path");
    descriptor.setDescription("Specify local path for '" + url + "'");
    descriptor.setRoots(ProjectRootManager.getInstance(project).getContentRoots());

    // Preselects the file the process already maps to this URL, if any.
    VirtualFile file = debugProcess.findFile(url);
    FileChooser.chooseFile(descriptor, project, null, file, new Consumer<VirtualFile>() {
      @Override
      public void consume(VirtualFile file) {
        // The URL is stored without parameters, in the same form the remote URL dialog suggests.
        addUrlMapping(file, url.trimParameters().toDecodedForm());
      }
    });
  }

  public void fireNonDebuggableFileNotification(VirtualFile file) {
    synchronized (undebuggableFiles) {
      undebuggableFiles.add(file);
    }
    // Cancelling first makes each report push the notification back by 300 ms, so files reported
    // within that window share one notification.
    undebuggableFilesNotificationAlarm.cancelAllRequests();
    undebuggableFilesNotificationAlarm.addRequest(new MyShowNotificationUpdate(), 300, ModalityState.NON_MODAL);
  }

  private static final NotificationGroup GROUP = NotificationGroup.toolWindowGroup("JavaScript debugger", ToolWindowId.DEBUG, false);

  private class MyShowNotificationUpdate implements Runnable {
    @Override
    public void run() {
      List<VirtualFile> files;
      synchronized (undebuggableFiles) {
        // Copying and clearing under the lock sends files reported while this runs into the next
        // batch instead of losing them.
        files = new ArrayList<VirtualFile>(undebuggableFiles);
        undebuggableFiles.clear();
      }

      for (Iterator<VirtualFile> iterator = files.iterator(); iterator.hasNext(); ) {
        VirtualFile file = iterator.next();
        // A file may have become debuggable since it was reported, for example after a mapping was
        // added, and is then left out.
        if (debugProcess.isDebuggable(file)) {
          iterator.remove();
        }
      }

      if (files.isEmpty()) {
        return;
      }

      // A single file is named in the message; several files get one generic warning.
      final String message = files.size() == 1 ?
            JSDebuggerBundle.message("warning.text.remote.url.isnt.specified", files.get(0).getName()) :
            JSDebuggerBundle.message("warning.text.remote.several.urls.isnt.specified");


      final Project project = debugProcess.getSession().getProject();
      Notification notification =
          GROUP.createNotification("", message, NotificationType.WARNING, new NotificationListener() {
            @Override
            public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
              // Only a click on the link reacts, not hover events.
              if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                // With one file the link asks for its remote URL; with several it opens the run
                // configuration editor, but only when the run profile is a RunConfiguration.
                if (files.size() == 1) {
                  showSetRemoteUrlDialog(files.get(0));
                }
                else {
                  final RunProfile runProfile = debugProcess.getSession().getRunProfile();
                  if (runProfile instanceof RunConfiguration) {
                    RunnerAndConfigurationSettings configuration = RunManagerImpl.getInstanceImpl(project).getSettings((RunConfiguration)runProfile);
                    RunDialog.editConfiguration(project, configuration, JSDebuggerBundle.message("dialog.title.edit.configuration.settings"));
                  }
                }
              }
            }
          });
      notification.notify(project);
    }
  }
}
