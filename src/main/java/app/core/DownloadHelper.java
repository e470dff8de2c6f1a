/*
 * Turns a URL, a content-disposition string and a MIME type into a file name and MIME type, then
 * passes them to DownloadPrompt. startDownload later queues the download with the system
 * DownloadManager. The name is derived in stages: URL extension, then the content-disposition
 * text, then URLUtil.guessFileName. Each stage is followed by decoding, removal of any directory
 * part, and a placeholder when the base name is blank. Parsing failures are caught, and the last
 * good value is used.
 */
package app.core;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.net.URLDecoder;
import java.util.Set;

import org.fenromex.R;
import org.fenromex.data.items.DownloadInfo;

public class DownloadHelper {
    public FragmentActivity activity;
    public Context context;
    public DownloadManager downloadManager;

    /**
     * The application context serves both the download service lookup and the failure toast.
     */
    public DownloadHelper(FragmentActivity fragmentActivity) {
        activity = fragmentActivity;
        context = fragmentActivity.getApplicationContext();
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static void showSaveFailToast(Context context) {
        Toast.makeText(context, R.string.SavePhotoFail, Toast.LENGTH_LONG).show();
    }


    public void startDownload(DownloadInfo fileCache) {
        try {
            String itemUrl = fileCache.getFileUrl();
            Uri uri = Uri.parse(itemUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setMimeType(fileCache.getFileName()); // startFileDownload passes the MIME type in this slot
            String cookie = CookieManager.getInstance().getCookie(itemUrl);
            // The WebView cookie for the URL is sent with the request, so the download uses the
            // same session the page had.
            request.addRequestHeader("Cookie", cookie);
            // The file is saved under the public Downloads directory at the path carried by
            // fileCache. Any exception while building or enqueueing the request only shows the
            // failure toast.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileCache.getFilePath());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadManager.enqueue(request);
        } catch (Exception e) {
            DownloadHelper.showSaveFailToast(context);
        }
    }

    /**
     * Rewrites encoded filename* forms into plain filename= so the later lastIndexOf("filename=")
     * finds them. For example, filename*=UTF-8''a%20b.pdf becomes filename=a%20b.pdf and is
     * URL-decoded afterwards. The two-quote form must be replaced before the single-quote form, or
     * a stray quote would remain.
     */
    public final String normalizeFilename(String filename) {
        String result = filename.replace("filename*=UTF-8\"", "filename=");
        result = result.replace("filename*=UTF-8''", "filename=");
        result = result.replace("filename*=UTF-8'", "filename=");
        return result;
    }

    public void startFileDownload(String url, String filename, String contentDisposition, String mimeType) {
        // the file name is derived only when none was given
        if (StringUtils.isEmpty(filename)) {
            Uri sourceUri = Uri.parse(url);

            // A bare "attachment" holds no name, so the URL's last path segment stands in for it
            // when one exists.
            if (!StringUtils.isEmpty(contentDisposition) && contentDisposition.equals("attachment")) {
                // try to get filename from uri
                try {
                    String lastPathSegment = sourceUri.getLastPathSegment();
                    if (!StringUtils.isEmpty(lastPathSegment)) {
                        contentDisposition = lastPathSegment;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            filename = "";
            if (contentDisposition == null) {
                contentDisposition = "";
            }

            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            // if the url has no extension, take it from contentDisposition

            if (TextUtils.isEmpty(extension)) {
                // Takes the text after the last dot, as in "report.v2.pdf" giving "pdf". A
                // trailing dot with nothing after it leaves the extension empty.
                int ind = contentDisposition.lastIndexOf(".");
                if ((ind != -1) && (ind + 1 < contentDisposition.length())) {
                    extension = contentDisposition.substring(ind + 1);
                    contentDisposition = normalizeFilename(contentDisposition);
                }
            } else {

                int ind = contentDisposition.indexOf("filename");
                if (ind != -1) {
                    // Drops everything before "filename". For example, attachment;
                    // filename="a.pdf" becomes filename="a.pdf".
                    contentDisposition = contentDisposition.substring(ind);
                }
                contentDisposition = normalizeFilename(contentDisposition);
            }
            if (!extension.equals("")) {
                // A known extension replaces the caller's MIME type. The lookup can yield null for
                // an unknown extension.
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }

            try {
                String decoded = URLDecoder.decode(contentDisposition, "UTF-8");
                // Takes the text after the last "filename=", up to any ';', and strips one quote
                // at each end. For example, filename="a b.pdf"; size=3 gives a b.pdf. With no
                // "filename=", the whole decoded string becomes the name.
                int ind = decoded.lastIndexOf("filename=");
                if (ind != -1) {
                    decoded = decoded.substring(ind + "filename=".length());
                    ind = decoded.indexOf(";");
                    if (ind != -1) {
                        decoded = decoded.substring(0, ind);
                    }
                    if (decoded.startsWith("\"")) {
                        decoded = decoded.substring(1);
                    }
                    if (decoded.endsWith("\"")) {
                        decoded = decoded.substring(0, decoded.length() - 1);
                    }
                }
                filename = decoded;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtils.isEmpty(filename)) {
                // When no MIME type is known, a "mime" query parameter in the URL is used before
                // guessing a name from the URL.
                if (StringUtils.isEmpty(mimeType) && !StringUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    Set<String> queryParameterNames = uri.getQueryParameterNames();
                    if (queryParameterNames.contains("mime")) {
                        mimeType = uri.getQueryParameter("mime");
                    }
                }
                if (StringUtils.isEmpty(filename)) {
                    filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
                }
            }
            try {
                // Decodes again, since a name from guessFileName may still be percent-encoded.
                filename = URLDecoder.decode(filename, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            filename = lastNameSegment(filename);
            // For "report.pdf" with extension "pdf", i2 is 6 and the base name is "report". When
            // the extension is not found, i2 is computed from the length. A negative result makes
            // substring throw, and the whole name is kept.
            int i2 = filename.lastIndexOf("." + extension);
            if (i2 == -1) {
                i2 = filename.length() - (extension.length() + 1);
            }
            String name2 = filename;
            try {
                name2 = filename.substring(0, i2);
            } catch (Exception e) {
                // keep the whole file name
            }
            try {
                // A base name that is empty or made only of '?' and spaces is replaced with
                // DownloadFile. replaceFirst reads name2 as a regular expression, so a name of '?'
                // characters throws. The catch then joins DownloadFile to the part of the name
                // from i2 on.
                boolean noName = name2.matches("^[? ]*$");
                if (noName) {
                    filename = filename.replaceFirst(name2, "DownloadFile");
                }
            } catch (Exception e) {
                filename = "DownloadFile" + filename.substring(i2);
            }
        }

        DownloadInfo fileCache = new DownloadInfo(url, mimeType, filename);
        DownloadPrompt.show(activity, fileCache);
    }

    /**
     * Keeps only the text after the last '/' or '\', so "a/b\c.txt" gives "c.txt". "." and ".."
     * become empty.
     */
    private static String lastNameSegment(String name) {
        String segment = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (segment.equals(".") || segment.equals("..")) {
            return "";
        }
        return segment;
    }
}
