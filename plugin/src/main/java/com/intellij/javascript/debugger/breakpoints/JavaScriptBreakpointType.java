/*
 * Defines the JavaScript line breakpoint type: which lines accept a breakpoint, how breakpoints
 * are grouped in the dialog, and an extra popup action for breakpoints a running session cannot
 * map. canPutAt rejects eval script files, then requires that the file either can contain
 * JavaScript or is breakpoint-aware, and finally checks the line against the file's document.
 * getAdditionalPopupMenuActions asks the active JavaScriptDebugProcess's file finder about the
 * breakpoint's file and may offer SpecifyRemoteUrlAction, which opens that process's remote URL
 * dialog for the file.
 */
package com.intellij.javascript.debugger.breakpoints;

import com.intellij.javascript.debugger.DebuggableFileFinder;
import com.intellij.javascript.debugger.JSDebuggerBundle;
import com.intellij.javascript.debugger.JSDebuggerEditorsProvider;
import com.intellij.javascript.debugger.JavaScriptDebugProcess;
import com.intellij.javascript.debugger.JsFileUtil;
import com.intellij.javascript.debugger.impl.EvalScriptVirtualFile;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PairProcessor;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointTypeBase;
import com.intellij.xdebugger.breakpoints.ui.XBreakpointGroupingRule;
import com.jetbrains.javascript.debugger.JavaScriptBreakpointAwareBean;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavaScriptBreakpointType extends XLineBreakpointTypeBase {
  /**
   * Each extension is a predicate over a file and project; any one returning true makes the file
   * breakpoint-aware.
   */
  private static final ExtensionPointName<PairProcessor<VirtualFile, Project>> EP_NAME = ExtensionPointName.create("com.jetbrains.javaScriptBreakpointAware");

  public JavaScriptBreakpointType() {
    // The id "javascript" identifies this type to the breakpoint manager, and the editors provider
    // supplies editors for conditions and expressions.
    super("javascript", JSDebuggerBundle.message("javascript.breakpoint.title"), new JSDebuggerEditorsProvider());
  }

  @Override
  public boolean canPutAt(@NotNull VirtualFile file, int line, @NotNull Project project) {
    // eval script files never get line breakpoints
    if (file instanceof EvalScriptVirtualFile) {
      return false;
    }

    // Computed once and used twice: as part of the gate and as the last flag to
    // containsDebuggableElement, so a file admitted only as breakpoint-aware is checked with
    // false.
    boolean canContainsJavaScript = JsFileUtil.canContainsJavaScript(file);
    if (canContainsJavaScript || isBreakpointAware(file, project)) {
      Document document = FileDocumentManager.getInstance().getDocument(file);
      // Without a loaded document the line cannot be inspected, so no breakpoint is allowed.
      return document != null && JsFileUtil.containsDebuggableElement(line, project, document, false, canContainsJavaScript);
    }
    return false;
  }

  public static boolean isBreakpointAware(VirtualFile file, Project project) {
    // TypeScript files are accepted directly, before any extension is consulted.
    if (file.getFileType() == TypeScriptFileType.INSTANCE) {
      return true;
    }

    // The first predicate that returns true wins; if none does, the decision falls to
    // JavaScriptBreakpointAwareBean for the file type.
    for (PairProcessor<VirtualFile, Project> condition : EP_NAME.getExtensions()) {
      if (condition.process(file, project)) {
        return true;
      }
    }

    return JavaScriptBreakpointAwareBean.isBreakpointAware(file.getFileType());
  }

  @Override
  public List<? extends AnAction> getAdditionalPopupMenuActions(@NotNull XLineBreakpoint<XBreakpointProperties> breakpoint, @Nullable XDebugSession currentSession) {
    XSourcePosition position = breakpoint.getSourcePosition();
    // With no running session or no source position, only the default actions from the base type
    // are returned.
    if (currentSession != null && position != null) {
      XDebugProcess debugProcess = currentSession.getDebugProcess();
      if (debugProcess instanceof JavaScriptDebugProcess) {
        JavaScriptDebugProcess jsDebugProcess = (JavaScriptDebugProcess)debugProcess;
        DebuggableFileFinder fileFinder = jsDebugProcess.getFinder().getDelegate();
        VirtualFile file = position.getFile();
        // The action is offered only when the finder cannot map the file to debuggable code yet
        // says a remote URL may be set for it.
        if (!fileFinder.isDebuggable(file) && fileFinder.canSetRemoteUrl(file, currentSession.getProject())) {
          // The single-element list replaces the base type's actions instead of adding to them.
          return Collections.singletonList(new SpecifyRemoteUrlAction(jsDebugProcess, file));
        }
      }
    }

    return super.getAdditionalPopupMenuActions(breakpoint, currentSession);
  }

  /**
   * Keeps the debug process and file captured when the popup was built, so the dialog is opened on
   * that process for that file.
   */
  private static class SpecifyRemoteUrlAction extends AnAction {
    private final JavaScriptDebugProcess myDebugProcess;
    private final VirtualFile myFile;

    private SpecifyRemoteUrlAction(@NotNull JavaScriptDebugProcess debugProcess, @NotNull VirtualFile file) {
      super(JSDebuggerBundle.message("action.name.specify.remote.url.for.0", file.getName()));

      myDebugProcess = debugProcess;
      myFile = file;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
      myDebugProcess.getRemoteUrlMappingHelper().showSetRemoteUrlDialog(myFile);
    }
  }

  @Override
  public List<XBreakpointGroupingRule<XLineBreakpoint<XBreakpointProperties>, ?>> getGroupingRules() {
    // Breakpoints of this type are grouped by their file in the breakpoints dialog.
    return XDebuggerUtil.getInstance().getGroupingByFileRuleAsList();
  }

  @Override
  public String getBreakpointsDialogHelpTopic() {
    return "reference.dialogs.breakpoints";
  }
}
