package g3.camerag.util

/**
 * Handed to OnAnimationFX callbacks so one listener can tell the effects apart.
 */
class UtilAnimationFX
