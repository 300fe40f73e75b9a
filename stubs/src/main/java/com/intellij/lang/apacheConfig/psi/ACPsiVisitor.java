// Stand-in for the Apache-config plug-in's visitor: visiting an Apache config file (.htaccess) visits each of
// its directives in order; a directive is a line "Name arg1 arg2" ('#' starts a comment, double quotes group
// an argument, <Section> lines are not directives).
package com.intellij.lang.apacheConfig.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ACPsiVisitor extends PsiElementVisitor {
  private static final Pattern TOKEN = Pattern.compile("\"[^\"]*\"|\\S+");

  public void visitACDirective(ACDirective directive) {
  }

  @Override
  public void visitFile(PsiFile file) {
    String text = file.getText();
    int lineStart = 0;
    for (String line : text.split("\n", -1)) {
      String trimmed = line.trim();
      if (!trimmed.isEmpty() && !trimmed.startsWith("#") && !trimmed.startsWith("<")) {
        List<Element> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(line);
        while (matcher.find()) {
          // Arguments get a null parent here, whereas in the plug-in's parsed tree an argument's
          // parent is its directive.
          tokens.add(new Element(matcher.group(), new TextRange(lineStart + matcher.start(), lineStart + matcher.end()), null));
        }
        Element name = tokens.get(0);
        List<ACArgument> arguments = new ArrayList<>(tokens.subList(1, tokens.size()));
        visitACDirective(new Directive(name.getText(), arguments, new TextRange(name.getTextRange().getStartOffset(), lineStart + line.length()), file));
      }
      lineStart += line.length() + 1;
    }
  }

  private static class Element implements ACArgument {
    private final String text;
    private final TextRange range;
    private final PsiElement parent;

    Element(String text, TextRange range, PsiElement parent) {
      this.text = text;
      this.range = range;
      this.parent = parent;
    }

    @Override
    public String getText() {
      return text;
    }

    @Override
    public TextRange getTextRange() {
      return range;
    }

    @Override
    public PsiElement getParent() {
      return parent;
    }
  }

  private static final class Directive extends Element implements ACDirective {
    private final List<ACArgument> arguments;

    Directive(String name, List<ACArgument> arguments, TextRange range, PsiFile file) {
      super(name, range, file);
      this.arguments = arguments;
    }

    @Override
    public String getName() {
      return getText();
    }

    @Override
    public List<ACArgument> getArguments() {
      return arguments;
    }
  }
}
