// Stand-in for the IDE platform's ActionManager: actions declared in the descriptors, created on first request.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.plugins.PluginRegistry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionManager {
  private static final ActionManager INSTANCE = new ActionManager();
  private final Map<String, AnAction> actions = new LinkedHashMap<>();

  private ActionManager() {
    // The IDE's own Find (Ctrl+F) searches the focused editor; the actions of other components copy its shortcut.
    registerAction("Find", new AnAction("Find") {
      {
        registerCustomShortcutSet(new CustomShortcutSet(javax.swing.KeyStroke.getKeyStroke("control F")), null);
      }

      // Does nothing, unlike the IDE's Find, which opens search in the focused editor.
      @Override
      public void actionPerformed(AnActionEvent e) {
      }
    });
  }

  public static ActionManager getInstance() {
    return INSTANCE;
  }

  public synchronized AnAction getAction(String id) {
    AnAction action = actions.get(id);
    if (action == null) {
      PluginRegistry.ActionDecl decl = PluginRegistry.getInstance().actions.get(id);
      if (decl == null || decl.className() == null) {
        return null;
      }
      try {
        action = (AnAction)PluginRegistry.instantiate(PluginRegistry.loadClass(decl.className()));
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create action " + id, e);
      }
      if (decl.text() != null) {
        action.getTemplatePresentation().setText(decl.text());
      }
      if (decl.description() != null) {
        action.getTemplatePresentation().setDescription(decl.description());
      }
      actions.put(id, action);
    }
    return action;
  }

  public synchronized String getId(AnAction action) {
    for (Map.Entry<String, AnAction> entry : actions.entrySet()) {
      if (entry.getValue() == action) {
        return entry.getKey();
      }
    }
    return null;
  }

  public synchronized void registerAction(String id, AnAction action) {
    // Replaces any action already under the id without complaint; the platform reports an id that
    // is taken.
    actions.put(id, action);
  }

  public List<String> getActionIds() {
    return List.copyOf(PluginRegistry.getInstance().actions.keySet());
  }
}
