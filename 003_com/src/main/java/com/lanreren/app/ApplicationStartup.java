/*
 * Prepares the process before any real work starts. `configureLog` rebuilds the logback context
 * from a bundled configuration and routes `java.util.logging` through SLF4J. `initialize` checks
 * machine identity, applies the forced locale and the statistics opt-out, runs the license check,
 * and only then loads the project property definitions. `logStartInformation` writes the memory
 * figures, system properties and arguments to the log. The three methods share nothing except the
 * static logger.
 */
package com.lanreren.app;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.privilix.sglde.MachineIdentity;
import com.lanreren.SessionLogRetention;
import com.lanreren.app.error.ReqException;
import com.lanreren.app.license.LicenseManager;
import com.lanreren.shared.RuntimeError;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;
import java.util.logging.Level;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

/// Runtime bootstrap shared by the graphical startup and the headless command-line mode.
///
/// The class centralizes the startup sequence: machine identification, logging, language selection, statistics
/// preference, license verification and static initialization of project properties.
@NullMarked
public final class ApplicationStartup
{
  /// Logger.
  private static Logger logger = Objects.requireNonNull(LoggerFactory.getLogger(ApplicationStartup.class));

  private ApplicationStartup()
  {
  }

  /// Applies the runtime preconditions and returns whether the core license permits continuing.
  ///
  /// @return true when the application may continue.
  public static boolean initialize(boolean pDebugEnabled, @Nullable Locale pForcedLanguage, boolean pDisableStatistics)
      throws ReqException, ClassNotFoundException
  {
    // A null feature mode selects the `onStart(pDebugEnabled)` license path in the overload below.
    return initialize(pDebugEnabled, pForcedLanguage, pDisableStatistics, null);
  }

  /// Applies runtime preconditions, starting with the given license when one is supplied.
  public static boolean initialize(boolean pDebugEnabled, @Nullable Locale pForcedLanguage, boolean pDisableStatistics,
      @Nullable String pRequestedFeatureMode)
      throws ReqException, ClassNotFoundException
  {
    // Machine identity is checked first, so a failure here throws E25 before the locale,
    // preferences or license state are touched.
    if (!MachineIdentity.isAvailable())
    {
      throw new ReqException(RuntimeError.E25, "");
    }

    if (pForcedLanguage != null)
    {
      // `Locale.setDefault` changes the default for the whole JVM, so every later locale-sensitive
      // lookup uses the forced language.
      Locale.setDefault(pForcedLanguage);
      logger.info("Language : Force {}", pForcedLanguage);
    }
    else
    {
      logger.info("Language : Default language");
    }

    if (pDisableStatistics)
    {
      // The opt-out is written to preferences before the license check, so it stays in effect even
      // when `initialize` returns false.
      AppPreferences.getInstance().setStatisticsEnabled(false);
      logger.info("Option : force no statistics");
    }

    final LicenseManager lLicenseManager = LicenseManager.instance();
    // A null mode runs the regular start check; otherwise the given mode is passed to
    // `startWithLicense`. A false result returns before `ProjectProperties` is loaded.
    if (!(pRequestedFeatureMode == null ? lLicenseManager.onStart(pDebugEnabled) : lLicenseManager.startWithLicense(pRequestedFeatureMode)))
    {
      return false;
    }

    // `Class.forName` with the default initialization runs the static initializers of
    // `ProjectProperties`, and it happens only once the license check has succeeded.
    Class.forName(ProjectProperties.class.getName()); // Static initialization of project properties.
    return true;
  }

  /// Configures logback and JUL bridging.
  public static void configureLog(boolean pDebugEnabled) throws JoranException
  {
    // `lContext` is final and is assigned on exactly one of the two paths below.
    final LoggerContext lContext;
    // Opens the diagnostic session; when that fails, logging is only reset.
    try
    {
      // The object is created only for the side effects of its constructor and is then discarded.
      new SessionLogRetention();
    }
    catch (final IOException | RuntimeException pException)
    {
      // On failure the context is still reset but no configuration is loaded, so the configured
      // appenders are gone and the cause goes to standard error instead.
      lContext = (LoggerContext) LoggerFactory.getILoggerFactory();
      lContext.reset();
      System.err.println("Diagnostic session unavailable: " + pException.getMessage()); //NOSONAR - diagnostics precede the logging backend.
      return;
    }

    lContext = (LoggerContext) LoggerFactory.getILoggerFactory();
    lContext.reset();

    final JoranConfigurator lLogbackConfigurator = new JoranConfigurator();
    lLogbackConfigurator.setContext(lContext);

    final String lLogFileConfigName = pDebugEnabled ? "/logback_debug.xml" : "/logback_info.xml";
    // `requireNonNull` turns a missing configuration resource into a `NullPointerException` rather
    // than a `JoranException`.
    lLogbackConfigurator.doConfigure(Objects.requireNonNull(ApplicationStartup.class.getResourceAsStream(lLogFileConfigName)));

    // The existing root JUL handlers are removed first so that JUL records are not written both by
    // them and through the bridge. The `isInstalled` guard keeps repeated calls from adding a
    // second bridge handler.
    SLF4JBridgeHandler.removeHandlersForRootLogger();
    if (!SLF4JBridgeHandler.isInstalled())
    {
      SLF4JBridgeHandler.install();
    }
    // The JUL root level filters records before they reach the bridge, so `Level.ALL` is needed
    // for fine-grained JUL output to reach logback in debug mode.
    java.util.logging.Logger.getLogger("").setLevel(pDebugEnabled ? Level.ALL : Level.INFO);
  }

  /// Records execution diagnostics.
  public static void logStartInformation(String[] pParams)
  {
    logger.info("");
    logger.info("*** LANREREN SESSION ***");
    logger.info("");
    final String lLibraryPath = System.getProperty("java.library.path");
    logger.info("java.library.path: {}", lLibraryPath);

    final Runtime lRuntime = Runtime.getRuntime();
    final long lTotalMemory = lRuntime.totalMemory();
    final long lMaxMemory = lRuntime.maxMemory();
    final long lFreeMemory = lRuntime.freeMemory();
    // 1.048576E06 is 1024 × 1024, so the division converts bytes to MiB as a double; for example,
    // 268435456 logs as 256.0.
    logger.info("Total Memory: {} ({} MiB)", lTotalMemory, lTotalMemory / 1.048576E06);
    logger.info("Max Memory: {} ({} MiB)", lMaxMemory, lMaxMemory / 1.048576E06);
    logger.info("Free Memory: {} ({} MiB)", lFreeMemory, lFreeMemory / 1.048576E06);

    // Every system property is logged, so `java.home` and `os.name` below appear twice.
    for (final Object lSystemProperty : System.getProperties().keySet())
    {
      logger.info("{} : {}", lSystemProperty, System.getProperty(lSystemProperty.toString()));
    }

    logger.info("java.home : {}", System.getProperty("java.home"));
    logger.info("os.name : {}", System.getProperty("os.name"));

    // Argument indexes start at 0, and the arguments are logged at debug level only.
    for (int lParamIndex = 0; lParamIndex < pParams.length; lParamIndex++)
    {
      logger.debug("Command line argument #{}={}", lParamIndex, pParams[lParamIndex]);
    }

    if (pParams.length == 0)
    {
      logger.debug("Command line argument: none");
    }
  }
}
