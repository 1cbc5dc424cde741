/*
 * Runs the external protoc compiler with the gRPC Java plugin to generate sources into a temporary
 * directory, and records the command, exit code and output lines on the ProtobufParserResult.
 * compile finds the tools relative to the current working directory, asks the result to build the
 * full argument array and starts the process. Stdout and stderr are drained on two OutReader
 * threads that each release a shared semaphore when done. Failures are rethrown as
 * RuntimeException carrying only the exception's text.
 */
package com.wm.util.coder;

import com.wm.util.JournalLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ProtobufCompiler {
	
	public void compile(ProtobufParserResult result, File tmpDir) {
		String uDir = Paths.get("").toAbsolutePath().toString();
		File userDir = new File(uDir);
		// normalize the directory
		try {
			// The canonical path resolves symbolic links and relative segments, so the search
			// below runs on the real directory name.
			uDir = userDir.getCanonicalPath();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		
		// check for the IS directory path 
		int i = uDir.indexOf("IntegrationServer"); 
		ArrayList<String> tokens = new ArrayList<String>();
		
		// For "/opt/sag/IntegrationServer/instances", i is 9 and protoc becomes
		// "/opt/sag/common/bin/protoc"; a match at index 0 falls to the else branch.
		if (i > 0) {
			// make up the platform-dependent command line
			tokens.add(uDir.substring(0, i)+ "common/bin/protoc");
			if (isWindows) {
				tokens.add("--plugin=protoc-gen-grpc-java=" + uDir.substring(0, i)+ "common/bin/protoc-gen-grpc-java.exe");
			} else {
				tokens.add("--plugin=protoc-gen-grpc-java=" + uDir.substring(0, i)+ "common/bin/protoc-gen-grpc-java");
			}
			tokens.add("--grpc-java_out=" + tmpDir.getAbsolutePath());
		} else {
			// not inside an IS installation: expect protoc in the user dir
			tokens.add(uDir + "/protoc");
			if (isWindows) {
				tokens.add("--plugin=" + uDir + "/protoc-gen-grpc-java.exe");
			} else {
				tokens.add("--plugin=" + uDir + "/protoc-gen-grpc-java");
			}
			tokens.add("--grpc-java_out=" + tmpDir.getAbsolutePath());
		}
		
		// Compile the IProtobuf extended protobuf file to Java source code for protobuf
		try {
			// The result turns these leading tokens and tmpDir into the full argument array.
			String[] command = result.constructProtocCommandArray(tokens, tmpDir);
			String message = "";
			for (String cmdLine: command) {
				message += "\n" + cmdLine;
			}
			JournalLogger.logDebugPlus(5, 20, 177, message);
			result.protocCommand = command;
			// spawn the protoc process
			ProcessBuilder pb = new ProcessBuilder(command);
			Process p = pb.start();
			// Starts with no permits; each of the two readers releases one when its stream ends.
			Semaphore s = new Semaphore(0);
			// collect various outputs and stream data
			InputStream stdis = p.getInputStream();
			InputStreamReader stdisr = new InputStreamReader(stdis);
			BufferedReader stdbr = new BufferedReader(stdisr, 50000);
			ArrayList<String> stdal = new ArrayList<String>();
			new OutReader(stdbr, stdal, s).start();
			InputStream erris = p.getErrorStream();
			InputStreamReader errisr = new InputStreamReader(erris);
			BufferedReader errbr = new BufferedReader(errisr, 50000);
			ArrayList<String> erral = new ArrayList<String>();
			new OutReader(errbr, erral, s).start();
			// wait for completion
			s.acquire(2);
			// The process wait is capped at five seconds once both streams have closed.
			p.waitFor(5, TimeUnit.SECONDS);
			result.protocExit = p.exitValue();
			result.protocStdout = stdal.toArray(new String[stdal.size()]);
			result.protocStderr = erral.toArray(new String[erral.size()]);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
	
	
	/**
	 * Evaluated once when the class loads, from the os.name property.
	 */
	public final static boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");
	
	
	/**
	 * Collects every line of one process stream into the shared list, adding the exception text
	 * instead if reading fails. The permit is released in finally, so compile's acquire(2) returns
	 * even after a read error.
	 */
	class OutReader extends Thread {
		
		BufferedReader reader;
		ArrayList<String> list;
		Semaphore sem;
		
		OutReader(BufferedReader br, ArrayList<String> out, Semaphore s) {
			this.reader = br;
			this.list = out;
			this.sem = s;
		}
		
		public void run() {
			try {
				String line;
				while ((line=this.reader.readLine()) != null) {
					this.list.add(line);
				}
			}catch(Exception e) {
				this.list.add(e.toString());
			}finally{
				this.sem.release(1);
			}
		}
	}
	
}
