package com.wm.util.storage;

import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A key/value store on disk: one directory per context and one XML encoded file per entry, both
 * named by the URL encoding of the context and key. An entry is written to a temporary file
 * first and then moved over the old one, so a reader never sees half an entry.
 */
class FileKVStore implements IKVStore {

	private static final String SUFFIX = ".kv";
	/** one lock for every store of the process, since they share their files */
	private static final Object LOCK = new Object();

	private final File root;

	FileKVStore(File root) {
		this.root = root;
	}

	private File contextDir(String context) throws UnsupportedEncodingException {
		// URL encoding keeps a separator in a context out of the path: "a/b" becomes "a%2Fb".
		return new File(root, URLEncoder.encode(context, "UTF-8"));
	}

	private File entryFile(String context, String key) throws UnsupportedEncodingException {
		// A null key is refused before any file is touched.
		if (key == null)
			throw new IllegalArgumentException("Key must not be null");
		return new File(contextDir(context), URLEncoder.encode(key, "UTF-8") + SUFFIX);
	}

	public Values get(String context, String key) throws IOException {
		synchronized (LOCK) {
			File f = entryFile(context, key);
			// A missing file gives null, as IKVStore.get promises.
			return f.isFile() ? new XMLCoder(true).readFromFile(f) : null;
		}
	}

	public void put(String context, String key, Values value) throws IOException {
		synchronized (LOCK) {
			File f = entryFile(context, key);
			File dir = f.getParentFile();
			// The context directory is created by the first put into it.
			if (!dir.isDirectory() && !dir.mkdirs())
				throw new IOException("Cannot create store directory " + dir);
			// The temporary name ends in ".kv.tmp", not ".kv", so getAll skips it.
			File tmp = new File(dir, f.getName() + ".tmp");
			new XMLCoder(true).writeToFile(tmp, value);
			// REPLACE_EXISTING lets a put overwrite an earlier entry under the same key.
			Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public boolean contains(String context, String key) throws IOException {
		synchronized (LOCK) {
			return entryFile(context, key).isFile();
		}
	}

	public boolean remove(String context, String key) throws IOException {
		synchronized (LOCK) {
			File f = entryFile(context, key);
			// A missing entry returns false instead of an error.
			if (!f.isFile())
				return false;
			if (!f.delete())
				throw new IOException("Cannot remove store entry " + f);
			return true;
		}
	}

	public Values getAll(String context) throws IOException {
		synchronized (LOCK) {
			Values all = new Values();
			File[] files = contextDir(context).listFiles();
			// listFiles gives null when the context directory does not exist, so an unknown
			// context yields an empty Values.
			if (files != null) {
				for (File f : files) {
					String name = f.getName();
					// The suffix is stripped and the rest decoded: "a%2Fb.kv" gives key "a/b".
					if (f.isFile() && name.endsWith(SUFFIX))
						all.put(URLDecoder.decode(name.substring(0, name.length() - SUFFIX.length()), "UTF-8"),
								new XMLCoder(true).readFromFile(f));
				}
			}
			return all;
		}
	}
}
