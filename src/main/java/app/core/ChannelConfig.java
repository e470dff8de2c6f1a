/*
 * Immutable holder for a channel's settings: the upstream flow, the buffer capacity, the
 * BufferOverflow policy and the coroutine context, all set once in the constructor.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.channels.BufferOverflow;

public final class ChannelConfig {
    public final int capacity;
    public final CoroutineContext context;
    public final BufferOverflow onBufferOverflow;
    public final UpstreamFlow upstream;

    public ChannelConfig(UpstreamFlow upstream, int capacity, BufferOverflow onBufferOverflow, CoroutineContext context) {
        this.upstream = upstream;
        this.capacity = capacity;
        this.onBufferOverflow = onBufferOverflow;
        this.context = context;
    }
}
