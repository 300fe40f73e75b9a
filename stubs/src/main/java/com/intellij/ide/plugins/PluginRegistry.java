// Stand-in for the IDE's plug-in loading: reads every META-INF/plugin.xml on the class path and answers
// extension points, extensions, services and actions from them.
package com.intellij.ide.plugins;

import com.intellij.util.xmlb.annotations.Attribute;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.*;

/**
 * Reads every META-INF/plugin.xml on the class path once, on the first getInstance call, in
 * class-path order; a later descriptor's extension point or action with the same name replaces the
 * earlier one. Unlike the platform, it reads no plugins directory and only the extensionPoints,
 * extensions and actions sections, so depends, xi:include and other tags are skipped.
 */
public final class PluginRegistry {
  public record ExtensionPointDecl(String name, String interfaceClass, String beanClass, String area) {
  }

  /** One extension as written in a descriptor: the point's qualified name and the tag's attributes. */
  public record ExtensionDecl(String pointName, Map<String, String> attributes, Element element) {
    public String implementationClass() {
      for (String key : List.of("implementation", "implementationClass", "instance", "serviceImplementation", "className", "factoryClass", "providerClass")) {
        String value = attributes.get(key);
        if (value != null) {
          return value;
        }
      }
      return null;
    }
  }

  public record ServiceDecl(String interfaceClass, String implementationClass, boolean project) {
  }

  public record ActionDecl(String id, String className, String text, String description, boolean group, String groupId) {
  }

  private static PluginRegistry instance;

  public final List<String> pluginIds = new ArrayList<>();
  public final Map<String, ExtensionPointDecl> extensionPoints = new LinkedHashMap<>();
  public final Map<String, List<ExtensionDecl>> extensions = new LinkedHashMap<>();
  public final List<ServiceDecl> services = new ArrayList<>();
  public final Map<String, ActionDecl> actions = new LinkedHashMap<>();
  private final Map<ExtensionDecl, Object> instances = new IdentityHashMap<>();

  public static synchronized PluginRegistry getInstance() {
    if (instance == null) {
      instance = new PluginRegistry();
      instance.load();
    }
    return instance;
  }

  private void load() {
    try {
      Enumeration<URL> urls = PluginRegistry.class.getClassLoader().getResources("META-INF/plugin.xml");
      while (urls.hasMoreElements()) {
        try (InputStream stream = urls.nextElement().openStream()) {
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          factory.setNamespaceAware(false);
          read(factory.newDocumentBuilder().parse(stream).getDocumentElement());
        }
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read plugin descriptors", e);
    }
  }

  private void read(Element root) {
    String pluginId = text(root, "id");
    if (pluginId == null) {
      pluginId = text(root, "name");
    }
    pluginIds.add(pluginId);
    for (Element section : children(root)) {
      switch (section.getTagName()) {
        case "extensionPoints" -> {
          for (Element ep : children(section)) {
            String qualified = ep.getAttribute("qualifiedName");
            String name = qualified.isEmpty() ? pluginId + "." + ep.getAttribute("name") : qualified;
            extensionPoints.put(name, new ExtensionPointDecl(name, blankToNull(ep.getAttribute("interface")),
                                                             blankToNull(ep.getAttribute("beanClass")), blankToNull(ep.getAttribute("area"))));
          }
        }
        case "extensions" -> {
          String ns = section.getAttribute("defaultExtensionNs");
          if (ns.isEmpty()) {
            ns = section.getAttribute("xmlns");
          }
          for (Element ext : children(section)) {
            String tag = ext.getTagName();
            if (tag.equals("applicationService") || tag.equals("projectService")) {
              String impl = ext.getAttribute("serviceImplementation");
              String iface = ext.getAttribute("serviceInterface");
              services.add(new ServiceDecl(iface.isEmpty() ? impl : iface, impl, tag.equals("projectService")));
              // A service is made by its container (the application or a project), not as an extension.
              continue;
            }
            String point = ns.isEmpty() ? tag : ns + "." + tag;
            extensions.computeIfAbsent(point, k -> new ArrayList<>()).add(new ExtensionDecl(point, attributes(ext), ext));
          }
        }
        case "actions" -> readActions(section, null);
        default -> {
        }
      }
    }
  }

  private void readActions(Element section, String groupId) {
    for (Element element : children(section)) {
      String tag = element.getTagName();
      if (tag.equals("action") || tag.equals("group")) {
        String id = element.getAttribute("id");
        String className = element.getAttribute("class");
        if (id.isEmpty()) {
          id = className;
        }
        actions.put(id, new ActionDecl(id, blankToNull(className), blankToNull(element.getAttribute("text")),
                                       blankToNull(element.getAttribute("description")), tag.equals("group"), groupId));
        if (tag.equals("group")) {
          readActions(element, id);
        }
      }
    }
  }

  public List<ExtensionDecl> getExtensions(String pointName) {
    return extensions.getOrDefault(pointName, List.of());
  }

  /** The object that stands for one extension: its class instantiated, or the point's bean filled from the tag. */
  public synchronized Object getInstance(ExtensionDecl decl) {
    return instances.computeIfAbsent(decl, this::create);
  }

  private Object create(ExtensionDecl decl) {
    ExtensionPointDecl point = extensionPoints.get(decl.pointName());
    try {
      if (point != null && point.beanClass() != null) {
        Object bean = instantiate(loadClass(point.beanClass()));
        fill(bean, decl.attributes());
        return bean;
      }
      String className = decl.implementationClass();
      if (className == null) {
        return decl;
      }
      return instantiate(loadClass(className));
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create extension " + decl, e);
    }
  }

  public static Class<?> loadClass(String name) throws ClassNotFoundException {
    return Class.forName(name, true, PluginRegistry.class.getClassLoader());
  }

  public static Object instantiate(Class<?> aClass) throws ReflectiveOperationException {
    try {
      Field field = aClass.getDeclaredField("INSTANCE");
      if (Modifier.isStatic(field.getModifiers()) && field.getType() == aClass) {
        field.setAccessible(true);
        return field.get(null);
      }
    }
    catch (NoSuchFieldException ignored) {
    }
    var constructor = aClass.getDeclaredConstructor();
    constructor.setAccessible(true);
    return constructor.newInstance();
  }

  /**
   * Only String, boolean and int fields are set from matching attributes; other field types and
   * child tags keep their defaults, whereas the platform's XML binding fills those too.
   */
  private static void fill(Object bean, Map<String, String> attributes) throws IllegalAccessException {
    for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (Modifier.isStatic(field.getModifiers())) {
          continue;
        }
        Attribute attribute = field.getAnnotation(Attribute.class);
        String name = attribute != null && !attribute.value().isEmpty() ? attribute.value() : field.getName();
        String value = attributes.get(name);
        if (value == null) {
          continue;
        }
        field.setAccessible(true);
        Class<?> type = field.getType();
        if (type == String.class) {
          field.set(bean, value);
        }
        else if (type == boolean.class || type == Boolean.class) {
          field.set(bean, Boolean.parseBoolean(value));
        }
        else if (type == int.class || type == Integer.class) {
          field.set(bean, Integer.parseInt(value));
        }
      }
    }
  }

  private static Map<String, String> attributes(Element element) {
    Map<String, String> result = new LinkedHashMap<>();
    var attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      result.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
    }
    return result;
  }

  private static List<Element> children(Element element) {
    List<Element> result = new ArrayList<>();
    NodeList nodes = element.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
        result.add((Element)nodes.item(i));
      }
    }
    return result;
  }

  private static String text(Element root, String tag) {
    for (Element child : children(root)) {
      if (child.getTagName().equals(tag)) {
        return child.getTextContent().trim();
      }
    }
    return null;
  }

  private static String blankToNull(String value) {
    return value == null || value.isEmpty() ? null : value;
  }
}
