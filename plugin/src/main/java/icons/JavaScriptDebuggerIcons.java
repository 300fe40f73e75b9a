/*
 * Holds two JavaScript debug configuration icons as constants, each loaded from an SVG resource
 * once, when the class initializes.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class JavaScriptDebuggerIcons {
  public static final @NotNull Icon JavaScript_debug_configuration = load("/icons/JavaScript_debug_configuration.svg");
  public static final @NotNull Icon JavaScript_remote_debug_configuration = load("/icons/JavaScript_remote_debug_configuration.svg");

  private static @NotNull Icon load(@NotNull String path) {
    // Passing this class lets the icon manager resolve the path through this class's loader.
    return IconManager.getInstance().getIcon(path, JavaScriptDebuggerIcons.class);
  }
}
