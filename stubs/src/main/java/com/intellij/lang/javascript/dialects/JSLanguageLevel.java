// Stand-in for the JavaScript plug-in's JSLanguageLevel: the JavaScript version a project is written in.
package com.intellij.lang.javascript.dialects;

public enum JSLanguageLevel {
  ES5, ES6, NASHORN;

  public static final JSLanguageLevel DEFAULT = ES6;
}
