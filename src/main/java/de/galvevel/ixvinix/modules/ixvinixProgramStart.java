package de.galvevel.ixvinix.modules;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.galvevel.ixvinix.exception.IxvinixException;
import de.galvevel.ixvinix.serverinterface.ChannelType;
import de.galvevel.ixvinix.serverinterface.ServerRequest;
import de.galvevel.ixvinix.serverinterface.ServerResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * The <code>ixvinixProgramStart</code> class provides the target interface for
 * ixvinix compatible programs. The method init() should be used to get called
 * at the beginning of programs using this interface, just passing the own
 * implementation of the {@link ixvinixProgram} interface as parameter.
 *
 */
public class ixvinixProgramStart {
	/**
	 * All state is static. initLogger must run before transformString, which uses logger
	 * unconditionally.
	 */
	private static final String MainLoggerName = "de.galvevel";
	static Logger logger;
	static Logger moduleLogger;
	static ByteArrayOutputStream bos;
	static ByteArrayOutputStream out;
	static StreamHandler handler;
	static ByteArrayOutputStream log;

	/**
	 * Initializes the Logger.
	 */
	public static void initLogger(String moduleName, Level logLevel) {
		// Log output is collected in memory and returned as debug data with the response.
		log = new ByteArrayOutputStream();
		moduleLogger = Logger.getLogger(moduleName);
		logger = Logger.getLogger(MainLoggerName);

		// Must be set before the SimpleFormatter is created. Writes date and time with
		// milliseconds, the source padded to 20 characters, the message and any throwable.
		System.setProperty("java.util.logging.SimpleFormatter.format",
				"%1$tY.%1$tm.%1$te %1$tH:%1$tM:%1$tS.%1$tL [%2$20s] %5$s%6$s%n");
		SimpleFormatter fmt = new SimpleFormatter();
		handler = new StreamHandler(log, fmt);
		handler.setLevel(Level.ALL);

		logger.addHandler(handler);
		// Keeps records away from the parent handlers, so they reach only the in-memory buffer.
		logger.setUseParentHandlers(false);
		// Routes module log records into the same in-memory handler.
		moduleLogger.setParent(logger);
		logger.setLevel(logLevel);
		try {
			// The buffer is decoded as UTF-8 later, so the handler must write UTF-8.
			handler.setEncoding("UTF-8");
		} catch (SecurityException | UnsupportedEncodingException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		logger.config("Logger Initialized with level: " + logLevel);
	}

	/**
	 * StreamHandler buffers records; flushing is required before reading the log buffer.
	 */
	private static void flushLogger() {
		for (Handler h : logger.getHandlers()) {
			h.flush();
		}
	}
	
	// parse a level name, falls back to SEVERE
	private static Level parseLogLevel(String level) {
		// A null or unknown name yields SEVERE.
		Level result = Level.SEVERE;
		try {
			if (level != null)
				result = Level.parse(level);
		} catch (IllegalArgumentException ex) {
			// ignore exception, level stays unchanged
		}
		return result;
	}
	
	// get the "more specific" level (the lower one),
	// avoid level = null
	private static Level getMinLevel(Level l1, Level l2) {
		if (l1 == null && l2 == null) {
			return null;
		} else if (l1 == null) {
			return l2;
		} else if (l2 == null) {
			return l1;
		} else {
			// A lower value is more verbose, e.g. FINE (500) against INFO (800) gives FINE.
			return (l1.intValue() < l2.intValue() ? l1 : l2);
		}
	}

	private static ServerResponse executeModule(ServerRequest request, Module pgm) throws IxvinixException {
		ServerResponse result;
		// execute stuff
		try {
			// Catches Throwable, so Errors thrown by the module are also reported as a module
			// error.
			result = pgm.execute(request);
		} catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new IxvinixException("Module returned Error", e);
		}
		return result;
	}

	/*
	 * execute the request and add the buffered std streams and the log
	 * as debug data to the response
	 */
	public static String transformString(String req, Module pgm) throws JsonProcessingException {
		Map<String, String> debugOutput = new HashMap<>();
		ServerRequest request;
		ServerResponse result;
		// parse request
		try {
			request = ServerRequest.fromJson(req);
			try {
				// set logger level "intermediate" wrt module specific and request specific
				Level newLevel = getMinLevel(logger.getLevel(),parseLogLevel(request.getLoglevel()));
				logger.setLevel(newLevel);
				logger.config("Level set to: " + newLevel.getName());
				
				result = executeModule(request, pgm);
			} catch (IxvinixException e) {
				// log the execption
				logger.throwing(ixvinixProgramStart.class.getName(), "transformString", e);
				logger.info("exception seen");
				logger.throwing(MethodHandles.lookup().lookupClass().getName(), "transformString", e);
				logger.log(Level.SEVERE, e.getMessage(), e);
				
				// respond with only the details of the (first) cause of the exception
				String details = e.getMessage() + ":" + e.getCause().getClass() + ":" + e.getCause().getMessage();
				result = ServerResponse.errorResponse(request.getRequestId(), -2, "ixvinixProgram", details, e.getStackTrace());
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			// A request that cannot be parsed is answered with request id -1.
			result = ServerResponse.exceptionResponse(-1, -1, "ixvinixProgram", e);
		}

		// Flushed before reading so all module output is in the buffer.
		System.err.flush();
		if (bos != null && bos.size() > 0) {
			try {
				debugOutput.put(ChannelType.stdError.name(), bos.toString("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				debugOutput.put(ChannelType.stdError.name(), bos.toString());
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		System.out.flush();
		if (out != null && out.size() > 0) {
			try {
				debugOutput.put(ChannelType.stdOut.name(), out.toString("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				debugOutput.put(ChannelType.stdOut.name(), out.toString());
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		flushLogger();
		if (log != null && log.size() > 0) {
			try {
				debugOutput.put(ChannelType.log.name(), log.toString("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				debugOutput.put(ChannelType.log.name(), log.toString());
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		// Only channels with captured output appear in the debug data.
		result.setDebugData(debugOutput);
		String jsonResult;
		try {
			jsonResult = result.toJson();
		} catch (JsonProcessingException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			jsonResult = "{}";
		}
		return jsonResult;
	}

	static String resultToJson(ixvinixTransformationAnswer result) {
		String jsonResult;
		try {
			jsonResult = result.toJSONString();
		} catch (Exception e) {
			// errors here should never happen and should be detected
			// during first startup testing, so they are only logged
			logger.log(Level.SEVERE, e.getMessage(), e);
			jsonResult = "{}";
		}
		return jsonResult;
	}

	public static void transformStream(InputStream inStream, PrintStream outStream, Module pgm)
			throws JsonProcessingException {
		// read request as json string
		StringBuilder jsonRequest = new StringBuilder();
		try (Scanner stdin = new Scanner(inStream, "UTF-8")) {
			while (stdin.hasNextLine()) {
				// Each line is prefixed with "\n", so the request starts with a newline and line
				// terminators become "\n".
				jsonRequest.append("\n").append(stdin.nextLine());
			}
		}
		// transform json string

		String jsonResult = transformString(jsonRequest.toString(), pgm);

		// write result as json string
		outStream.println(jsonResult);
	}

	/**
	 * Method init
	 *
	 * @param args program arguments.
	 * @param pgm  object, which implements the {@link ixvinixProgram} interface
	 */
	public static void init(String[] args, ixvinixProgram pgm) {
		// initialize logger
		initLogger(pgm.getClass().getName(), parseLogLevel(System.getProperty("modules.loglevel")));

		// The program takes no arguments; the request comes from stdin.
		if (args.length != 0) {
			// something is wrong with parameters.
			ixvinixTransformationAnswer result = new ixvinixTransformationAnswer(-1L, -1L, "ixvinixProgram",
					"invalid count of arguments (java): Got " + args.length, 0, null);
			System.err.println(resultToJson(result));
		} else {
			try {

				Module module = new WrapperModule(pgm);
				// Wraps the original stderr before it is redirected; the response is written
				// there, while module output to stdout and stderr goes to the buffers.
				PrintStream err = new PrintStream(System.err, true, "UTF-8");
				// redirect std outs to buffers
				bos = new ByteArrayOutputStream();
				System.setErr(new PrintStream(bos, true, "UTF-8"));

				out = new ByteArrayOutputStream();
				System.setOut(new PrintStream(out, true, "UTF-8"));
				// do the transform
				transformStream(System.in, err, module);
			} catch (UnsupportedEncodingException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			} catch (JsonProcessingException e) {
				throw new RuntimeException(e);
			}
		}

		flushLogger();
	}

}
