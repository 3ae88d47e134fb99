/*
 * Event reporting two flags, whether a specific rule and whether a general rule currently apply.
 * hasRuleApplied ORs them, e.g. (false, true) gives true and only (false, false) gives false.
 */
package com.dralavik.drd.events;

import com.dralavik.drd.controller.helper.events.BaseEvent;

public class RulesStateChangedEvent extends BaseEvent {

    boolean hasSpecificRuleApplied;
    boolean hasGeneralRuleApplied;


    public boolean isHasSpecificRuleApplied() {
        return hasSpecificRuleApplied;
    }

    public boolean isHasGeneralRuleApplied() {
        return hasGeneralRuleApplied;
    }

    public RulesStateChangedEvent(boolean hasSpecificRuleApplied, boolean hasGeneralRuleApplied ){
        this.hasSpecificRuleApplied = hasSpecificRuleApplied;
        this.hasGeneralRuleApplied = hasGeneralRuleApplied;
    }

    public boolean hasRuleApplied(){
        return hasSpecificRuleApplied || hasGeneralRuleApplied;
    }


}
