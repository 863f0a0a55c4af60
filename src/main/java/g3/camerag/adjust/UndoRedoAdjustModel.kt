/*
 * Read-only snapshot of eleven adjustment filter values plus a position, all Ints. As a plain
 * class, not a data class, its equality is by identity.
 */
package g3.camerag.adjust

class UndoRedoAdjustModel(
    val mCurrentBrightnessFilter: Int,
    val mCurrentContrastFilter: Int,
    val mCurrentHueFilter: Int,
    val mCurrentSaturationFilter: Int,
    val mCurrentSharpenFilter: Int,
    val mCurrentExposureFilter: Int,
    val mCurrentVignetteFilter: Int,
    val mCurrentFadeFilters: Int,
    val mCurrentShadowFilter: Int,
    val mCurrentHighlightFilter: Int,
    val mCurrentTempFilter: Int,
    val position: Int
) {




}
