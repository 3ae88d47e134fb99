/*
 * Carries two lists of earning rules, which Gson reads under the keys generalRules and
 * specificRules. The getters return those lists directly, and either list is null when its key is
 * absent.
 */
package com.dralavik.drd.controller.network.response;

import com.dralavik.drd.model.earning.GeneralEarningRule;
import com.dralavik.drd.model.earning.SpecificEarningRule;

import java.util.List;

public class EarningResponse {
    List<GeneralEarningRule> generalRules;
    List<SpecificEarningRule> specificRules;

    public List<GeneralEarningRule> getGeneralRules() {
        return generalRules;
    }

    public List<SpecificEarningRule> getSpecificRules() {
        return specificRules;
    }
}
