package com.wm.util;

import com.zallador.lang.ThreadExt;
import com.talrero.lang.StringExt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicLong;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {
	
	public static final String WATT_SERVER_CREATEPACKAGE_IGNOREPATTERN = "watt.server.createPackage.ignorePattern";
	
	/**
	 * Stays false whenever the startup probe cannot run or fails.
	 */
	public static boolean isFileSystemCaseSensitive = false;

	static {
		// determine if this file system is case sensitive.
		// We write our test file in the current directory. Uniqueness is determined
		// using the system time that we append to a leading name which makes the test
		// file pretty unique in the current directory. e.g btwob789.tst
		// If that fails...forget it. Just assume it is not case sensitive.
		RandomAccessFile raf = null;
		try {
			String time = String.valueOf(System.currentTimeMillis());
			// The name uses the last three digits of the current millis, e.g. a time ending 789
			// gives "btwob789.tst" in the working directory.
			String testFile = "btwob" + time.substring(time.length() - 3) + ".tst";
			File temp = new File(testFile);
			// If a file of that name already exists, the probe is skipped and the default false is
			// kept.
			if (!temp.exists()) {
				raf = new RandomAccessFile(testFile, "rw");
				File caseTest = // File reference with name in all capital
						new File(testFile.toUpperCase());
				// If the uppercase name resolves to the new file, names are case-insensitive here.
				isFileSystemCaseSensitive = !caseTest.exists();
				raf.close();
				temp.delete();

				testFile = null; // memory cleanup
				time = null;
				raf = null;
				temp = null;
				caseTest = null;
			}
		} catch (Exception e) {
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
				raf = null;
			}
		}
	}

	private static AtomicLong uniqueId = new AtomicLong(0);

	// map of: customPath/*.* ---- File[]
	// directory listings of dir
	@SuppressWarnings("rawtypes")
	public Hashtable getDirectoryContents(Hashtable h, String pathinfo,
			FilenameFilter dirFilter, File dir) {
		return getDirectoryContents(h, pathinfo, dirFilter, dir, false);
	}

	public Hashtable getDirectoryContents(File dir, FilenameFilter filter) {
		return getDirectoryContents(null, null, filter, dir);
	}

	public Hashtable getDirectoryContents(File dir) {
		return getDirectoryContents(null, null, dir);
	}

	/**
	 * Return a hashtable of the directory contents for the supplied File, recursively
	 * 
	 * @param h the hashtable to initially populate with content, or null to create it
	 * @param pathinfo relative path information for this directory, or null to
	 *            calculate it
	 * @param dirFilter the filter for listing the files
	 * @param dir the directory to list the children of
	 * @param useFilterForChild if recursing to children, also use the filter for children directories
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Hashtable getDirectoryContents(Hashtable h, String pathinfo,
			FilenameFilter dirFilter, File dir, boolean useFilterForChild) {
		// Only the top-level call, with h null, leaves pathinfo null, which is stored under the
		// key "". Each nested level appends its own name, e.g. "a/b".
		if (h == null) {
			h = new Hashtable(11);
		} else if (pathinfo == null) {
			pathinfo = dir.getName();
		} else {
			pathinfo = Strings.cat(pathinfo, "/", dir.getName());
		}
		List wrklst = new List();
		String[] files = null;
		if (dirFilter == null) {
			files = dir.list();
		} else {
			files = dir.list(dirFilter);
		}
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				File infile = new File(dir, files[i]);
				// Directories are listed as entries of their parent as well as recursed into. An
				// empty directory gets no key of its own but still appears in its parent's array.
				wrklst.addElement(infile);
				if (!infile.isFile()) {
					// Only add the dirfilter to children directories if explicitly requested
					if(useFilterForChild) {
						getDirectoryContents(h, pathinfo, dirFilter, infile,
								useFilterForChild);
					} else {
						// Without useFilterForChild, children are listed unfiltered, so dirFilter
						// then applies to the first level only.
						getDirectoryContents(h, pathinfo, infile);
					}
				}
			}
			if (!wrklst.isEmpty()) {
				File[] items = new File[wrklst.size()];
				wrklst.copyInto(items);
				if (pathinfo == null) {
					pathinfo = "";
				}
				h.put(pathinfo, items);
			}
		}
		return h;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Hashtable getDirectoryContents(Hashtable h, String pathinfo, File dir) {
		return getDirectoryContents(h, pathinfo, null, dir);
	}

	public byte[] createZipByteArray(File dir) throws IOException {
		return createZipByteArray(dir, null, null);
	}

	/**
	 * This is a filename filter which checks the filename against a given list of ignore pattern which is a semicolon sepearated string.
	 * The ignore file pattern will be checked from the configuration watt.server.createPackage.ignorePattern.
	 * If the above configuration is not present or not set, then it will use the passed default value, and if that is not
	 * set, then no filtering will take place.
	 * 
	 * @param defaultPattern - the pattern to use when the configuration is not set, may be null
	 * @return the created file name filter object.
	 */
    private FilenameFilter getCommonIgnorePatternFilter(String defaultPattern) {
            String ignoreFilePattern = Config.getProperty(WATT_SERVER_CREATEPACKAGE_IGNOREPATTERN);
    
            if (StringExt.isEmpty(ignoreFilePattern, true)) {
                    ignoreFilePattern = (defaultPattern != null) ? defaultPattern : "";
            }
    
            // An empty or all-separator pattern gives no tokens, so the filter then accepts every
            // name.
            final StringTokenizer tokensList = new StringTokenizer( ignoreFilePattern, ";" );
            final java.util.ArrayList<String> tokens = new ArrayList<String>();
    
            while ( tokensList.hasMoreTokens() ) {
                    tokens.add( tokensList.nextToken() );
            }
    
            // Patterns must match the whole name (String.matches) and apply to files and
            // directories alike. A matched directory is neither listed nor descended into.
            FilenameFilter ignoreFilter = new FilenameFilter() {
                    public boolean accept( File d, String name ) {
                            boolean accept = true;
                            for ( String thisPattern : tokens ) {
                                    if ( name.matches( thisPattern ) ) {
                                            accept = false;
                                            break;
                                    }
                            }
                            return accept;
                    }
            };
            return ignoreFilter;

    }
    
    
	public byte[] createZipByteArray(File dir, String filteropt, String[] filter) throws IOException {
		boolean include = false;
		boolean includeall = true;
		// Any other filteropt, null included, keeps every entry.
		if (filteropt != null && filteropt.equalsIgnoreCase("include")) {
			include = true;
			includeall = false;
		} else if (filteropt != null && filteropt.equalsIgnoreCase("exclude")) {
			includeall = false;
		}

		 FilenameFilter ignoreFilter = getCommonIgnorePatternFilter(null);
		// gather all package contents regardless the filter supplied...
		@SuppressWarnings("unchecked")
		Hashtable ziplist = getDirectoryContents(null, null, ignoreFilter, dir, true);
		if (ziplist != null && !ziplist.isEmpty()) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(bos);
			// Entry order follows Hashtable enumeration, not the order on disk.
			for (@SuppressWarnings("rawtypes") Enumeration en = ziplist.keys(); en.hasMoreElements();) {
				String pathinfo = (String) en.nextElement();
				File[] files = (File[]) ziplist.get(pathinfo);
				for (int i = 0; i < files.length; i++) {
					boolean addFile = true;
					String zeid;
					if (pathinfo.equals("")) {
						if (!files[i].isDirectory()) {
							zeid = files[i].getName();
						} else {
							// We need to denote this is a directory so that the
							// unziper still knows to create it.
							// (for empty dirs)
							zeid = files[i].getName() + "/";
						}
					} else {
						if (!files[i].isDirectory()) {
							zeid = pathinfo + "/" + files[i].getName();
						} else {
							// We need to denote this is a directory so that the
							// unziper still knows to create it.
							// (for empty dirs)
							zeid = pathinfo + "/" + files[i].getName() + "/";
						}
					}
					// Each entry is judged alone by its full zip name, compared
					// case-insensitively, with a trailing "/" on directories. Dropping a directory
					// entry does not drop the files under it.
					if (!includeall && filter != null) {
						// test for files to exclude, irrespective of package/node...?
						boolean hit = false;
						for (int j = 0; j < filter.length; j++) {
							if (zeid.equalsIgnoreCase(filter[j])) {
								hit = true;
								break;
							}
						}
						if (hit && include) {
							addFile = true;
						} else if (hit && !include) {
							addFile = false;
						} else if (!hit && include) {
							addFile = false;
						} else if (!hit && !include) {
							addFile = true;
						}
					}
					if (addFile) {
						ZipEntry ze = new ZipEntry(zeid);
						zos.putNextEntry(ze);
						if (!files[i].isDirectory()) {
							// The whole archive and each whole file are held in memory.
							byte[] filedata = readFile(files[i]);
							zos.write(filedata, 0, filedata.length);
						}
						zos.closeEntry();
					}
				}
			}
			zos.close();
			bos.close();
			return bos.toByteArray();
		}
		return null;
	}

	public void createZip(File dir, String filteropt, String[] filter, File dest) throws IOException {
		createZip(dir, filteropt, filter, dest, null);
	}
	
	public void createZip(File dir, String filteropt, String[] filter, File dest, final java.util.List<String> includeDirs)
			throws IOException {
		boolean include = false;
		boolean includeall = true;
		if (filteropt != null && filteropt.equalsIgnoreCase("include")) {
			include = true;
			includeall = false;
		} else if (filteropt != null && filteropt.equalsIgnoreCase("exclude")) {
			includeall = false;
		} else if (filteropt != null && filteropt.equalsIgnoreCase("includeall")) {
			includeall = true;
		}
		 // Get the file from the directory
		Hashtable ziplist = null;
		// If list is to be filtered out for include dirs inside the package
		if(includeDirs == null) {
			 FilenameFilter ignoreFilter = getCommonIgnorePatternFilter(null);
			 ziplist = getDirectoryContents(null, null, ignoreFilter, dir, true);
		} else {
			 FilenameFilter dirFilter = new FilenameFilter() {
				@Override
				public boolean accept(File d, String name) {
					// Only filter the directories if needed
					File dir = new File(d, name);
					// Plain files always pass; only directory names are checked against
					// includeDirs.
					if(dir.isDirectory()) {
						return includeDirs.contains(name);
					}
					return true;
				}
			};
			// With includeDirs, only the top-level directory names are filtered, because this
			// overload does not pass the filter to children. The ignore pattern is not applied on
			// this path.
			ziplist = getDirectoryContents(dir, dirFilter);
		}
		if (ziplist != null && !ziplist.isEmpty()) {
			FileOutputStream fos = new FileOutputStream(dest);
			ZipOutputStream zos = new ZipOutputStream(fos);
			for (@SuppressWarnings("rawtypes") Enumeration en = ziplist.keys(); en.hasMoreElements();) {
				String pathinfo = (String) en.nextElement();
				File[] files = (File[]) ziplist.get(pathinfo);
				for (int i = 0; i < files.length; i++) {
					boolean addFile = true;
					String zeid;
					if (pathinfo.equals("")) {
						if (!files[i].isDirectory()) {
							zeid = files[i].getName();
						} else {
							// We need to denote this is a directory so that the
							// unziper still knows to create it.
							// (for empty dirs)
							zeid = files[i].getName() + "/";
						}
					} else {
						if (!files[i].isDirectory()) {
							zeid = pathinfo + "/" + files[i].getName();
						} else {
							// We need to denote this is a directory so that the
							// unziper still knows to create it.
							// (for empty dirs)
							zeid = pathinfo + "/" + files[i].getName() + "/";
						}
					}
					if (!includeall && filter != null) {
						// test for files to exclude, irrespective of package/node...?
						boolean hit = false;
						for (int j = 0; j < filter.length; j++) {
							if (zeid.equalsIgnoreCase(filter[j])) {
								hit = true;
								break;
							}
						}
						if (hit && include) {
							addFile = true;
						} else if (hit && !include) {
							addFile = false;
						} else if (!hit && include) {
							addFile = false;
						} else if (!hit && !include) {
							addFile = true;
						}
					}
					if (addFile) {
						ZipEntry ze = new ZipEntry(zeid);
						zos.putNextEntry(ze);
						if (!files[i].isDirectory()) {
							// create entry of file from supplied File
							// streamed in chunks instead of reading the whole file
							FileInputStream fis = new FileInputStream(files[i]);
							byte b[] = new byte[4096];
							int read = 0;
							while ((read = fis.read(b, 0, b.length)) > 0) {
								zos.write(b, 0, read);
							}
							fis.close();
						}
						zos.closeEntry();
					}
				}
			}
			// Closing the zip stream writes the central directory and closes fos as well; the
			// later fos.close has nothing left to do.
			fos.flush();
			zos.close();
			fos.close();
		}
	}

	public static class TemporaryOutputStream extends FileOutputStream {
		private File temporaryFile = null;

		public static final TemporaryOutputStream create(
				File temporaryFolderForStoringZipFile) throws IOException {
			if ((temporaryFolderForStoringZipFile != null)
					&& !temporaryFolderForStoringZipFile.exists())
				temporaryFolderForStoringZipFile.mkdirs();

			File tempFile = File.createTempFile("_IS_", null,
					temporaryFolderForStoringZipFile);
			tempFile.deleteOnExit();
			return new TemporaryOutputStream(tempFile);
		}

		public TemporaryOutputStream(File temporaryFile)
				throws FileNotFoundException {
			super(temporaryFile);
			this.temporaryFile = temporaryFile;
		}

		/**
		 * The write side is closed first, so every zipped byte is on disk before it is read back.
		 */
		public InputStream getInputStream() throws IOException {
			super.flush();
			super.close();
			return new FileInputStream(this.temporaryFile) {
				// Closing the reader deletes the temporary file, and its parent folder too once
				// that folder is left empty.
				public void close() throws IOException {
					super.close();
					if (TemporaryOutputStream.this.temporaryFile.exists()) {
						TemporaryOutputStream.this.temporaryFile.delete();

						File parentFile = TemporaryOutputStream.this.temporaryFile
								.getParentFile();
						String[] children = parentFile.list();
						if ((children == null) || (children.length == 0))
							parentFile.delete();
					}
				}
			};
		}
	}

	public TemporaryOutputStream createZipStream(File dir, String filteropt,
			String[] filter, final java.util.List<String> includeDirs,
			File temporaryFolderForStoringZipFile) throws IOException {
		boolean include = false;
		boolean includeall = true;
		TemporaryOutputStream tos = TemporaryOutputStream
				.create(temporaryFolderForStoringZipFile);
		ZipOutputStream zos = null;
		try {
			if ((filteropt != null) && (filteropt.equalsIgnoreCase("include"))) {
				include = true;
				includeall = false;
			} else if ((filteropt != null)
					&& (filteropt.equalsIgnoreCase("exclude"))) {
				includeall = false;
			} else if (filteropt != null
					&& filteropt.equalsIgnoreCase("includeall")) {
				includeall = true;
			}

			Hashtable ziplist = null;
			if (includeDirs == null) {
				// The default ".svn" is a regex, so its dot matches any character.
				FilenameFilter ignoreFilter = getCommonIgnorePatternFilter(".svn");
				ziplist = getDirectoryContents(null, null, ignoreFilter, dir,
						true);
			} else {
				FilenameFilter dirFilter = new FilenameFilter() {
					public boolean accept(File d, String name) {
						File dir = new File(d, name);
						if (dir.isDirectory()) {
							return includeDirs.contains(name);
						}
						return true;
					}
				};
				ziplist = getDirectoryContents(dir, dirFilter);
			}
			if ((ziplist != null) && (!ziplist.isEmpty())) {
				zos = new ZipOutputStream(tos);

				Enumeration en = ziplist.keys();
				while (en.hasMoreElements()) {
					String pathinfo = (String) en.nextElement();

					File[] files = (File[]) ziplist.get(pathinfo);
					for (int i = 0; i < files.length; i++) {
						boolean addFile = true;
						String zeid;
						if (pathinfo.equals("")) {
							if (!files[i].isDirectory())
								zeid = files[i].getName();
							else
								zeid = files[i].getName() + "/";
						} else {
							if (!files[i].isDirectory())
								zeid = pathinfo + "/" + files[i].getName();
							else {
								zeid = pathinfo + "/" + files[i].getName()
										+ "/";
							}
						}
						if ((!includeall) && (filter != null)) {
							boolean hit = false;
							for (int j = 0; j < filter.length; j++) {
								if (zeid.equalsIgnoreCase(filter[j])) {
									hit = true;
									break;
								}
							}
							if ((hit) && (include))
								addFile = true;
							else if ((hit) && (!include))
								addFile = false;
							else if ((!hit) && (include))
								addFile = false;
							else if ((!hit) && (!include)) {
								addFile = true;
							}
						}

						if (addFile) {
							ZipEntry ze = new ZipEntry(zeid);
							zos.putNextEntry(ze);
							if (!files[i].isDirectory()) {
								FileInputStream fis = new FileInputStream(
										files[i]);
								byte[] b = new byte[4096];

								int read = 0;
								while ((read = fis.read(b, 0, b.length)) > 0) {
									zos.write(b, 0, read);
								}
								fis.close();
							}
							zos.closeEntry();
						}
					}
				}
			}
		} finally {
			if (zos != null) {
				zos.flush();
				zos.close();
			}
			if (tos != null)
				tos.close();

		}

		// The stream is already closed here; callers read the archive through getInputStream. When
		// nothing was listed, the temporary file stays empty and has no zip structure.
		return tos;
	}

	/**
	 * Reads all bytes from an input stream (up to size).
	 * 
	 * @param is
	 *            the input stream
	 * @param size
	 *            the maximum number of bytes to read
	 */
	public byte[] readBytes(InputStream is, long size) throws IOException {
		return Streams.readBytes(is, size);
	}

	public byte[] readFile(File f) throws IOException {
		return Files.readFully(f);
	}

	public void writeFile(File f, byte[] data) throws IOException {
		Files.write(f, data);
	}

	public static boolean copyTo(File src, File dst) throws IOException {
		return Files.copy(src, dst);
	}
	
	/**
	 * This API is used to copy directory along with timestamp.
	 * Also creates directory if doesn't exist.
	 * @param src Source directory path
	 * @param dst Destination directory path
	 * @throws IOException
	 */
	public static void copyPreservingTimestamp(File src, File dst) throws IOException {
		final Path sourceDir = Paths.get(src.getPath());
		final Path targetDir = Paths.get(dst.getPath());
		// Symbolic links are followed, so linked files and directories are copied as real content,
		// not as links. Existing target directories are merged into, and existing files are
		// replaced.
		java.nio.file.Files.walkFileTree (sourceDir, EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory (final Path dir, final BasicFileAttributes attrs) throws IOException {
				Path target = targetDir.resolve(sourceDir.relativize(dir));
				try {
					// Copying a directory creates it empty and copies no children. When the target
					// already exists and holds entries, DirectoryNotEmptyException is swallowed so
					// the copy merges into it.
					java.nio.file.Files.copy(dir, target, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
				} catch (DirectoryNotEmptyException e ) {}
				catch ( final FileAlreadyExistsException e ) {}
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory (final Path dir, final IOException exc ) throws IOException {

				// Times are set after all children are written, because writing the children
				// changes the directory's own times.
				Path target = targetDir.resolve(sourceDir.relativize(dir));
				BasicFileAttributes srcattr = java.nio.file.Files.readAttributes(dir, BasicFileAttributes.class);
				java.nio.file.Files.getFileAttributeView( target, BasicFileAttributeView.class ).setTimes(
					srcattr.lastModifiedTime(), srcattr.lastAccessTime(), srcattr.creationTime() );
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile (final Path file, final BasicFileAttributes attrs ) throws IOException {
				java.nio.file.Files.copy(file, targetDir.resolve(sourceDir.relativize(file)), StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
				// All three source times are set again explicitly, so the target matches the
				// source regardless of which attributes COPY_ATTRIBUTES carried over.
				java.nio.file.Files.getFileAttributeView( targetDir.resolve(sourceDir.relativize(file)), BasicFileAttributeView.class ).setTimes(
					attrs.lastModifiedTime(), attrs.lastAccessTime(), attrs.creationTime() );
				return FileVisitResult.CONTINUE;
			}
		});
	}	

	/**
	 * Backups the specified file.
	 * 
	 * @param trg the target file
	 */
	public static void backup(File trg) throws IOException {
		Files.backup(trg);
	}

	/**
	 * Remove the given directory and all files and subdirectories.
	 * 
	 * @param d
	 *            the directory to be removed.
	 */
	public static boolean rmDir(File d) throws IOException {
		return Files.rmrf(d);
	}

	public static boolean rmDir(File d, boolean b) throws IOException {
		if (d == null)
			return false;
		if (!b) {
			// With b false, only d itself is deleted, which fails when it is not empty.
			return d.delete();
		}
		String[] l = d.list();
		if (l != null) {
			for (int i = 0; i < l.length; i++) {
				// Child results are ignored; the final delete fails if any child was left behind.
				rmDir(new File(d, l[i]), true);
			}
		}
		return d.delete();
	}

	// Work directory functionality (begin) -----
	//
	private static Object SYNC_OBJECT = new Object();
	
	private static File workDir;

	public static File getWorkDir() {
		return workDir;
	}

	public static void setWorkDir(File dir) {
		workDir = dir;
	}

	public static File getWorkFile(File f) {
		JournalLogger.logDebugPlus(4, 7, 77, f.getName(),
			ThreadExt.getStackTrace());
		// The format is built per call because SimpleDateFormat is not thread-safe. "hh" is a
		// 12-hour clock, so the counter, not the time, keeps names distinct.
		SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd.hh.mm.ss.SSS");
		String suffix = sdf.format(Calendar.getInstance().getTime());
		File dir = getWorkDir();
		if (dir != null) {
			// For example "data.xml" becomes "data.xml.<time>.1". The counter wraps back to 0 once
			// it reaches Long.MAX_VALUE.
			long suffixId = uniqueId.incrementAndGet();
			uniqueId.compareAndSet(Long.MAX_VALUE, 0);
			return new File(dir, f.getName() + "." + suffix + "." + suffixId);
		}
		// Without a work directory, the file itself is returned and no copy is made.
		return f;
	}

	/**
	 * Move source to target. If move fails delete source.
	 * 
	 * @param source work file
	 * @param target destination file
	 * @throws IOException
	 */
	public static void moveWorkFile(File source, File target)
			throws IOException {
		// All work-file moves in the process are serialised on one lock.
		synchronized (SYNC_OBJECT) {
			try {
				// ATOMIC_MOVE fails when the move cannot be atomic, for example across file
				// stores. The move then falls back to rename and finally to copy.
				java.nio.file.Files.move( source.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE );
			} catch (IOException ex) {
				// When every fallback fails, the source is deleted and the exception from the
				// atomic move is rethrown, so the source never survives a failed move.
				if (!source.renameTo(target)) {
					try {
						if (!copyTo(source, target)) {
							source.delete();
							throw ex;
						}
						source.delete();
					} catch (IOException copyEx) {
						source.delete();
						throw ex;
					}
				}
			}
		}
	}

	/**
	 * Check if there are any leftover files in the work directory
	 * 
	 * @return true if leftover files exist, otherwise false
	 */
	public static boolean hasWorkFiles() {
		if (workDir != null && workDir.exists()) {
			String[] files = workDir.list();
			// Any entry counts, subdirectories included.
			return (files != null) && (files.length > 0);
		} else {
			return false;
		}
	}

	public static final int ZIP_FILE_SIGNATURE_1 = 0x504b0304;
	public static final int ZIP_FILE_SIGNATURE_2 = 0x504b0506;
	public static final int ZIP_FILE_SIGNATURE_3 = 0x504b0708;

	/**
	 * Check if given file is a zip archive
	 * 
	 * @param f File to be checked
	 * @return true if zip archive, otherwise false
	 */
	public static boolean isZipArchive(File f) {
		// Only names ending in ".zip", in any case, are examined; other names return false without
		// being opened.
		if ((f != null) && (f.getName().toLowerCase().endsWith(".zip"))) {
			int fileSignature = 0;
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(f, "r");
				// readInt reads the first four bytes big-endian, so the constants are in file byte
				// order. A file shorter than four bytes ends in an exception here and yields
				// false.
				fileSignature = raf.readInt();
			} catch (IOException e) {
				return false;
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (Exception e) {
					}
				}
			}
			return (fileSignature == ZIP_FILE_SIGNATURE_1)
				|| (fileSignature == ZIP_FILE_SIGNATURE_2)
				|| (fileSignature == ZIP_FILE_SIGNATURE_3);
		}
		return false;
	}

	/**
	 * To check recursive if the directory is empty.
	 * 
	 * @param directory -
	 *            The directory to check.
	 * @return True if the directory is empty; false otherwise.
	 * @throws IOException
	 */
	public static boolean isDirectoryEmpty( final File directory ) throws IOException {
		boolean empty = true;
		if ( directory.exists() && directory.isDirectory() ) {
			Stream<Path> streamFiles = null;
			try {
				// Only regular files count, so a tree holding just empty subdirectories is
				// reported as empty. A missing path or a plain file also returns true.
				streamFiles =  java.nio.file.Files.walk(Paths.get(directory.getAbsolutePath(), ""), FileVisitOption.FOLLOW_LINKS)
				    	.filter((p) -> java.nio.file.Files.isRegularFile(p));
			    	java.util.List<Path> allFiles = streamFiles.collect(Collectors.toList());
			    	if(!allFiles.isEmpty()) {
			    		empty = false;
			    	}
			} catch(IOException e) {
				// The exception is rethrown with the directory path in its message.
				throw new IOException( "Exception while traversing the directory : " + directory.getAbsolutePath());
			}
			finally {
			    	if(streamFiles != null) {
					streamFiles.close();
			    	}
			}
		}
		return empty;
	}
	
	/**
	 * To check if filename is valid or not.
	 * 
	 * @param fileName -
	 *            The file name.
	 * @return True if the file name is valid; false otherwise.
	 */
	public static boolean validateFilename(String fileName) {
		File file = new File(fileName);
		boolean createNewFile = false;
		try {
			// The name is probed by creating the file for real; a name that already exists yields
			// false.
			createNewFile = file.createNewFile();
		} catch (Exception e) {
			createNewFile = false;
		} finally {
			try {
				if(createNewFile && file.exists()) {
					file.delete();
				}
			} catch(Exception e) {
				//ignore
			}
		}
		return createNewFile;
	}
	
	/**
	 * To check whether the particular file exists in the given directory
	 * 
	 * @param parent : directory in which this search is done
	 * @param fileName : name of the file to look for
	 * @param ignoreCase : true if ignore the case else false
	 * @return True if the file name is available; false otherwise.
	 */
	public static boolean fileExists(File parent, String fileName, boolean ignoreCase) {
		boolean found = false;
		// A parent that is not a readable directory lists null, giving false. ignoreCase compares
		// names without regard to the file system's own case rules.
		File[] files = parent.listFiles();
		if (files != null && files.length >= 1) {
			if (ignoreCase) {
				found = Stream.of(files).anyMatch(f -> f.getName().equalsIgnoreCase(fileName));
			} else {
				found = Stream.of(files).anyMatch(f -> f.getName().equals(fileName));
			}
		}

		return found;
	}
	
	/**
	 * Validate the jar file
	 * 
	 * @param file  : Jar file that need to validate
	 * @return True if the Jar file, is readable or it returns false and there due to corrupted jar.
	 */
	public static boolean verifyJar(String file) {
		try (JarFile jar = new JarFile(file)) {
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				// read buffer of 8KB
				byte[] buffer = new byte[8192];
				// Every entry is read to the end, so inflate errors and, for signed entries,
				// digest mismatches surface as exceptions, which give false.
				InputStream is = jar.getInputStream(entry);
					while (is.read(buffer, 0, buffer.length) != -1) {
					}
				}
			} catch (Exception se) {
				return false;
			}
		return true;
	}

	/**
	* Get the name of the actual file from the input name
	*
	* @param parent : directory in which this search is done
	* @param fileName : name of the file to look for
	* @return actual name of the file
	*/
	public static String actualFileName(File parent, String fileName) {
		String actualName = null;
		File[] files = parent.listFiles();
		if (files != null && files.length > 0) {
			// Only the input is trimmed. When several names differ only in case, the first in
			// listing order wins, and that order is not defined. Returns null when nothing
			// matches.
			Stream<File> fileStream = Stream.of(files).filter(f -> f.getName().equalsIgnoreCase(fileName.trim()));
			Optional<File> optional = fileStream.findFirst();
			if (optional.isPresent()) {
				actualName = optional.get().getName();
			}
		}
		return actualName;
	}
	
}
