/*
 * Runs a subclass's Ireby API call through callApi and turns an Ireby-level error into an
 * exception, so callers get a normal return only when the reply reports success or is absent. The
 * shared OperationResponse carries the raw reply from callApi back to doMain.
 */
package com.dralavik.drd.controller.operation.ireby;

import android.content.Context;

import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.response.ireby.IrebyResponse;

import lombok.Getter;
import lombok.Setter;

public abstract class IrebyBaseOperation extends OuiBaseOperation<IrebyBaseOperation.OperationResponse>
{
  /*****************
   * LIFE CYCLE
   *****************/
  public IrebyBaseOperation(Object tag, Context context)
  {
    super(tag, context, OperationResponse.class);
  }
  /*****************
   * OPERATION
   *****************/
  @Override
  public OperationResponse doMain(OperationResponse response) throws Throwable
  {
    // 1. Call API and get the result
    response = this.callApi(response);

    // 2. Raise exception in case of error
    if (response.getIrebyResponse() != null && response.getIrebyResponse().error != 0)
    {
      // A null reply passes this check and is returned unchanged; only a non-zero error code
      // throws, with the reply's status as the exception message.
      throw new RuntimeException(response.getIrebyResponse().status);
    }
    // 3. Return response
    return response;
  }
  /******************
   * ABSTRACT METHOD
   ******************/
  protected abstract OperationResponse callApi(OperationResponse responses) throws Throwable;
  /******************
   * OPERATION RESPONSE
   ******************/
  @Getter @Setter
  public static class OperationResponse extends OuiBaseOperation.OperationResponse<IrebyBaseOperation>
  {
    IrebyResponse irebyResponse;
  }
}
