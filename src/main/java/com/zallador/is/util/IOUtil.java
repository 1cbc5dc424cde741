package com.zallador.is.util;

import com.wm.util.ByteOutputBuffer;
import com.wm.util.JournalLogger;
import com.wm.util.tspace.InsufficientSpaceException;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;
import com.wm.util.tspace.ReservationException;
import com.wm.util.tspace.ReservationInitException;
import com.wm.util.tspace.ReservationInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;

public class IOUtil {

	private static final String UTF_32LE = "UTF-32LE";
	private static final String UTF_32BE = "UTF-32BE";
	private static final String UTF_16LE = "UTF-16LE";
	private static final String UTF_16BE = "UTF-16BE";
	private static final String UTF_8 = "UTF-8";  
	
	/**
	 * Reads the content of the file in UTF8, UTF16 or UTF32(Big endian or Little endian)
	 * format into String object ignoring the byte order mark(BOM, if present)
	 * 
	 * @param path - Absolute path location of the file to be read
	 * 
	 * @return - content of the file
	 */
	public static String readFileAsString(File path) throws IOException {
		
		String schema = "";

		// The pushback buffer must hold at least the 4 BOM bytes that may be unread below.
		try (PushbackInputStream in = new PushbackInputStream(new FileInputStream(path), 8192);
				ByteArrayOutputStream out = new ByteArrayOutputStream()) {

			byte[] bom = new byte[4];

			// Read the first 4 bytes
			int read = in.read(bom, 0, 4);

			boolean utf8_BOM = false;			
			boolean utf16_BE_BOM = false;
			boolean utf16_LE_BOM = false;
			boolean utf32_BE_BOM = false;
			boolean utf32_LE_BOM = false;

			// A single read may return fewer than 4 bytes even in a longer file, and -1 for an
			// empty file; each test requires only the bytes it inspects.
			if (read >= 3) {
				utf8_BOM = (bom[0] & 0xFF) == 0xEF &&
						   (bom[1] & 0xFF) == 0xBB && 
						   (bom[2] & 0xFF) == 0xBF;  
			}

			if (read >= 2) {
				utf16_BE_BOM = (bom[0] & 0xFF) == 0xFE &&
							   (bom[1] & 0xFF) == 0xFF;

				utf16_LE_BOM = (bom[0] & 0xFF) == 0xFF &&
					           (bom[1] & 0xFF) == 0xFE;
			}
			
			if (read == 4) {
				utf32_BE_BOM = (bom[0] & 0xFF) == 0x00 && 
							   (bom[1] & 0xFF) == 0x00 &&
							   (bom[2] & 0xFF) == 0xFE && 
							   (bom[3] & 0xFF) == 0xFF;
				
				// The UTF-32LE mark begins with the UTF-16LE mark, so the UTF-16 branch below
				// excludes it.
				utf32_LE_BOM = (bom[0] & 0xFF) == 0xFF && 
						       (bom[1] & 0xFF) == 0xFE &&
						       (bom[2] & 0xFF) == 0x00 && 
						       (bom[3] & 0xFF) == 0x00;
			}
			
			// Files without a recognised BOM are decoded as UTF-8.
			Charset encoding = Charset.forName(UTF_8);
			 
			// Push back the non-consumed bytes
			if (utf8_BOM) {
				if (read == 4) {
					// Read only 3 bytes
					in.unread(bom, 3, 1);
				}
			} else if ((utf16_BE_BOM || utf16_LE_BOM) && !utf32_LE_BOM) {
				if (read == 4) {
					// Two non-consumed bytes
					in.unread(bom, 2, 2);
				}
				else if (read == 3) {
					// One non-consumed byte
					in.unread(bom, 2, 1);
				}

				if (utf16_BE_BOM) {
					// UTF 16 with BE BOM
					encoding = Charset.forName(UTF_16BE);
				} else {
					//UTF-16 with LE BOM
					encoding = Charset.forName(UTF_16LE); 
				}
			} else if (utf32_BE_BOM) {
				// UTF 32 with BE BOM
				encoding = Charset.forName(UTF_32BE);
			} else if (utf32_LE_BOM) {
				// UTF 32 with LE BOM
				encoding = Charset.forName(UTF_32LE);
			} else {
				// Neither BOM found							
				if (read > 0) {
					// Push back everything
					in.unread(bom, 0, read);
				}
			}
			
			// Reads the rest of the stream, starting after the BOM bytes that were not pushed
			// back.
			writeToOutStream(in, out);

			schema = new String(out.toByteArray(), encoding);
		}
		catch (IOException ex) {
			throw ex;
		}
		
		return schema;
	}

	/**
	 * Write the content of input stream to output stream
	 * 
	 * @param inputStream
	 * @param out
	 * 
	 */
	private static void writeToOutStream(InputStream inputStream, OutputStream out) throws IOException {
		int bytesRead = -1;
		byte[] buffer = new byte[8192];
		
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Copies the bytes of a stream.  Streams smaller than the threshold
	 * given by the system property watt.server.mime.largeDataThreshold
	 * are buffered in memory; larger ones are stored in tspace.
	 * 
	 * @param input the input stream from which to read data
	 * @return the copy of the input stream
	 * @throws IOException if an I/O error occurs reading from or writing to
	 * the streams.
	 */
	public static InputStream copyStream(InputStream input) throws IOException {
		
		// Data already in tspace is shared through a new stream on the same reservation rather
		// than copied.
		if (input instanceof ReservationInputStream) {
			return ((ReservationInputStream) input).getReservation().getInputStream();
		}
		
		if (input.markSupported()) {
			// A read limit of 0 is given; whether reset below still succeeds after reading past it
			// depends on the stream.
			input.mark(0);
		}
		

		int bytesread = -1;
		ByteOutputBuffer out = new ByteOutputBuffer();
		byte[] buffer = new byte[0x8000];
		// Threshold comes from a system property in bytes, defaulting to 25 MB, i.e. 26214400.
		Long mimeThreshold = Long.getLong("watt.server.mime.largeDataThreshold");
		if (mimeThreshold == null) {
			mimeThreshold = (long) (25 * 1024 * 1024);
		}
		JournalLogger.logDebugPlus(3, 9999, 0, "Threshold set to " + mimeThreshold);

		long totalBytes = 0;
		// Stops after the first chunk that takes the total past the threshold, so the buffer can
		// exceed it by up to one 32 KB chunk.
		do {
			bytesread = input.read(buffer);
			if (bytesread != -1) {
				totalBytes+=bytesread;
				out.write(buffer, 0, bytesread);
			} else {
				break;
			}
		} while (totalBytes <= mimeThreshold);

		// A stream of exactly the threshold size takes the tspace path, since the loop condition
		// and this test differ.
		if (totalBytes < mimeThreshold) {
			ByteArrayInputStream output = new ByteArrayInputStream(out.toByteArray());
			out = null;
			buffer = null;
			JournalLogger.logDebugPlus(3, 9999, 0, "File size < threshold.");

			// Rewinds the source so a markable input can be read again by the caller; failures are
			// only logged.
			if (input.markSupported()) {
				try {
					input.reset();
				} catch (Exception ioe) {
					JournalLogger.logDebugPlus(3, 9999, 0, ioe.getLocalizedMessage());
				}
			}
			return output;
		} else {
			// data exceeds the threshold, store it in tspace
			JournalLogger.logDebugPlus(3, 9999, 0, "Saving to TSpace");
			OutputStream os = null;
			try {
				totalBytes = out.size();
				ReservationAgent ra = ReservationAgent.current();
				// The reservation starts at the bytes already buffered and grows with each later
				// chunk.
				Reservation r = ra.createReservation(totalBytes);
				os = r.getOutputStream();
				os.write(out.toByteArray(), 0, out.size());
				bytesread = -1;

				// an EOFException on the last read operation is expected
				try {
					bytesread = input.read(buffer);
					while (bytesread >= 0) {
						totalBytes += bytesread;
						ra.resizeReservation(r, totalBytes);
						os.write(buffer, 0, bytesread);
						bytesread = input.read(buffer);
					}
				} catch (EOFException eofe) {
					JournalLogger.logDebugPlus(5, 9998, 64, eofe);
				}
				return r.getInputStream();
			} catch (ReservationException e) {
				if (e instanceof InsufficientSpaceException) {
					throw new IOException("Not enough storage space in tspace.");
				} else if (e instanceof ReservationInitException) {
					throw new IOException("Not able to initialize tspace.");
				} else {
					throw new IOException(e.getMessage());
				}
			} finally {
				// Input is closed only on the tspace path; the in-memory path leaves it open.
				try {
					input.close();
					if (os != null) {
						os.flush();
						os.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException ioe) {
					// errors while closing are ignored
				}
			}
		}
	}

}
