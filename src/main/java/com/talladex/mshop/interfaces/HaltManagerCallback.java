/*
 * Reports one outcome of an operation: SuccessData on success, ErrorData on failure.
 */
package com.talladex.mshop.interfaces;

import com.talladex.mshop.model.ErrorData;
import com.talladex.mshop.model.SuccessData;

public interface HaltManagerCallback {

    void onSuccess(SuccessData successData);

    void onError(ErrorData errorData);
}
