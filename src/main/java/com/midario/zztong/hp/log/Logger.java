/*
 * Static logging front end that stamps each message with the current time and a numeric level,
 * then forwards it to one replaceable LogHandler, which is a DefaultLogHandler until setHandler
 * swaps it. debug sends 10, info 20, warn 30 and error 40; the variants taking an exception append
 * its printed stack trace to the message.
 */
package com.midario.zztong.hp.log;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Date;

public class Logger {
	private static LogHandler handler = new DefaultLogHandler();

	/**
	 * Prints the trace into an in-memory stream and returns it as text; the flush is needed
	 * because PrintWriter buffers output. Both overloads produce the same text, and this one is
	 * chosen for Exception arguments.
	 */
	private static String stackTraceOf(Exception e) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(os);
		e.printStackTrace(pw);
		pw.flush();
		return os.toString();
	}

	private static String stackTraceOf(Throwable e) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(os);
		e.printStackTrace(pw);
		pw.flush();
		return os.toString();
	}

	/**
	 * The handler is a plain static field, so a change affects every later log call.
	 */
	public static void setHandler(LogHandler handler) {
		Logger.handler = handler;
	}

	/**
	 * Calls toString on the value, so a null argument throws NullPointerException.
	 */
	public static void infoValue(String tag, Object o) {
		info(tag, o.toString());
	}

	public static void debug(String tag, String message) {
		handler.log(10, new Date(System.currentTimeMillis()), tag, message);
	}

	public static void infoWithStack(String tag, String message, Exception e) {
		// The trace is appended directly after the message text, with no separator.
		handler.log(20, new Date(System.currentTimeMillis()), tag, message + stackTraceOf(e));
	}

	public static void errorWithStack(String tag, String message, Throwable t) {
		handler.log(40, new Date(System.currentTimeMillis()), tag, message + stackTraceOf(t));
	}

	public static void info(String tag, String message) {
		handler.log(20, new Date(System.currentTimeMillis()), tag, message);
	}

	public static void errorWithStack(String tag, String message, Exception e) {
		handler.log(40, new Date(System.currentTimeMillis()), tag, message + stackTraceOf(e));
	}

	public static void warn(String tag, String message) {
		handler.log(30, new Date(System.currentTimeMillis()), tag, message);
	}

	public static void warn(String tag, String message, Throwable t) {
		handler.log(30, new Date(System.currentTimeMillis()), tag, message + stackTraceOf(t));
	}

	public static void error(String tag, String message) {
		handler.log(40, new Date(System.currentTimeMillis()), tag, message);
	}
}
