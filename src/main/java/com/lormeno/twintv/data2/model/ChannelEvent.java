package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;

/**
 * The Class ChannelEvent.
 */
public final class ChannelEvent extends Event {

  /** The channel. */
  private Channel channel;

  /** The timestamp. */
  private long timestamp;

  /**
   * Instantiates a new channel event.
   *
   * @param event the event
   */
  public ChannelEvent(Event event, Channel channel, long now) {
    // Copies the event through Event's copy constructor, then pins it to a channel and a
    // timestamp.
    super(event);
    this.channel = channel;
    timestamp = now;
  }

  /**
   * Gets the channel.
   *
   * @return the channel
   */
  public Channel getChannel() {
    return channel;
  }

  /**
   * Gets the timestamp.
   *
   * @return the timestamp
   */
  public long getTimestamp() {
    return timestamp;
  }

  public static String getDefaultLabel() {
    return null;
  }
}
