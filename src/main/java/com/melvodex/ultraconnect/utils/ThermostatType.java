/*
 * One fixed list of thermostat kinds, each with an int and a string. The int is unique per type
 * and is used as the request code, so a result can be matched to its type. The declaration order
 * is also the order of the tests' switch array, Fixtures.THERMOSTAT_SWITCHES.
 */
package com.melvodex.ultraconnect.utils;

/**
 * The third-party thermostats a site can use. The int value is the request code of the type's
 * registration; the string value is what site_tb.ctsEnabledThermostat stores.
 */
public enum ThermostatType {
  /**
   * The values run from 1 to 6 in declaration order. Reordering the constants would shift the
   * index that the tests use for each switch.
   */
  CARRIER(1, "carrier"),
  BRYANT(2, "bryant"),
  ECOBEE(3, "ecobee"),
  INFINITY(4, "infinity"),
  EVOLUTION(5, "evolution"),
  COR_5C_7C(6, "cor5c7c");

  private final int intValue;
  private final String stringValue;

  ThermostatType(int intValue, String stringValue) {
    this.intValue = intValue;
    this.stringValue = stringValue;
  }

  public int getIntValue() {
    return intValue;
  }

  public String getStringValue() {
    return stringValue;
  }
}
