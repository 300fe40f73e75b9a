/*
 * Resolves a request path to the file named by a FallbackResource directive in the project's
 * .htaccess file. It finds .htaccess through PathToFileManager and reads its PSI under a read
 * action. It then takes the single argument of a FallbackResource directive and maps that text
 * back through PathToFileManager to a file and its root. Each step that finds nothing ends the
 * lookup with null, and getRoot contributes no roots.
 */
package com.jetbrains.builtInWebServer;

import com.intellij.lang.apacheConfig.psi.ACArgument;
import com.intellij.lang.apacheConfig.psi.ACDirective;
import com.intellij.lang.apacheConfig.psi.ACPsiVisitor;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.PairFunction;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class HtaccessProjectRootsProvider extends ProjectRootsProvider {
  private static final String HTACCESS_PATH = ".htaccess";

  @Nullable
  @Override
  public Pair<VirtualFile, VirtualFile> resolve(@NotNull String path,
                                                @NotNull Project project,
                                                @NotNull PairFunction<String, VirtualFile, VirtualFile> resolver) {
    // A request for .htaccess itself never gets the fallback file.
    if (path.equals(HTACCESS_PATH)) {
      return null;
    }

    VirtualFile htaccessVirtualFile = PathToFileManager.getInstance(project).get(HTACCESS_PATH);
    if (htaccessVirtualFile == null) {
      return null;
    }

    String fallbackPath;
    // PSI may only be read under a read lock; the finally block releases the token on the early
    // return too.
    AccessToken token = ReadAction.start();
    try {
     PsiFile htaccessPsiFile = PsiManager.getInstance(project).findFile(htaccessVirtualFile);
      if (htaccessPsiFile == null) {
        return null;
      }
      fallbackPath = getFallbackResource(htaccessPsiFile);
    }
    finally {
      token.finish();
    }

    if (fallbackPath == null) {
      return null;
    }

    // The fallback does not apply to a request for the fallback target itself.
    if (fallbackPath.equals(path)) {
      return null;
    }

    PathToFileManager pathToFileManager = PathToFileManager.getInstance(project);
    VirtualFile result = pathToFileManager.get(fallbackPath);
    if (result == null) {
      return null;
    }
    // The pair holds the fallback file and the root PathToFileManager reports for it.
    return Pair.create(result, pathToFileManager.getRoot(result));
  }

  @SuppressWarnings("ConstantConditions")
  private static String getFallbackResource(PsiFile file) {
    final Ref<String> result = Ref.create();

    file.accept(new ACPsiVisitor() {
      @Override
      public void visitACDirective(@NotNull ACDirective directive) {
        if ("FallbackResource".equals(directive.getName())) {
          List<ACArgument> arguments = directive.getArguments();
          if (arguments.size() == 1) {
            result.set(arguments.get(0).getText());
          }
        }
      }
    });

    return result.get();
  }

  @Nullable
  @Override
  public VirtualFile getRoot(@NotNull VirtualFile file, @NotNull Project project) {
    return null;
  }
}
