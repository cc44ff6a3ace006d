/*
 * Gates report creation on the license: a report descriptor's capability id is mapped to one of
 * five Report features, and that feature's isAllowed decides. Both create methods call
 * checkAllowed before ReportFactory builds anything, so a refused report is never constructed.
 */
package com.lanreren.app.license;

import com.lanreren.app.error.ReqException;
import com.lanreren.report.common.ReportContext;
import com.lanreren.report.common.ReportDescriptor;
import com.lanreren.report.common.ReportFactory;
import com.lanreren.report.common.ReportInterface;
import com.lanreren.shared.RuntimeError;

import java.io.File;

import org.jspecify.annotations.NonNull;

public final class ReportFeatureMapper
{
  private ReportFeatureMapper()
  {

  }

  public static boolean isAllowed(ReportDescriptor reportDescriptor)
  {
    // Unknown capability ids are quietly refused here, whereas checkAllowed throws for them.
    LanrerenFeature feature = getFeatureOrNull(reportDescriptor.getCapabilityId());
    if (feature != null)
    {
      return feature.isAllowed();
    }
    return false;
  }

  public static ReportInterface create(String reportId, @NonNull ReportContext context)
  {
    ReportFactory factory = ReportFactory.instance();
    checkAllowed(factory.getReportDescriptor(reportId));
    return factory.create(reportId, context);
  }

  public static ReportInterface create(String reportId, @NonNull ReportContext context, File reportFile)
  {
    ReportFactory factory = ReportFactory.instance();
    checkAllowed(factory.getReportDescriptor(reportId));
    return factory.create(reportId, context, reportFile);
  }

  public static void checkAllowed(ReportDescriptor desc)
  {
    String capabilityId = desc.getCapabilityId();
    LanrerenFeature feature = getFeatureOrNull(capabilityId);
    if (feature == null)
    {
      throw new IllegalArgumentException("Unknown report capability: " + capabilityId);
    }

    if (!feature.isAllowed())
    {
      // The ReqException cause carries E14 with an empty message.
      throw new IllegalStateException("Report not allowed by license: " + desc.getId() + " (" + desc.getCapabilityId() + ")", new ReqException(RuntimeError.E14, ""));
    }
  }

  public static LanrerenFeature getFeatureOrNull(String capabilityId)
  {
    // A null capability id makes the string switch throw NullPointerException. Customize and
    // Import features are never returned.
    return switch (capabilityId)
    {
      case "ReportReadableExport" -> LanrerenFeature.ReportReadableExport;
      case "ReportFormalDocument" -> LanrerenFeature.ReportFormalDocument;
      case "ReportMachineExchange" -> LanrerenFeature.ReportMachineExchange;
      case "ReportAdvancedAnalysis" -> LanrerenFeature.ReportAdvancedAnalysis;
      case "ReportDeveloperIntegration" -> LanrerenFeature.ReportDeveloperIntegration;
      default -> null;
    };
  }
}
