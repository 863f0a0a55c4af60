/*
 * Sticker kinds; ToolsSticker shows an edit button only for TEXT.
 */
package g3.camerag.sticker

enum class TypeSticker {
    ONE_PHOTO,
    LIST_PHOTO,
    GIF,
    VIDEO,
    TEXT
}
