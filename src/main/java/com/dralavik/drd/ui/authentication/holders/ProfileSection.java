/*
 * Keeps the shared validity bookkeeping for form sections. Subclasses report each field's state
 * through updateTextInputLayoutState, which restyles the layout and sets or clears that field's
 * bit in one int mask.
 */
package com.dralavik.drd.ui.authentication.holders;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;

import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;

/**
 * Base class for profile form sections that track the validity of their fields.
 */

public abstract class ProfileSection {

    /**
     * A set bit means invalid; because the mask starts at 0, every field counts as valid until a
     * state update marks it otherwise.
     */
    private int invalidFields = 0;

    public abstract boolean canGotoNextStep(boolean showErrors);

    /* returns id of the first focusable view */
    public abstract @IdRes
    int getFirstFocusableId();

    public abstract View initiateView(ViewGroup container);

    public abstract void bindData(Profile profile);

    public void setNextFocusId(@IdRes int viewId){

    }

    public void destroyView(){

    }

    protected void updateFieldState(int fieldId, boolean valid) {
        if (!valid) {
            // For example, mask 0b0000 with fieldId 4 becomes 0b0100, and a later valid update
            // with 4 clears it back.
            invalidFields |= fieldId;
        } else {
            invalidFields &= ~fieldId;
        }
    }

    protected boolean isFieldValid(int fieldId) {
        // Field ids are expected to be single bits; for example, with mask 0b0101, id 2 is valid
        // and id 4 is not.
        return (fieldId & invalidFields) == 0;
    }

    protected boolean isAllFieldsValid() {
        return (invalidFields == 0);
    }

    protected void updateTextInputLayoutState(int field, OuiTextInputLayout inputLayout, int state) {
        OuiTextInputLayout.updateState(inputLayout, state);
        // Only STATE_VALID counts as valid; any other state, including STATE_NORMAL, sets the
        // field's bit.
        updateFieldState(field, state == OuiTextInputLayout.STATE_VALID);
    }
}
