package com.lanronia.talon.core.objectindex;

import com.lanronia.objectindex.ObjectSelector;

/**
 * Interface the core plugin implements to facade an object index.
 */
public interface IETObjectIndexFacade
{
  /**
   * Gets an object selector instance.
   *
   * @return  The object selector instance.
   */
  ObjectSelector getObjectSelector();
}
