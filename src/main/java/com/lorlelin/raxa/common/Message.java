/*
 * Progress messages, each rendered to text by get, which may take arguments.
 */
package com.lorlelin.raxa.common;

public enum  Message {
  CALIBRATING, SCANNING, COUNTING_OBJECTS, SCORING_SENSITIVITY, SAVING_SCHEMA, NO_OBJECTS_TO_SCAN, REMOVING_PREVIOUS_SCORES, SECURITY_SCANNING, SIZING;
  /**
   * COUNTING_OBJECTS, SIZING and SCANNING read args[0] without a check, so they need a non-empty
   * array; through get(message) they fail on null. SECURITY_SCANNING falls back to a fixed text
   * when no argument is given. Example: SCANNING with {"T1"} gives "Scanning T1".
   */
  public static String get(Message message, String[] args) {
    switch (message) {
      case CALIBRATING: return "Calibrating";
      case COUNTING_OBJECTS: return new StringBuilder("Est. # of objects to scan ").append(args[0]).toString();
      case SIZING: return new StringBuilder("Sizing ").append(args[0]).toString();
      case SCANNING: return new StringBuilder("Scanning ").append(args[0]).toString();
      case SCORING_SENSITIVITY:  return "Scoring sensitivity";
      case SECURITY_SCANNING:  
        if (args == null || args.length == 0) {
          return "Start Security Scanning";
        }
        return new StringBuilder("Security Scanning ").append(args[0]).toString();
      case SAVING_SCHEMA:  return "Saving schema";
      case NO_OBJECTS_TO_SCAN: return "No modified objects to scan";
      case REMOVING_PREVIOUS_SCORES: return "Removing previous scores";
      // Reached only by a constant without a case; the nine current constants all have one.
      default: throw new RuntimeException("Invalid message");
    }
  }
  public static String get(Message message) {
    return get(message, null);
  }
}
