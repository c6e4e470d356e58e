/*
 * Holds a dashboard response: an AciveGroups array, version info objects for each platform and a
 * companyLocationTracking string, all plain mutable fields with no validation.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class DashBoardMainPojo
{
  private AciveGroups[] aciveGroups;

  private AndroidAppVersionInfo android_app_version_info;

  private String companyLocationTracking;

  private IosAppVersionInfo ios_app_version_info;

  /**
   * Returns the stored array itself, so writes to its elements change this object.
   */
  public AciveGroups[] getAciveGroups ()
  {
    return aciveGroups;
  }

  public AndroidAppVersionInfo getAndroid_app_version_info ()
  {
    return android_app_version_info;
  }

  public String getCompanyLocationTracking ()
  {
    return companyLocationTracking;
  }

  public IosAppVersionInfo getIos_app_version_info ()
  {
    return ios_app_version_info;
  }

  public void setAciveGroups (AciveGroups[] aciveGroups)
  {
    this.aciveGroups = aciveGroups;
  }

  public void setAndroid_app_version_info (AndroidAppVersionInfo android_app_version_info)
  {
    this.android_app_version_info = android_app_version_info;
  }

  public void setCompanyLocationTracking (String companyLocationTracking)
  {
    this.companyLocationTracking = companyLocationTracking;
  }

  public void setIos_app_version_info (IosAppVersionInfo ios_app_version_info)
  {
    this.ios_app_version_info = ios_app_version_info;
  }

  @NotNull
  @Override
  public String toString()
  {
    // The array is concatenated directly, so it prints as its type and hash code rather than its
    // elements; the version info objects print through their toString.
    return "ClassPojo [aciveGroups = "+aciveGroups+", android_app_version_info = "+android_app_version_info+", companyLocationTracking = "+companyLocationTracking+", allDynamicSurveyData =  ios_app_version_info = "+ios_app_version_info+"]";
  }
}
