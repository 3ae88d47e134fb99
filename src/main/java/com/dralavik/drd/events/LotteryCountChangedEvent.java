/*
 * Event carrying the new lottery count as an int; Lombok @Data supplies getLotteryCount, equals,
 * hashCode and toString.
 */
package com.dralavik.drd.events;

import com.dralavik.drd.controller.helper.events.BaseEvent;

import lombok.Data;

@Data
public final class LotteryCountChangedEvent extends BaseEvent {

    private final int lotteryCount;

    public LotteryCountChangedEvent(int lotteryCount) {
        this.lotteryCount = lotteryCount;
    }
}
