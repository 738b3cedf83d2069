/*
 * Stand-in for the maker's channel record com.vivo.ic.channelunit.item.ChannalInfo (the channel
 * block written into the maker's signed packages).
 */
package com.vivo.ic.channelunit.item;

public class ChannalInfo {
    private final String channel;

    public ChannalInfo(String channel) {
        this.channel = channel;
    }

    public boolean isRight() {
        return channel != null && !channel.isEmpty();
    }
}
