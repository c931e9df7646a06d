/*
 * Holds fifteen coroutine bodies in one state machine, with caseIndex choosing the body: 0 through
 * 13 each have a branch, and any other index runs the else branch. invoke casts its first
 * argument, calls create to build a fresh instance carrying the same captured values, and runs
 * invokeSuspend on that instance with Unit. arg0, arg1 and arg2 hold the captured values; for most
 * cases create also puts the invoke argument into arg0. label records where to resume: 0 starts a
 * body, and 1 (or 2 on one path of case 5) means a suspending call has finished. Any other label
 * is logged and answered with null.
 */
package unnamed

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import java.util.concurrent.CancellationException
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Suspend lambda shared by several call sites; [caseIndex] selects which body runs.
 */
class MultiStateSuspendLambda(
    value: Any?,
    actionsInProgress: Any?,
    isActiveNow: Any?,
    continuation: Completion?,
    val caseIndex: Int
) : SuspendLambdaBase(2, continuation), SuspendBlock2 {
    /**
     * Set to 1 (or 2 in case 5) just before each suspending call. When the continuation is
     * resumed, invokeSuspend then takes the step != 0 branch instead of starting the body again.
     */
    var label = 0

    /**
     * For cases 1, 3, 4 and 8 to 14, create overwrites this with the argument given to invoke.
     * Case 7 overwrites it with the channel so that the resume path can find the channel again
     * after a suspension.
     */
    var arg0: Any? = value
    /**
     * Holds the first captured value when the four-argument constructor is used. Case 7 reuses
     * this field to keep its ChannelCursor across suspensions.
     */
    var arg1: Any? = actionsInProgress
    /**
     * The last captured value. create reads it as `captured` and passes it on unchanged to the new
     * instance.
     */
    val arg2: Any? = isActiveNow

    /**
     * Shifts the arguments: value goes into arg1, actionsInProgress into arg2, and arg0 starts as
     * null until create assigns it.
     */
    constructor(value: Any?, actionsInProgress: Any?, continuation: Completion?, caseIndex: Int) : this(null, value, actionsInProgress, continuation, caseIndex)

    /**
     * Puts the channel into arg2 and fixes caseIndex to 7.
     */
    constructor(channel: Channel<*>?, continuation: Completion?) : this(null, null, channel, continuation, 7)

    /**
     * Every branch follows the same pattern and differs only in the type that p1 is cast to, so an
     * argument of the wrong type throws ClassCastException before any body runs. The value
     * returned is either COROUTINE_SUSPENDED or the result of the chosen body.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        when (caseIndex) {
            0 -> {
                val scope = p1 as TaskScope
                return (create(p2 as Completion, scope) as MultiStateSuspendLambda).invokeSuspend(unit)
            }
            1 -> {
                val scope = p1 as TaskScope
                return (create(p2 as Completion, scope) as MultiStateSuspendLambda).invokeSuspend(unit)
            }
            2 -> {
                val scope = p1 as TaskScope
                return (create(p2 as Completion, scope) as MultiStateSuspendLambda).invokeSuspend(unit)
            }
            3 -> {
                // Cases 3 and 12 receive a PointerScope. Case 12 later also casts it to
                // CompositionLocalConsumerModifierNode.
                val scope = p1 as PointerScope
                return (create(p2 as Completion, scope) as MultiStateSuspendLambda).invokeSuspend(unit)
            }
            4 -> {
                // Cases 4 and 11 receive a ScrollSession, which their bodies read back from arg0.
                val session = p1 as ScrollSession
                return (create(p2 as Completion, session) as MultiStateSuspendLambda).invokeSuspend(unit)
            }
            5 -> {
                val scope = p1 as TaskScope
                return (create(p2 as Completion, scope) as MultiStateSuspendLambda).invokeSuspend(unit)
            }
            6 -> {
                val scope = p1 as TaskScope
                return (create(p2 as Completion, scope) as MultiStateSuspendLambda).invokeSuspend(unit)
            }
            7 -> {
                val scope = p1 as TaskScope
                return (create(p2 as Completion, scope) as MultiStateSuspendLambda).invokeSuspend(unit)
            }
            8 -> {
                val scope = p1 as TaskScope
                return (create(p2 as Completion, scope) as MultiStateSuspendLambda).invokeSuspend(unit)
            }
            9 -> {
                val scope = p1 as TaskScope
                return (create(p2 as Completion, scope) as MultiStateSuspendLambda).invokeSuspend(unit)
            }
            10 -> {
                // Only case 10 receives a DispatchSession.
                val session = p1 as DispatchSession
                return (create(p2 as Completion, session) as MultiStateSuspendLambda).invokeSuspend(unit)
            }
            11 -> {
                val session = p1 as ScrollSession
                return (create(p2 as Completion, session) as MultiStateSuspendLambda).invokeSuspend(unit)
            }
            12 -> {
                val scope = p1 as PointerScope
                return (create(p2 as Completion, scope) as MultiStateSuspendLambda).invokeSuspend(unit)
            }
            13 -> {
                val scope = p1 as TaskScope
                return (create(p2 as Completion, scope) as MultiStateSuspendLambda).invokeSuspend(unit)
            }
            else -> {
                val scope = p1 as TaskScope
                return (create(p2 as Completion, scope) as MultiStateSuspendLambda).invokeSuspend(unit)
            }
        }
    }

    /**
     * The casts are to nullable types, so null captured values pass through. Cases 0, 2, 5, 6 and
     * 7 ignore `value` and copy only the captured fields; the other cases store `value` in arg0 of
     * the new instance.
     */
    override fun create(completion: Completion, value: Any?): Completion {
        val index = caseIndex
        val captured = arg2
        when (index) {
            0 -> return MultiStateSuspendLambda(arg0 as ViewRequestHost?, arg1 as LayoutTarget?, captured as BoundsProvider?, completion, 0)
            1 -> {
                val lambda = MultiStateSuspendLambda(arg1 as ValueCollector?, captured as BufferedFlow?, completion, 1)
                lambda.arg0 = value
                return lambda
            }
            2 -> return MultiStateSuspendLambda(arg0 as AwaitableJob?, arg1 as EffectNode?, captured as ObserverEntry?, completion, 2)
            3 -> {
                val lambda = MultiStateSuspendLambda(arg1 as GestureState?, captured as GestureSettings?, completion, 3)
                lambda.arg0 = value
                return lambda
            }
            4 -> {
                // Case 4 captures another MultiStateSuspendLambda, which its body later invokes as
                // a block with the session.
                val lambda = MultiStateSuspendLambda(arg1 as ScrollStateHolder?, captured as MultiStateSuspendLambda?, completion, 4)
                lambda.arg0 = value
                return lambda
            }
            5 -> return MultiStateSuspendLambda(arg0 as CoroutineContext?, arg1 as SourceFlow?, captured as ContextCollector?, completion, 5)
            6 -> return MultiStateSuspendLambda(arg0 as InteractionHub?, arg1 as InteractionEvent?, captured as Disposer?, completion, 6)
            // Goes through the channel constructor, so only the channel in arg2 carries over.
            7 -> return MultiStateSuspendLambda(captured as Channel<*>?, completion)
            8 -> {
                val lambda = MultiStateSuspendLambda(arg1 as ScopeLauncher?, captured as LaunchTarget?, completion, 8)
                lambda.arg0 = value
                return lambda
            }
            9 -> {
                val lambda = MultiStateSuspendLambda(arg1 as InteractionHub?, captured as EventTarget?, completion, 9)
                lambda.arg0 = value
                return lambda
            }
            10 -> {
                val lambda = MultiStateSuspendLambda(arg1 as GestureRunner?, captured as ScrollLogic?, completion, 10)
                lambda.arg0 = value
                return lambda
            }
            11 -> {
                val lambda = MultiStateSuspendLambda(arg1 as ScrollLogic?, captured as SuspendBlock2?, completion, 11)
                lambda.arg0 = value
                return lambda
            }
            12 -> {
                val lambda = MultiStateSuspendLambda(arg1 as DragCallbacks?, captured as GestureState?, completion, 12)
                lambda.arg0 = value
                return lambda
            }
            13 -> {
                val lambda = MultiStateSuspendLambda(arg1 as StateOwner?, captured as ValueSink?, completion, 13)
                lambda.arg0 = value
                return lambda
            }
            else -> {
                // Gives the new instance caseIndex 14, so an index outside 0..13 becomes 14 after
                // the first create.
                val lambda = MultiStateSuspendLambda(arg1 as SuspendBlock2?, captured as SendTarget?, completion, 14)
                lambda.arg0 = value
                return lambda
            }
        }
    }

    /**
     * outcome starts as null, so every path that resumes with an unexpected label logs and returns
     * null. Every other path returns either COROUTINE_SUSPENDED or a final value, which is Unit in
     * all cases.
     */
    override fun invokeSuspend(result: Any?): Any? {
        var outcome: Any? = null
        when (this.caseIndex) {
            0 -> {
                val unit = Unit
                // Case 0 queues a bring-into-view request and suspends until the request's task
                // completes. It returns at once if there is nothing to show.
                val host = arg0 as ViewRequestHost
                val suspended = COROUTINE_SUSPENDED
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        Logger.v("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val node = host.responder
                    val target = arg1 as LayoutTarget
                    val provider = arg2 as BoundsProvider
                    // Called twice below: once to decide whether waiting is needed, and again just
                    // before queueing, because the bounds can change between the two calls.
                    val bounds = BoundsLambda(host, target, provider)
                    label = 1
                    val rect = bounds.invoke() as Rect?
                    val awaited: Any?
                    if (rect != null && !node.isFullyVisible(rect, node.viewportSize)) {
                        CancellableTask.STATE
                        // The task wraps this coroutine's intercepted continuation, so completing
                        // the task resumes this state machine at label 1.
                        val task = CancellableTask(1, CoroutineUtils.intercepted(this))
                        task.initCancellability()
                        val request = ViewRequest(bounds, task)
                        val queue = node.requestQueue
                        val requests = queue.target as RequestVector
                        val current = bounds.invoke() as Rect?
                        if (current == null) {
                            // The bounds became null after the first check, so the task is
                            // completed at once and no request is queued.
                            task.resumeWith(unit)
                        } else {
                            // The cancellation callback is registered before the request enters
                            // the queue and is given both the queue and the request.
                            task.invokeOnCancellation(TaggedCallback(8, queue, request))
                            // The scan runs from the newest request (the last index) down to index
                            // 0. Example: the new rect is (0,0,10,10). A queued (0,0,20,20)
                            // intersects it as (0,0,10,10), which equals the new rect, so the new
                            // request goes right after it. A queued (5,5,15,15) gives (5,5,10,10),
                            // which matches neither rect, so that request is cancelled. A queued
                            // (2,2,8,8) gives itself and is kept.
                            var index = requests.size - 1
                            // Inserts the request after the first queued request that contains it;
                            // a queued request it only partly overlaps or does not overlap is cancelled
                            // on the way, together with every request queued after it.
                            run insert@{
                                if (index >= 0) {
                                    while (true) {
                                        val existing = (requests.content[index] as ViewRequest).currentBounds.invoke() as Rect?
                                        if (existing != null) {
                                            val overlap = current.intersect(existing)
                                            if (overlap == current) {
                                                requests.add(index + 1, request)
                                                return@insert
                                            }
                                            if (overlap != existing) {
                                                val cause = CancellationException("bringIntoView call interrupted by a newer, non-overlapping call")
                                                var last = requests.size - 1
                                                if (index <= last) {
                                                    while (true) {
                                                        (requests.content[index] as ViewRequest).continuation.cancel(cause)
                                                        if (last == index) {
                                                            break
                                                        }
                                                        last--
                                                    }
                                                }
                                            }
                                        }
                                        // Reaching index 0 without finding a containing rect ends
                                        // the loop and falls through to inserting at the front.
                                        if (index == 0) {
                                            break
                                        }
                                        index--
                                    }
                                }
                                // A request that no queued rect contains is placed at index 0.
                                requests.add(0, request)
                            }
                            // Only starts the animation if none is running; a running animation is
                            // left to pick up the queued request.
                            if (!node.animating) {
                                node.startAnimation()
                            }
                        }
                        // While the request is pending, getResult returns COROUTINE_SUSPENDED. Any
                        // other result is normalised to Unit.
                        var pending = task.getResult()
                        if (pending !== suspended) {
                            pending = unit
                        }
                        awaited = pending
                    } else {
                        awaited = unit
                    }
                    if (awaited === suspended) {
                        return suspended
                    }
                }
                outcome = unit
                return outcome
            }
            1 -> {
                val unit = Unit
                val suspended = COROUTINE_SUSPENDED
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        Logger.v("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    // Case 1 runs the upstream flow in a producer coroutine feeding a channel,
                    // then emits everything received into the collector.
                    val scope = arg0 as TaskScope
                    val collector = arg1 as ValueCollector
                    val flow = arg2 as BufferedFlow
                    val flowContext = flow.context
                    val capacity = flow.capacity
                    // Only -3 is remapped, to -2; any other capacity, for example 64, passes
                    // through unchanged.
                    val channelCapacity = if (capacity == -3) -2 else capacity
                    val overflow = flow.overflow
                    @OptIn(ExperimentalCoroutinesApi::class)
                    val start = CoroutineStart.ATOMIC
                    val block = CoroutineBlock(flow, null, 9)
                    val channel = CoreUtils.createChannel(channelCapacity, 4, overflow)
                    val combined = CoreUtils.combineContext(scope.scopeContext(), flowContext, true)
                    val dispatcher = Dispatchers.Default
                    // Dispatchers.Default is added only when the combined context is not Default
                    // itself and has no ContinuationInterceptor. A context that already has a
                    // dispatcher is used as it is.
                    val producerContext = if (combined !== dispatcher && combined.get(ContinuationInterceptor) == null) combined.plus(dispatcher) else combined
                    val producer = ProducerTask(producerContext, channel)
                    // With ATOMIC start, kotlinx.coroutines does not let the producer be cancelled
                    // before it begins running.
                    producer.start(start, producer, block)
                    label = 1
                    // Suspends at label 1 until the channel is drained into the collector.
                    val emitted = CoroutineUtils.emitAllFromChannel(collector, producer, true, this)
                    if ((if (emitted !== suspended) unit else emitted) === suspended) {
                        return suspended
                    }
                }
                outcome = unit
                return outcome
            }
            2 -> {
                // Case 2 awaits a job and then always removes the observer entry and refreshes the
                // node, whether the await succeeds or fails, much like a finally block.
                val entry = arg2 as ObserverEntry
                val node = arg1 as EffectNode
                val observers = node.observers
                val suspended = COROUTINE_SUSPENDED
                val step = label
                var failure: Throwable? = null
                if (step != 0) {
                    if (step != 1) {
                        Logger.v("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    try {
                        ResultChecks.throwOnFailure(result)
                    } catch (e: Throwable) {
                        // The failure is saved instead of thrown so that the cleanup below still
                        // runs on resumption.
                        failure = e
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    try {
                        val job = arg0 as AwaitableJob
                        label = 1
                        if (job.await(this) === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        failure = e
                    }
                }
                // Cleanup runs only after the await has finished. If the await suspends, this
                // happens when the coroutine is resumed.
                observers.remove(entry)
                CoreUtils.refreshNode(node)
                if (failure != null) {
                    // The saved failure is thrown only after the observer has been removed.
                    throw failure
                }
                outcome = Unit
                return outcome
            }
            3 -> {
                val suspended = COROUTINE_SUSPENDED
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        Logger.v("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = arg0 as PointerScope
                    val gestureState = arg1 as GestureState
                    val settings = arg2 as GestureSettings
                    // Case 3 runs a GestureLoop built from the scope, the gesture state and the
                    // settings inside Scopes.runScoped.
                    val block = GestureLoop(scope, gestureState, settings, null)
                    label = 1
                    if (Scopes.runScoped(block, this) === suspended) {
                        return suspended
                    }
                }
                outcome = Unit
                return outcome
            }
            4 -> {
                // Case 4 sets the progress flag to true for as long as the captured block runs,
                // and back to false afterwards.
                val progress = (arg1 as ScrollStateHolder).scrollInProgress
                val suspended = COROUTINE_SUSPENDED
                val step = label
                var failure: Throwable? = null
                if (step != 0) {
                    if (step != 1) {
                        Logger.v("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    try {
                        ResultChecks.throwOnFailure(result)
                    } catch (e: Throwable) {
                        failure = e
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val session = arg0 as ScrollSession
                    // Set before the block is invoked. The matching false below runs on success
                    // and after a caught failure.
                    progress.setValue(true)
                    try {
                        val block = arg2 as MultiStateSuspendLambda
                        label = 1
                        if (block.invoke(session, this) === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        failure = e
                    }
                }
                // Reached both after an immediate return from the block and after resumption at
                // label 1. A failure is thrown only after the flag is cleared.
                progress.setValue(false)
                if (failure != null) {
                    throw failure
                }
                outcome = Unit
                return outcome
            }
            5 -> {
                val collector = arg2 as ContextCollector
                val flow = arg1 as SourceFlow
                val context = arg0 as CoroutineContext
                val suspended = COROUTINE_SUSPENDED
                val step = label
                if (step == 0) {
                    ResultChecks.throwOnFailure(result)
                    // With EmptyCoroutineContext the flow is collected directly under label 1;
                    // otherwise collection runs under withContext with label 2. Both resume paths
                    // only check the result.
                    if (context == EmptyCoroutineContext) {
                        // The forwarding wrapper is created only on the path without a context
                        // switch. The other path hands both the flow and the collector to a block
                        // run under withContext.
                        val forwarding = ForwardingCollector(collector, 0)
                        label = 1
                        if (flow.collect(forwarding, this) === suspended) {
                            return suspended
                        }
                    } else {
                        // This block carries the flow and the collector into the given context.
                        val block = CoroutineBlock(flow, collector, null, 16)
                        label = 2
                        if (ContextSwitch.withContext(context, block, this) === suspended) {
                            return suspended
                        }
                    }
                } else {
                    if (step != 1 && step != 2) {
                        Logger.v("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    ResultChecks.throwOnFailure(result)
                }
                outcome = Unit
                return outcome
            }
            6 -> {
                val suspended = COROUTINE_SUSPENDED
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        Logger.v("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    // Case 6 emits the event into the hub, and disposes the optional Disposer only
                    // after the emit completes.
                    val hub = arg0 as InteractionHub
                    val event = arg1 as InteractionEvent
                    label = 1
                    if (hub.emit(event, this) === suspended) {
                        return suspended
                    }
                }
                // The Disposer is nullable; null skips disposal. If emit throws, this line is
                // never reached, so nothing is disposed.
                val disposer = arg2 as Disposer?
                if (disposer != null) {
                    disposer.dispose()
                }
                outcome = Unit
                return outcome
            }
            7 -> {
                val suspended = COROUTINE_SUSPENDED
                val step = label
                // source is assigned only on the first entry. On resume, the channel and cursor
                // come back from arg0 and arg1 instead.
                lateinit var source: Channel<*>
                lateinit var cursor: ChannelCursor
                val channel: ReceiveChannel<*>
                if (step != 0) {
                    if (step != 1) {
                        Logger.v("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    cursor = arg1 as ChannelCursor
                    channel = arg0 as ReceiveChannel<*>
                } else {
                    ResultChecks.throwOnFailure(result)
                    source = arg2 as Channel<*>
                    channel = source
                }
                try {
                    var next = result
                    if (step != 0) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        cursor = ChannelCursor(source)
                        // Saved before every suspension because locals are lost when invokeSuspend
                        // returns COROUTINE_SUSPENDED.
                        arg0 = channel
                        arg1 = cursor
                        label = 1
                        // hasNext either returns a Boolean at once or suspends. When it suspends,
                        // the Boolean arrives later as `result`, which feeds the loop on
                        // resumption.
                        next = cursor.hasNext(this)
                        if (next === suspended) {
                            outcome = suspended
                            return outcome
                        }
                    }
                    // For every received element, applies pending global snapshot changes.
                    while (next as Boolean) {
                        cursor.next()
                        // The pending flag is cleared before the modified set is checked, so a
                        // change recorded after this point sets the flag again.
                        SnapshotFlags.pendingApply.set(false)
                        // The modified set of the global snapshot is read under the registry lock,
                        // and the global snapshot is advanced only when that set exists and has
                        // entries.
                        val hasChanges = synchronized(SnapshotRegistry.lock) {
                            val modified = SnapshotRegistry.globalSnapshot.modified
                            modified != null && modified.hasEntries()
                        }
                        if (hasChanges) {
                            SnapshotRegistry.advanceGlobal()
                        }
                        arg0 = channel
                        arg1 = cursor
                        label = 1
                        next = cursor.hasNext(this)
                        if (next === suspended) {
                            outcome = suspended
                            return outcome
                        }
                    }
                } catch (failure: Throwable) {
                    // A CancellationException is passed to the channel as it is. Any other failure
                    // is wrapped in a new CancellationException with the failure as its cause. The
                    // original failure is rethrown in both cases.
                    var cancellation: CancellationException? = null
                    if (failure is CancellationException) {
                        cancellation = failure
                    }
                    if (cancellation == null) {
                        cancellation = CancellationException("Channel was consumed, consumer had failed")
                        cancellation.initCause(failure)
                    }
                    channel.cancel(cancellation)
                    throw failure
                }
                // Normal completion, when hasNext returns false, cancels the channel with no cause
                // and returns Unit.
                channel.cancel(null)
                return Unit
            }
            8 -> {
                val suspended = COROUTINE_SUSPENDED
                val step = label
                if (step != 0) {
                    if (step == 1) {
                        ResultChecks.throwOnFailure(result)
                        outcome = Unit
                    } else {
                        Logger.v("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    // Case 8 hands this continuation to launchWith. It always reports
                    // COROUTINE_SUSPENDED without looking at what launchWith returns, so it can
                    // only finish by being resumed at label 1.
                    val scope = arg0 as TaskScope
                    val launcher = arg1 as ScopeLauncher
                    val target = arg2 as LaunchTarget
                    label = 1
                    launcher.launchWith(scope, target, this)
                    outcome = suspended
                }
                return outcome
            }
            9 -> {
                val suspended = COROUTINE_SUSPENDED
                val step = label
                if (step != 0) {
                    if (step == 1) {
                        ResultChecks.throwOnFailure(result)
                        outcome = Unit
                    } else {
                        Logger.v("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    // Case 9 follows the same pattern as case 8: it starts collecting the hub's
                    // events into a collector built from the target and the scope, and reports
                    // suspension unconditionally.
                    val scope = arg0 as TaskScope
                    val events = (arg1 as InteractionHub).events
                    val target = arg2 as EventTarget
                    val collector = TaggedCollector(3, target, scope)
                    label = 1
                    SharedEventFlow.collectInto(events, collector, this)
                    outcome = suspended
                }
                return outcome
            }
            10 -> {
                val suspended = COROUTINE_SUSPENDED
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        Logger.v("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    // Case 10 runs a gesture through the runner, with a callback that carries the
                    // session and the scroll logic.
                    val session = arg0 as DispatchSession
                    val runner = arg1 as GestureRunner
                    val logic = arg2 as ScrollLogic
                    val callback = TaggedCallback(14, session, logic)
                    label = 1
                    if (runner.runGesture(callback, this) === suspended) {
                        return suspended
                    }
                }
                outcome = Unit
                return outcome
            }
            11 -> {
                val suspended = COROUTINE_SUSPENDED
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        Logger.v("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val session = arg0 as ScrollSession
                    val logic = arg1 as ScrollLogic
                    // The session is stored on the logic before the block starts, and the block
                    // then receives the logic's nested scope instead of the session.
                    logic.scrollScope = session
                    val block = arg2 as SuspendBlock2
                    val nested = logic.nestedScope
                    label = 1
                    if (block.invoke(nested, this) === suspended) {
                        return suspended
                    }
                }
                outcome = Unit
                return outcome
            }
            12 -> {
                val suspended = COROUTINE_SUSPENDED
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        Logger.v("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = arg0 as PointerScope
                    // This cast throws ClassCastException if the pointer scope is not also a
                    // CompositionLocalConsumerModifierNode.
                    val pointerNode = scope as CompositionLocalConsumerModifierNode
                    val settings = CoreUtils.requireOwner(pointerNode).viewSettings
                    // The owner's view settings are copied into a new ConfigHolder, and that
                    // holder is passed to DragBlock for every gesture started by forEachGesture.
                    val holder = ConfigHolder()
                    holder.config = settings
                    val callbacks = arg1 as DragCallbacks
                    val gestureState = arg2 as GestureState
                    val block = DragBlock(callbacks, holder, gestureState, null)
                    label = 1
                    if (CoreUtils.forEachGesture(scope, block, this) === suspended) {
                        return suspended
                    }
                }
                outcome = Unit
                return outcome
            }
            13 -> {
                val suspended = COROUTINE_SUSPENDED
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        Logger.v("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = arg0 as TaskScope
                    val owner = arg1 as StateOwner
                    // Case 13 builds a flow from a reader of the state owner, wrapped first in
                    // SnapshotFlowBlock and then in SwitchHolder. It collects that flow into a
                    // collector tied to the sink and the scope.
                    val reader = ReadLambda(owner, 1)
                    val flowBlock = SnapshotFlowBlock(reader, null)
                    val flow = SwitchHolder(22, flowBlock)
                    val sink = arg2 as ValueSink
                    val collector = TaggedCollector(5, sink, scope)
                    label = 1
                    if (flow.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                outcome = Unit
                return outcome
            }
            else -> {
                val suspended = COROUTINE_SUSPENDED
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        Logger.v("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = arg0 as TaskScope
                    val block = arg1 as SuspendBlock2
                    val target = arg2 as SendTarget
                    // The else case wraps the target in a ContextCollector, together with the
                    // scope's context, and invokes the captured block with that collector as its
                    // receiver argument.
                    val context = scope.scopeContext()
                    val collector = ContextCollector(target, context)
                    label = 1
                    if (block.invoke(collector, this) === suspended) {
                        return suspended
                    }
                }
                outcome = Unit
                return outcome
            }
        }
    }
}
