/*
 * Builds pending results that already hold their result. createStatusResult wraps any non-null
 * Status. createResolvedResult accepts only a non-null result whose status is not success. Both
 * call setResult before returning, so callers get a result that is already set.
 */
package app.core;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public abstract class PendingResultFactory {
  public static PendingApiResult createStatusResult(Status result, ApiClient client) {
    Preconditions.checkNotNull(result, "Result must not be null");
    BasePendingResult pendingResult = new ImmediateStatusResult(client);
    pendingResult.setResult(result);
    return pendingResult;
  }

  public static PendingApiResult createResolvedResult(ApiResult result, ApiClient client) {
    Preconditions.checkNotNull(result, "Result must not be null");
    Preconditions.checkArgument(!result.getStatus().isSuccess(), "Status code must not be SUCCESS");
    BasePendingResult pendingResult = new FailedPendingResult(client, result);
    pendingResult.setResult(result);
    return pendingResult;
  }
}
