/*
 * Firestore-mapped data holder that builds its app model through toModel.
 */
package com.dralavik.drd.controller.firestore.common;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface FSResponse<T> {

    T toModel();

}
