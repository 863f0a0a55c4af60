// Replacement for the in-house g3.module.creativeframemagic module: unzips an archive into a folder
// (java.util.zip), then calls onDone with that folder.
package g3.module.creativeframemagic.ui.utils

import java.io.File
import java.util.zip.ZipInputStream

class ExtractFile(private val onDone: (pathFolderSave: String) -> Unit) {
    fun unzip(zipPath: String, destFolder: String) {
        val root = File(destFolder).canonicalFile
        ZipInputStream(File(zipPath).inputStream().buffered()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(root, entry.name).canonicalFile
                if (out.path.startsWith(root.path)) {
                    if (entry.isDirectory) out.mkdirs() else {
                        out.parentFile?.mkdirs()
                        out.outputStream().use { zip.copyTo(it) }
                    }
                }
                entry = zip.nextEntry
            }
        }
        onDone(destFolder)
    }
}
