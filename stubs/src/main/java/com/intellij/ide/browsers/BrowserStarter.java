// Stand-in for the IDE platform's BrowserStarter.
package com.intellij.ide.browsers;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.application.ApplicationManager;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Starts the chosen browser's executable headless, with a fresh profile, on the URL when selected; it ends with the run's
 * process. When this process has an HTTP proxy (http.proxyHost/http.proxyPort), the browser goes through it, loopback
 * addresses included, once the proxy accepts connections.
 */
public class BrowserStarter {
  /**
   * The configuration is ignored, and the browser is launched at once rather than after the URL's
   * server answers, as the platform's starter does.
   */
  private final StartBrowserSettings mySettings;
  private final ProcessHandler myHandler;

  public BrowserStarter(RunConfiguration configuration, StartBrowserSettings settings, ProcessHandler handler) {
    mySettings = settings;
    myHandler = handler;
  }

  public void start() {
    WebBrowser browser = mySettings.getBrowser();
    if (!mySettings.isSelected() || browser == null || browser.getPath() == null) return;
    String proxyHost = System.getProperty("http.proxyHost");
    String proxyPort = System.getProperty("http.proxyPort");
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        Path profile = Files.createTempDirectory("browser-profile");
        List<String> command = new ArrayList<>(List.of(browser.getPath(), "--headless", "--no-sandbox", "--disable-gpu", "--no-first-run",
                                                       "--disable-background-networking", "--disable-component-update", "--disable-sync",
                                                       "--user-data-dir=" + profile));
        if (proxyHost != null && proxyPort != null) {
          // Waits for the proxy at most 300 tries 100 ms apart, about 30 seconds, then adds the
          // proxy flags even if it never answered.
          waitForConnection(proxyHost, Integer.parseInt(proxyPort));
          command.add("--proxy-server=" + proxyHost + ":" + proxyPort);
          command.add("--proxy-bypass-list=<-loopback>");
        }
        command.add(mySettings.getUrl());
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        myHandler.addProcessListener(new ProcessAdapter() {
          @Override
          public void processTerminated(ProcessEvent event) {
            process.destroy();
            process.onExit().thenRun(() -> {
              try (Stream<Path> files = Files.walk(profile)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
              }
              catch (IOException ignored) {
              }
            });
          }
        });
      }
      catch (IOException | InterruptedException ignored) {
      }
    });
  }

  private static void waitForConnection(String host, int port) throws InterruptedException {
    for (int attempt = 0; attempt < 300; attempt++) {
      try (Socket ignored = new Socket(host, port)) {
        return;
      }
      catch (IOException e) {
        Thread.sleep(100);
      }
    }
  }
}
