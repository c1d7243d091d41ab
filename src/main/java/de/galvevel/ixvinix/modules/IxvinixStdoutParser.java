package de.galvevel.ixvinix.modules;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/*
	Parser for standard output of modules, having the following structure:
		[<message>] 
		[<statistics>] 
		[<log>] 
		[<nonsense>] 
	<statistics> and <log> are started by marker lines #ixvinix stat# or #ixvinix log#,
	a marker line #ixvinix stdout# switches back to messages.
		
	message:
	Everything outside of statistics and log blocks that is not identified as a marker line is interpreted
	as a text message and simply accumulated over the lines (without separators).
	An empty line does not change the mode and is not accumulated.
	The accumulated messages can be retrieved via getStdoutMessages().
	
	statistics:
	A statistics block has to contain valid JSON, it is parsed to a List of ixvinixStatistic entries.
	The result list can be retrieved via getStatList(). If the block was not recognised as valid JSON there
	is no list and getStatList() returns null.
	
	log:
	A log block has to contain valid JSON, it is parsed to a LogEntry with namnes in Level, message.
	The resulting message is forwared to the logger.
	
	nonsense:
	Everything that is not recognised as valid json within the respective block is ignored.
	Empty lines inside the blocks are skipped and do not change the mode.
		
	example:
	----
	this is
	a message
	to be noted
	#ixvinix stat#
	here we have
	some comment
	not to be noted
	followed by
	#ixvinix stat#
	{"nominator":1,"before":10,"denominator":1,"after":10,"text":"test","detail":"test","state":"success"}
	not to be noted
	this is not json
	#ixvinix stat#
	and another comment
	again not to be noted
	#ixvinix log#
	{"level":"test","message":"test"}
	#ixvinix stat#
	again another
	not to be noted comment
	again not to be noted
	#ixvinix stat#
	[{"nominator":2,"before":20,"denominator":2,"after":20,"text":"test","detail":"test","state":"success"},{"nominator":3,"before":30,"denominator":3,"after":30,"text":"test","detail":"test","state":"success"}]
	--end-of-data-marker-
	not to be noted
	----
	the resulting contents of this example are:
		message: "this isa messageto be noted"
		statlist: one (the second) List<ixvinixStatistic> containing 2 ixvinixStatistic items
*/
public class IxvinixStdoutParser {
	/**
	 * Log entries read from module output are re-logged through this package logger.
	 */
	protected static final Logger LOGGER = Logger.getLogger("de.galvevel.ixvinix.modules");

	private enum Channel {
		STDOUT,LOG,STAT
	}
	
	/**
	 * Component names must equal the JSON keys "level" and "message".
	 */
	public record LogEntry(String level, String message) {
	}
	
	private Channel channel = Channel.STDOUT;
	
	private final StringBuilder stdoutMessages = new StringBuilder();
	
	private final StringBuilder lineBuffer = new StringBuilder();
	
	/**
	 * Null until a STAT block parses into a non-empty list; each later successful parse replaces
	 * it.
	 */
	private List<ixvinixStatistic> statList = null;

	/**
	 * Markers match case-insensitively and allow whitespace around the words and '#', e.g. " #
	 * IxviNix  STAT # ".
	 */
	private final Pattern stdoutPattern = Pattern.compile("^\\s*#\\s*ixvinix\\s+stdout\\s*#\\s*$",Pattern.CASE_INSENSITIVE);
	private final Pattern logPattern = Pattern.compile("^\\s*#\\s*ixvinix\\s+log\\s*#\\s*$",Pattern.CASE_INSENSITIVE);
	private final Pattern statPattern = Pattern.compile("^\\s*#\\s*ixvinix\\s+stat\\s*#\\s*$",Pattern.CASE_INSENSITIVE);
		
	/**
	 * A default mapper fails on unknown properties, so a block with extra keys never parses and
	 * keeps accumulating.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper(); 
	
	public void parseLine(String line) {
		if (stdoutPattern.matcher(line).matches()) {
			// #ixvinix stdout# marker
			channel = Channel.STDOUT;
		} else if (logPattern.matcher(line).matches()) {
			// #ixvinix log# marker
			channel = Channel.LOG;
			// A new block starts from an empty buffer, which drops any text left unparsed from the
			// previous block.
			lineBuffer.setLength(0);
		} else if (statPattern.matcher(line).matches()) {
			// #ixvinix stat# marker
			channel = Channel.STAT;
			lineBuffer.setLength(0);
		} else {
			// some content line, depending on channel
			switch (channel) {
			case STDOUT:
				// no #ixvinix markers, thus not a LOG or STAT line. 
				// Just pass through the content
				// (when the line is empty - no content - we keep the channel unchanged)
				if (line.length() > 0) stdoutMessages.append(line);
				break;
			case LOG:
				// Lines are joined without separators so a JSON value may span several lines.
				// Parsing is retried after each line, so text before the JSON prevents any parse
				// until the next marker clears the buffer.
				if (line.length() != 0) lineBuffer.append(line);
				// try to extract log message
				extractLog();
				break;
			case STAT:
				if (line.length() != 0) lineBuffer.append(line);
				// try to extract statistics
				extractStats();
				break;
			}
		}
	}
	
	/*
	 * extract log message(s) from current buffered line and
	 * send to message logger 
	 */
	private void extractLog() {
		try {
			LogEntry logEntry = objectMapper.readValue(lineBuffer.toString(),LogEntry.class);
			if (logEntry!=null) {
				Level level = Level.INFO;
				try {
					// Upper-cased so "warning" parses. Unknown names fall back to INFO; a missing
					// level throws into the outer catch and leaves the buffer as it is.
					level = Level.parse(logEntry.level().toUpperCase());
				} catch (IllegalArgumentException ignore) {
				}
				// The entry's level text is passed as the source method name, with "Shell" as the
				// source class.
				LOGGER.logp(level,"Shell",logEntry.level(),logEntry.message());
				// Cleared only after a successful parse, so an incomplete JSON keeps growing with
				// the next lines.
				lineBuffer.setLength(0);
			}
		} catch (Exception e) {
			// Something is wrong, that is not the business of the parser.
			// but we continue to accumulate
		}
	}
	
	/*
	 * extract statistic message(s) from current buffered line.
	 * Actually there is only one statistic message per execution, but by exchanging a 
	 * list of objects the client (perl) can find the statistics under a fixed Label.
	 * Otherwise we would have to find a name for the statistics object name, and as 
	 * statements get involved we would eventually have to evaluate multiple statements.
	 */
	private void extractStats() {
		try {
			statList = objectMapper.readValue(lineBuffer.toString(), new TypeReference<List<ixvinixStatistic>>() {});
			// An empty list counts as no statistics.
			if (statList!=null && statList.isEmpty()) statList=null;
		} catch (Exception e) {
			// Something is wrong, that is not the business of the parser,
			// but we continue to accumulate
		}
	}
	
	public String getStdoutMessages() {
		return stdoutMessages.toString();
	}

	public List<ixvinixStatistic> getStatList() {
		return statList;
    }
}
