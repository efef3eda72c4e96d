/*
 * Tests the Logger wrapper by attaching a list appender to a real logback logger and checking each
 * captured event's level, formatted message, first marker, attached throwable and caller frame.
 * setUp clears the MDC, resets the level and attaches the appender, and tearDown detaches it, so
 * no test sees another's events. The expect helper requires the reported caller to be the test
 * method itself, so the wrapper must report the call site and not its own frames. One test uses
 * slf4j's EventRecordingLogger instead of logback to see what the wrapper hands to a plain
 * delegate.
 */
package ch.ge.afc.util.logging.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.Queue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.slf4j.event.EventRecordingLogger;
import org.slf4j.event.SubstituteLoggingEvent;
import org.slf4j.helpers.SubstituteLogger;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.ThrowableProxy;
import ch.qos.logback.classic.turbo.MarkerFilter;
import ch.qos.logback.core.read.ListAppender;

public class LoggerTest {
   /**
    * Cast to logback's class so the test can set the level, additivity and appenders directly.
    */
   private final ch.qos.logback.classic.Logger backend = (ch.qos.logback.classic.Logger) LoggerFactory
         .getLogger(LoggerTest.class);

   /** Keeps each event with its caller and MDC, which logback otherwise reads only when asked. */
   private final ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>() {
      @Override
      protected void append(final ILoggingEvent event) {
         // Both reads must happen inside append: caller data is taken from the current stack and
         // the MDC from the current thread, so read later they would reflect the test's state, not
         // the logging call.
         event.prepareForDeferredProcessing();
         event.getCallerData();
         super.append(event);
      }
   };

   private final Exception failure = new IllegalStateException("boom");

   /**
    * Shares the backend, so every event from this wrapper reaches the appender.
    */
   private final Logger logger = new Logger(this.backend);

   @Before
   public void setUp() {
      // The MDC is per thread and outlives a test, so ids left by one test would show up in the
      // next.
      MDC.clear();
      this.backend.setLevel(Level.DEBUG);
      // Without this, events would also go to ancestor appenders such as the root console.
      this.backend.setAdditive(false);
      // A logback appender that is not started drops every event, so start comes before attaching.
      this.appender.start();
      this.backend.addAppender(this.appender);
   }

   @After
   public void tearDown() {
      // The level is not restored here; setUp sets it again before each test.
      this.backend.detachAppender(this.appender);
   }

   @Test
   public void getLoggerWrapsTheNamedLogger() {
      // Both lookups resolve to this class's logger name, so both events land in this appender.
      Logger.getLogger(LoggerTest.class).info("by class");
      Logger.getLogger(LoggerTest.class.getName()).info("by name");
      assertEquals(2, this.appender.list.size());
      for (final ILoggingEvent event : this.appender.list) {
         assertEquals(LoggerTest.class.getName(), event.getLoggerName());
      }
      assertEquals("some.name", Logger.getLogger("some.name").getName());
   }

   @Test
   public void entryNamesTheCallingMethod() {
      this.logger.entry("a", 2);
      // Entry names the calling method in brackets and lists its arguments comma-separated, under
      // an ENTRY marker that references FLOW.
      this.expect(Level.DEBUG, "entry [entryNamesTheCallingMethod] with (a, 2)", "ENTRY", null);
      assertTrue(this.last().getMarkerList().get(0).contains("FLOW"));
      this.logger.entry();
      this.expect(Level.DEBUG, "entry [entryNamesTheCallingMethod]", "ENTRY", null);
      // A trailing Throwable becomes the event's exception and is left out of the argument list,
      // giving "(a)".
      this.logger.entry("a", this.failure);
      this.expect(Level.DEBUG, "entry [entryNamesTheCallingMethod] with (a)", "ENTRY", this.failure);
      this.logger.entry(1, 2, 3, 4, 5);
      this.expect(Level.DEBUG, "entry [entryNamesTheCallingMethod] with (1, 2, 3, 4, 5)", "ENTRY", null);
      this.logger.entry(Logger.Level.INFO, "x");
      this.expect(Level.INFO, "entry [entryNamesTheCallingMethod] with (x)", "ENTRY", null);
      this.backend.setLevel(Level.INFO);
      this.logger.entry("hidden");
      // At INFO a debug entry is filtered out, so the count stays at the five events checked
      // above.
      assertEquals(5, this.appender.list.size());
   }

   @Test
   public void exitLogsTheResult() {
      this.logger.exit(42);
      // Unlike entry, exit does not name the method.
      this.expect(Level.DEBUG, "exit with (42)", "EXIT", null);
      assertTrue(this.last().getMarkerList().get(0).contains("FLOW"));
      this.logger.exit();
      this.expect(Level.DEBUG, "exit", "EXIT", null);
      this.logger.exit(this.failure);
      this.expect(Level.DEBUG, "exit", "EXIT", this.failure);
      this.logger.exit(Logger.Level.INFO, "r");
      this.expect(Level.INFO, "exit with (r)", "EXIT", null);
      this.logger.exit(Logger.Level.WARN);
      this.expect(Level.WARN, "exit", "EXIT", null);

      // Denying every event whose marker matches ENTRY shows that exit is still logged, so its
      // marker and its enabled check must not involve ENTRY.
      final MarkerFilter noEntry = new MarkerFilter();
      noEntry.setMarker("ENTRY");
      noEntry.setOnMatch("DENY");
      noEntry.start();
      this.backend.getLoggerContext().addTurboFilter(noEntry);
      try {
         this.logger.exit();
         this.expect(Level.DEBUG, "exit", "EXIT", null);
         this.logger.exit(this.failure);
         this.expect(Level.DEBUG, "exit", "EXIT", this.failure);
         this.logger.exit(7);
         this.expect(Level.DEBUG, "exit with (7)", "EXIT", null);
      } finally {
         // Removed in finally because the filter belongs to the shared logger context and would
         // otherwise affect other tests.
         this.backend.getLoggerContext().getTurboFilterList().remove(noEntry);
      }
   }

   @Test
   public void throwingAndCatchingAttachTheException() {
      this.logger.throwing(this.failure);
      // With no level given, throwing and catching log at ERROR, and their markers reference
      // EXCEPTION.
      this.expect(Level.ERROR, "throwing", "THROWING", this.failure);
      assertTrue(this.last().getMarkerList().get(0).contains("EXCEPTION"));
      this.logger.catching(this.failure);
      this.expect(Level.ERROR, "catching", "CATCHING", this.failure);
      assertTrue(this.last().getMarkerList().get(0).contains("EXCEPTION"));
      this.logger.throwing(Logger.Level.WARN, this.failure);
      this.expect(Level.WARN, "throwing", "THROWING", this.failure);
      this.logger.catching(Logger.Level.INFO, this.failure);
      this.expect(Level.INFO, "catching", "CATCHING", this.failure);
   }

   @Test
   public void correlationIdsGoThroughTheMdc() {
      this.logger.putMDC("s", "r", "t");
      this.logger.info("with ids");
      // The three ids are stored under the wrapper's SESSIONID, REQUESTID and TRANSACTIONID keys,
      // so the event's MDC copy carries them.
      assertEquals("s", this.last().getMDCPropertyMap().get(Logger.SESSIONID));
      assertEquals("r", this.last().getMDCPropertyMap().get(Logger.REQUESTID));
      assertEquals("t", this.last().getMDCPropertyMap().get(Logger.TRANSACTIONID));
      // A null id leaves the stored value: the session stays "s", while the request id becomes
      // "r2".
      this.logger.putMDC(null, "r2", null);
      this.logger.putTransactionID("t2");
      assertEquals("s", this.logger.getSessionId());
      assertEquals("r2", this.logger.getRequestId());
      assertEquals("t2", this.logger.getTransactionId());
      // Each remove returns the value it took out, and the getters below then return null.
      assertEquals("s", this.logger.removeSessionId());
      assertEquals("r2", this.logger.removeRequestId());
      assertEquals("t2", this.logger.removeTransactionId());
      assertNull(this.logger.getSessionId());
      assertNull(this.logger.getRequestId());
      assertNull(this.logger.getTransactionId());
      // The two-argument forms work on any key, not only the three ids.
      this.logger.putMDC("key", "v");
      assertEquals("v", this.logger.remove("key"));
      assertNull(MDC.get("key"));
   }

   @Test
   public void levelLoggingKeepsTheCaller() {
      final Marker marker = MarkerFactory.getMarker("AUDIT");
      // TRACE enables every level, so each call below must produce exactly one event.
      this.backend.setLevel(Level.TRACE);
      this.logger.trace("t {}", 1);
      this.expect(Level.TRACE, "t 1", null, null);
      this.logger.trace("t {} {}", 1, 2);
      this.expect(Level.TRACE, "t 1 2", null, null);
      this.logger.trace("t {} {} {}", 1, 2, 3);
      this.expect(Level.TRACE, "t 1 2 3", null, null);
      this.logger.trace(marker, "t {}", 1);
      this.expect(Level.TRACE, "t 1", "AUDIT", null);
      this.logger.trace(marker, "t {} {} {}", 1, 2, 3);
      this.expect(Level.TRACE, "t 1 2 3", "AUDIT", null);
      this.logger.debug("d {}", 1);
      this.expect(Level.DEBUG, "d 1", null, null);
      this.logger.debug("d {} {}", 1, 2);
      this.expect(Level.DEBUG, "d 1 2", null, null);
      this.logger.debug("d {} {} {}", 1, 2, 3);
      this.expect(Level.DEBUG, "d 1 2 3", null, null);
      this.logger.debug(marker, "d {}", 1);
      this.expect(Level.DEBUG, "d 1", "AUDIT", null);
      this.logger.debug(marker, "d {} {} {}", 1, 2, 3);
      this.expect(Level.DEBUG, "d 1 2 3", "AUDIT", null);
      this.logger.info("i {}", 1);
      this.expect(Level.INFO, "i 1", null, null);
      this.logger.info("i {} {}", 1, 2);
      this.expect(Level.INFO, "i 1 2", null, null);
      this.logger.info("i {} {} {}", 1, 2, 3);
      this.expect(Level.INFO, "i 1 2 3", null, null);
      this.logger.info(marker, "i {}", 1);
      this.expect(Level.INFO, "i 1", "AUDIT", null);
      this.logger.info(marker, "i {} {} {}", 1, 2, 3);
      this.expect(Level.INFO, "i 1 2 3", "AUDIT", null);
      this.logger.warn("w {}", 1);
      this.expect(Level.WARN, "w 1", null, null);
      this.logger.warn("w {} {}", 1, 2);
      this.expect(Level.WARN, "w 1 2", null, null);
      this.logger.warn("w {} {} {}", 1, 2, 3);
      this.expect(Level.WARN, "w 1 2 3", null, null);
      this.logger.warn(marker, "w {}", 1);
      this.expect(Level.WARN, "w 1", "AUDIT", null);
      this.logger.warn(marker, "w {} {} {}", 1, 2, 3);
      this.expect(Level.WARN, "w 1 2 3", "AUDIT", null);
      this.logger.error("e {}", 1);
      this.expect(Level.ERROR, "e 1", null, null);
      this.logger.error("e {} {}", 1, 2);
      this.expect(Level.ERROR, "e 1 2", null, null);
      this.logger.error("e {} {} {}", 1, 2, 3);
      this.expect(Level.ERROR, "e 1 2 3", null, null);
      this.logger.error(marker, "e {}", 1);
      this.expect(Level.ERROR, "e 1", "AUDIT", null);
      this.logger.error(marker, "e {} {} {}", 1, 2, 3);
      this.expect(Level.ERROR, "e 1 2 3", "AUDIT", null);

      // With one placeholder and a Throwable as the last argument, the Throwable becomes the
      // exception, giving "e 1".
      this.logger.error("e {}", 1, this.failure);
      this.expect(Level.ERROR, "e 1", null, this.failure);
      // The cast selects the single-argument overload; a Throwable there is still attached as the
      // exception, not formatted.
      this.logger.warn("w", (Object) this.failure);
      assertSame(this.failure, ((ThrowableProxy) this.last().getThrowableProxy()).getThrowable());

      final int logged = this.appender.list.size();
      // At OFF no call may reach the appender, whatever its level or marker.
      this.backend.setLevel(Level.OFF);
      this.logger.trace("t {}", 1);
      this.logger.debug("d {} {}", 1, 2);
      this.logger.info("i {} {} {}", 1, 2, 3);
      this.logger.warn(marker, "w {}", 1);
      this.logger.error(marker, "e {} {} {}", 1, 2, 3);
      assertEquals(logged, this.appender.list.size());
   }

   @Test
   public void plainDelegateIsHandedTheCallUnchanged() {
      final Queue<SubstituteLoggingEvent> events = new ArrayDeque<>();
      // The substitute logger feeds the recording logger's queue, giving a delegate that is not
      // logback.
      final Logger plain = new Logger(new EventRecordingLogger(new SubstituteLogger("plain", events, false), events));
      plain.entry("a");
      plain.exit(1);
      // Flow calls leave nothing in the queue here.
      assertTrue(events.isEmpty());
      plain.info("i {}", 1);
      assertEquals(1, events.size());
      assertEquals(org.slf4j.event.Level.INFO, events.peek().getLevel());
      // The pattern arrives unformatted with its argument array, so formatting is left to the
      // delegate.
      assertEquals("i {}", events.peek().getMessage());
      assertArrayEquals(new Object[] { 1 }, events.peek().getArgumentArray());
   }

   private ILoggingEvent last() {
      return this.appender.list.get(this.appender.list.size() - 1);
   }

   /** Checks the last event, which the calling test method must have logged itself. */
   private void expect(final Level level, final String message, final String marker, final Throwable thrown) {
      final ILoggingEvent event = this.last();
      assertEquals(level, event.getLevel());
      assertEquals(message, event.getFormattedMessage());
      // Only the first marker is compared, by name; an event with no marker list counts as null.
      assertEquals(marker, event.getMarkerList() == null ? null : event.getMarkerList().get(0).getName());
      assertSame(thrown, event.getThrowableProxy() == null ? null
            : ((ThrowableProxy) event.getThrowableProxy()).getThrowable());
      // Frame 1 of a fresh Throwable is the method that called expect; for a call from
      // entryNamesTheCallingMethod, frame 0 is expect and frame 1 is that test, which must match
      // the event's caller.
      assertEquals(new Throwable().getStackTrace()[1].getMethodName(), event.getCallerData()[0].getMethodName());
      assertEquals(LoggerTest.class.getName(), event.getCallerData()[0].getClassName());
   }
}
