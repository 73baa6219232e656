/* Stand-in for the maker's object index library (not its real code): written from this project's callers. */
package com.lanronia.objectindex;

/**
 * A request the object selector runs on a thread of its own; it hands its records to the
 * request's callback.
 */
public class Request
{
  private final Thread thread;
  private volatile RuntimeException failure;

  Request(final Runnable work)
  {
    thread = new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          work.run();
        }
        catch (RuntimeException e)
        {
          failure = e;
        }
      }
    }, "object index request");
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Blocks until the request has handed all its records to the callback.
   *
   * @throws IllegalStateException  when the request failed, e.g. the server's metadata could not
   *                                be read
   */
  public void waitForTerminate() throws InterruptedException
  {
    thread.join();
    if (null != failure)
    {
      throw new IllegalStateException(failure.getMessage(), failure);
    }
  }
}
