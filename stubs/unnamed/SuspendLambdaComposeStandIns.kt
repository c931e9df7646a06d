/*
 * Stand-in for renamed Compose-foundation / coroutine internals that MultiStateSuspendLambda and
 * FloatAnimationSuspendLambda name; members as they call them; nothing in the app starts these.
 * This file holds the Compose side. Members that would need Compose or coroutine machinery that no
 * public API serves log Logger.unreachable() and return Unit (or null/false where the callers
 * cast), which the callers treat as "done".
 */
package unnamed

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.IntSize
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.SharedFlow

object CoreUtils {
    /** [defaults] is the default-argument mask of the call this stands for; it leaves out onUndeliveredElement. */
    fun createChannel(capacity: Int, defaults: Int, overflow: BufferOverflow): Channel<Any?> = Channel(capacity, overflow)

    /** Context of a new coroutine: the scope's context plus the added one. */
    fun combineContext(scopeContext: CoroutineContext, added: CoroutineContext, isNewCoroutine: Boolean): CoroutineContext =
        scopeContext + added

    fun refreshNode(node: EffectNode) = Logger.unreachable()

    /** The owner's view configuration is what the node reads as [LocalViewConfiguration]. */
    fun requireOwner(node: CompositionLocalConsumerModifierNode): NodeOwner = NodeOwner(node.currentValueOf(LocalViewConfiguration))

    fun forEachGesture(scope: PointerScope, block: DragBlock, completion: Completion): Any? = Logger.unreachable()
}

class NodeOwner(val viewSettings: ViewConfiguration)

/** Value holder backed by a Compose state, read and written through calls. */
class StateCell(initial: Any?) {
    private val state = mutableStateOf(initial)

    fun getValue(): Any? = state.value

    fun setValue(value: Any?) {
        state.value = value
    }
}

// Bring-into-view (case 0).

interface ViewRequestHost {
    val responder: ViewResponder
}

interface ViewResponder {
    val viewportSize: IntSize
    val requestQueue: RequestQueue
    val animating: Boolean

    fun isFullyVisible(rect: Rect, size: IntSize): Boolean

    fun startAnimation()
}

interface RequestQueue {
    val target: Any?
}

interface RequestVector {
    val size: Int
    val content: Array<Any?>

    fun add(index: Int, element: Any?)
}

interface LayoutTarget

interface BoundsProvider

class ViewRequest(val currentBounds: BoundsLambda, val continuation: CancellableTask)

/** Current bounds of the requested child; measuring them is layout machinery, so none are known. */
class BoundsLambda(host: ViewRequestHost, target: LayoutTarget, provider: BoundsProvider) {
    fun invoke(): Any? {
        Logger.unreachable()
        return null
    }
}

// Effects, gestures, scrolling and interactions (cases 2 to 13).

interface EffectNode {
    val observers: MutableCollection<ObserverEntry>
}

interface ObserverEntry

interface PointerScope

interface GestureState

interface GestureSettings

interface DragCallbacks

interface ScrollSession

interface DispatchSession

interface ScrollStateHolder {
    val scrollInProgress: StateCell
}

interface ScrollLogic {
    var scrollScope: ScrollSession
    val nestedScope: Any?
}

interface GestureRunner {
    fun runGesture(callback: TaggedCallback, completion: Completion): Any?
}

interface InteractionHub {
    val events: SharedFlow<*>

    fun emit(event: InteractionEvent, completion: Completion): Any?
}

interface InteractionEvent

interface Disposer {
    fun dispose()
}

interface StateOwner

class ConfigHolder {
    var config: ViewConfiguration? = null
}

class GestureLoop(scope: PointerScope, gestureState: GestureState, settings: GestureSettings, completion: Completion?)

class DragBlock(callbacks: DragCallbacks, holder: ConfigHolder, gestureState: GestureState, completion: Completion?)

class ReadLambda(owner: StateOwner, caseIndex: Int)

class SnapshotFlowBlock(reader: ReadLambda, completion: Completion?)

// Global snapshot apply loop (case 7).

object SnapshotFlags {
    val pendingApply = AtomicBoolean(false)
}

object SnapshotRegistry {
    val lock = Any()
    val globalSnapshot = GlobalSnapshot

    fun advanceGlobal() = Snapshot.sendApplyNotifications()
}

/** Compose keeps the global snapshot's modified set internal; only whether it has entries is public. */
object GlobalSnapshot {
    val modified: ModifiedSet? = ModifiedSet
}

object ModifiedSet {
    fun hasEntries(): Boolean = Snapshot.global { Snapshot.current }.hasPendingChanges()
}

// Fling decay (FloatAnimationSuspendLambda).

interface FlingConfig {
    val decay: Any?
}

interface ScrollTarget

/** Animation state as plain data; lastFrameTime, finishedTime and running are not read here. */
class AnimationStateHolder(
    val converter: TwoWayConverter<Float, AnimationVector1D>,
    initialValue: Float,
    val velocityVector: AnimationVector1D,
    lastFrameTime: Long,
    finishedTime: Long,
    running: Boolean
) {
    val valueState = StateCell(initialValue)
}

class FlingFrameLambda(consumed: Ref.FloatRef, target: ScrollTarget, velocity: Ref.FloatRef, config: FlingConfig, caseIndex: Int)

class DecaySpecAnimation(
    decay: SwitchHolder,
    converter: TwoWayConverter<Float, AnimationVector1D>,
    initialValue: Any?,
    initialVelocity: AnimationVector1D
)

object AnimationRunner {
    fun animate(
        state: AnimationStateHolder,
        animation: DecaySpecAnimation,
        startTime: Long,
        onFrame: FlingFrameLambda,
        completion: Completion
    ): Any? = Logger.unreachable()
}
