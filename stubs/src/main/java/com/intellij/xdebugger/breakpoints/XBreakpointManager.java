// Stand-in for the IDE debugger's XBreakpointManager: a project's breakpoints, their listeners and their
// presentation (icon and error message).
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.xdebugger.impl.breakpoints.XBreakpointBase;
import com.intellij.xdebugger.impl.breakpoints.XLineBreakpointImpl;

import javax.swing.Icon;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class XBreakpointManager {
  private final Project project;
  /**
   * These are held only in memory, so they are lost when the project closes, unlike the platform
   * manager, which saves breakpoints with the project.
   */
  private final List<XBreakpointBase<?>> breakpoints = new CopyOnWriteArrayList<>();
  private final Map<XBreakpointType<?, ?>, XBreakpoint<?>> defaultBreakpoints = new HashMap<>();
  private final List<Map.Entry<XBreakpointType<?, ?>, XBreakpointListener<?>>> listeners = new CopyOnWriteArrayList<>();

  public XBreakpointManager(Project project) {
    this.project = project;
  }

  public Project getProject() {
    return project;
  }

  public <B extends XBreakpoint<P>, P extends XBreakpointProperties> void addBreakpointListener(XBreakpointType<B, P> type, XBreakpointListener<B> listener, Disposable parentDisposable) {
    Map.Entry<XBreakpointType<?, ?>, XBreakpointListener<?>> entry = new AbstractMap.SimpleImmutableEntry<>(type, listener);
    listeners.add(entry);
    Disposer.register(parentDisposable, () -> listeners.remove(entry));
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public <T extends XBreakpoint<P>, P extends XBreakpointProperties> T addBreakpoint(XBreakpointType<T, P> type, P properties) {
    XBreakpointBase<P> breakpoint = new XBreakpointBase<>((XBreakpointType)type, properties, this);
    breakpoints.add(breakpoint);
    fire(breakpoint, 0);
    return (T)breakpoint;
  }

  public <P extends XBreakpointProperties> XLineBreakpoint<P> addLineBreakpoint(XLineBreakpointType<P> type, String fileUrl, int line, P properties) {
    XLineBreakpointImpl<P> breakpoint = new XLineBreakpointImpl<>(type, properties, this, fileUrl, line);
    breakpoints.add(breakpoint);
    fire(breakpoint, 0);
    return breakpoint;
  }

  public void removeBreakpoint(XBreakpoint<?> breakpoint) {
    if (breakpoints.remove(breakpoint)) {
      fire(breakpoint, 1);
    }
  }

  @SuppressWarnings("unchecked")
  public <B extends XBreakpoint<P>, P extends XBreakpointProperties> Collection<? extends B> getBreakpoints(XBreakpointType<B, P> type) {
    List<B> result = new ArrayList<>();
    for (XBreakpointBase<?> breakpoint : breakpoints) {
      if (breakpoint.getType() == type) {
        result.add((B)breakpoint);
      }
    }
    return result;
  }

  /** The type's default breakpoint, made once through the type's createDefaultBreakpoint. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public synchronized <B extends XBreakpoint<P>, P extends XBreakpointProperties> Set<B> getDefaultBreakpoints(XBreakpointType<B, P> type) {
    XBreakpoint<?> breakpoint = defaultBreakpoints.get(type);
    if (breakpoint == null && !defaultBreakpoints.containsKey(type)) {
      breakpoint = type.createDefaultBreakpoint(properties -> new XBreakpointBase<>((XBreakpointType)type, properties, this));
      defaultBreakpoints.put(type, breakpoint);
    }
    return breakpoint == null ? Set.of() : Set.of((B)breakpoint);
  }

  /**
   * Here the icon and message are only stored on the breakpoint, while the platform manager also
   * refreshes the breakpoint's gutter display.
   */
  public void updateBreakpointPresentation(XLineBreakpoint<?> breakpoint, Icon icon, String errorMessage) {
    ((XBreakpointBase<?>)breakpoint).setPresentation(icon, errorMessage);
  }

  /** Tells the listeners of the breakpoint's type that it was added (0), removed (1) or changed (2). */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void fire(XBreakpoint<?> breakpoint, int event) {
    fireToAll(breakpoint, event);
    for (Map.Entry<XBreakpointType<?, ?>, XBreakpointListener<?>> entry : listeners) {
      if (entry.getKey() == breakpoint.getType()) {
        XBreakpointListener listener = entry.getValue();
        switch (event) {
          case 0 -> listener.breakpointAdded(breakpoint);
          case 1 -> listener.breakpointRemoved(breakpoint);
          default -> listener.breakpointChanged(breakpoint);
        }
      }
    }
  }

  public XBreakpoint<?>[] getAllBreakpoints() {
    return breakpoints.toArray(new XBreakpoint<?>[0]);
  }

  /** The breakpoints of the registered type of the given class. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Collection<XLineBreakpoint<?>> getBreakpoints(Class<? extends XBreakpointType<?, ?>> typeClass) {
    XBreakpointType type = XBreakpointType.EXTENSION_POINT_NAME.findExtension((Class)typeClass);
    return type == null ? java.util.List.of() : (Collection<XLineBreakpoint<?>>)getBreakpoints(type);
  }

  /** Listeners of every breakpoint type. */
  public void addBreakpointListener(XBreakpointListener<XBreakpoint<?>> listener, Disposable parentDisposable) {
    anyTypeListeners.add(listener);
    Disposer.register(parentDisposable, () -> anyTypeListeners.remove(listener));
  }

  private final List<XBreakpointListener<XBreakpoint<?>>> anyTypeListeners = new CopyOnWriteArrayList<>();

  /** Tells the listeners of all types about an added (0), removed (1) or changed (2) breakpoint. */
  public void fireToAll(XBreakpoint<?> breakpoint, int event) {
    for (XBreakpointListener<XBreakpoint<?>> listener : anyTypeListeners) {
      switch (event) {
        case 0 -> listener.breakpointAdded(breakpoint);
        case 1 -> listener.breakpointRemoved(breakpoint);
        default -> listener.breakpointChanged(breakpoint);
      }
    }
  }
}
