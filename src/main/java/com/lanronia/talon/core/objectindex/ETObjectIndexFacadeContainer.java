package com.lanronia.talon.core.objectindex;

/**
 * Process-wide holder for one facade. initialize must run exactly once, before any call to
 * getInstance.
 */
public final class ETObjectIndexFacadeContainer
{
  private static ETObjectIndexFacadeContainer instance;

  private final IETObjectIndexFacade objectIndexFacade;

  private ETObjectIndexFacadeContainer(IETObjectIndexFacade objectIndexFacade)
  {
    this.objectIndexFacade = objectIndexFacade;
  }

  /**
   * Initializes the singleton container with the given object index facade.
   *
   * @param objectIndexFacade  The facade to hold; must not be null.
   */
  public static synchronized void initialize(IETObjectIndexFacade objectIndexFacade)
  {
    if (null == objectIndexFacade)
    {
      throw new IllegalArgumentException();
    }
    // A second initialize throws instead of replacing the facade, so the first facade stays in
    // place for the life of the class.
    if (null == instance)
    {
      instance = new ETObjectIndexFacadeContainer(objectIndexFacade);
    }
    else
    {
      throw new IllegalStateException(Messages.ETObjectIndexFacadeContainer_0);
    }
  }

  /**
   * Retrieves the singleton instance of the container.
   * 
   * @return  The singleton instance of the container.
   */
  public static ETObjectIndexFacadeContainer getInstance()
  {
    // Throws until initialize has stored a facade.
    if (null == instance)
    {
      throw new IllegalStateException(Messages.ETObjectIndexFacadeContainer_1);
    }
    return instance;
  }

  /**
   * Returns the object index facade held by this container.
   */
  public IETObjectIndexFacade getObjectIndexFacade()
  {
    return objectIndexFacade;
  }
}
