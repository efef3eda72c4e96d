/*
 * Runs each kind of call on the logging wrapper once, in a single pass. It puts three correlation
 * ids into the MDC, logs entry and exit around an addition, logs a division failure both where it
 * is thrown and where it is caught, and then removes the ids; main only builds an instance and
 * calls run.
 */
package ch.ge.afc.util.logging.example;

import org.slf4j.LoggerFactory;

import ch.ge.afc.util.logging.impl.Logger;

/**
 * Uses each job of {@link Logger} once, as a caller would, over logback (see logback.xml beside it).
 */
public class Example {
   private final Logger logger = new Logger(LoggerFactory.getLogger(Example.class));

   public static void main(final String[] args) {
      new Example().run();
   }

   void run() {
      this.logger.putMDC("session-1", "request-7", "transaction-42");
      final int sum = this.add(2, 3);
      this.logger.info("sum {} computed in session {}", sum, this.logger.getSessionId());
      try {
         this.divide(1, 0);
      } catch (final ArithmeticException e) {
         this.logger.catching(e);
      }
      this.logger.removeSessionId();
      this.logger.removeRequestId();
      this.logger.removeTransactionId();
      // The request id is read after all three removals, so this message shows its value once
      // removed.
      this.logger.info("ids removed: {}", this.logger.getRequestId());
   }

   int add(final int a, final int b) {
      this.logger.entry(a, b);
      final int result = a + b;
      this.logger.exit(result);
      return result;
   }

   int divide(final int a, final int b) {
      if (b == 0) {
         final ArithmeticException e = new ArithmeticException("division by zero");
         // The event is logged before the throw, so one failure yields a throwing event here and a
         // catching event in run.
         this.logger.throwing(e);
         throw e;
      }
      return a / b;
   }
}
