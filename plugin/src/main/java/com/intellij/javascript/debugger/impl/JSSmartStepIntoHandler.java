/*
 * Builds the list of functions the debugger offers for "smart step into" on the current source
 * line. computeSmartStepVariants walks every PSI element on the line, and addVariants climbs from
 * each element to its enclosing call expression, recursing outward through enclosing calls before
 * resolving the current callee. The two sets are shared by all elements of one line, so each call
 * expression is examined once and each directly resolved JSFunction yields one variant. A callee
 * becomes a JSFunctionStepIntoVariant holding the resolved element and its name.
 */
package com.intellij.javascript.debugger.impl;

import com.intellij.javascript.debugger.JSDebuggerBundle;
import com.intellij.lang.javascript.index.JSNamedElementIndexItemBase;
import com.intellij.lang.javascript.index.JSNamedElementProxy;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.stepping.PsiBackedSmartStepIntoVariant;
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSSmartStepIntoHandler extends XSmartStepIntoHandler<JSSmartStepIntoHandler.JSFunctionStepIntoVariant> {
  private final XDebugSession mySession;

  public JSSmartStepIntoHandler(XDebugSession session) {
    mySession = session;
  }

  @NotNull
  @Override
  public List<JSFunctionStepIntoVariant> computeSmartStepVariants(@NotNull XSourcePosition position) {

    Document document = FileDocumentManager.getInstance().getDocument(position.getFile());
    final List<JSFunctionStepIntoVariant> variants = new ArrayList<JSFunctionStepIntoVariant>();
    // Many elements on one line share the same call, so this set keeps each call from being
    // resolved more than once.
    final Set<JSCallExpression> visitedCalls = new THashSet<JSCallExpression>();
    // Keeps one variant per resolved JSFunction even when several calls on the line target it.
    final Set<JSFunction> addedFunctions = new THashSet<JSFunction>();
    XDebuggerUtil.getInstance().iterateLine(mySession.getProject(), document, position.getLine(), new Processor<PsiElement>() {
      @Override
      public boolean process(PsiElement psiElement) {
        addVariants(psiElement, variants, visitedCalls, addedFunctions);
        // Returning true keeps the iteration going over the whole line.
        return true;
      }
    });
    return variants;
  }

  @Override
  public String getPopupTitle(@NotNull XSourcePosition position) {
    return JSDebuggerBundle.message("popup.title.step.into.function");
  }

  private static void addVariants(@Nullable PsiElement element, List<JSFunctionStepIntoVariant> result, Set<JSCallExpression> visitedCalls,
                                  Set<JSFunction> addedFunctions) {
    if (element == null) {
      return;
    }

    JSCallExpression call = PsiTreeUtil.getParentOfType(element, JSCallExpression.class);
    // add returns false for a call already seen, which stops both the recursion and a second
    // variant for it.
    if (call != null && visitedCalls.add(call)) {
      // Recursing first puts enclosing calls ahead of inner ones: for outer(inner(x)) starting at
      // x, the call is inner, its parent is the argument list, whose enclosing call is outer, so
      // outer is added before inner.
      addVariants(call.getParent(), result, visitedCalls, addedFunctions);
      JSExpression methodExpression = call.getMethodExpression();
      // Only named callees are resolved; a call through any other expression, such as an inline
      // function expression, adds nothing.
      if (methodExpression instanceof JSReferenceExpression) {
        PsiElement resolved = ((JSReferenceExpression)methodExpression).resolve();
        if (resolved instanceof JSFunction) {
          JSFunction function = (JSFunction)resolved;
          String functionName = function.getName();
          if (functionName != null && addedFunctions.add(function)) {
            result.add(new JSFunctionStepIntoVariant(function, functionName));
          }
        }
        else if (resolved instanceof JSNamedElementProxy) {
          JSNamedElementProxy nep = (JSNamedElementProxy)resolved;
          JSNamedElementIndexItemBase.NamedItemType type = nep.getType();
          String name = nep.getName();
          if (name != null &&
              (type == JSNamedElementIndexItemBase.NamedItemType.Function || type == JSNamedElementIndexItemBase.NamedItemType.MemberFunction)) {
            result.add(new JSFunctionStepIntoVariant(nep, name));
          }
        }
      }
    }
  }

  /**
   * Pairs the resolved function element with the name shown in the step-into popup.
   */
  public static class JSFunctionStepIntoVariant extends PsiBackedSmartStepIntoVariant<JSNamedElement> {
    private final String myFunctionName;

    public JSFunctionStepIntoVariant(@NotNull JSNamedElement function, @NotNull String functionName) {
      super(function);
      myFunctionName = functionName;
    }

    public String getFunctionName() {
      return myFunctionName;
    }
  }
}
