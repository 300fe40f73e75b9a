/*
 * Adds completion items after a "." or "[" in JavaScript, using property data from a running trace
 * session. The text before the accessor is sent to a remote evaluator. While that request is
 * pending, the other contributors run and their results are grouped by lookup string. The
 * completion thread then blocks on a semaphore until the evaluation promise settles. Each reported
 * property becomes a bold, high-priority item that replaces same-named contributor results and
 * reuses their tail text, type text and, when there is exactly one, their PSI element. Contributor
 * results with no matching property are added back unchanged.
 */
package com.intellij.javascript.trace.codeInsight;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResult;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionSorter;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.completion.impl.DispreferLiveTemplates;
import com.intellij.codeInsight.completion.impl.PreferStartMatching;
import com.intellij.codeInsight.completion.impl.RealPrefixMatchingWeigher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupElementWeigher;
import com.intellij.codeInsight.lookup.LookupItem;
import com.intellij.javascript.trace.debugger.ExpressionEvaluator;
import com.intellij.javascript.trace.debugger.TraceSessionEvaluator;
import com.intellij.javascript.trace.execution.Utils;
import com.intellij.javascript.trace.execution.common.ContextMetadata;
import com.intellij.javascript.trace.execution.common.PropertyMetadata;
import com.intellij.javascript.trace.execution.evaluation.ExpressionEvaluationRequest;
import com.intellij.javascript.trace.execution.evaluation.ExpressionEvaluationResult;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.RowIcon;
import com.intellij.util.Consumer;
import com.intellij.util.ProcessingContext;
import com.intellij.util.concurrency.Semaphore;
import com.intellij.util.containers.HashMap;

import icons.SpyJSIcons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public class TraceCompletionContributor extends CompletionContributor {
  /**
   * Matches only positions whose previous leaf is "." or "[", so this provider never runs outside
   * member access.
   */
  private static final PsiElementPattern.Capture<PsiElement> PATTERN = PlatformPatterns.psiElement()
    .afterLeaf(".", "[");

  /**
   * Caches composite icons per agent string, so each agent's icon is built once for the life of
   * this contributor instance.
   */
  private final Map<String, Icon> myIcons = new HashMap<String, Icon>();
  private static final Logger LOG = Logger.getInstance(TraceCompletionContributor.class);

  /**
   * Items are ordered by these weighers in turn: live templates last, then priority (highest
   * first), then start matching, then real prefix matching.
   */
  private static final CompletionSorter SORTER = CompletionSorter.emptySorter()
    .weigh(new DispreferLiveTemplates())
    .weigh(new LookupElementWeigher("priority") {
      @NotNull
      @Override
      public Comparable weigh(@NotNull LookupElement element) {
        // The priority is negated because weighers sort ascending: priority 200 becomes -200 and
        // sorts before elements without a priority, which count as 0.
        return -(element instanceof LookupItem ? ((LookupItem)element).getPriority()
                                               : element instanceof PrioritizedLookupElement ? ((PrioritizedLookupElement)element).getPriority() : 0.0D);
      }
    }).weigh(new PreferStartMatching())
    .weigh(new RealPrefixMatchingWeigher());

  public TraceCompletionContributor() {
    extend(CompletionType.BASIC, PATTERN, new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters,
                                    ProcessingContext context,
                                    @NotNull final CompletionResultSet result) {
        final Project project = parameters.getEditor().getProject();
        // An editor without a live project has no trace session to ask.
        if (project == null || project.isDisposed()) return;

        PsiFile file = parameters.getOriginalFile();
        final TraceSessionEvaluator evaluator = ExpressionEvaluator.getRemoteEvaluator(project, file);
        // Returning here adds nothing from this provider; the remaining contributors are never
        // captured, so they run through the normal completion flow.
        if (evaluator == null || !evaluator.isReadyToEvaluate()) return;
        PsiElement position = parameters.getOriginalPosition();
        if (position == null) return;

        // The expression text comes from the completion copy's tree (getPosition), while the
        // request below is anchored to the original-file position.
        final Expression expression = getExpression(parameters.getPosition());
        if (!expression.shouldEvaluate()) return;

        // The request is sent before the other contributors run, so remote evaluation overlaps
        // with local completion; the last argument is true for dot access and false for bracket
        // access.
        final Promise<ExpressionEvaluationResult> resultFuture =
          evaluator.evaluateExpression(ExpressionEvaluationRequest.createAutocompletePropertiesRequest(position, expression.getText(),
                                                                                                       !expression.isBracket()));
        final Map<String, List<LookupElement>> results = new HashMap<String, List<LookupElement>>();

        // Contributor results are captured in the map rather than shown, so an evaluated property
        // can replace same-named entries instead of being listed beside them.
        final CompletionResultSet sortedResult = result.withRelevanceSorter(SORTER);
        // collect the other contributors' results so they can be merged with the evaluated properties
        sortedResult.runRemainingContributors(parameters, new Consumer<CompletionResult>() {
          @Override
          public void consume(CompletionResult result) {
            LookupElement lookupElement = result.getLookupElement();
            String lookupString = lookupElement.getLookupString();
            List<LookupElement> elements = results.get(lookupString);
            if (elements == null) {
              elements = new ArrayList<LookupElement>();
              results.put(lookupString, elements);
            }

            elements.add(lookupElement);
          }
        }, true);

        // The semaphore is taken once before subscribing; whichever of done or rejected fires
        // releases it, so the wait below ends once the promise settles.
        final Semaphore semaphore = new Semaphore();
        final Ref<ExpressionEvaluationResult> evalResultRef = Ref.create();
        semaphore.down();

        resultFuture
          .done(new Consumer<ExpressionEvaluationResult>() {
            @Override
            public void consume(ExpressionEvaluationResult result) {
              evalResultRef.set(result);
              semaphore.up();
            }
          })
          .rejected(new Consumer<Throwable>() {
            @Override
            public void consume(Throwable error) {
              semaphore.up();
              LOG.warn(error);
            }
          });

        try {
          // An interrupted wait is ignored and leaves the ref null, which is handled like a
          // rejection.
          semaphore.waitForUnsafe();
        }
        catch (InterruptedException ignored) {
        }
        catch (Exception e) {
          LOG.warn(e);
        }

        final ExpressionEvaluationResult evalResult = evalResultRef.get();
        // A null result means rejection or interruption: no properties are added, but the other
        // contributors' results still are.
        if (evalResult != null && evalResult.isFileNotFound()) {
          evaluator.cache(evalResult);
          LOG.info("Remote expression evaluator didn't find matching trace file with the same number" +
                   " of functions as in source file");
        }

        for (PropertyMetadata prop : evalResult == null ? new PropertyMetadata[0] : evalResult.getProperties()) {
          final String propName = prop.getNormalizedName();
          // A non-null parameter list marks a property as callable, even when the list is empty.
          final boolean isCallableFunction = prop.getParams() != null;
          // same plain names are from completion contributors
          final List<LookupElement> duplicates = results.remove(propName);
          // Only an unambiguous single match lends its PSI element; with two or more, the item is
          // built from the name alone.
          final PsiElement singleDuplicate = duplicates != null && duplicates.size() == 1 ? duplicates.get(0).getPsiElement() : null;
          final Couple<String> existingTailAndType = getTailAndType(duplicates);
          // For callable properties the tail starts as "(" + params + ")", for example "(a, b)",
          // and may be replaced by longer existing params.
          final String tailText = !isCallableFunction ? "" : mergeTailText("(" + prop.getParams() + ")", existingTailAndType.first);

          String propType = prop.getType();
          // These types add no information (a callable Function is already shown by its tail), so
          // they are blanked and the type column falls back to the contributor's type or nothing.
          if (propType.equals("Null") ||
              propType.equals("Undefined") ||
              (propType.equals("Function") && isCallableFunction)) {
            propType = "";
          }
          final String typeText = mergeTypeText(propType, existingTailAndType.second);
          // Only a tail longer than "()" means there are parameters; mergeTailText may return
          // null, which isEmpty treats as empty.
          final boolean hasParams = !StringUtil.isEmpty(tailText) && tailText.length() > 2;

          LookupElementBuilder element = (singleDuplicate != null ?
                                          LookupElementBuilder.create(singleDuplicate, propName) :
                                          LookupElementBuilder.create(propName))
            .withBoldness(true)
            .withTailText(tailText)
            .withTypeText(typeText)
            .withIcon(getIcon(prop, evaluator));

          if (isCallableFunction) {
            element = element.withInsertHandler(hasParams ? FUNCTION_INSERT_HANDLER : FUNCTION_NO_PARAMS_INSERT_HANDLER);
          }

          // Priority 200 lifts evaluated properties above contributor results through the priority
          // weigher in SORTER.
          sortedResult.addElement(PrioritizedLookupElement.withPriority(element, 200));
        }

        // previously excluded
        for (List<LookupElement> elements : results.values()) {
          sortedResult.addAllElements(elements);
        }
      }
    });
  }

  /**
   * Returns the text before the last accessor. For dot access at "foo.bar.ba", the parent text
   * gives index 7 and the expression "foo.bar". For bracket access at "obj['x", the grandparent
   * text gives index 3 and "obj". An unquoted bracket or an accessor at index 0 gives nothing to
   * evaluate.
   */
  private static Expression getExpression(PsiElement position) {
    final PsiElement element = PsiTreeUtil.prevLeaf(position);
    if (element == null) {
      return Expression.nonEvaluatable();
    }

    // The bracket case reads the grandparent's text, so both ancestors must exist.
    if (position.getParent() == null || position.getParent().getParent() == null) {
      return Expression.nonEvaluatable();
    }

    final boolean isBracket = element.getText().equals("[");
    final String parentText = isBracket ? position.getParent().getParent().getText() : position.getParent().getText();
    final int index = isBracket ? Math.max(parentText.lastIndexOf("['"), parentText.lastIndexOf("[\"")) : parentText.lastIndexOf(".");
    return index > 0 ? new Expression(parentText.substring(0, index), isBracket) : Expression.nonEvaluatable();
  }

  /**
   * Holds the receiver text and the access style; null text marks a position with nothing to
   * evaluate.
   */
  private static class Expression {
    private final String myExpression;
    private final boolean myIsBracket;

    private Expression(String expression, boolean isBracket) {
      myExpression = expression;
      myIsBracket = isBracket;
    }

    private static Expression nonEvaluatable() {
      return new Expression(null, false);
    }

    public String getText() {
      return myExpression;
    }

    public boolean isBracket() {
      return myIsBracket;
    }

    public boolean shouldEvaluate() {
      return !StringUtil.isEmpty(myExpression);
    }
  }

  private final static InsertHandler<LookupElement> FUNCTION_NO_PARAMS_INSERT_HANDLER = new MyInsertHandler(false);

  private final static InsertHandler<LookupElement> FUNCTION_INSERT_HANDLER = new MyInsertHandler(true);

  private static class MyInsertHandler implements InsertHandler<LookupElement> {
    /**
     * Caret offset from the insertion point after "()" is inserted: 1 leaves it between the
     * parentheses for arguments, 2 puts it after ")".
     */
    private final int myOffset;

    private MyInsertHandler(boolean hasParameters) {
      myOffset = hasParameters ? 1 : 2;
    }

    @Override
    public void handleInsert(InsertionContext context, LookupElement item) {
      CaretModel caretModel = context.getEditor().getCaretModel();
      int offset = caretModel.getOffset();
      // The parentheses are inserted at the caret without checking whether the document already
      // has them there.
      context.getEditor().getDocument().insertString(offset, "()");
      caretModel.moveToOffset(offset + myOffset);
    }
  }

  /**
   * Renders each duplicate to read its tail and type text, dropping the "(exports)" marker and the
   * several-definitions label. The last non-empty value of each wins, and a null list gives two
   * empty strings.
   */
  private static Couple<String> getTailAndType(List<LookupElement> elements) {
    String existingTailText = "";
    String existingTypeText = "";
    if (elements != null) {
      for (LookupElement element : elements) {
        LookupElementPresentation presentation = new LookupElementPresentation();
        element.renderElement(presentation);
        final String elementTailText = StringUtil.notNullize(presentation.getTailText()).replace("(exports)", "");
        final String elementTypeText = StringUtil.notNullize(presentation.getTypeText())
          .replace(JSBundle.message("javascript.completion.several.definitions"), "");
        existingTailText = StringUtil.isEmpty(elementTailText) ? existingTailText : elementTailText;
        existingTypeText = StringUtil.isEmpty(elementTypeText) ? existingTypeText : elementTypeText;
      }
    }

    return new Couple<String>(existingTailText, existingTypeText);
  }

  private static String mergeTypeText(String typeText, String existingTypeText) {
    // Contributor type text wins over the evaluated type; an empty result becomes null, so no type
    // text is shown.
    return StringUtil.nullize(existingTypeText.length() > 0 ? existingTypeText : typeText);
  }

  /**
   * Existing params are the existing tail up to the first ")". They win only if they contain "["
   * or have more comma-separated parts than the evaluated tail. For example, "(a)" against "(a, b)
   * in Foo" gives "(a, b)". With no existing tail, "".split(",") has length 1, so the evaluated
   * tail is kept.
   */
  private static String mergeTailText(String tailText, String existingTailText) {
    final int indexOfClosePar = existingTailText.indexOf(")");
    final String existingParams = indexOfClosePar > 0 ? existingTailText.substring(0, indexOfClosePar + 1) : "";
    return StringUtil.nullize(!existingParams.contains("[") &&
                              existingParams.split(",").length <= tailText.split(",").length ? tailText : existingParams);
  }

  /**
   * A property seen in exactly one context gets the trace icon plus that context's agent icon.
   * Zero or several contexts give only the trace icon.
   */
  private Icon getIcon(PropertyMetadata property, TraceSessionEvaluator evaluator) {
    Icon icon = SpyJSIcons.Spy_js;
    String[] contexts = property.getContext();
    if (contexts.length == 1) {
      ContextMetadata contextMetadata = evaluator.getContextMetadata(contexts[0]);
      String agent = contextMetadata.getAgent();
      Icon agentIcon = myIcons.get(agent);
      if (agentIcon == null) {
        RowIcon newIcon = new RowIcon(2);
        newIcon.setIcon(SpyJSIcons.Spy_js, 0);
        // Node.js agents get the fixed Node.js icon; any other agent's icon comes from
        // Utils.getAgentIcon.
        newIcon.setIcon(Utils.isNodeJsAgent(agent) ? SpyJSIcons.Nodejs_16 : Utils.getAgentIcon(agent), 1);
        myIcons.put(agent, agentIcon = newIcon);
      }
      icon = agentIcon;
    }
    return icon;
  }
}
