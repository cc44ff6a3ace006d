/*
 * Lists the licensable features and decides, for each one, whether the current license type
 * permits it. The decision looks up the license type's ordinal in a table of eight flags kept for
 * each feature.
 */
package com.lanreren.app.license;

public enum LanrerenFeature
{
  CustomizeChecks,
  CustomizeTags,
  CustomizeReports,
  CustomizeFilters,
  ReportReadableExport,
  ReportFormalDocument,
  ReportMachineExchange,
  ReportAdvancedAnalysis,
  ReportDeveloperIntegration,
  CommandLine,
  Support,
  WebLock,
  Check,
  SemanticPairAnalysisBudget,
  ImportTicketing,
  ImportWord,
  ImportExcel,
  ImportGdoc,
  ImportOdt,
  ImportPdf,
  ImportPowerpoint,
  ImportSourceCode,
  ImportText,
  ImportMarkdown,
  ImportDbXlsx,
  ;

  public static final int FREE_REQUIREMENT_LIMIT = 250;

  public final boolean isAllowed()
  {
    // Indexed by the ordinal of the current license type.
    int kt = LicenseManager.instance().getLicenseType().ordinal();
    // There is one flag for each license-type ordinal from 0 to 7, and all start as permitted
    // until the switch below clears some. Features with no case stay allowed for all eight
    // ordinals.
    final int[] f =
        {
            1, 1, 1, 1, 1, 1, 1, 1,
        };

    switch (this)
    {
      case ReportMachineExchange:
        f[0] = 0;
        f[2] = 0;
        f[3] = 0;
        f[4] = 0;
        f[6] = 0;
        break;
      case ReportAdvancedAnalysis:
        f[0] = 0;
        f[3] = 0;
        f[6] = 0;
        break;
      case ReportDeveloperIntegration:
        f[0] = 0;
        f[3] = 0;
        f[6] = 0;
        break;
      case CommandLine:
        f[0] = 0;
        f[2] = 0;
        f[3] = 0;
        f[4] = 0;
        f[6] = 0;
        break;
      case Support:
        f[0] = 0;
        f[3] = 0;
        f[6] = 0;
        break;
      case ImportTicketing:
        f[0] = 0;
        f[2] = 0;
        f[3] = 0;
        f[6] = 0;
    }

    // Ordinals 8 and above are always refused. For example, CommandLine clears index 2, so ordinal
    // 2 gives false while ordinal 1 gives true.
    if (kt < f.length && f[kt] != 0)
    {
      return true;
    }
    return false;
  }

  public static boolean isAllowed(String feature)
  {
    // Enum.valueOf throws IllegalArgumentException for a name that matches no constant, and
    // NullPointerException for null.
    return LanrerenFeature.valueOf(feature).isAllowed();
  }
}
