/*
 * Shows a generated file beside the original sources listed in its source map and links the two.
 * Moving the caret, or moving the mouse with Shift held, in the generated editor stores a logical
 * position and restarts a 100 ms alarm. SelectSourceTask then finds the mapping entry, shows its
 * source line, column and name in a hint, selects the mapped source in the combo box and
 * highlights the matching segments in both editors. createMainComponent must run before the alarm
 * fires, because the task reads the combo box model that it builds. Source editors are created on
 * first use, cached on their list items and disposed together with the generated editor.
 */
package com.jetbrains.javascript.debugger.sourcemap.visualizer;

import com.intellij.codeInsight.hint.HintManagerImpl;
import com.intellij.codeInsight.hint.HintUtil;
import com.intellij.ide.browsers.BrowsersConfiguration;
import com.intellij.ide.browsers.WebBrowser;
import com.intellij.javascript.debugger.JavaScriptDebugProcess;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.event.EditorMouseMotionAdapter;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.LightweightHint;
import com.intellij.ui.ListCellRendererWrapper;
import com.intellij.util.SingleAlarm;
import com.intellij.util.Url;
import com.intellij.util.ui.UIUtil;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.javascript.debugger.sourcemap.MappingEntry;
import com.jetbrains.javascript.debugger.sourcemap.SourceMap;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.io.LocalFileFinder;

public class SourceMapInspector {
  private final TextEditor generatedEditor;
  /**
   * Holds the combo box at component index 0 and, when one is shown, the selected source's editor
   * at index 1.
   */
  private JPanel rightPanel;

  private final SourceMap map;
  private final Project project;

  /**
   * Coalesces bursts of movement: each cancelAndRequest restarts the 100 ms delay, so the lookup
   * runs once after the caret or mouse pauses.
   */
  private final SingleAlarm alarm;

  /**
   * Last position reported by either listener; SelectSourceTask does nothing while it is null.
   */
  private LogicalPosition position;

  /**
   * Holds one item per source URL at the same index as in map.getSources(), so an entry's source
   * index selects its item directly.
   */
  private DefaultComboBoxModel editorListModel;

  public SourceMapInspector(TextEditor generatedEditor, SourceMap map) {
    this.generatedEditor = generatedEditor;
    this.map = map;

    project = generatedEditor.getEditor().getProject();
    generatedEditor.getEditor().getSettings().setLineNumbersShown(true);

    alarm = new SingleAlarm(new SelectSourceTask(), 100);
    generatedEditor.getEditor().addEditorMouseMotionListener(new EditorMouseMotionAdapter() {
      @Override
      public void mouseMoved(EditorMouseEvent event) {
        // Plain pointer movement is ignored, so hovering alone never changes the selection.
        if (!event.getMouseEvent().isShiftDown()) {
          return;
        }

        Editor editor = event.getEditor();
        position = editor.xyToLogicalPosition(event.getMouseEvent().getPoint());
        alarm.cancelAndRequest();
      }
    });

    generatedEditor.getEditor().getCaretModel().addCaretListener(new CaretListener() {
      @Override
      public void caretPositionChanged(CaretEvent event) {
        position = event.getNewPosition();
        alarm.cancelAndRequest();
      }
    });
  }

  /**
   * Resolves only through the URL's path on the local file system, so the result may be null.
   */
  public static VirtualFile getSourceFile(@NotNull Url source) {
    return LocalFileFinder.findFile(source.getPath());
  }

  /**
   * Shows the path relative to the user's home where possible, cut in the middle to at most 100
   * characters.
   */
  public static String getFileTitle(VirtualFile file) {
    return StringUtil.trimMiddle(FileUtil.getLocationRelativeToUserHome(file.getPresentableUrl()), 100);
  }

  /**
   * Tries the local file first. Otherwise it asks the first JavaScript debug process whose session
   * is still running in a Chrome-family browser, and returns that process's answer without trying
   * further processes.
   */
  @Nullable
  private VirtualFile findSourceFile(@NotNull Url source) {
    VirtualFile file = getSourceFile(source);
    if (file != null) {
      return file;
    }

    assert project != null;
    for (JavaScriptDebugProcess process : XDebuggerManager.getInstance(project).getDebugProcesses(JavaScriptDebugProcess.class)) {
      WebBrowser browser = process.getSession().isStopped() ? null : process.getConnection().getBrowser();
      if (browser == null || !BrowsersConfiguration.BrowserFamily.CHROME.equals(browser.getFamily())) {
        continue;
      }

      return process.findFileOrAny(source);
    }

    return null;
  }

  /**
   * Combo box entry; file is null when the source URL could not be resolved, and editor is filled
   * in on first use and then reused.
   */
  private static class EditorListItem {
    @Nullable
    private final VirtualFile file;

    private final Font font;

    @NotNull
    private final String name;

    private EditorEx editor;

    public EditorListItem(@Nullable VirtualFile file, @NotNull Font font, @NotNull String name) {
      this.file = file;
      this.font = font;
      this.name = name;
    }
  }

  @Nullable
  public JComponent createMainComponent() {
    // Unresolved sources are shown in italic, project content outside libraries in bold, and
    // everything else in the plain list font.
    EditorListItem[] editors = new EditorListItem[map.getSources().length];
    Url[] sources = map.getSources();
    ProjectFileIndex projectFileIndex = ProjectRootManager.getInstance(project).getFileIndex();
    for (int i = 0; i < sources.length; i++) {
      Url url = sources[i];
      VirtualFile file = findSourceFile(url);
      Font font;
      if (file == null) {
        font = UIUtil.getListFont().deriveFont(Font.ITALIC);
      }
      else if (projectFileIndex.isInContent(file) && !projectFileIndex.isInLibrarySource(file) && !projectFileIndex.isInLibraryClasses(file)) {
        font = UIUtil.getListFont().deriveFont(Font.BOLD);
      }
      else {
        font = UIUtil.getListFont();
      }

      // Unresolved entries fall back to the decoded URL, because there is no file to take a title
      // from.
      editors[i] = new EditorListItem(file, font, file == null ? url.toDecodedForm() : getFileTitle(file));
    }
    editorListModel = new DefaultComboBoxModel(editors);

    ComboBox editorList = new ComboBox(editorListModel);
    editorList.setRenderer(new ListCellRendererWrapper<EditorListItem>() {
      @Override
      public void customize(JList list, EditorListItem file, int index, boolean selected, boolean hasFocus) {
        setIcon(file.file == null ? UnknownFileType.INSTANCE.getIcon() : file.file.getFileType().getIcon());
        setText(file.name);
        setFont(file.font);
      }
    });
    // Swaps the editor at panel index 1 for the selected item's editor, creating it if needed; an
    // unresolved item leaves only the combo box.
    editorList.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        EditorListItem item = (EditorListItem)editorListModel.getSelectedItem();
        if (item == null) {
          return;
        }

        // Index 0 is the combo box, so a count above one means an editor is currently shown.
        if (rightPanel.getComponentCount() > 1) {
          rightPanel.remove(1);
        }

        if (item.editor == null && item.file != null) {
          //noinspection ConstantConditions
          TextEditor textEditor = (TextEditor)TextEditorProvider.getInstance().createEditor(project, item.file);
          // Ties the new editor's lifetime to the generated editor, so closing the inspector
          // releases every source editor it created.
          Disposer.register(generatedEditor, textEditor);
          item.editor = (EditorEx)textEditor.getEditor();
          item.editor.setRendererMode(true);
          item.editor.getSettings().setLineNumbersShown(true);
        }

        if (item.editor != null) {
          rightPanel.add(item.editor.getComponent(), BorderLayout.CENTER, 1);
        }

        rightPanel.revalidate();
        rightPanel.repaint();
      }
    });

    rightPanel = new JPanel(new BorderLayout());
    rightPanel.add(editorList, BorderLayout.PAGE_START);

    JBSplitter splitter = new JBSplitter();
    // The key lets the platform remember the divider position between uses.
    splitter.setSplitterProportionKey("SourceMapInspector.splitter");
    splitter.setFirstComponent(generatedEditor.getComponent());
    splitter.setSecondComponent(rightPanel);
    return splitter;
  }

  /**
   * Runs on the alarm and performs the lookup for the latest stored position.
   */
  private class SelectSourceTask implements Runnable {
    /**
     * Per-editor flag that makes the full source colouring be added only once for each source
     * editor.
     */
    private final Key<Boolean> EDITOR_MARKED = Key.create("marked");

    /**
     * Kept from the previous run so that each editor shows only one selected segment at a time.
     */
    private RangeHighlighter generatedSegmentHighlighter;
    private RangeHighlighter sourceSegmentHighlighter;

    // not null if it is not a first editor
    private Editor prevSourceEditor;

    @Override
    public void run() {
      if (position == null) {
        return;
      }

      int entryIndex = map.findEntryIndex(position.line, position.column);

      final List<MappingEntry> mappings = map.getMappings();
      final MappingEntry entry = mappings.get(entryIndex);

      // The hint is shown before the source check, so unmapped entries still report their line,
      // column and name.
      final LightweightHint hint = new LightweightHint(HintUtil.createInformationLabel("Line: " + entry.getSourceLine() + "\nColumn: " + entry.getSourceColumn() + "\nName: " + entry.getName()));
      HintManagerImpl.getInstanceImpl()
        .showEditorHint(hint, generatedEditor.getEditor(), HintManagerImpl.getHintPosition(hint, generatedEditor.getEditor(), position, (short)5), 42, 0,
                        false);

      int sourceIndex = entry.getSource();
      // A source index of -1 marks an entry with no source; only the hint applies then.
      if (sourceIndex == -1) {
        return;
      }

      final DefaultComboBoxModel model = editorListModel;
      EditorListItem sourceListItem = (EditorListItem)model.getElementAt(sourceIndex);

      VirtualFile sourceFile = sourceListItem.file;
      if (sourceFile == null) {
        return;
      }

      EditorEx sourceEditor = sourceListItem.editor;
      if (sourceEditor == null) {
        // Creates and caches the editor when the combo box listener has not already done so for
        // this item.
        TextEditor textEditor = (TextEditor)TextEditorProvider.getInstance().createEditor(project, sourceFile);
        Disposer.register(generatedEditor, textEditor);
        sourceEditor = (EditorEx)textEditor.getEditor();
        sourceListItem.editor = sourceEditor;
        sourceEditor.setRendererMode(true);
      }

      // Selecting the item lets the combo box's item listener put this editor into the right
      // panel.
      model.setSelectedItem(sourceListItem);

      Editor editor = generatedEditor.getEditor();
      int generatedStart = editor.getDocument().getLineStartOffset(entry.getGeneratedLine());

      int sourceLineStart = sourceEditor.getDocument().getLineStartOffset(entry.getSourceLine());

      MappingEntry nextEntry = entryIndex + 1 < mappings.size() ? mappings.get(entryIndex + 1) : null;
      int generatedEnd;
      // The generated segment ends where the next entry on the same line starts, otherwise at the
      // line end. For example, an entry at column 4 followed by one at column 10 highlights
      // lineStart+4 to lineStart+10.
      if (nextEntry == null || nextEntry.getGeneratedLine() != entry.getGeneratedLine()) {
        generatedEnd = editor.getDocument().getLineEndOffset(entry.getGeneratedLine());
      }
      else {
        generatedEnd = generatedStart + nextEntry.getGeneratedColumn();
      }

      // The source segment runs to the next entry of the same source in source order (not in generated
      // order, where the next entry may map to another source or to an earlier column).
      MappingEntry nextSourceEntry = null;
      // Takes the first entry, in the order findEntries returns them, whose source position is
      // after the current entry.
      for (MappingEntry sourceEntry : map.getSourceResolver().findEntries(Collections.singletonList(map.getSources()[sourceIndex]), map, null)) {
        if (sourceEntry.getSourceLine() > entry.getSourceLine() ||
            (sourceEntry.getSourceLine() == entry.getSourceLine() && sourceEntry.getSourceColumn() > entry.getSourceColumn())) {
          nextSourceEntry = sourceEntry;
          break;
        }
      }
      int sourceEnd;
      // The end is the next source entry's column if it is on the same line, otherwise the line
      // end; for example, source column 2 with next column 8 gives sourceLineStart+2 to
      // sourceLineStart+8.
      if (nextSourceEntry == null || nextSourceEntry.getSourceLine() != entry.getSourceLine()) {
        sourceEnd = sourceEditor.getDocument().getLineEndOffset(entry.getSourceLine());
      }
      else {
        sourceEnd = sourceLineStart + nextSourceEntry.getSourceColumn();
      }

      // prevSourceEditor is set only after both highlighters have been created, so a non-null
      // value means there is an older pair to remove, possibly from another source editor.
      if (prevSourceEditor != null) {
        if (generatedSegmentHighlighter.isValid()) {
          editor.getMarkupModel().removeHighlighter(generatedSegmentHighlighter);
        }
        if (sourceSegmentHighlighter.isValid()) {
          prevSourceEditor.getMarkupModel().removeHighlighter(sourceSegmentHighlighter);
        }
      }

      sourceSegmentHighlighter = SourceMapVisualizer.addSelectedHighlighter(sourceEditor.getMarkupModel(), sourceLineStart + entry.getSourceColumn(), sourceEnd);
      generatedSegmentHighlighter = SourceMapVisualizer.addSelectedHighlighter(editor.getMarkupModel(), generatedStart + entry.getGeneratedColumn(), generatedEnd);
      prevSourceEditor = sourceEditor;

      // Moves the source editor's caret and scroll position to the mapped line and column.
      new OpenFileDescriptor(project, sourceFile, entry.getSourceLine(), entry.getSourceColumn()).navigateIn(sourceEditor);

      // A new source editor gets its colouring here on first selection, and the flag stops the
      // markers from being added again later.
      if (EDITOR_MARKED.get(sourceEditor) != Boolean.TRUE) {
        EDITOR_MARKED.set(sourceEditor, true);
        SourceMapVisualizer.addMarkersToSourceFile(map, sourceEditor.getMarkupModel(), map.getSources()[sourceIndex]);
      }
    }
  }
}
