/*
 * Turns one field name and value into a multipart part. Strings and longs become plain form
 * fields, while a Uri or ByteContent becomes a file part whose media type and file name are looked
 * up through the content resolver. Any other value type yields null.
 */
package app.core

import android.content.ContentResolver
import android.net.Uri
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UriPartFactory(private val contentResolver: ContentResolver) : PartFactory {

    override fun toPart(
        field: Pair<String, Any>,
        progressTracker: RequestOptions?,
    ): MultipartBody.Part? =
        when (val value = field.second) {
            is String -> MultipartBody.Part.createFormData(field.first, value)
            is Long -> MultipartBody.Part.createFormData(field.first, value.toString())
            is Uri -> {
                val type = ContentUriUtils.getMediaType(contentResolver, value).toMediaType()
                val name = ContentUriUtils.getFileName(contentResolver, value)

                // The Uri body is streamed from its upload source with progressTracker, which may
                // be null.
                val body = ProgressRequestBody(value.toUploadSource(), type, progressTracker)

                MultipartBody.Part.createFormData(field.first, name, body)
            }
            is PartFactory.ByteContent -> {
                val uri = Uri.parse(value.uri)

                val type = ContentUriUtils.getMediaType(contentResolver, uri).toMediaType()
                val name = ContentUriUtils.getFileName(contentResolver, uri)

                // ByteContent is sent from its in-memory bytes, with no progress tracking.
                val body = RequestBody.create(type, value.bytes)

                MultipartBody.Part.createFormData(field.first, name, body)
            }
            else -> null
        }
}
