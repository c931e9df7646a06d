/*
 * Stand-in for renamed Compose-foundation / coroutine internals that MultiStateSuspendLambda and
 * FloatAnimationSuspendLambda name; members as they call them; nothing in the app starts these.
 * This file holds the coroutine side. Members that would have to suspend on a Completion (which is
 * not a kotlin Continuation) and that no public API serves log Logger.unreachable() and return
 * Unit (false from hasNext), which the callers treat as "done".
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.SharedFlow

/** What a suspend lambda completes into; whoever starts one hands it in. */
interface Completion

/** Base of the renamed suspend lambdas: [create] builds a fresh instance, [invokeSuspend] runs it. */
abstract class SuspendLambdaBase(arity: Int, completion: Completion?) : Completion {
    abstract fun create(completion: Completion, value: Any?): Completion

    abstract fun invokeSuspend(result: Any?): Any?
}

/** A suspend block taking one value and the completion. */
interface SuspendBlock2 {
    fun invoke(p1: Any?, p2: Any?): Any?
}

object ResultChecks {
    /** Rethrows the exception of a failed [Result]; any other value passes. */
    fun throwOnFailure(result: Any?) {
        if (result is Result<*>) {
            result.exceptionOrNull()?.let { throw it }
        }
    }
}

object CoroutineUtils {
    /** A Completion carries no interceptor, so it is its own intercepted form. */
    fun intercepted(completion: Completion): Completion = completion

    fun emitAllFromChannel(collector: ValueCollector, channel: ProducerTask, consume: Boolean, completion: Completion): Any? =
        Logger.unreachable()
}

object ContextSwitch {
    fun withContext(context: CoroutineContext, block: CoroutineBlock, completion: Completion): Any? = Logger.unreachable()
}

object Scopes {
    fun runScoped(block: GestureLoop, completion: Completion): Any? = Logger.unreachable()
}

object SharedEventFlow {
    fun collectInto(events: SharedFlow<*>, collector: TaggedCollector, completion: Completion): Any? = Logger.unreachable()
}

interface TaskScope {
    fun scopeContext(): CoroutineContext
}

interface BufferedFlow {
    val context: CoroutineContext
    val capacity: Int
    val overflow: BufferOverflow
}

interface SourceFlow {
    fun collect(collector: ForwardingCollector, completion: Completion): Any?
}

interface AwaitableJob {
    fun await(completion: Completion): Any?
}

interface ScopeLauncher {
    fun launchWith(scope: TaskScope, target: LaunchTarget, completion: Completion): Any?
}

interface ValueCollector

interface LaunchTarget

interface EventTarget

interface ValueSink

interface SendTarget

/** Receive cursor over a channel; waiting for the next element is channel machinery. */
class ChannelCursor(source: ReceiveChannel<*>) {
    fun hasNext(completion: Completion): Any? {
        Logger.unreachable()
        return false
    }

    fun next(): Any? = Logger.unreachable()
}

/** Producer coroutine writing into [channel]; starting it is coroutine machinery. */
class ProducerTask(context: CoroutineContext, channel: Channel<Any?>) {
    fun start(mode: CoroutineStart, receiver: ProducerTask, block: CoroutineBlock) = Logger.unreachable()
}

/** Cancellable wait on [delegate]; waiting, resuming and cancelling it are coroutine machinery. */
class CancellableTask(resumeMode: Int, delegate: Completion) {
    fun initCancellability() = Logger.unreachable()

    fun resumeWith(value: Any?) = Logger.unreachable()

    fun invokeOnCancellation(handler: TaggedCallback) = Logger.unreachable()

    fun getResult(): Any? = Logger.unreachable()

    fun cancel(cause: CancellationException?) = Logger.unreachable()

    companion object {
        /** Read once before a task is built; nothing depends on its value. */
        const val STATE = 0
    }
}

/** Renamed flow with a [caseIndex] switch; collecting it is flow machinery. */
class SwitchHolder(caseIndex: Int, value: Any?) {
    fun collect(collector: TaggedCollector, completion: Completion): Any? = Logger.unreachable()
}

/** Suspend block capturing a flow (and a collector); only passed on. */
class CoroutineBlock {
    constructor(flow: SourceFlow, collector: ContextCollector, completion: Completion?, caseIndex: Int)

    constructor(flow: BufferedFlow, completion: Completion?, caseIndex: Int)
}

class ContextCollector(target: SendTarget, context: CoroutineContext)

class ForwardingCollector(collector: ContextCollector, caseIndex: Int)

class TaggedCollector(caseIndex: Int, target: Any?, scope: TaskScope)

class TaggedCallback(caseIndex: Int, first: Any?, second: Any?)
