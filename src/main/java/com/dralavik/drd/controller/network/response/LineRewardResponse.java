/*
 * Declares an empty response type with no fields or methods.
 */
package com.dralavik.drd.controller.network.response;

public class LineRewardResponse {
}
