// Stand-in for the JavaScript plug-in's parser and PSI implementation: the calls, identifiers, member accesses with
// their "."/"[" and name leaves, literals, functions, named classes, the closing-brace tokens of function and class bodies
// and variable declarations of a JavaScript text, parsed by Nashorn's ES6 parser, with their text ranges and parents.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import org.openjdk.nashorn.api.tree.ArrayAccessTree;
import org.openjdk.nashorn.api.tree.BlockTree;
import org.openjdk.nashorn.api.tree.ClassDeclarationTree;
import org.openjdk.nashorn.api.tree.CompilationUnitTree;
import org.openjdk.nashorn.api.tree.ExpressionTree;
import org.openjdk.nashorn.api.tree.FunctionCallTree;
import org.openjdk.nashorn.api.tree.FunctionDeclarationTree;
import org.openjdk.nashorn.api.tree.FunctionExpressionTree;
import org.openjdk.nashorn.api.tree.IdentifierTree;
import org.openjdk.nashorn.api.tree.LiteralTree;
import org.openjdk.nashorn.api.tree.MemberSelectTree;
import org.openjdk.nashorn.api.tree.Parser;
import org.openjdk.nashorn.api.tree.SimpleTreeVisitorES6;
import org.openjdk.nashorn.api.tree.Tree;
import org.openjdk.nashorn.api.tree.VariableTree;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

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
    return build(new JSElementImpl(null, new TextRange(0, text.length()), text));
  }

  /** The JavaScript PSI file of a file's text. */
  public static PsiFile parseFile(Project project, VirtualFile virtualFile, String text) {
    return (PsiFile)build(new FileElement(project, virtualFile, text));
  }

  private static JSElementImpl build(JSElementImpl file) {
    String text = file.text;
    CompilationUnitTree unit = Parser.create("--language=es6").parse("file.js", text, diagnostic -> { });
    // A text that Nashorn cannot parse leaves the file element with no children, whereas the
    // plug-in's parser builds a tree for any text, with error elements where it fails.
    if (unit != null) {
      unit.accept(new SimpleTreeVisitorES6<Void, JSElementImpl>() {
        @Override
        public Void visitFunctionCall(FunctionCallTree node, JSElementImpl parent) {
          return super.visitFunctionCall(node, new Call(parent, node));
        }

        @Override
        public Void visitFunctionDeclaration(FunctionDeclarationTree node, JSElementImpl parent) {
          return function(new Function(parent, new TextRange((int)node.getStartPosition(), (int)node.getEndPosition()), node.getName()),
                          node.getParameters(), node.getBody());
        }

        /** Nashorn gives a function expression an empty range at its body: it spans its parameters to its body's end. */
        @Override
        public Void visitFunctionExpression(FunctionExpressionTree node, JSElementImpl parent) {
          Tree start = node.getParameters().isEmpty() ? node.getBody() : node.getParameters().get(0);
          return function(new Function(parent, new TextRange((int)start.getStartPosition(), bodyEnd(node.getBody())), node.getName()),
                          node.getParameters(), node.getBody());
        }

        /** Nashorn ends a block at its last statement: it ends after its closing brace, which is its last child. */
        private Void function(Function function, List<? extends ExpressionTree> parameters, Tree body) {
          parameters.forEach(parameter -> parameter.accept(this, function));
          function.block = new JSElementImpl(function, new TextRange((int)body.getStartPosition(), bodyEnd(body)), null);
          body.accept(this, function.block);
          if (body instanceof BlockTree) new Token(function.block, bodyEnd(body) - 1, JSTokenTypes.RBRACE);
          return null;
        }

        private int bodyEnd(Tree body) {
          return body instanceof BlockTree ? text.indexOf('}', (int)body.getEndPosition()) + 1 : (int)body.getEndPosition();
        }

        /** Nashorn ends a class at its name: it ends after the closing brace of its body, which is its last child. */
        @Override
        public Void visitClassDeclaration(ClassDeclarationTree node, JSElementImpl parent) {
          long last = Stream.concat(Stream.of(node.getName(), node.getClassHeritage(), node.getConstructor()), node.getClassElements().stream())
            .filter(it -> it != null).mapToLong(Tree::getEndPosition).max().orElse(node.getEndPosition());
          int brace = text.indexOf('}', (int)last);
          // An unnamed class gets no element of its own and its members go under the parent, while
          // the plug-in makes a class element for it.
          JSElementImpl element = node.getName() == null ? parent
                                  : new ClassElement(parent, new TextRange((int)node.getStartPosition(), brace + 1), node.getName().getName());
          super.visitClassDeclaration(node, element);
          if (element != parent) new Token(element, brace, JSTokenTypes.RBRACE);
          return null;
        }

        @Override
        public Void visitMemberSelect(MemberSelectTree node, JSElementImpl parent) {
          JSElementImpl reference = new Reference(parent, node);
          node.getExpression().accept(this, reference);
          reference.leaf(node.getIdentifier(), reference.leaf(".", (int)node.getExpression().getEndPosition()));
          return null;
        }

        @Override
        public Void visitArrayAccess(ArrayAccessTree node, JSElementImpl parent) {
          JSElementImpl access = new JSElementImpl(parent, node);
          node.getExpression().accept(this, access);
          access.leaf("[", (int)node.getExpression().getEndPosition());
          return node.getIndex().accept(this, access);
        }

        /** A literal with its token. */
        @Override
        public Void visitLiteral(LiteralTree node, JSElementImpl parent) {
          new JSElementImpl(new JSElementImpl(parent, node), node);
          return null;
        }

        @Override
        public Void visitVariable(VariableTree node, JSElementImpl parent) {
          JSElementImpl declaration = node.getBinding() instanceof IdentifierTree ? new Variable(parent, node) : parent;
          return node.getInitializer() == null ? null : node.getInitializer().accept(this, declaration);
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

  /** A leaf for the first occurrence of the token from the offset on; its end offset. */
  private int leaf(String token, int from) {
    int start = root.text.indexOf(token, from);
    return new JSElementImpl(this, new TextRange(start, start + token.length()), null).range.getEndOffset();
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
      // Gives null unless the first child is a reference spanning exactly the callee, so a callee
      // that is a call, literal or function yields null; the plug-in returns the callee expression
      // of any kind.
      return first instanceof Reference && first.getTextRange().equals(methodRange) ? (JSExpression)first : null;
    }
  }

  private static final class Reference extends JSElementImpl implements JSReferenceExpression {
    Reference(JSElementImpl parent, Tree node) {
      super(parent, node);
    }

    /** The function declared in the same text under this name. */
    @Override
    public PsiElement resolve() {
      // Finds only a function whose name equals this reference's whole text, the first in tree
      // order, so `a.b` or a variable never resolves; the plug-in resolves by scope to any
      // declaration.
      return super.root.findFunction(getText());
    }
  }

  /** An element that declares a name (null when it has none). */
  private static class Named extends JSElementImpl {
    private final String name;

    Named(JSElementImpl parent, TextRange range, String name) {
      super(parent, range, null);
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }

  /** A declaration of one name, with its initializer. */
  private static final class Variable extends Named implements JSVariable {
    Variable(JSElementImpl parent, VariableTree node) {
      super(parent, new TextRange((int)node.getStartPosition(), (int)node.getEndPosition()), ((IdentifierTree)node.getBinding()).getName());
    }
  }

  /** A named class declaration. */
  private static final class ClassElement extends Named implements JSClass {
    ClassElement(JSElementImpl parent, TextRange range, String name) {
      super(parent, range, name);
    }
  }

  /** A one-character token leaf with its element type. */
  private static final class Token extends JSElementImpl implements ASTNode {
    private final IElementType type;

    Token(JSElementImpl parent, int offset, IElementType type) {
      super(parent, new TextRange(offset, offset + 1), null);
      this.type = type;
    }

    @Override
    public IElementType getElementType() {
      return type;
    }

    @Override
    public PsiElement getPsi() {
      return this;
    }

    @Override
    public ASTNode getNode() {
      return this;
    }
  }

  private static final class FileElement extends JSElementImpl implements PsiFile {
    private final Project project;
    private final VirtualFile virtualFile;

    FileElement(Project project, VirtualFile virtualFile, String text) {
      super(null, new TextRange(0, text.length()), text);
      this.project = project;
      this.virtualFile = virtualFile;
    }

    @Override
    public VirtualFile getVirtualFile() {
      return virtualFile;
    }

    @Override
    public Project getProject() {
      return project;
    }

    /** The innermost element whose range holds the character at the offset. */
    @Override
    public PsiElement findElementAt(int offset) {
      JSElementImpl element = this;
      JSElementImpl child = element;
      while (child != null) {
        element = child;
        // Only calls, names, member accesses, literals, declarations, functions and some tokens
        // have elements, so at whitespace or keywords this gives an enclosing element, whereas the
        // platform gives the leaf token at the offset.
        child = (JSElementImpl)element.children.stream().filter(it -> it.getTextRange().contains(offset)).findFirst().orElse(null);
      }
      return element;
    }
  }

  private static final class Function extends Named implements JSFunction {
    private JSElementImpl block;

    Function(JSElementImpl parent, TextRange range, IdentifierTree name) {
      super(parent, range, name == null ? null : name.getName());
    }

    /** The parameters' names, in order. */
    @Override
    public PsiElement[] getParameterVariables() {
      // These are the elements built from the parameter trees, references for plain names, not the
      // parameter declarations the plug-in gives.
      return Stream.of(getChildren()).filter(it -> it != block).toArray(PsiElement[]::new);
    }

    @Override
    public PsiElement getBlock() {
      return block;
    }
  }
}
