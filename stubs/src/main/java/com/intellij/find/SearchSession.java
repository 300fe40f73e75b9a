// Stand-in for the IDE platform's SearchSession: a find bar's session.
package com.intellij.find;

import com.intellij.openapi.actionSystem.DataKey;

public interface SearchSession {
  DataKey<SearchSession> KEY = DataKey.create("SearchSession");

  FindModel getFindModel();

  SearchReplaceComponent getComponent();

  boolean hasMatches();

  void searchForward();

  void searchBackward();

  void close();
}
