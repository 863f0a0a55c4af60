package g3.camerag.enum_

/**
 * Declaration order fixes ordinal() and the values() indices, so reordering changes any stored
 * ordinal.
 */
enum class TypeFollowEase { POSITION, SPEED }
