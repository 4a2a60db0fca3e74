/*
 * Exception for state management failures, such as StateManagementFactory failing to load or
 * instantiate a configured reader or writer class.
 */
package com.bea.netuix.nf.state;

import com.bea.netuix.util.NetUIException;

public class StateManagementException extends NetUIException
{

  public StateManagementException(String message)
  {
    super(message);
  }

  public StateManagementException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public StateManagementException(Throwable cause)
  {
    super(cause);
  }
}
