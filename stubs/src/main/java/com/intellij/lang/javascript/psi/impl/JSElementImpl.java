// Stand-in for the JavaScript plug-in's parser and PSI implementation: the calls, identifiers and function
// declarations of a JavaScript text, parsed by Nashorn's ES6 parser, with their text ranges and parents.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.openjdk.nashorn.api.tree.CompilationUnitTree;
import org.openjdk.nashorn.api.tree.FunctionCallTree;
import org.openjdk.nashorn.api.tree.FunctionDeclarationTree;
import org.openjdk.nashorn.api.tree.IdentifierTree;
import org.openjdk.nashorn.api.tree.Parser;
import org.openjdk.nashorn.api.tree.SimpleTreeVisitorES6;
import org.openjdk.nashorn.api.tree.Tree;

import java.util.ArrayList;
import java.util.List;

public class JSElementImpl implements PsiElement {
  private final JSElementImpl root;
  private final JSElementImpl parent;
  private final TextRange range;
  private final String text;
  private final List<PsiElement> children = new ArrayList<>();

  private JSElementImpl(JSElementImpl parent, TextRange range, String text) {
    this.root = parent == null ? this : parent.root;
    this.parent = parent;
    this.range = range;
    this.text = text;
    if (parent != null) parent.children.add(this);
  }

  private JSElementImpl(JSElementImpl parent, Tree node) {
    this(parent, new TextRange((int)node.getStartPosition(), (int)node.getEndPosition()), null);
  }

  /** The element covering the whole text, holding the text's elements; none under it when the text does not parse. */
  public static JSElementImpl parse(String text) {
    JSElementImpl file = new JSElementImpl(null, new TextRange(0, text.length()), text);
    CompilationUnitTree unit = Parser.create("--language=es6").parse("file.js", text, diagnostic -> { });
    if (unit != null) {
      unit.accept(new SimpleTreeVisitorES6<Void, JSElementImpl>() {
        @Override
        public Void visitFunctionCall(FunctionCallTree node, JSElementImpl parent) {
          return super.visitFunctionCall(node, new Call(parent, node));
        }

        @Override
        public Void visitFunctionDeclaration(FunctionDeclarationTree node, JSElementImpl parent) {
          return super.visitFunctionDeclaration(node, new Function(parent, node));
        }

        @Override
        public Void visitIdentifier(IdentifierTree node, JSElementImpl parent) {
          new Reference(parent, node);
          return null;
        }
      }, file);
    }
    return file;
  }

  @Override
  public String getText() {
    return root.text.substring(range.getStartOffset(), range.getEndOffset());
  }

  @Override
  public TextRange getTextRange() {
    return range;
  }

  @Override
  public PsiElement getParent() {
    return parent;
  }

  @Override
  public PsiElement[] getChildren() {
    return children.toArray(PsiElement.EMPTY_ARRAY);
  }

  private Function findFunction(String name) {
    if (this instanceof Function && name.equals(((Function)this).getName())) return (Function)this;
    for (PsiElement child : children) {
      Function found = ((JSElementImpl)child).findFunction(name);
      if (found != null) return found;
    }
    return null;
  }

  private static final class Call extends JSElementImpl implements JSCallExpression {
    private final TextRange methodRange;

    Call(JSElementImpl parent, FunctionCallTree node) {
      super(parent, node);
      methodRange = new TextRange((int)node.getFunctionSelect().getStartPosition(), (int)node.getFunctionSelect().getEndPosition());
    }

    /** The called expression when it is a name, else null. */
    @Override
    public JSExpression getMethodExpression() {
      PsiElement first = getFirstChild();
      return first instanceof Reference && first.getTextRange().equals(methodRange) ? (JSExpression)first : null;
    }
  }

  private static final class Reference extends JSElementImpl implements JSReferenceExpression {
    Reference(JSElementImpl parent, IdentifierTree node) {
      super(parent, node);
    }

    /** The function declared in the same text under this name. */
    @Override
    public PsiElement resolve() {
      return super.root.findFunction(getText());
    }
  }

  private static final class Function extends JSElementImpl implements JSFunction {
    private final String name;

    Function(JSElementImpl parent, FunctionDeclarationTree node) {
      super(parent, node);
      name = node.getName() == null ? null : node.getName().getName();
    }

    @Override
    public String getName() {
      return name;
    }
  }
}
