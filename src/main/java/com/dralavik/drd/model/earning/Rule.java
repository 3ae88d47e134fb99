/*
 * Gives both rule classes a common way to return their nested EarningRule list.
 */
package com.dralavik.drd.model.earning;

import java.util.ArrayList;

public interface Rule {

  public ArrayList<EarningRule> getEarningRules();
}
