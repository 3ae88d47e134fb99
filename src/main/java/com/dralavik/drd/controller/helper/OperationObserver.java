package com.dralavik.drd.controller.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Observer to observe the operations (handleOperationFinished)
 */
public interface OperationObserver {
  /**
   *
   * Status update handler
   *
   * @param operationId operationId
   */
  void updateOperationStatus(@NonNull Object baseOperation, final int operationId, final @Nullable Object extraData);

  /**
   * Main handler
   *
   * @param response response
   */
  void handleOperationFinished(@NonNull BaseOperation.OperationResponse response);
}
