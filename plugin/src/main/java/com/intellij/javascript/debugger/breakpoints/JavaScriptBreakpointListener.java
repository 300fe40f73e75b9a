/*
 * Runs once when a project opens and watches JavaScript line breakpoints, marking those the
 * debugger cannot honour. It looks up the registered JavaScriptBreakpointType, subscribes a
 * listener for that type to the project's breakpoint manager, and re-checks a breakpoint each time
 * it is added or changed. checkBreakpoint either sets an invalid icon with a message or passes
 * nulls, so a breakpoint that becomes valid again loses its earlier warning.
 */
package com.intellij.javascript.debugger.breakpoints;

import com.intellij.icons.AllIcons;
import com.intellij.javascript.debugger.JSDebuggerBundle;
import com.intellij.javascript.debugger.JsFileUtil;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointAdapter;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;

import org.jetbrains.annotations.NotNull;

public class JavaScriptBreakpointListener implements StartupActivity, DumbAware {
  @Override
  public void runActivity(@NotNull final Project project) {
    // If the line breakpoint type is not registered there is nothing to listen to, so the activity
    // ends without subscribing.
    JavaScriptBreakpointType breakpointType = XBreakpointType.EXTENSION_POINT_NAME.findExtension(JavaScriptBreakpointType.class);
    if (breakpointType == null) {
      return;
    }

    // Passing the project as the last argument ties the listener's lifetime to the project, so it
    // goes away when the project is disposed.
    XDebuggerManager.getInstance(project).getBreakpointManager().addBreakpointListener(breakpointType, new XBreakpointAdapter<XLineBreakpoint<XBreakpointProperties>>() {
      @Override
      public void breakpointAdded(@NotNull XLineBreakpoint breakpoint) {
        checkBreakpoint(breakpoint, project);
      }

      @Override
      public void breakpointChanged(@NotNull XLineBreakpoint breakpoint) {
        checkBreakpoint(breakpoint, project);
      }
    }, project);
  }

  /**
   * Exactly one presentation is applied per call, in this order of precedence: the event-handler
   * check, then the template file type check, otherwise the warning is cleared.
   */
  private static void checkBreakpoint(XLineBreakpoint breakpoint, Project project) {
    XSourcePosition sourcePosition = breakpoint.getSourcePosition();
    // A breakpoint with no source position keeps whatever presentation it already has.
    if (sourcePosition == null) {
      return;
    }

    VirtualFile file = sourcePosition.getFile();
    Document document = FileDocumentManager.getInstance().getDocument(file);

    XBreakpointManager breakpointManager = XDebuggerManager.getInstance(project).getBreakpointManager();
    // Both flags are true here, unlike canPutAt, which passes false and the file's
    // canContainsJavaScript result; a true result yields the event-handler message.
    if (JsFileUtil.containsDebuggableElement(breakpoint.getLine(), project, document, true, true)) {
      breakpointManager.updateBreakpointPresentation(breakpoint, AllIcons.Debugger.Db_invalid_breakpoint, JSDebuggerBundle.message("error.message.breakpoints.in.event.handlers.are.not.supported"));
    }
    else if (isTemplateFileType(file.getFileType())) {
      String message = JSDebuggerBundle.message("error.message.breakpoint.in.0.files.are.not.supported", file.getFileType().getName(),
                                                ApplicationNamesInfo.getInstance().getFullProductName());
      breakpointManager.updateBreakpointPresentation(breakpoint, AllIcons.Debugger.Db_invalid_breakpoint, message);
    }
    else {
      // Null icon and message restore the type's default presentation, undoing an earlier invalid
      // marking.
      breakpointManager.updateBreakpointPresentation(breakpoint, null, null);
    }
  }
  
  /**
   * Returns true as soon as any registered handler claims the file type, and false when none does
   * or none is registered.
   */
  private static boolean isTemplateFileType(FileType fileType) {
    for (JavaScriptTemplateLanguageHandler handler : JavaScriptTemplateLanguageHandler.EP_NAME.getExtensions()) {
      if (handler.isTemplateFileType(fileType)) { 
        return true;
      }
    }
    
    return false;
  }
}
