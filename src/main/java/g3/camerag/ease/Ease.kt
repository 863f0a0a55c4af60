package g3.camerag.ease

/**
 * Easing curves (Robert Penner's equations) used by the animations; EasingInterpolator maps each
 * one to its equation.
 */
enum class Ease {
    LINEAR,
    QUAD_IN,
    QUAD_OUT,
    QUAD_IN_OUT,
    EASE_IN_OUT_EXPO,
    BACK_IN_OUT,
    ELASTIC_IN_OUT,
    ELASTIC_OUT,
    CIRC_IN_OUT,
    BOUNCE_IN,
    BOUNCE_IN_OUT
}
