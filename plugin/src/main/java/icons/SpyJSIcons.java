/*
 * Holds the plugin's icons as static constants, each loaded once from an SVG resource through
 * IconManager when the class is first initialized.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class SpyJSIcons {

  @NotNull
  public static final Icon Event = load("/icons/event.svg");
  @NotNull
  public static final Icon EventGroup = load("/icons/eventGroup.svg");
  @NotNull
  public static final Icon EventGroupSpecial = load("/icons/eventGroupSpecial.svg");
  @NotNull
  public static final Icon EventGroupSpecialRecurrence = load("/icons/eventGroupSpecialRecurrence.svg");
  @NotNull
  public static final Icon SpecialEvent = load("/icons/specialEvent.svg");
  @NotNull
  public static final Icon SpecialEventRecurrence = load("/icons/specialEventRecurrence.svg");
  @NotNull
  public static final Icon Spy_js = load("/icons/spy_js.svg");
  @NotNull
  public static final Icon Spy_js_run = load("/icons/spy_js_run.svg");
  /**
   * Static fields initialize in declaration order, so this field must stay above Nodejs_16, which
   * copies its reference; moved below, that alias would read null.
   */
  @NotNull
  public static final Icon Spyjs_nodejs = load("/icons/spyjs_nodejs.svg");

  /** The Node.js agent icon; the same as {@link #Spyjs_nodejs}. */
  public static final Icon Nodejs_16 = Spyjs_nodejs;
    
  @NotNull
  private static Icon load(@NotNull String path) {
    // Each path begins with a slash, so it is taken from the resource root, with this class passed
    // as the lookup context.
    return IconManager.getInstance().getIcon(path, SpyJSIcons.class);
  }
}
