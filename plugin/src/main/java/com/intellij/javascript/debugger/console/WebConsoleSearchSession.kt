/*
 * Drives a find bar over the web console. While a session lives, its search component replaces the
 * console header, and typing in it edits a private copy of the find model. Each model change
 * starts an asynchronous text search in the console, and the result sets the bar's background and
 * status text. Next and previous delegate to the console's result selection. Closing restores the
 * earlier header, tells the console and returns focus to the console editor.
 */
package com.intellij.javascript.debugger.console

import com.intellij.find.FindBundle
import com.intellij.find.FindManager
import com.intellij.find.FindModel
import com.intellij.find.FindUtil
import com.intellij.find.SearchReplaceComponent
import com.intellij.find.SearchSession
import com.intellij.find.editorHeaderActions.NextOccurrenceAction
import com.intellij.find.editorHeaderActions.PrevOccurrenceAction
import com.intellij.find.editorHeaderActions.StatusTextAction
import com.intellij.find.editorHeaderActions.ToggleMatchCase
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.wm.IdeFocusManager
import org.jetbrains.annotations.NonNls
import org.jetbrains.concurrency.Promise

class WebConsoleSearchSession(private val webConsoleView: WebConsoleView, val project: Project) : SearchSession, FindModel.FindModelObserver, SearchReplaceComponent.Listener, DataProvider {
  private val searchComponent: SearchReplaceComponent = createSearchComponent()
  /**
   * Read before the init block installs the search component, so close can put back whatever
   * header was shown before.
   */
  private val previousHeaderComponent = webConsoleView.headerComponent

  private val findModel: FindModel = createFindModel()
  private var hasMatches = false

  init {
    webConsoleView.headerComponent = searchComponent
    val focusManager = IdeFocusManager.getInstance(project)
    focusManager.requestFocus(searchComponent.searchTextComponent, false)
  }

  private fun createFindModel(): FindModel {
    val findModel = FindModel()
    // Starts from a copy of the project's find-in-file settings; observing it makes every edit run
    // findModelChanged.
    findModel.copyFrom(FindManager.getInstance(project).getFindInFileModel())
    findModel.addObserver(this)
    return findModel
  }

  override fun getFindModel(): FindModel {
    return findModel
  }

  override fun findModelChanged(findModel: FindModel) {
    val stringToFind = findModel.stringToFind
    // performSearch passes only the text and the case flag, so the regex setting matters here only
    // for this error flag.
    var regExpCompileError = findModel.isRegularExpressions && findModel.compileRegExp() == null
    val promise = performSearch()
    promise.then { hasMatches ->
      // the search text changed meanwhile, this result is outdated
      if (this.findModel.stringToFind != stringToFind) {
        return@then
      }

      this.hasMatches = hasMatches
      // A bad regex, or non-empty text with no matches, shows the not-found background; an empty
      // query never does.
      if (regExpCompileError || (StringUtil.isNotEmpty(stringToFind) && !hasMatches)) {
        searchComponent.setNotFoundBackground()
      }
      else {
        searchComponent.setRegularBackground()
      }
      searchComponent.setStatusText(if (regExpCompileError) FindBundle.message("find.incorrect.regexp") else "")

      searchComponent.update(stringToFind, "", false, findModel.isMultiline)

      FindUtil.updateFindInFileModel(project, findModel, false)
    }
  }

  override fun getComponent(): SearchReplaceComponent {
    return searchComponent
  }

  override fun hasMatches(): Boolean {
    return hasMatches
  }

  override fun searchForward() {
    webConsoleView.selectNextFindResult()
  }

  override fun searchBackward() {
    webConsoleView.selectPrevFindResult()
  }

  private fun performSearch(): Promise<Boolean> {
    val textToFind = findModel.stringToFind
    return webConsoleView.findText(textToFind, findModel.isCaseSensitive)
  }

  override fun searchFieldDocumentChanged() {
    val textToFind = searchComponent.searchTextComponent.text
    // This only edits the model; the observer then runs the search. Text with a newline, such as
    // "a\nb", marks the model multiline.
    findModel.stringToFind = textToFind
    findModel.isMultiline = textToFind.contains("\n")
  }

  override fun replaceFieldDocumentChanged() {}

  override fun multilineStateChanged() {}

  override fun close() {
    webConsoleView.headerComponent = previousHeaderComponent
    webConsoleView.searchSessionStopped()
    val focusManager = IdeFocusManager.getInstance(project)
    focusManager.requestFocus(webConsoleView.consoleEditor.contentComponent, false)
  }

  /**
   * Answers SearchSession.KEY data requests with this session and any other key with null.
   */
  override fun getData(@NonNls dataId: String) = if (SearchSession.KEY.`is`(dataId)) this else null

  /**
   * Builds the bar over the console component with previous/next, match-case and status actions;
   * its close action ends this session, which also listens to the bar's text fields.
   */
  private fun createSearchComponent() = SearchReplaceComponent.buildFor(project, webConsoleView.component)
    .addPrimarySearchActions(PrevOccurrenceAction(), NextOccurrenceAction())
    .addExtraSearchActions(ToggleMatchCase(), StatusTextAction())
    .withCloseAction { close() }
    .withDataProvider(this)
    .build().apply { addListener(this@WebConsoleSearchSession) }
}
