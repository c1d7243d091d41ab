/*
 * Feeds a sample process output line by line to IxvinixStdoutParser and checks what it extracts:
 * plain message text, statistics blocks, and log blocks passed on to its logger. A capturing
 * handler is attached to the parser's static logger with the level opened to ALL. Both are
 * restored in finally, so other tests see the logger unchanged. A second test checks that
 * statistics blocks holding an empty list or a lone object give no statistics.
 */
package de.galvevel.ixvinix.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class IxvinixStdoutParserTest {

	/** The example of the parser's class comment, line by line, plus a mixed-case marker and a warning. */
	static final String OUTPUT = """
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
			 # IxviNix  STDOUT # 

			, and more
			#ixvinix log#
			{"level":"warning",
			 "message":"two lines"}
			""";

	@Test
	void exampleGivesMessagesLastStatisticsAndLogRecords() {
		List<LogRecord> records = new ArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord r) { records.add(r); }
			public void flush() { }
			public void close() { }
		};
		Level level = IxvinixStdoutParser.LOGGER.getLevel();
		IxvinixStdoutParser.LOGGER.setLevel(Level.ALL);
		IxvinixStdoutParser.LOGGER.addHandler(handler);
		IxvinixStdoutParser parser = new IxvinixStdoutParser();
		try {
			// String.lines splits off the line terminators, so the parser receives each line
			// without them.
			OUTPUT.lines().forEach(parser::parseLine);
		} finally {
			IxvinixStdoutParser.LOGGER.removeHandler(handler);
			IxvinixStdoutParser.LOGGER.setLevel(level);
		}

		// Only the leading lines and ", and more" reach the messages, joined with nothing between
		// them. ", and more" follows the spaced, mixed-case stdout marker and a blank line. Text
		// after the other markers and the lines around them is dropped.
		assertEquals("this isa messageto be noted, and more", parser.getStdoutMessages());
		List<ixvinixStatistic> stats = parser.getStatList();
		// The last statistics block wins: its two-element list replaces the single object of the
		// earlier block, so element 0 has before 20.
		assertEquals(2, stats.size());
		assertEquals(20, stats.get(0).getBefore());
		assertEquals(30, stats.get(1).getAfter());
		assertEquals(2, records.size());
		// The level "test" maps to INFO and "warning" to WARNING. The second log entry's JSON
		// spans two lines and is still read whole.
		assertEquals(Level.INFO, records.get(0).getLevel());
		assertEquals("test", records.get(0).getMessage());
		assertEquals(Level.WARNING, records.get(1).getLevel());
		assertEquals("two lines", records.get(1).getMessage());
	}

	@Test
	void statisticsBlockWithoutListGivesNone() {
		IxvinixStdoutParser parser = new IxvinixStdoutParser();
		List.of("#ixvinix stat#", "[]", "#ixvinix stat#", "{\"nominator\":1}").forEach(parser::parseLine);
		// Neither an empty list nor a lone object yields statistics, so the list stays null rather
		// than empty.
		assertNull(parser.getStatList());
	}
}
