package com.lanreren.app;

import com.privilix.sglde.MachineIdentity;
import com.lanreren.app.error.ReqException;
import com.lanreren.app.i18n.I18N;
import com.lanreren.app.license.LanrerenFeature;
import com.lanreren.shared.ApplicationInfo;
import com.lanreren.shared.RuntimeError;

import java.util.List;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/// Single point of implementation of the application information API.
@NullMarked
public class ApplicationInfoImpl implements ApplicationInfo
{
  // --------------------------------------------------------------------------
  /// Simple initialization on demand holder pattern. No synchronization needed.
  private static final class SingletonHolder
  {
    /**
     * Built on the first call to singleton(). JVM class initialization guarantees a single
     * instance without locking.
     */
    private static final ApplicationInfoImpl INSTANCE = new ApplicationInfoImpl();
  }

  // --------------------------------------------------------------------------
  /// Get the one and only (singleton) instance.
  /// @return The one and only (singleton) instance.
  public static ApplicationInfoImpl singleton()
  {
    return SingletonHolder.INSTANCE;
  }

  // --------------------------------------------------------------------------------------
  /**
  * Get the application version
  * @return The application version
  */
  public static String runtimeGetApplicationVersion()
  {
    return singleton().getApplicationVersion();
  }

  // --------------------------------------------------------------------------------------
  /**
  * Get the application name
  * @return The application name
  */
  public static String runtimeGetApplicationName()
  {
    return singleton().getApplicationName();
  }

  // --------------------------------------------------------------------------------------
  /**
  * Get the application name and version
  * @return The application name and version
  */
  public static String runtimeGetApplicationNameAndVersion()
  {
    // The left operand is already a String, so the char is appended as a space rather than added
    // numerically.
    return singleton().getApplicationName() + ' ' + singleton().getApplicationVersion();
  }

  /**
  * True if the report should be displayed to the user
  */
  private boolean openReport = false;

  /**
   * This is a plain, unsynchronized write. Readers on other threads are only guaranteed to see it
   * through some other happens-before ordering.
   */
  public static void runtimeSetOpenReport(boolean pOpen)
  {
    singleton().openReport = pOpen;
  }

  @Override
  public String getApplicationVersion()
  {
    return VersionChecker.getInstance().getLocalVersion();
  }

  @Override
  public String getApplicationName()
  {
    return Constants.APP_NAME;
  }

  @Override
  public boolean isFeatureAllowed(String pFeatureId)
  {
    return LanrerenFeature.isAllowed(pFeatureId);
  }

  @Override
  public @Nullable String getHardwarePrint()
  {
    return MachineIdentity.getInstance().getHardwarePrint();
  }

  /**
   * Each preference read goes to the AppPreferences singleton on every call; nothing is cached in
   * this class.
   */
  @Override
  public boolean getBoolean(String pID)
  {
    return AppPreferences.getInstance().getBoolean(pID);
  }

  @Override
  public int getInt(String pID)
  {
    return AppPreferences.getInstance().getInt(pID);
  }

  @Override
  public @Nullable String getString(String pID)
  {
    return AppPreferences.getInstance().getString(pID);
  }

  @Override
  public @NonNull List<@NonNull String> getKeyList(@Nullable String pID)
  {
    return AppPreferences.getInstance().getKeyList(pID);
  }

  @Override
  public boolean shallOpenReport()
  {
    return openReport;
  }

  @Override
  public String translate(String pTextKey)
  {
    return I18N.of(pTextKey);
  }

  @Override
  public void throwError(RuntimeError pError, String @NonNull... pArgs) throws Exception
  {
    throw new ReqException(pError, pArgs);
  }

  @Override
  public String getApplicationLicence()
  {
    // The licence text is a translation key, so it follows the locale in effect.
    return I18N.of("REPORT_DATA1");
  }

  @Override
  public String getApplicationUrl()
  {
    return Constants.URL_REQCHKECKER_WEBSITE;
  }
}
