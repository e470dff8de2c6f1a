/*
 * Flow base class that runs a caller-supplied block against a producer channel. It passes the
 * coroutine context, buffer capacity and overflow policy straight to ChannelFlow. The override i
 * delegates to invokeBlock, and toString puts the block ahead of the parent's description.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.internal.ChannelFlow;

public abstract class BlockChannelFlow extends ChannelFlow {
    public final BlockFunction block;

    public BlockChannelFlow(BlockFunction block, CoroutineContext coroutineContext, int capacity, BufferOverflow bufferOverflow) {
        super(coroutineContext, capacity, bufferOverflow);
        this.block = block;
    }

    public static Object invokeBlock(BlockChannelFlow blockChannelFlow, ProducerChannel scope, CoroutineContinuation continuation) {
        Object invoke = blockChannelFlow.block.invoke(scope, continuation);
        // The block's own return value is dropped: a suspended marker is passed on so the caller
        // suspends, and any other result becomes UnitValue.INSTANCE.
        return invoke == CoroutineIntrinsics.getSuspendedMarker() ? invoke : UnitValue.INSTANCE;
    }

    @Override // kotlinx.coroutines.flow.internal.ChannelFlow
    public Object i(ProducerChannel scope, CoroutineContinuation continuation) {
        return invokeBlock(this, scope, continuation);
    }

    @Override // kotlinx.coroutines.flow.internal.ChannelFlow
    public String toString() {
        return "block[" + this.block + "] -> " + super.toString();
    }
}
