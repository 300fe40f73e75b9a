// Stand-in for the IDE platform's ConversionService: before a project opens, runs every registered
// converter over the run configurations in its .idea/workspace.xml and .idea/runConfigurations/*.xml and
// writes back the files that changed.
package com.intellij.conversion;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class ConversionService {
  private ConversionService() {
  }

  /** Converts the project in the folder; returns the ids of the converters that ran. */
  public static List<String> convert(Path projectDir) throws IOException {
    Map<Path, Document> files = new LinkedHashMap<>();
    List<Element> configurations = new ArrayList<>();
    Path ideaDir = projectDir.resolve(".idea");
    read(ideaDir.resolve("workspace.xml"), files);
    Path runConfigurations = ideaDir.resolve("runConfigurations");
    if (Files.isDirectory(runConfigurations)) {
      try (Stream<Path> list = Files.list(runConfigurations)) {
        for (Path file : list.filter(p -> p.toString().endsWith(".xml")).sorted().toList()) {
          read(file, files);
        }
      }
    }
    for (Document document : files.values()) {
      collect(document.getRootElement(), configurations);
    }
    RunManagerSettings settings = () -> configurations;
    ConversionContext context = () -> projectDir;
    List<String> ran = new ArrayList<>();
    for (ConverterProvider provider : ConverterProvider.EP_NAME.getExtensionList()) {
      // Only the run-configurations processor is asked for; the platform also runs a converter's
      // project, workspace and module processors.
      ConversionProcessor<RunManagerSettings> processor = provider.createConverter(context).createRunConfigurationsConverter();
      if (processor != null && processor.isConversionNeeded(settings)) {
        processor.process(settings);
        ran.add(provider.getId());
      }
    }
    // Once any converter ran, every file read is written back, changed or not, with no backup; the
    // platform backs up the project files before converting them.
    if (!ran.isEmpty()) {
      for (Map.Entry<Path, Document> entry : files.entrySet()) {
        try (Writer writer = Files.newBufferedWriter(entry.getKey())) {
          new XMLOutputter(Format.getPrettyFormat()).output(entry.getValue(), writer);
        }
      }
    }
    return ran;
  }

  private static void read(Path file, Map<Path, Document> files) throws IOException {
    if (Files.isRegularFile(file)) {
      try {
        files.put(file, new SAXBuilder().build(file.toFile()));
      }
      catch (JDOMException e) {
        throw new IOException("Cannot read " + file, e);
      }
    }
  }

  private static void collect(Element element, List<Element> configurations) {
    if ("configuration".equals(element.getName()) && element.getAttribute("type") != null) {
      configurations.add(element);
    }
    for (Object child : element.getChildren()) {
      collect((Element)child, configurations);
    }
  }
}
