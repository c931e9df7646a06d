package unnamed

import java.util.concurrent.CancellationException

/**
 * Runs a decay animation when the magnitude of [`$startValue`] exceeds 1 and
 * returns the value held in [velocityRef] afterwards.
 */
class FloatAnimationSuspendLambda(
    val `$startValue`: Float,
    val `$animation`: FlingConfig,
    val `$animationSpec`: ScrollTarget,
    completion: Completion?
) : SuspendLambdaBase(2, completion), SuspendBlock2 {
    /**
     * These fields carry the value box and animation state across the single suspension.
     */
    lateinit var velocityRef: FloatBox
    lateinit var animationState: AnimationStateHolder
    var label = 0

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as TaskScope
        return (create(p2 as Completion, scope) as FloatAnimationSuspendLambda).invokeSuspend(UnitValue.INSTANCE)
    }

    override fun create(completion: Completion, value: Any?): Completion {
        val animation = `$animation`
        val animationSpec = `$animationSpec`
        return FloatAnimationSuspendLambda(`$startValue`, animation, animationSpec, completion)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val step = label
        val ref: FloatBox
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
                return ref.value
            } catch (e: CancellationException) {
            }
        } else {
            ResultChecks.throwOnFailure(result)
            val initial = `$startValue`
            // When the magnitude is 1 or less, including NaN, the start value is returned
            // unchanged without animating.
            if (!(Math.abs(initial) > 1.0f)) {
                return initial
            }
            ref = FloatBox()
            ref.value = initial
            val consumed = FloatBox()
            val converter = Converters.FLOAT
            // The state starts at value 0 with the start value as its velocity; both time fields
            // are Long.MIN_VALUE.
            state = AnimationStateHolder(converter, 0.0f, SingleVector(initial), Long.MIN_VALUE, Long.MIN_VALUE, false)
            try {
                val animation = `$animation`
                val decay = animation.decay as SwitchHolder
                val onFrame = FlingFrameLambda(consumed, `$animationSpec`, ref, animation, 1)
                // The fields are saved before the label changes, so the resume path can read them.
                velocityRef = ref
                animationState = state
                label = 1
                val currentValue = state.valueState.getValue()
                val velocityVector = state.velocityVector
                var outcome = AnimationRunner.animate(state, DecaySpecAnimation(decay, converter, currentValue, velocityVector), Long.MIN_VALUE, onFrame, this)
                val suspended = SuspendSignal.COROUTINE_SUSPENDED
                // Any result other than the suspend marker is treated as Unit, and ref.value is
                // then returned at once.
                if (outcome !== suspended) {
                    outcome = UnitValue.INSTANCE
                }
                if (outcome === suspended) {
                    return suspended
                }
                return ref.value
            } catch (e: CancellationException) {
            }
        }
        // Cancelled: keep the velocity the animation had reached.
        ref.value = (state.converter.convertFromVector.invoke(state.velocityVector) as Number).toFloat()
        return ref.value
    }
}
