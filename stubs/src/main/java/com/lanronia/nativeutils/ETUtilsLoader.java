/* Stand-in for the maker's nativeutils library (not its real code): written from this project's callers. */
package com.lanronia.nativeutils;

import java.io.File;

/**
 * Loads the native library of the object index (built from stubs/native into target/native) once,
 * when the class initializes.
 */
public final class ETUtilsLoader
{
  private static final String LIBRARY_NAME = "etobjectindex"; //$NON-NLS-1$

  private static final boolean LOADED = load();

  private ETUtilsLoader()
  {
  }

  /**
   * Whether the native library is loaded, so that native methods may be called.
   */
  public static boolean nativeLibrariesLoaded()
  {
    return LOADED;
  }

  private static boolean load()
  {
    try
    {
      System.loadLibrary(LIBRARY_NAME);
      return true;
    }
    catch (UnsatisfiedLinkError e)
    {
      // System.loadLibrary only sees the java.library.path of the JVM's start; a path set later
      // (as a test runner does) is searched here.
      String libraryFile = System.mapLibraryName(LIBRARY_NAME);
      for (String directory : System.getProperty("java.library.path", "").split(File.pathSeparator)) //$NON-NLS-1$ //$NON-NLS-2$
      {
        File file = new File(directory, libraryFile);
        if (file.isFile())
        {
          try
          {
            System.load(file.getAbsolutePath());
            return true;
          }
          catch (UnsatisfiedLinkError notLoadable)
          {
            // e.g. built for another architecture: look further
          }
        }
      }
      return false;
    }
  }
}
