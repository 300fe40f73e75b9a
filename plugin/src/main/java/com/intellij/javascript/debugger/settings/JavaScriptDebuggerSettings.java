/*
 * Holds the JavaScript debugger's persisted settings and turns its stepping-filter URL masks into
 * compiled patterns and matchers for callers. The nested state classes are the serialized form:
 * the IDE's XML serializer reads and writes them through their annotated getters, and loadState
 * replaces the whole state object. Compiled filter patterns are cached on the instance.
 * onSettingsChanged clears that cache on the shared instance when filters change, and rebuilds the
 * views of every running debug session in open projects when view settings change. The effective
 * built-in server port comes from this state when the custom-port manager is bound, and from the
 * IDE's built-in server otherwise.
 */
package com.intellij.javascript.debugger.settings;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.fileTypes.FileNameMatcher;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.util.PatternUtil;
import com.intellij.util.SmartList;
import com.intellij.util.xmlb.annotations.AbstractCollection;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Property;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.settings.XDebuggerSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.ide.BuiltInServerManager;
import org.jetbrains.ide.CustomPortServerManager;
import org.jetbrains.io.CustomPortServerManagerBase;

public class JavaScriptDebuggerSettings extends XDebuggerSettings<JavaScriptDebuggerSettings.JSDebuggerSettingsState> {
  /**
   * loadState replaces this object outright, so a reference to an earlier state object no longer
   * reflects the live settings.
   */
  private JSDebuggerSettingsState state = new JSDebuggerSettingsState();

  /**
   * Lazily built list of compiled enabled filters, where null means not yet computed. Only
   * onSettingsChanged with filtersChanged set resets it to null.
   */
  private List<Pattern> steppingFilters;

  public JavaScriptDebuggerSettings() {
    super("javascript");
  }

  public static JavaScriptDebuggerSettings getInstance() {
    return getInstance(JavaScriptDebuggerSettings.class);
  }

  @Override
  @NotNull
  public Configurable createConfigurable() {
    return new JSDebuggerConfigurable(this);
  }

  @Override
  @NotNull
  public JSDebuggerSettingsState getState() {
    return state;
  }

  @Override
  public void loadState(final JSDebuggerSettingsState state) {
    this.state = state;
  }

  /**
   * Rebuilt on every call and never cached. It returns the raw masks of the individually enabled
   * filters, and nothing at all while the master switch is off, whatever the per-filter flags say.
   */
  public Collection<String> getEnabledSteppingFilters() {
    if (!state.isSteppingFiltersEnabled()) {
      return Collections.emptyList();
    }

    List<String> result = new SmartList<String>();
    for (SteppingFilterState filterState : state.getSteppingFilters()) {
      if (filterState.isEnabled()) {
        result.add(filterState.getUrlPattern());
      }
    }
    return result;
  }

  /**
   * Call JavaScriptDebuggerSettings#onSettingsChanged
   */
  public List<Pattern> getSteppingFilters() {
    // A list cached while filters were enabled stays in use after the master switch is turned off,
    // until the cache is cleared. While the switch is off and nothing is cached, the empty result
    // is not stored, so each call checks the switch again.
    if (steppingFilters == null) {
      if (!state.isSteppingFiltersEnabled()) {
        return Collections.emptyList();
      }

      List<Pattern> result = new SmartList<Pattern>();
      for (SteppingFilterState filterState : state.getSteppingFilters()) {
        if (filterState.isEnabled()) {
          // Each URL mask is converted to a regular expression by PatternUtil.fromMask.
          result.add(PatternUtil.fromMask(filterState.getUrlPattern()));
        }
      }

      // Made unmodifiable because the same list object is handed to every caller until the cache
      // is cleared.
      steppingFilters = Collections.unmodifiableList(result);
    }
    return steppingFilters;
  }

  /**
   * The enabled stepping filters as matchers of script URLs.
   */
  public List<FileNameMatcher> getComputedSteppingFilters() {
    // Creates a new list on each call, wrapping the cached patterns. Matching uses matches(), so a
    // pattern must cover the whole script URL, not just part of it.
    List<FileNameMatcher> result = new SmartList<FileNameMatcher>();
    for (final Pattern pattern : getSteppingFilters()) {
      result.add(name -> pattern.matcher(name).matches());
    }
    return result;
  }

  public boolean isDoNotStepIntoLibraryCode() {
    return state.isDoNotStepIntoLibraryCode();
  }

  public boolean isWatchReturnValues() {
    return state.isWatchReturnValues();
  }

  public void setWatchReturnValues(boolean value) {
    state.setWatchReturnValues(value);
  }

  /**
   * Only view settings change here, so the cached filter patterns are kept and only running
   * sessions' views are rebuilt.
   */
  public void hideDomProperties() {
    state.setShowDOMProperties(false);
    onSettingsChanged(true, false);
  }

  public void hideFunctionValues() {
    state.setShowFunctions(false);
    onSettingsChanged(true, false);
  }

  /**
   * A bound custom-port manager means the configured port (63342 unless changed) is serving.
   * Otherwise the IDE's default built-in server port is reported.
   */
  public int getEffectiveBuiltInServerPort() {
    final MyCustomPortServerManager portServerManager =
      CustomPortServerManager.EP_NAME.findExtension(MyCustomPortServerManager.class);
    if (portServerManager.isBound()) {
      return getState().builtInServerPort;
    }
    else {
      return BuiltInServerManager.getInstance().getPort();
    }
  }

  /**
   * Custom-port extension for the built-in server. It reads the port and the external-access flag
   * from the shared settings instance on every call instead of holding its own copy.
   */
  public static final class MyCustomPortServerManager extends CustomPortServerManagerBase {
    @Override
    public void cannotBind(Exception e, int port) {
      // The group is registered as a sticky balloon before the error is posted, so the message
      // stays on screen until the user dismisses it. It is posted without a project.
      String groupDisplayId = "Built-in Web Server";
      Notifications.Bus.register(groupDisplayId, NotificationDisplayType.STICKY_BALLOON);
      new Notification(groupDisplayId,
            "Built-in HTTP server on custom port " + port + " disabled",
            "Cannot start built-in HTTP server on custom port " + port + ". " +
            "Please ensure that port is free (or check your firewall settings) and restart " +
            ApplicationNamesInfo.getInstance().getFullProductName(), NotificationType.ERROR).notify(null);
    }

    @Override
    public int getPort() {
      // Read from the current state each time, so a changed port is visible once
      // onBuiltInServerPortChanged calls portChanged.
      return getInstance().getState().builtInServerPort;
    }

    @Override
    public boolean isAvailableExternally() {
      return getInstance().getState().builtInServerAvailableExternally;
    }
  }

  /**
   * Call this after builtInServerPort is edited, so the custom-port manager learns of the new
   * value.
   */
  public static void onBuiltInServerPortChanged() {
    CustomPortServerManager.EP_NAME.findExtension(MyCustomPortServerManager.class).portChanged();
  }

  /**
   * Stepping filters and view settings are changed independently, so, only necessary actions are performed
   */
  public static void onSettingsChanged(boolean viewSettingsChanged, boolean filtersChanged) {
    // The cache lives on the shared instance, so clearing it there affects every later
    // getSteppingFilters caller.
    if (filtersChanged) {
      //invalidate cached compiled filters
      getInstance().steppingFilters = null;
    }

    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      // The running processes read the settings when they use them (stepping filters included), so
      // a view change only has to rebuild their views.
      for (XDebugProcess debugProcess : XDebuggerManager.getInstance(project).getDebugProcesses(XDebugProcess.class)) {
        // Stopped sessions are skipped. With only filtersChanged set, this loop does no work, and
        // the cleared cache is the whole effect.
        if (!debugProcess.getSession().isStopped()) {
          if (viewSettingsChanged) {
            //noinspection ConstantConditions
            debugProcess.getSession().rebuildViews();
          }
        }
      }
    }
  }

  /**
   * Serialized settings bean. The field initializers are the values used when nothing has been
   * persisted yet.
   */
  public static class JSDebuggerSettingsState {
    /**
     * Default port for the custom built-in server. It is read by MyCustomPortServerManager and by
     * getEffectiveBuiltInServerPort.
     */
    @Attribute("builtInServerPort")
    public int builtInServerPort = 63342;

    @Attribute("builtInServerAvailableExternally")
    public boolean builtInServerAvailableExternally = false;

    private int myValueLookupDelay = 700;
    private boolean myShowFunctions = true;
    private boolean myShowDOMProperties = true;
    private boolean myShowUserDefinedFunctionsOnly = true;
    private boolean mySteppingFiltersEnabled = true;
    /**
     * Filters keep the order in which they are stored. Duplicates are not removed, so two
     * identical enabled masks produce two patterns.
     */
    private List<SteppingFilterState> steppingFilters = new SmartList<SteppingFilterState>();

    private boolean doNotStepIntoLibraryCode = true;
    private CustomObjectPresentationState myObjectPresentation = new CustomObjectPresentationState();

    @Tag("value-lookup-delay")
    public int getValueLookupDelay() {
      return myValueLookupDelay;
    }

    public void setValueLookupDelay(final int valueLookupDelay) {
      myValueLookupDelay = valueLookupDelay;
    }

    @Attribute("doNotStepIntoLibraryCode")
    public boolean isDoNotStepIntoLibraryCode() {
      return doNotStepIntoLibraryCode;
    }

    public void setDoNotStepIntoLibraryCode(boolean value) {
      doNotStepIntoLibraryCode = value;
    }

    public void setShowFunctions(final boolean showFunctions) {
      myShowFunctions = showFunctions;
    }

    @Tag("show-dom-properties")
    public boolean isShowDOMProperties() {
      return myShowDOMProperties;
    }

    public void setShowDOMProperties(final boolean showDOMProperties) {
      myShowDOMProperties = showDOMProperties;
    }

    @Tag("show-only-user-defined-functions")
    public boolean isShowUserDefinedFunctionsOnly() {
      return myShowUserDefinedFunctionsOnly;
    }

    public void setShowUserDefinedFunctionsOnly(final boolean showUserDefinedFunctionsOnly) {
      myShowUserDefinedFunctionsOnly = showUserDefinedFunctionsOnly;
    }

    @Tag("show-functions")
    public boolean isShowFunctions() {
      return myShowFunctions;
    }

    @Tag("stepping-filters-enabled")
    public boolean isSteppingFiltersEnabled() {
      return mySteppingFiltersEnabled;
    }

    public void setSteppingFiltersEnabled(final boolean steppingFiltersEnabled) {
      mySteppingFiltersEnabled = steppingFiltersEnabled;
    }

    /**
     * With surroundWithTag false, each stepping-filter element sits directly inside the
     * stepping-filters tag, with no extra collection wrapper.
     */
    @AbstractCollection(surroundWithTag = false)
    @Tag("stepping-filters")
    public List<SteppingFilterState> getSteppingFilters() {
      // Returns the live list, so adding or editing entries through it changes the state directly
      // and still needs onSettingsChanged(false, true) to refresh the cache.
      return steppingFilters;
    }

    public void setSteppingFilters(final List<SteppingFilterState> steppingFilters) {
      this.steppingFilters = steppingFilters;
    }

    /**
     * The presentation's own custom-object-presentation tag is written directly inside the state
     * element instead of being wrapped in a property tag.
     */
    @Property(surroundWithTag = false)
    public CustomObjectPresentationState getObjectPresentation() {
      return myObjectPresentation;
    }

    public void setObjectPresentation(final CustomObjectPresentationState objectPresentation) {
      myObjectPresentation = objectPresentation;
    }

    private boolean watchReturnValues;

    @Attribute("watchReturnValues")
    public boolean isWatchReturnValues() {
      return watchReturnValues;
    }

    public void setWatchReturnValues(boolean value) {
      watchReturnValues = value;
    }
  }

  @Tag("custom-object-presentation")
  public static class CustomObjectPresentationState {
    private boolean myEnabled = true;
    /**
     * Copied into an ArrayList because Arrays.asList is fixed-size, which keeps the default list
     * editable in place.
     */
    private List<String> myPropertiesToShow = new ArrayList<String>(Arrays.asList("id", "name"));

    @Attribute("enabled")
    public boolean isEnabled() {
      return myEnabled;
    }

    public void setEnabled(final boolean enabled) {
      myEnabled = enabled;
    }

    /**
     * Each property name is stored as its own property element inside the properties tag.
     */
    @AbstractCollection(surroundWithTag = false, elementTag = "property")
    @Tag("properties")
    public List<String> getPropertiesToShow() {
      return myPropertiesToShow;
    }

    public void setPropertiesToShow(final List<String> propertiesToShow) {
      myPropertiesToShow = propertiesToShow;
    }
  }

  @Tag("stepping-filter")
  public static class SteppingFilterState {
    private boolean myEnabled = true;
    /**
     * Null until set, either by the two-argument constructor or by the serializer through the
     * no-argument one.
     */
    private String myUrlPattern;

    public SteppingFilterState() {
    }

    public SteppingFilterState(final boolean enabled, final String urlPattern) {
      myEnabled = enabled;
      myUrlPattern = urlPattern;
    }

    @Attribute("enabled")
    public boolean isEnabled() {
      return myEnabled;
    }

    public void setEnabled(final boolean enabled) {
      myEnabled = enabled;
    }

    @Attribute("url-pattern")
    public String getUrlPattern() {
      return myUrlPattern;
    }

    public void setUrlPattern(final String urlPattern) {
      myUrlPattern = urlPattern;
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (!(o instanceof SteppingFilterState)) return false;

      final SteppingFilterState that = (SteppingFilterState)o;

      if (myUrlPattern != null ? !myUrlPattern.equals(that.myUrlPattern) : that.myUrlPattern != null) return false;
      if (myEnabled != that.myEnabled) return false;

      return true;
    }

    @Override
    public int hashCode() {
      // Consistent with equals. For example, an enabled filter with a null mask hashes to 31 * 1 +
      // 0 = 31.
      int result = (myEnabled ? 1 : 0);
      result = 31 * result + (myUrlPattern != null ? myUrlPattern.hashCode() : 0);
      return result;
    }
  }
}
