// Stand-in for the IDE platform's LocalFileUrl: the URL of a local file path.
package com.intellij.util;

public final class LocalFileUrl implements Url {
  private final Url url;

  public LocalFileUrl(String path) {
    url = Urls.newLocalFileUrl(path);
  }

  @Override
  public String getPath() {
    return url.getPath();
  }

  @Override
  public boolean isInLocalFileSystem() {
    return true;
  }

  @Override
  public String toDecodedForm() {
    return url.toDecodedForm();
  }

  @Override
  public String toExternalForm() {
    return url.toExternalForm();
  }

  @Override
  public String getScheme() {
    return null;
  }

  @Override
  public String getAuthority() {
    return null;
  }

  @Override
  public String getParameters() {
    return null;
  }

  @Override
  public Url trimParameters() {
    return this;
  }

  @Override
  public Url resolve(String subPath) {
    return url.resolve(subPath);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Url other && url.equals(other instanceof LocalFileUrl local ? local.url : other);
  }

  @Override
  public int hashCode() {
    return url.hashCode();
  }

  @Override
  public String toString() {
    return url.toString();
  }
}
