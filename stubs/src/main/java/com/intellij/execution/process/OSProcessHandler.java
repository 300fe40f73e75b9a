// Stand-in for the IDE platform's OSProcessHandler.
package com.intellij.execution.process;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/** Reads the process's stdout and stderr on their own threads once started, and waits for its end. */
public class OSProcessHandler extends ProcessHandler {
  private final Process myProcess;
  private final String myCommandLine;
  private boolean myDestroyRecursively;

  public OSProcessHandler(Process process, String commandLine) {
    myProcess = process;
    myCommandLine = commandLine;
  }

  public Process getProcess() {
    return myProcess;
  }

  public String getCommandLine() {
    return myCommandLine;
  }

  public void setShouldDestroyProcessRecursively(boolean destroyRecursively) {
    myDestroyRecursively = destroyRecursively;
  }

  @Override
  protected void onStartNotified() {
    Thread out = pump(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
    Thread err = pump(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    Thread waiter = new Thread(() -> {
      try {
        int exitCode = myProcess.waitFor();
        out.join();
        err.join();
        notifyProcessTerminated(exitCode);
      }
      catch (InterruptedException ignored) {
      }
    }, "process waiter");
    waiter.setDaemon(true);
    waiter.start();
  }

  private Thread pump(InputStream stream, com.intellij.openapi.util.Key type) {
    Thread thread = new Thread(() -> {
      // Output is always decoded as UTF-8 here; the platform's handler decodes with the charset it
      // was given, or the system default when none was.
      try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
        char[] buffer = new char[8192];
        int count;
        while ((count = reader.read(buffer)) > 0) {
          notifyTextAvailable(new String(buffer, 0, count), type);
        }
      }
      catch (IOException ignored) {
      }
    }, "process output");
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  @Override
  public void destroyProcess() {
    if (myDestroyRecursively) {
      myProcess.descendants().forEach(ProcessHandle::destroy);
    }
    myProcess.destroy();
  }
}
