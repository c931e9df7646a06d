package unnamed

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.VectorConverter
import java.util.concurrent.CancellationException
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.Ref

/**
 * Runs a decay animation when the magnitude of [initialVelocity] exceeds 1 and
 * returns the value held in [velocityRef] afterwards.
 */
class FloatAnimationSuspendLambda(
    val initialVelocity: Float,
    val flingConfig: FlingConfig,
    val scrollTarget: ScrollTarget,
    completion: Completion?
) : SuspendLambdaBase(2, completion), SuspendBlock2 {
    /**
     * These fields carry the value box and animation state across the single suspension.
     */
    lateinit var velocityRef: Ref.FloatRef
    lateinit var animationState: AnimationStateHolder
    var label = 0

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as TaskScope
        return (create(p2 as Completion, scope) as FloatAnimationSuspendLambda).invokeSuspend(Unit)
    }

    override fun create(completion: Completion, value: Any?): Completion {
        return FloatAnimationSuspendLambda(initialVelocity, flingConfig, scrollTarget, completion)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val step = label
        val ref: Ref.FloatRef
        val state: AnimationStateHolder
        if (step != 0) {
            if (step != 1) {
                Logger.v("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            state = animationState
            ref = velocityRef
            // A CancellationException delivered on resume falls through to the velocity read below
            // instead of propagating.
            try {
                ResultChecks.throwOnFailure(result)
                return ref.element
            } catch (e: CancellationException) {
            }
        } else {
            ResultChecks.throwOnFailure(result)
            // When the magnitude is 1 or less, including NaN, the initial velocity is returned
            // unchanged without animating.
            if (!(Math.abs(initialVelocity) > 1.0f)) {
                return initialVelocity
            }
            ref = Ref.FloatRef()
            ref.element = initialVelocity
            val consumed = Ref.FloatRef()
            val converter = Float.VectorConverter
            // The state starts at value 0 with the initial velocity as its velocity; both time
            // fields are Long.MIN_VALUE.
            state = AnimationStateHolder(converter, 0.0f, AnimationVector1D(initialVelocity), Long.MIN_VALUE, Long.MIN_VALUE, false)
            try {
                val decay = flingConfig.decay as SwitchHolder
                val onFrame = FlingFrameLambda(consumed, scrollTarget, ref, flingConfig, 1)
                // The fields are saved before the label changes, so the resume path can read them.
                velocityRef = ref
                animationState = state
                label = 1
                val currentValue = state.valueState.getValue()
                val velocityVector = state.velocityVector
                var outcome = AnimationRunner.animate(state, DecaySpecAnimation(decay, converter, currentValue, velocityVector), Long.MIN_VALUE, onFrame, this)
                val suspended = COROUTINE_SUSPENDED
                // Any result other than the suspend marker is treated as Unit, and ref.element is
                // then returned at once.
                if (outcome !== suspended) {
                    outcome = Unit
                }
                if (outcome === suspended) {
                    return suspended
                }
                return ref.element
            } catch (e: CancellationException) {
            }
        }
        // Cancelled: keep the velocity the animation had reached.
        ref.element = (state.converter.convertFromVector.invoke(state.velocityVector) as Number).toFloat()
        return ref.element
    }
}
