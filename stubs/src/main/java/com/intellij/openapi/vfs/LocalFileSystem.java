// Stand-in for the IDE platform's LocalFileSystem: virtual files over the real file system.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

public class LocalFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "file";
  public static final String PROTOCOL_PREFIX = "file://";
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();

  public static LocalFileSystem getInstance() {
    return INSTANCE;
  }

  @Override
  public String getProtocol() {
    return PROTOCOL;
  }

  @Override
  public VirtualFile findFileByPath(String path) {
    if (path == null || path.isEmpty()) {
      return null;
    }
    return findFileByNioFile(Paths.get(path));
  }

  public VirtualFile findFileByIoFile(File file) {
    return findFileByNioFile(file.toPath());
  }

  /**
   * No refresh happens here, unlike the platform, which first syncs its cached view with disk;
   * this stub keeps no cache, so each lookup reads the disk.
   */
  public VirtualFile refreshAndFindFileByIoFile(File file) {
    return findFileByIoFile(file);
  }

  public VirtualFile findFileByNioFile(Path path) {
    Path normalized = path.toAbsolutePath().normalize();
    return Files.exists(normalized) ? new LocalFile(normalized) : null;
  }

  public VirtualFile refreshAndFindFileByNioFile(Path path) {
    return findFileByNioFile(path);
  }

  private static String systemIndependent(Path path) {
    return path.toString().replace(File.separatorChar, '/');
  }

  private final class LocalFile extends VirtualFile {
    private final Path path;

    LocalFile(Path path) {
      this.path = path;
    }

    @Override
    public String getName() {
      return path.getFileName() == null ? "/" : path.getFileName().toString();
    }

    @Override
    public String getPath() {
      return systemIndependent(path);
    }

    @Override
    public VirtualFileSystem getFileSystem() {
      return LocalFileSystem.this;
    }

    @Override
    public VirtualFile getParent() {
      Path parent = path.getParent();
      return parent == null ? null : new LocalFile(parent);
    }

    @Override
    public VirtualFile[] getChildren() {
      if (!Files.isDirectory(path)) {
        return EMPTY_ARRAY;
      }
      try (Stream<Path> list = Files.list(path)) {
        return list.sorted().map(LocalFile::new).toArray(VirtualFile[]::new);
      }
      catch (IOException e) {
        return EMPTY_ARRAY;
      }
    }

    @Override
    public VirtualFile findChild(String name) {
      Path child = path.resolve(name);
      return Files.exists(child) ? new LocalFile(child) : null;
    }

    @Override
    public boolean isDirectory() {
      return Files.isDirectory(path);
    }

    @Override
    public boolean isValid() {
      return Files.exists(path);
    }

    @Override
    public boolean isWritable() {
      return Files.isWritable(path);
    }

    @Override
    public boolean isInLocalFileSystem() {
      return true;
    }

    @Override
    public long getLength() {
      try {
        return Files.size(path);
      }
      catch (IOException e) {
        return 0;
      }
    }

    @Override
    public long getTimeStamp() {
      try {
        return Files.getLastModifiedTime(path).toMillis();
      }
      catch (IOException e) {
        return 0;
      }
    }

    @Override
    public byte[] contentsToByteArray() throws IOException {
      return Files.readAllBytes(path);
    }

    @Override
    public InputStream getInputStream() throws IOException {
      return Files.newInputStream(path);
    }

    @Override
    public OutputStream getOutputStream(Object requestor) throws IOException {
      return Files.newOutputStream(path);
    }

    @Override
    public Path toNioPath() {
      return path;
    }

    /**
     * Lookups build a fresh object every time, so equality rests on the path, whereas the platform
     * hands back one shared instance per file.
     */
    @Override
    public boolean equals(Object o) {
      return o instanceof LocalFile other && other.path.equals(path);
    }

    @Override
    public int hashCode() {
      return path.hashCode();
    }
  }
}
