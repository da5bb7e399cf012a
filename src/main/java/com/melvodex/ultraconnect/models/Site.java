/*
 * In-memory form of a site row, filled and saved by TableSite. Its checks treat an empty string
 * the same as null, because switching a thermostat off stores "" rather than clearing the column.
 */
package com.melvodex.ultraconnect.models;

import android.text.TextUtils;

/**
 * A stored site: its row id in site_tb and its third-party thermostat (cts) fields.
 */
public class Site {
  /**
   * Final; it is the key update() writes back under, so a Site always saves to the row it was made
   * for.
   */
  private final long id;
  private String ctsAccessToken;
  private String ctsRefreshToken;
  /**
   * Seconds, as given by the sign-in response; 0 when none is stored.
   */
  private double ctsTokenExpiresIn;
  private String ctsEnabledThermostat;
  private String ctsUserName;

  public Site(long id) {
    this.id = id;
  }

  public long getId() {
    return id;
  }

  /**
   * True for any non-empty value, including the table default; "" and null both give false.
   */
  public boolean isAnyThermostatEnabled() {
    return !TextUtils.isEmpty(ctsEnabledThermostat);
  }

  public boolean isAccessTokenAvailable() {
    // Same rule as above: a token of "" counts as no token.
    return !TextUtils.isEmpty(ctsAccessToken);
  }

  /**
   * True when the given ThermostatType string value is the site's enabled thermostat.
   */
  public boolean isEnabledGivenThermostat(String thermostatType) {
    // Called on the argument, so a null argument throws; a null field simply gives false. For
    // example, "ecobee" against a stored "" is false.
    return thermostatType.equals(ctsEnabledThermostat);
  }

  public String getCtsAccessToken() {
    return ctsAccessToken;
  }

  public void setCtsAccessToken(String ctsAccessToken) {
    this.ctsAccessToken = ctsAccessToken;
  }

  public String getCtsRefreshToken() {
    return ctsRefreshToken;
  }

  public void setCtsRefreshToken(String ctsRefreshToken) {
    this.ctsRefreshToken = ctsRefreshToken;
  }

  public double getCtsTokenExpiresIn() {
    return ctsTokenExpiresIn;
  }

  public void setCtsTokenExpiresIn(double ctsTokenExpiresIn) {
    this.ctsTokenExpiresIn = ctsTokenExpiresIn;
  }

  public String getCtsEnabledThermostat() {
    return ctsEnabledThermostat;
  }

  public void setCtsEnabledThermostat(String ctsEnabledThermostat) {
    this.ctsEnabledThermostat = ctsEnabledThermostat;
  }

  public String getCtsUserName() {
    return ctsUserName;
  }

  public void setCtsUserName(String ctsUserName) {
    this.ctsUserName = ctsUserName;
  }
}
