/*
 * Wraps an SLF4J logger to add flow tracing, MDC helpers and level methods that format messages
 * before passing them on. Flow tracing covers method entry with the caller's name and arguments,
 * exit with an optional result, and throwing and catching. When the wrapped logger is a
 * LocationAwareLogger, as flagged by the inherited instanceofLAL, each call is checked against its
 * level, formatted with MessageFormatter, and sent through its log method with FQCN so the backend
 * can find the real caller. With a plain logger the flow methods log nothing and the level methods
 * fall back to the plain SLF4J calls. The MDC methods read and write SLF4J's per-thread MDC under
 * the three key constants, ignoring null values on put.
 */
package ch.ge.afc.util.logging.impl;

import org.slf4j.MDC;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.slf4j.ext.LoggerWrapper;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;
import org.slf4j.spi.LocationAwareLogger;

/**
 * Contient nos extensions par rapport à l'API SLF4J.
 */

@SuppressWarnings("rawtypes")
public class Logger extends LoggerWrapper implements org.slf4j.Logger {
   /**
    * MDC keys under which the request, session and transaction identifiers are stored, read and
    * removed by the helper methods below.
    */
   public static final String REQUESTID = "afc.ael.requestId"; //$NON-NLS-1$
   public static final String SESSIONID = "afc.ael.sessionId"; //$NON-NLS-1$
   public static final String TRANSACTIONID = "afc.ael.transactionId"; //$NON-NLS-1$
   
   /**
    * Nom complet de cette classe, transmis au logger sous-jacent pour situer l'appelant.
    */
   private static final String FQCN = Logger.class.getName();

   
   /**
    * Markers attached to flow and exception events. The static block makes FLOW a reference of
    * ENTRY and EXIT, and EXCEPTION a reference of THROWING and CATCHING, so a filter asking
    * whether a marker contains FLOW or EXCEPTION also matches them.
    */
   static final Marker FLOW_MARKER = MarkerFactory.getMarker("FLOW"); //$NON-NLS-1$
   static final Marker ENTRY_MARKER = MarkerFactory.getMarker("ENTRY"); //$NON-NLS-1$
   static final Marker EXIT_MARKER = MarkerFactory.getMarker("EXIT"); //$NON-NLS-1$
   static final Marker EXCEPTION_MARKER = MarkerFactory.getMarker("EXCEPTION"); //$NON-NLS-1$
   static final Marker THROWING_MARKER = MarkerFactory.getMarker("THROWING"); //$NON-NLS-1$
   static final Marker CATCHING_MARKER = MarkerFactory.getMarker("CATCHING"); //$NON-NLS-1$

   /**
    * Exit patterns: the first has no placeholder, the second has one slot for the returned value.
    */
   static final String EXIT_MESSAGE_0 = "exit"; //$NON-NLS-1$
   static final String EXIT_MESSAGE_1 = "exit with ({})"; //$NON-NLS-1$

   /**
    * Entry patterns indexed by the number of caller arguments. The first {} in each is always
    * filled by the calling method's name, so ENTRY_MESSAGE_2 has three placeholders in all.
    */
   static final String ENTRY_MESSAGE_0 = "entry [{}]"; //$NON-NLS-1$
   static final String ENTRY_MESSAGE_1 = "entry [{}] with ({})"; //$NON-NLS-1$
   static final String ENTRY_MESSAGE_2 = "entry [{}] with ({}, {})"; //$NON-NLS-1$
   static final String ENTRY_MESSAGE_3 = "entry [{}] with ({}, {}, {})"; //$NON-NLS-1$
   static final String ENTRY_MESSAGE_4 = "entry [{}] with ({}, {}, {}, {})"; //$NON-NLS-1$

   /**
    * Nombre de messages pré-construits pour l'écriture des paramètres d'entrée dans une méthode. Ces messages
    * ne comportent qu'au maximum que 4 paramètres car au-delà on n'a pas le choix, il faut construire le
    * message de toute pièce.
    * <br>Si cette valeur est trop petite on aura trop souvent la génération automatique de messages, si elle
    * est trop grande on dispose d'un tableau avec trop d'éléments inutiles.
    */
   static final int ENTRY_MESSAGE_ARRAY_LEN = 5;

   /**
    * Tableau pour éviter construire tout à chaque fois nos messages d'entrée : on les garde en
    * mémoire.
    */
   @SuppressWarnings("nls")
   static String[] ENTRY_MESSAGE_ARRAY = new String[ENTRY_MESSAGE_ARRAY_LEN];

   static {
      // Runs once at class load, before any logging method can read the markers or the pattern
      // table.
      ENTRY_MARKER.add(FLOW_MARKER);
      EXIT_MARKER.add(FLOW_MARKER);
      THROWING_MARKER.add(EXCEPTION_MARKER);
      CATCHING_MARKER.add(EXCEPTION_MARKER);
      // Slot n holds the pattern for n arguments, which matches the index that entry computes.
      ENTRY_MESSAGE_ARRAY[0] = ENTRY_MESSAGE_0;
      ENTRY_MESSAGE_ARRAY[1] = ENTRY_MESSAGE_1;
      ENTRY_MESSAGE_ARRAY[2] = ENTRY_MESSAGE_2;
      ENTRY_MESSAGE_ARRAY[3] = ENTRY_MESSAGE_3;
      ENTRY_MESSAGE_ARRAY[4] = ENTRY_MESSAGE_4;
   }

   /**
    * Kind of message when trying to log the execution flow.
    */
   public enum Level {
      /**
       * Each constant pairs its display name with the matching LocationAwareLogger integer;
       * isEnabled switches on that integer and the log calls pass it through.
       */
      TRACE("TRACE", LocationAwareLogger.TRACE_INT), //$NON-NLS-1$
      DEBUG("DEBUG", LocationAwareLogger.DEBUG_INT), //$NON-NLS-1$
      INFO("INFO", LocationAwareLogger.INFO_INT), //$NON-NLS-1$
      WARN("WARN", LocationAwareLogger.WARN_INT), //$NON-NLS-1$
      ERROR("ERROR", LocationAwareLogger.ERROR_INT); //$NON-NLS-1$

      private final String name;

      private final int level;

      @Override
      public String toString() {
         return this.name;
      }

      /**
       * Integer level handed to LocationAwareLogger.log and used by isEnabled to pick the matching
       * check.
       */
      public int intValue() {
         return this.level;
      }

      Level(final String name, final int level) {
         this.name = name;
         this.level = level;
      }
   }
   
   /**
    * Log a method entry, prefixed by the name of the calling method.
    * 
    * @param deep
    *           offset in the call stack of the calling method
    */
   private void entry(final Level level, final int deep, final Object... argArray) {
      // Nothing is logged unless the wrapped logger is location-aware and enabled for this level
      // with ENTRY_MARKER. argArray must be non-null, because its length is read next.
      if (this.instanceofLAL && this.isEnabled(level, ENTRY_MARKER)) {
         // On ajoute le nom de la méthode
         final Object[] effectiveArray = new Object[argArray.length + 1];
         // Slot 0 holds the caller's method name, so it fills the [{}] of every entry pattern; the
         // user arguments are shifted up by one.
         effectiveArray[0] = getCurrentMethodCalling(deep);
         // Copies all of argArray, since the copy length is argArray.length; an empty argArray
         // copies nothing and leaves just the name.
         System.arraycopy(argArray, 0, effectiveArray, 1, effectiveArray.length - 1);

         // Détection du Throwable
         final int effectiveArraySize = effectiveArray.length
               - (getThrowableCandidate(effectiveArray) != null ? 2 : 1);

         // Construction du message
         String messagePattern = null;
         // The size counts user arguments only: one is subtracted for the name, and one more if
         // the last element is a Throwable, so the pattern has no slot for it and arrayFormat
         // returns it as the exception. Example: entry("a", "b", ex) gives [name, a, b, ex], size
         // 4 - 2 = 2, so ENTRY_MESSAGE_2; entry() gives size 0 and "entry [{}]".
         if (effectiveArraySize < ENTRY_MESSAGE_ARRAY_LEN) {
            messagePattern = ENTRY_MESSAGE_ARRAY[effectiveArraySize];
         } else {
            // Five or more arguments have no cached pattern. For example, six arguments build
            // "entry [{}] with ({}, {}, {}, {}, {}, {})" again on every call.
            messagePattern = buildMessagePattern(effectiveArraySize);
         }

         // Formatage
         final FormattingTuple tp = MessageFormatter.arrayFormat(messagePattern, effectiveArray);

         // Log
         ((LocationAwareLogger) this.logger).log(ENTRY_MARKER, FQCN, level.intValue(), tp.getMessage(),
               effectiveArray, tp.getThrowable());
      }
   }
   
   /**
    * Logs the entry at DEBUG. The depth 3 counts frames up from getCurrentMethodCalling: the
    * private entry, then this method, then the caller whose name is wanted. Reaching the private
    * entry through a different number of frames would name the wrong method.
    */
   public void entry(final Object... argArray) {
      entry(Level.DEBUG, 3, argArray);
   }
   
   /**
    * Same as the DEBUG form but at the given level. It adds the same single frame between the
    * private entry and the caller, so it also passes 3.
    */
   public void entry(final Level level, final Object... argArray) {
      entry(level, 3, argArray);
   }

   /**
    * return the caller method's name
    *
    * @param deep params for call stack's index
    * @return method name
    */
   static String getCurrentMethodCalling(final int deep) {
      // Any exception while reading the stack yields an empty name instead of failing the log
      // call. This includes an index past the end when deep reaches beyond the outermost frame.
      try {
         final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
         // Guards against a missing or very short trace; the later index x + deep is bounded only
         // by the catch below.
         if (stackTraceElements == null || stackTraceElements.length < deep) {
            return ""; //$NON-NLS-1$
         }
         // Finds the first frame belonging to this class, which is getCurrentMethodCalling itself
         // because frames above it, such as Thread.getStackTrace, belong to other classes.
         // Counting deep frames from there reaches the caller no matter how many JVM frames come
         // before it.
         for (int x = 0; x < stackTraceElements.length; x++) {
            // Class names are compared to Logger's own name without regard to case.
            if (Logger.class.getName().equalsIgnoreCase(stackTraceElements[x].getClassName())) {
               return stackTraceElements[x + deep].getMethodName();
            }
         }
         // No frame of this class was found, so no name can be given.
         return ""; //$NON-NLS-1$
      } catch (final Exception e) {
         return ""; //$NON-NLS-1$
      }
   }

   /**
    * Returns the last element of the supplied array if it is a {@code Throwable}.
    *
    * @param argArray L'ensemble des paramètres que l'on veut passer au logger.
    * @return le dernier paramètre s'il est un {@code Throwable}, {@code null} dans les autres cas.
    */
   static Throwable getThrowableCandidate(final Object[] argArray) {
      // Ici on n'a pas de paramètres
      if (argArray == null || argArray.length == 0) {
         // Null or empty input has no candidate.
         return null;
      }
      // Only the last position is checked, so a Throwable earlier in the array is treated as an
      // ordinary argument. In entry, index 0 always holds the method name, so a call passing only
      // ex gives [name, ex] and returns ex.
      final Object lastEntry = argArray[argArray.length - 1];
      if (lastEntry instanceof Throwable) {
         return (Throwable) lastEntry;
      }
      return null;
   }

   /**
    * Log a method exit
    */
   public void exit() {
      // Logs only at DEBUG with EXIT_MARKER, and only through a location-aware logger; otherwise
      // the call is silent.
      if (this.instanceofLAL && this.logger.isDebugEnabled(EXIT_MARKER)) {
         ((LocationAwareLogger) this.logger).log(EXIT_MARKER, FQCN, LocationAwareLogger.DEBUG_INT, EXIT_MESSAGE_0,
               null, null);
      }
   }

   /**
    * Same as exit() but attaches t as the event's exception. An argument whose static type is
    * Throwable binds to this overload rather than to exit(Object).
    */
   public void exit(final Throwable t) {

      if (this.instanceofLAL && this.logger.isDebugEnabled(EXIT_MARKER)) {
         ((LocationAwareLogger) this.logger).log(EXIT_MARKER, FQCN, LocationAwareLogger.DEBUG_INT, EXIT_MESSAGE_0,
               null, t);
      }
   }

   public void exit(final Object results) {
      if (this.instanceofLAL && this.logger.isDebugEnabled(EXIT_MARKER)) {
         // Fills the single placeholder with results, so 42 gives "exit with (42)"; the value is
         // also passed as the event's argument array.
         final FormattingTuple tp = MessageFormatter.format(EXIT_MESSAGE_1, results);
         ((LocationAwareLogger) this.logger).log(EXIT_MARKER, FQCN, LocationAwareLogger.DEBUG_INT, tp.getMessage(),
               new Object[] { results }, tp.getThrowable());
      }
   }

   /**
    * Logged at ERROR through the location-aware logger, with no enabled check made here and no
    * placeholders in the message. With a plain logger nothing is logged.
    */
   public void throwing(final Throwable throwable) {
      if (this.instanceofLAL) {
         ((LocationAwareLogger) this.logger).log(THROWING_MARKER, FQCN, LocationAwareLogger.ERROR_INT, "throwing", //$NON-NLS-1$
               null, throwable);
      }
   }

   /**
    * Like throwing(Throwable) but at the caller's level, read directly from the enum's level
    * field.
    */
   public void throwing(final Level level, final Throwable throwable) {
      if (this.instanceofLAL) {
         ((LocationAwareLogger) this.logger).log(THROWING_MARKER, FQCN, level.level, "throwing", null, throwable); //$NON-NLS-1$
      }
   }

   /**
    * Counterpart of throwing for exceptions that were caught, using CATCHING_MARKER and the
    * message "catching".
    */
   public void catching(final Throwable throwable) {
      if (this.instanceofLAL) {
         ((LocationAwareLogger) this.logger).log(CATCHING_MARKER, FQCN, LocationAwareLogger.ERROR_INT, "catching", //$NON-NLS-1$
               null, throwable);
      }
   }

   /**
    * Level-taking form of catching, again with no enabled check before the call.
    */
   public void catching(final Level level, final Throwable throwable) {
      if (this.instanceofLAL) {
         ((LocationAwareLogger) this.logger).log(CATCHING_MARKER, FQCN, level.level, "catching", null, throwable); //$NON-NLS-1$
      }
   }

   /**
    * Construit un pattern pour la trace des paramètres en entrée d'une méthode. On sait à l'avance le nombre de
    * paramètres (qui n'inclut pas le nom de la méthode).
    *
    * @param len
    *           Le nombre de paramètres qui seront fournis.
    * @return La chaine formatée avec le message correspondant.
    */
   @SuppressWarnings("nls")
   private static String buildMessagePattern(final int len) {
      // entry calls this only for five or more arguments, so len is never below
      // ENTRY_MESSAGE_ARRAY_LEN on that path.
      final StringBuilder sb = new StringBuilder();
      sb.append("entry [{}] with (");
      // Writes len placeholders separated by ", " with none after the last; len 0 would give
      // "entry [{}] with ()".
      for (int i = 0; i < len; i++) {
         sb.append("{}");
         if (i != len - 1) {
            sb.append(", ");
         }
      }
      sb.append(')');
      // TODO : peut-être qu'il faudrait tester si on dépasse pas trop un buffer ?
      return sb.toString();
   }

   /**
    * Return a logger named after the class passed as parameter.
    *
    * @param clazz
    *           the returned logger will be named after clazz
    * @return logger
    * @deprecated Please use {@link org.slf4j.LoggerFactory#getLogger(Class)}
    */
   @Deprecated
   @SuppressWarnings("unchecked")
   public static Logger getLogger(final Class clazz) {
      // Uses the class's full name, so the result is the same as calling
      // getLogger(clazz.getName()).
      return Logger.getLogger(clazz.getName());
   }

   /**
    * Return a logger instance having the specified name.
    *
    * @param name
    *           The name of the logger to retrieve.
    * @return The logger having the specified name. If such a logger does not already exist, it gets created.
    * @deprecated Please use {@link org.slf4j.LoggerFactory#getLogger(String)}
    */
   @Deprecated
   public static Logger getLogger(final String name) {
      // Each call builds a new wrapper around the logger that the SLF4J factory returns for the
      // name.
      return new Logger(org.slf4j.LoggerFactory.getLogger(name)); 
   }
   
   /**
    * Crée un nouvel objet <code>Logger</code>.
    * 
    * @param logger
    *           The Logger instance to delegate to.
    */
   public Logger(final org.slf4j.Logger logger) {
      // The inherited LoggerWrapper methods use the class name passed here as their caller class,
      // while the methods declared in this class pass FQCN to log.
      super(logger, LoggerWrapper.class.getName());
   }

   /**
    * Exit with no result at a chosen level, checked through isEnabled with EXIT_MARKER.
    */
   public void exit(final Level level) {
      if (this.instanceofLAL && this.isEnabled(level, EXIT_MARKER)) {
         ((LocationAwareLogger) this.logger).log(EXIT_MARKER, FQCN, level.intValue(), EXIT_MESSAGE_0, null,
               null);
      }
   }
   
   public void exit(final Level level, final Object result) {
      if (this.instanceofLAL && this.isEnabled(level, EXIT_MARKER)) {
         // Unlike exit(Object), the result only goes into the message text; the event gets no
         // argument array and no throwable.
         final String formattedMessage = MessageFormatter.format(EXIT_MESSAGE_1, result).getMessage();
	
         ((LocationAwareLogger) this.logger).log(EXIT_MARKER, FQCN, level.intValue(), formattedMessage, null,
               null);
      }
   }

   /**
    * Returns what putMDC or putRequestID stored for the current thread, or null when nothing is
    * set; the two getters below work the same way for their keys.
    */
   public String getRequestId() {
      return MDC.get(REQUESTID);
   }

   public String getSessionId() {
      return MDC.get(SESSIONID);
   }

   public String getTransactionId() {
      return MDC.get(TRANSACTIONID);
   }

   /**
    * Maps the enum's integer back to the matching marker-aware check on the wrapped logger; each
    * of the five Level constants lands on its own case.
    */
   private boolean isEnabled(final Level level, final Marker marker) {
      switch (level.intValue()) {
      case LocationAwareLogger.TRACE_INT:
         return this.logger.isTraceEnabled(marker);

      case LocationAwareLogger.DEBUG_INT:
         return this.logger.isDebugEnabled(marker);

      case LocationAwareLogger.INFO_INT:
         return this.logger.isInfoEnabled(marker);

      case LocationAwareLogger.WARN_INT:
         return this.logger.isWarnEnabled(marker);

      case LocationAwareLogger.ERROR_INT:
         return this.logger.isErrorEnabled(marker);

      // No Level constant reaches this, since their integers are exactly the five cases above.
      default:
         return false;
      }
   }

   public void putMDC(final String key, final String value) {
      // A null value is skipped, so any value already stored under key stays in place rather than
      // being cleared.
      if (null != value) { 
         MDC.put(key, value);
      }
   }

   /**
    * Stores each non-null identifier under its key. The parameter order is session, request,
    * transaction, which differs from the key constants' order.
    */
   public void putMDC(final String sessionId, final String requestId, final String transactionId) {
      this.putMDC(SESSIONID, sessionId);
      this.putMDC(REQUESTID, requestId);
      this.putMDC(TRANSACTIONID, transactionId);
   }

   /**
    * Single-key shortcuts for putMDC with the fixed keys; passing null leaves the current value
    * unchanged.
    */
   public void putRequestID(final String requestID) {
      this.putMDC(REQUESTID, requestID);
   }

   public void putSessionID(final String sessionID) {
      this.putMDC(SESSIONID, sessionID);
   }

   public void putTransactionID(final String transactionID) {
      this.putMDC(TRANSACTIONID, transactionID);
   }

   public String remove(final String key) {
      // Reads the value before removing it, so the caller gets back what was stored, or null when
      // the key was absent.
      final String oldValue = MDC.get(key);
      MDC.remove(key);
      return oldValue;
   }

   /**
    * Key-specific removals that return the previous identifier.
    */
   public String removeRequestId() {
      return remove(REQUESTID);
   }

   public String removeSessionId() {
      return remove(SESSIONID);
   }

   public String removeTransactionId() {
      return remove(TRANSACTIONID);
   }   
   
   public void trace(final String format, final Object arg) {
      // Returns early when TRACE is off, so no formatting work is done.
      if (!this.logger.isTraceEnabled()) {
         return;
      }
      // A lone Throwable goes to the SLF4J (String, Throwable) overload. It is then logged as the
      // event's exception, with format as the plain message, rather than printed into a
      // placeholder.
      if (arg instanceof Throwable) {
         this.trace(format, (Throwable) arg);
         return;
      }
      if (this.instanceofLAL) {
         // Formats the single argument here and passes FQCN so the location-aware logger reports
         // the caller rather than this wrapper; the marker is null and no throwable is attached.
         final String formattedMessage = MessageFormatter.format(format, arg).getMessage();
         ((LocationAwareLogger) this.logger).log(null, FQCN, LocationAwareLogger.TRACE_INT,
               formattedMessage, new Object[] { arg }, null);
      } else {
         // Plain loggers receive the unformatted pattern and argument.
         this.logger.trace(format, arg);
      }
   }
   
   public void trace(final String format, final Object arg1, final Object arg2) {
      if (!this.logger.isTraceEnabled()) {
         return;
      }
      // Packs both arguments into an array. Because Object[] is more specific than Object, the
      // call resolves to the varargs overload, where a Throwable in arg2 can become the event's
      // exception.
      final Object[] args = { arg1, arg2 };
      this.trace(format, args);
   }
   
   public void trace(final String format, final Object... argArray) {
      if (!this.logger.isTraceEnabled()) {
         return;
      }
      if (this.instanceofLAL) {
         // arrayFormat fills placeholders in order and returns a trailing Throwable that no
         // placeholder used as the tuple's throwable. For example, ("x={}", 5, ex) gives "x=5"
         // with ex attached.
         final FormattingTuple formattingTuple = MessageFormatter.arrayFormat(format, argArray);
         ((LocationAwareLogger) this.logger).log(null, FQCN, LocationAwareLogger.TRACE_INT,
               formattingTuple.getMessage(), argArray, formattingTuple.getThrowable());
      } else {
         // Without a location-aware logger, the array goes to the plain varargs trace call.
         this.logger.trace(format, argArray);
      }
   }
   
   public void trace(final Marker marker, final String format, final Object arg) {
      // Same steps as trace(String, Object), but the marker is used both for the enabled check and
      // in the event.
      if (!this.logger.isTraceEnabled(marker)) {
         return;
      }
      // A lone Throwable goes to the marker form of the (String, Throwable) overload.
      if (arg instanceof Throwable) {
         this.trace(marker, format, (Throwable) arg);
         return;
      }
      if (this.instanceofLAL) {
         final String formattedMessage = MessageFormatter.format(format, arg).getMessage();
         ((LocationAwareLogger) this.logger).log(marker, FQCN, LocationAwareLogger.TRACE_INT, formattedMessage,
               new Object[] { arg }, null);
      } else {
         this.logger.trace(marker, format, arg);
      }
   }
      
   /**
    * Marker form of the varargs trace; the marker reaches both the enabled check and the event.
    */
   public void trace(final Marker marker, final String format, final Object... argArray) {
      if (!this.logger.isTraceEnabled(marker)) {
         return;
      }
      if (this.instanceofLAL) {
         final FormattingTuple formattingTuple = MessageFormatter.arrayFormat(format, argArray);
         ((LocationAwareLogger) this.logger).log(marker, FQCN, LocationAwareLogger.TRACE_INT,
               formattingTuple.getMessage(), argArray, formattingTuple.getThrowable());
      } else {
         this.logger.trace(marker, format, argArray);
      }
   }

   /**
    * Same steps as trace(String, Object) at DEBUG: check the level, divert a lone Throwable, then
    * either format here for a location-aware logger or delegate.
    */
   public void debug(final String format, final Object arg) {
      if (!this.logger.isDebugEnabled()) {
         return;
      }
      if (arg instanceof Throwable) {
         this.debug(format, (Throwable) arg);
         return;
      }
      if (this.instanceofLAL) {
         final String formattedMessage = MessageFormatter.format(format, arg).getMessage();
         ((LocationAwareLogger) this.logger).log(null, FQCN, LocationAwareLogger.DEBUG_INT,
               formattedMessage, new Object[] { arg }, null);
      } else {
         this.logger.debug(format, arg);
      }
   }
   
   /**
    * Packs both arguments and resolves to debug(String, Object...), in the same way as the TRACE
    * form.
    */
   public void debug(final String format, final Object arg1, final Object arg2) {
      if (!this.logger.isDebugEnabled()) {
         return;
      }
      final Object[] args = { arg1, arg2 };
      this.debug(format, args);
   }
   
   /**
    * Varargs DEBUG form; a trailing Throwable that no placeholder uses becomes the event's
    * exception.
    */
   public void debug(final String format, final Object... argArray) {
      if (!this.logger.isDebugEnabled()) {
         return;
      }
      if (this.instanceofLAL) {
         final FormattingTuple formattingTuple = MessageFormatter.arrayFormat(format, argArray);
         ((LocationAwareLogger) this.logger).log(null, FQCN, LocationAwareLogger.DEBUG_INT,
               formattingTuple.getMessage(), argArray, formattingTuple.getThrowable());
      } else {
         this.logger.debug(format, argArray);
      }
   }
   
   /**
    * Marker form of debug(String, Object), passing the marker to both the check and the event.
    */
   public void debug(final Marker marker, final String format, final Object arg) {
      if (!this.logger.isDebugEnabled(marker)) {
         return;
      }
      if (arg instanceof Throwable) {
         this.debug(marker, format, (Throwable) arg);
         return;
      }
      if (this.instanceofLAL) {
         final String formattedMessage = MessageFormatter.format(format, arg).getMessage();
         ((LocationAwareLogger) this.logger).log(marker, FQCN, LocationAwareLogger.DEBUG_INT, formattedMessage,
               new Object[] { arg }, null);
      } else {
         this.logger.debug(marker, format, arg);
      }

   }
   
   /**
    * Marker varargs DEBUG form, formatted with arrayFormat when the logger is location-aware.
    */
   public void debug(final Marker marker, final String format, final Object... argArray) {
      if (!this.logger.isDebugEnabled(marker)) {
         return;
      }
      if (this.instanceofLAL) {
         final FormattingTuple formattingTuple = MessageFormatter.arrayFormat(format, argArray);
         ((LocationAwareLogger) this.logger).log(marker, FQCN, LocationAwareLogger.DEBUG_INT,
               formattingTuple.getMessage(), argArray, formattingTuple.getThrowable());
      } else {
         this.logger.debug(marker, format, argArray);
      }
   }

   /**
    * INFO counterpart of the single-argument methods: the enabled check, Throwable diversion and
    * formatting all follow the same order.
    */
   public void info(final String format, final Object arg) {
      if (!this.logger.isInfoEnabled()) {
         return;
      }
      if (arg instanceof Throwable) {
         this.info(format, (Throwable) arg);
         return;
      }
      if (this.instanceofLAL) {
         final String formattedMessage = MessageFormatter.format(format, arg).getMessage();
         ((LocationAwareLogger) this.logger).log(null, FQCN, LocationAwareLogger.INFO_INT,
               formattedMessage, new Object[] { arg }, null);
      } else {
         this.logger.info(format, arg);
      }
   }
   
   /**
    * Resolves to info(String, Object...) for the same overload reason as the TRACE form.
    */
   public void info(final String format, final Object arg1, final Object arg2) {
      if (!this.logger.isInfoEnabled()) {
         return;
      }
      final Object[] args = { arg1, arg2 };
      this.info(format, args);
   }
   
   /**
    * Varargs INFO form; the message and any trailing Throwable come from arrayFormat.
    */
   public void info(final String format, final Object... argArray) {
      if (!this.logger.isInfoEnabled()) {
         return;
      }
      if (this.instanceofLAL) {
         final FormattingTuple formattingTuple = MessageFormatter.arrayFormat(format, argArray);
         ((LocationAwareLogger) this.logger).log(null, FQCN, LocationAwareLogger.INFO_INT,
               formattingTuple.getMessage(), argArray, formattingTuple.getThrowable());
      } else {
         this.logger.info(format, argArray);
      }
   }
   
   /**
    * Marker form of info(String, Object).
    */
   public void info(final Marker marker, final String format, final Object arg) {
      if (!this.logger.isInfoEnabled(marker)) {
         return;
      }
      if (arg instanceof Throwable) {
         this.info(marker, format, (Throwable) arg);
         return;
      }
      if (this.instanceofLAL) {
         final String formattedMessage = MessageFormatter.format(format, arg).getMessage();
         ((LocationAwareLogger) this.logger).log(marker, FQCN, LocationAwareLogger.INFO_INT, formattedMessage,
               new Object[] { arg }, null);
      } else {
         this.logger.info(marker, format, arg);
      }

   }
   
   /**
    * Marker varargs INFO form.
    */
   public void info(final Marker marker, final String format, final Object... argArray) {
      if (!this.logger.isInfoEnabled(marker)) {
         return;
      }
      if (this.instanceofLAL) {
         final FormattingTuple formattingTuple = MessageFormatter.arrayFormat(format, argArray);
         ((LocationAwareLogger) this.logger).log(marker, FQCN, LocationAwareLogger.INFO_INT,
               formattingTuple.getMessage(), argArray, formattingTuple.getThrowable());
      } else {
         this.logger.info(marker, format, argArray);
      }
   }
   
   /**
    * WARN counterpart of the single-argument methods, with the same early return when the level is
    * off.
    */
   public void warn(final String format, final Object arg) {
      if (!this.logger.isWarnEnabled()) {
         return;
      }
      if (arg instanceof Throwable) {
         this.warn(format, (Throwable) arg);
         return;
      }
      if (this.instanceofLAL) {
         final String formattedMessage = MessageFormatter.format(format, arg).getMessage();
         ((LocationAwareLogger) this.logger).log(null, FQCN, LocationAwareLogger.WARN_INT,
               formattedMessage, new Object[] { arg }, null);
      } else {
         this.logger.warn(format, arg);
      }
   }
   
   /**
    * Both arguments travel as one array into warn(String, Object...).
    */
   public void warn(final String format, final Object arg1, final Object arg2) {
      if (!this.logger.isWarnEnabled()) {
         return;
      }
      final Object[] args = { arg1, arg2 };
      this.warn(format, args);
   }
   
   /**
    * Varargs WARN form; a trailing unused Throwable is attached as the exception.
    */
   public void warn(final String format, final Object... argArray) {
      if (!this.logger.isWarnEnabled()) {
         return;
      }
      if (this.instanceofLAL) {
         final FormattingTuple formattingTuple = MessageFormatter.arrayFormat(format, argArray);
         ((LocationAwareLogger) this.logger).log(null, FQCN, LocationAwareLogger.WARN_INT,
               formattingTuple.getMessage(), argArray, formattingTuple.getThrowable());
      } else {
         this.logger.warn(format, argArray);
      }
   }
   
   /**
    * Marker form of warn(String, Object).
    */
   public void warn(final Marker marker, final String format, final Object arg) {
      if (!this.logger.isWarnEnabled(marker)) {
         return;
      }
      if (arg instanceof Throwable) {
         this.warn(marker, format, (Throwable) arg);
         return;
      }
      if (this.instanceofLAL) {
         final String formattedMessage = MessageFormatter.format(format, arg).getMessage();
         ((LocationAwareLogger) this.logger).log(marker, FQCN, LocationAwareLogger.WARN_INT, formattedMessage,
               new Object[] { arg }, null);
      } else {
         this.logger.warn(marker, format, arg);
      }

   }
   
   /**
    * Marker varargs WARN form.
    */
   public void warn(final Marker marker, final String format, final Object... argArray) {
      if (!this.logger.isWarnEnabled(marker)) {
         return;
      }
      if (this.instanceofLAL) {
         final FormattingTuple formattingTuple = MessageFormatter.arrayFormat(format, argArray);
         ((LocationAwareLogger) this.logger).log(marker, FQCN, LocationAwareLogger.WARN_INT,
               formattingTuple.getMessage(), argArray, formattingTuple.getThrowable());
      } else {
         this.logger.warn(marker, format, argArray);
      }
   }
   
   /**
    * ERROR counterpart of the single-argument methods; a lone Throwable goes to error(String,
    * Throwable).
    */
   public void error(final String format, final Object arg) {
      if (!this.logger.isErrorEnabled()) {
         return;
      }
      if (arg instanceof Throwable) {
         this.error(format, (Throwable) arg);
         return;
      }
      if (this.instanceofLAL) {
         final String formattedMessage = MessageFormatter.format(format, arg).getMessage();
         ((LocationAwareLogger) this.logger).log(null, FQCN, LocationAwareLogger.ERROR_INT,
               formattedMessage, new Object[] { arg }, null);
      } else {
         this.logger.error(format, arg);
      }
   }
   
   /**
    * Both arguments travel as one array into error(String, Object...).
    */
   public void error(final String format, final Object arg1, final Object arg2) {
      if (!this.logger.isErrorEnabled()) {
         return;
      }
      final Object[] args = { arg1, arg2 };
      this.error(format, args);
   }

   /**
    * Varargs ERROR form, formatted here only for a location-aware logger.
    */
   public void error(final String format, final Object... argArray) {
      if (!this.logger.isErrorEnabled()) {
         return;
      }
      if (this.instanceofLAL) {
         final FormattingTuple formattingTuple = MessageFormatter.arrayFormat(format, argArray);
         ((LocationAwareLogger) this.logger).log(null, FQCN, LocationAwareLogger.ERROR_INT,
               formattingTuple.getMessage(), argArray, formattingTuple.getThrowable());
      } else {
         this.logger.error(format, argArray);
      }
   }

   /**
    * Marker form of error(String, Object).
    */
   public void error(final Marker marker, final String format, final Object arg) {
      if (!this.logger.isErrorEnabled(marker)) {
         return;
      }
      if (arg instanceof Throwable) {
         this.error(marker, format, (Throwable) arg);
         return;
      }
      if (this.instanceofLAL) {
         final String formattedMessage = MessageFormatter.format(format, arg).getMessage();
         ((LocationAwareLogger) this.logger).log(marker, FQCN, LocationAwareLogger.ERROR_INT, formattedMessage,
               new Object[] { arg }, null);
      } else {
         this.logger.error(marker, format, arg);
      }

   }

   /**
    * Marker varargs ERROR form; the marker is passed both to the check and to the event.
    */
   public void error(final Marker marker, final String format, final Object... argArray) {
      if (!this.logger.isErrorEnabled(marker)) {
         return;
      }
      if (this.instanceofLAL) {
         final FormattingTuple formattingTuple = MessageFormatter.arrayFormat(format, argArray);
         ((LocationAwareLogger) this.logger).log(marker, FQCN, LocationAwareLogger.ERROR_INT,
               formattingTuple.getMessage(), argArray, formattingTuple.getThrowable());
      } else {
         this.logger.error(marker, format, argArray);
      }
   }
}
