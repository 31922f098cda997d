// Stand-in for the Dropbox Core SDK's DropboxAPI (com.dropbox.client2), which can't be had: a local folder
// stands for the Dropbox account. The folder is named by the System property sjmediamir.dropbox.dir
// (default: the "Dropbox" folder in the user's home).
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;
import com.telvozo.sjmediamir.tools.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Calls on the account: delta, file download and upload, metadata and share links. Paths start
 * with "/" and are matched without regard to case, as Dropbox does. Nothing under the licences
 * folder (Constants.LICENSES_DIR_NAME) is ever listed or handed out: it answers 404.
 */
public class DropboxAPI<SESS_T extends Session> {

    /**
     * The version of the API this class implements.
     */
    public static final String VERSION = "1";

    private static final String ACCOUNT_DIR_PROPERTY = "sjmediamir.dropbox.dir";

    private static final String MODIFIED_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";
    private static final String DIR_SIGNATURE = "dir";

    private SESS_T session;
    private File accountDir;

    public DropboxAPI(SESS_T session) {
        this.session = session;
        this.accountDir = new File(System.getProperty(ACCOUNT_DIR_PROPERTY,
                new File(System.getProperty("user.home"), "Dropbox").getPath()));
    }

    /**
     * Changes under pathPrefix (all of the account when null or "/") since the state the cursor
     * was made from; a null or empty cursor gives every file and folder. The returned cursor
     * carries the listed state (each lowercased path with its modification time and size), so
     * the next call reports what was added, changed (as metadata) or deleted (as null metadata).
     */
    public DeltaPage<Entry> delta(String cursor, String pathPrefix) throws DropboxException {
        checkLinked();
        String lcPrefix = pathPrefix == null ? "" : pathPrefix.toLowerCase(Locale.US);
        if (lcPrefix.endsWith("/")) {
            lcPrefix = lcPrefix.substring(0, lcPrefix.length() - 1);
        }

        Map<String, String> known = decodeCursor(cursor);
        Map<String, File> current = new LinkedHashMap<>();
        scan(accountDir, "", current);

        List<DeltaEntry<Entry>> entries = new ArrayList<>();
        Map<String, String> state = new LinkedHashMap<>();
        for (Map.Entry<String, File> item : current.entrySet()) {
            String lcPath = item.getKey();
            if (!isUnder(lcPath, lcPrefix)) {
                continue;
            }
            String signature = signature(item.getValue());
            state.put(lcPath, signature);
            if (!signature.equals(known.get(lcPath))) {
                entries.add(new DeltaEntry<>(lcPath, makeEntry(item.getValue())));
            }
        }
        for (String lcPath : known.keySet()) {
            if (!state.containsKey(lcPath) && isUnder(lcPath, lcPrefix)) {
                entries.add(new DeltaEntry<Entry>(lcPath, null));
            }
        }
        return new DeltaPage<>(entries, encodeCursor(state));
    }

    /**
     * Opens the file's current content for reading (the app asks for no older revision).
     */
    public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
        checkLinked();
        File file = resolve(path);
        if (file == null || !file.isFile()) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "File not found: " + path);
        }
        try {
            return new DropboxInputStream(new FileInputStream(file), new DropboxFileInfo(makeEntry(file)));
        } catch (IOException e) {
            throw new DropboxIOException(e);
        }
    }

    /**
     * Stores length bytes of is at path, replacing a file that is there; missing folders are made.
     */
    public Entry putFileOverwrite(String path, InputStream is, long length) throws DropboxException {
        checkLinked();
        File file = resolveForWriting(path);
        if (file == null || file.isDirectory()) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN, "Cannot write: " + path);
        }
        try {
            file.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while (done < length && (read = is.read(buffer, 0, (int) Math.min(buffer.length, length - done))) != -1) {
                    os.write(buffer, 0, read);
                    done += read;
                }
            } finally {
                os.close();
            }
        } catch (IOException e) {
            throw new DropboxIOException(e);
        }
        return makeEntry(file);
    }

    public Entry metadata(String path) throws DropboxException {
        checkLinked();
        File file = resolve(path);
        if (file == null) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Not found: " + path);
        }
        return makeEntry(file);
    }

    /**
     * The link is the file's own file: URI, as the account is a local folder.
     */
    public DropboxLink share(String path) throws DropboxException {
        checkLinked();
        File file = resolve(path);
        if (file == null) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Not found: " + path);
        }
        return new DropboxLink(file.toURI().toString());
    }

    private void checkLinked() throws DropboxUnlinkedException {
        if (session == null || !session.isLinked()) {
            throw new DropboxUnlinkedException();
        }
    }

    // the existing file or folder for path, segment by segment without regard to case; null when
    // there is none or it is under the licences folder
    private File resolve(String path) {
        File file = accountDir;
        for (String segment : segments(path)) {
            if (isLicensesSegment(segment)) {
                return null;
            }
            File child = findChild(file, segment);
            if (child == null) {
                return null;
            }
            file = child;
        }
        return file;
    }

    private File resolveForWriting(String path) {
        File file = accountDir;
        for (String segment : segments(path)) {
            if (isLicensesSegment(segment)) {
                return null;
            }
            File child = findChild(file, segment);
            file = child != null ? child : new File(file, segment);
        }
        return file;
    }

    private static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        if (path != null) {
            for (String segment : path.split("/")) {
                if (segment.length() > 0) {
                    segments.add(segment);
                }
            }
        }
        return segments;
    }

    private static File findChild(File dir, String name) {
        File exact = new File(dir, name);
        if (exact.exists()) {
            return exact;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.getName().equalsIgnoreCase(name)) {
                    return child;
                }
            }
        }
        return null;
    }

    private static boolean isLicensesSegment(String segment) {
        return segment.equalsIgnoreCase(Constants.LICENSES_DIR_NAME);
    }

    private static void scan(File dir, String lcDirPath, Map<String, File> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (isLicensesSegment(child.getName())) {
                continue;
            }
            String lcPath = lcDirPath + "/" + child.getName().toLowerCase(Locale.US);
            found.put(lcPath, child);
            if (child.isDirectory()) {
                scan(child, lcPath, found);
            }
        }
    }

    private static boolean isUnder(String lcPath, String lcPrefix) {
        return lcPrefix.length() == 0 || lcPath.equals(lcPrefix) || lcPath.startsWith(lcPrefix + "/");
    }

    private static String signature(File file) {
        return file.isDirectory() ? DIR_SIGNATURE : file.lastModified() + ":" + file.length();
    }

    private static String encodeCursor(Map<String, String> state) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> item : state.entrySet()) {
            text.append(item.getKey()).append('\t').append(item.getValue()).append('\n');
        }
        return Base64.getUrlEncoder().encodeToString(text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> decodeCursor(String cursor) throws DropboxServerException {
        Map<String, String> state = new LinkedHashMap<>();
        if (cursor == null || cursor.length() == 0) {
            return state;
        }
        String text;
        try {
            text = new String(Base64.getUrlDecoder().decode(cursor), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new DropboxServerException(DropboxServerException._400_BAD_REQUEST, "Invalid cursor");
        }
        for (String line : text.split("\n")) {
            int tab = line.indexOf('\t');
            if (tab > 0) {
                state.put(line.substring(0, tab), line.substring(tab + 1));
            }
        }
        return state;
    }

    private Entry makeEntry(File file) {
        Entry entry = new Entry();
        String path = file.getAbsolutePath().substring(accountDir.getAbsolutePath().length())
                .replace(File.separatorChar, '/');
        entry.path = path.length() == 0 ? "/" : path;
        entry.isDir = file.isDirectory();
        entry.bytes = entry.isDir ? 0 : file.length();
        SimpleDateFormat format = new SimpleDateFormat(MODIFIED_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        entry.modified = format.format(new Date(file.lastModified()));
        return entry;
    }

    /**
     * Metadata of a file or folder. modified reads like "Sat, 21 Aug 2010 22:31:20 +0000" (UTC).
     */
    public static class Entry {
        public long bytes;
        public String modified;
        public String path;
        public boolean isDir;
        public boolean isDeleted;
    }

    /**
     * One change: metadata is null when the path was deleted.
     */
    public static class DeltaEntry<MD> {
        public final String lcPath;
        public final MD metadata;

        public DeltaEntry(String lcPath, MD metadata) {
            this.lcPath = lcPath;
            this.metadata = metadata;
        }
    }

    public static class DeltaPage<MD> {
        public final List<DeltaEntry<MD>> entries;
        public final String cursor;

        public DeltaPage(List<DeltaEntry<MD>> entries, String cursor) {
            this.entries = entries;
            this.cursor = cursor;
        }
    }

    public static class DropboxInputStream extends FilterInputStream {
        private final DropboxFileInfo fileInfo;

        DropboxInputStream(InputStream in, DropboxFileInfo fileInfo) {
            super(in);
            this.fileInfo = fileInfo;
        }

        public DropboxFileInfo getFileInfo() {
            return fileInfo;
        }
    }

    public static class DropboxFileInfo {
        private final Entry metadata;

        DropboxFileInfo(Entry metadata) {
            this.metadata = metadata;
        }

        public Entry getMetadata() {
            return metadata;
        }
    }

    public static class DropboxLink {
        public final String url;

        DropboxLink(String url) {
            this.url = url;
        }
    }
}
