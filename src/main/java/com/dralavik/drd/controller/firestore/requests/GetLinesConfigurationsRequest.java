/*
 * Fetches the lines-configuration document for one localization and maps it to BusLineConf, using
 * the base class for task tracking and observer delivery.
 */
package com.dralavik.drd.controller.firestore.requests;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.dralavik.drd.controller.firestore.FirestoreMapper;
import com.dralavik.drd.controller.firestore.FirestoreQueryFactory;
import com.dralavik.drd.controller.firestore.common.BaseFirestorePullRequest;
import com.dralavik.drd.model.BusLineConf;

public class GetLinesConfigurationsRequest extends BaseFirestorePullRequest<DocumentSnapshot, BusLineConf> {

    String localization;

    public GetLinesConfigurationsRequest(@Nullable Object key, String localization) {
        super(key);
        this.localization = localization;
    }

    @Override
    protected Task<DocumentSnapshot> generateTask() {
        // The localization string picks the document through FirestoreQueryFactory.
        return FirestoreQueryFactory.getLinesConfiguration(localization);
    }

    @Override
    protected BusLineConf generateResponse(DocumentSnapshot tResult) {
        // Any Throwable thrown while mapping becomes a null response, which observers still
        // receive through onRequestSucceeded because the task itself succeeded.
        try {
            return FirestoreMapper.toObject(tResult.getData(), BusLineConf.class);
        } catch (Throwable throwable) {
            return null;
        }
    }




}
