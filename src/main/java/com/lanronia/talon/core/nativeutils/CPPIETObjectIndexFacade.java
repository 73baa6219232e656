package com.lanronia.talon.core.nativeutils;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.nativeutils.ETUtilsLoader;
import com.lanronia.objectindex.ObjectSelector;
import com.lanronia.talon.core.objectindex.IETObjectIndexFacade;

import java.util.Set;

/**
 * Java side of a native object index. The long holds the native instance pointer and is passed as
 * the first argument to every native call.
 */
public class CPPIETObjectIndexFacade implements IETObjectIndexFacade
{
  private long pointer;

  public CPPIETObjectIndexFacade(long pointer)
  {
    this.pointer = pointer;
  }

  @Override
  public ObjectSelector getObjectSelector()
  {
    // Returns null without calling native code when the native libraries are not loaded, so
    // callers must handle a null selector.
    return ETUtilsLoader.nativeLibrariesLoaded()
        ? cppGetObjectSelector(pointer)
        : null;
  }

  public Set<EnumObjectType> getCachedObjectTypes(String category, String name)
  {
    // Also returns null, not an empty set, when the native libraries are not loaded.
    return ETUtilsLoader.nativeLibrariesLoaded()
        ? cppGetCachedObjectTypes(pointer, category, name)
        : null;
  }

  /**
   * Returns the object selector of the underlying native object index.
   *
   * @param instance  Pointer to the native object index
   *
   * @return  The object selector
   */
  public native ObjectSelector cppGetObjectSelector(long instance);

  /**
   * Returns a "java.util.Set" filled with the {@link EnumObjectType} instances
   * cached for the given category and name.
   *
   * @param instance  Pointer to the native object index
   * @param category  The category to search for
   * @param name      The name of the object
   *
   * @return  The cached object types
   */
  public native Set<EnumObjectType> cppGetCachedObjectTypes(long instance,
      String category, String name);
}
