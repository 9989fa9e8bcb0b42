package com.ixtalor.sdk.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 以 content:// 共享文件（framework 版的 FileProvider）。可共享的目录由 meta-data
 * com.ixtalor.sdk.FILE_PROVIDER_PATHS 指向的 XML 给出：root-path、files-path、cache-path、
 * external-path、external-files-path、external-cache-path，每项有 name 与 path。
 * Uri 形如 content://authority/name/相对路径。
 */
public class FileProvider extends ContentProvider {
    private static final String META_DATA_PATHS = "com.ixtalor.sdk.FILE_PROVIDER_PATHS";

    /**
     * Maps each root name to its canonical directory. It is filled in attachInfo and read by
     * getFileForUri.
     */
    private Map<String, File> roots;

    @Override
    public boolean onCreate() {
        // Does no work here, because super.attachInfo calls onCreate before the roots are parsed.
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        if (info.exported) {
            throw new SecurityException("Provider must not be exported");
        }
        if (!info.grantUriPermissions) {
            throw new SecurityException("Provider must grant uri permissions");
        }
        // The authority attribute may list several authorities separated by ';'. Only the first is
        // used to find the meta-data.
        roots = getRoots(context, info.authority.split(";")[0]);
    }

    /**
     * 文件对应的 content Uri；不在任何已配置目录下时抛 IllegalArgumentException。
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            // Canonicalising resolves '..' and symlinks, so the path compares consistently with
            // the canonical roots.
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        Map.Entry<String, File> best = null;
        for (Map.Entry<String, File> root : getRoots(context, authority).entrySet()) {
            String rootPath = root.getValue().getPath();
            // The longest matching root wins. With roots files=/data/x/files and
            // img=/data/x/files/img, the file /data/x/files/img/a.jpg maps to img.
            if (isUnder(path, rootPath) && (best == null || rootPath.length() > best.getValue().getPath().length())) {
                best = root;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String rootPath = best.getValue().getPath();
        // Skips the root and its separator; for a root already ending in '/', such as root-path's
        // '/', only the root's length is skipped. Math.min covers a file that is the root itself,
        // which gives an empty relative part.
        String relative = path.substring(Math.min(path.length(), rootPath.endsWith("/") ? rootPath.length() : rootPath.length() + 1));
        // The root name is fully encoded, while the relative part keeps '/' unencoded so it stays
        // a path. getFileForUri decodes both.
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(best.getKey()) + '/' + Uri.encode(relative, "/")).build();
    }

    private static boolean isUnder(String path, String rootPath) {
        // Matches only on a separator boundary, so /a/bc does not count as under /a/b.
        return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
    }

    /**
     * 每次解析（只在拍照/裁剪时调用），外部存储目录可能变化，不缓存
     */
    private static Map<String, File> getRoots(Context context, String authority) {
        // An IllegalArgumentException is rethrown unchanged, keeping the missing-meta-data
        // message. Other failures, such as I/O or XML errors, are wrapped in one.
        try {
            return parseRoots(context, authority);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_PATHS, e);
        }
    }

    private static Map<String, File> parseRoots(Context context, String authority) throws Exception {
        PackageManager pm = context.getPackageManager();
        // Looks up the provider entry for this authority together with its meta-data. info is null
        // when no provider declares the authority.
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        XmlResourceParser in = info != null ? info.loadXmlMetaData(pm, META_DATA_PATHS) : null;
        if (in == null) {
            throw new IllegalArgumentException("Missing " + META_DATA_PATHS + " meta-data for " + authority);
        }
        Map<String, File> roots = new HashMap<>();
        int type;
        // Walks every element. Tags that baseDir does not know, such as an enclosing element, give
        // a null base and are skipped.
        while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            File base = baseDir(context, in.getName());
            String name = in.getAttributeValue(null, "name");
            String path = in.getAttributeValue(null, "path");
            if (base != null && name != null) {
                // A missing path attribute means the base directory itself. A later entry with the
                // same name replaces an earlier one.
                roots.put(name, new File(base, path != null ? path : "").getCanonicalFile());
            }
        }
        in.close();
        return roots;
    }

    private static File baseDir(Context context, String tag) {
        switch (tag) {
            case "root-path":
                return new File("/");
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-path":
                // The external directories can be null when storage is unavailable, and the base
                // != null check above then drops the entry.
                return Environment.getExternalStorageDirectory();
            case "external-files-path":
                return context.getExternalFilesDir(null);
            case "external-cache-path":
                return context.getExternalCacheDir();
            default:
                return null;
        }
    }

    private File getFileForUri(Uri uri) {
        String path = uri.getEncodedPath();
        // The encoded path has the form /name/rest, and the second '/' separates the two parts. A
        // path with no second '/' gives split -1 and fails the root lookup below.
        int split = path != null ? path.indexOf('/', 1) : -1;
        File root = split > 0 ? roots.get(Uri.decode(path.substring(1, split))) : null;
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File file;
        try {
            // Decodes and then canonicalises, so any '..' in the Uri is resolved before the
            // containment check.
            file = new File(root, Uri.decode(path.substring(split + 1))).getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + uri);
        }
        if (!isUnder(file.getPath(), root.getPath())) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFileForUri(uri);
        // With no projection, returns the two OpenableColumns that callers usually ask for.
        String[] columns = projection != null ? projection
                : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        Object[] row = new Object[columns.length];
        // Only display name and size are filled. Any other requested column stays null in the
        // single row.
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(columns[i])) {
                // File.length gives 0 for a file that does not exist.
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = getFileForUri(uri).getName();
        int dot = name.lastIndexOf('.');
        // The extension is lowercased before the lookup. Names with no dot, or with an unknown
        // extension, fall back to the generic binary type.
        String mime = dot >= 0 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase()) : null;
        return mime != null ? mime : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Converts a mode string such as "r" or "rw" into open flags. Opening throws
        // FileNotFoundException if the file cannot be opened in that mode.
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns 1 when File.delete succeeds and 0 otherwise.
        return getFileForUri(uri).delete() ? 1 : 0;
    }
}
