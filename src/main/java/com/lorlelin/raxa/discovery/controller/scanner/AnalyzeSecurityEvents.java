/*
 * Builds a plain-text report from an array of security events, scoring each event's object against
 * a pattern collection before printing it.
 */
package com.lorlelin.raxa.discovery.controller.scanner;

import com.lorlelin.raxa.discovery.model.PatternCollection;

public class AnalyzeSecurityEvents {

    /** Scores each event's object against the patterns and returns a textual summary. */
    public static String analyzeChanges(SecurityEvent pEvents[],
            PatternCollection pPatterns) {
        if ((pEvents == null) || (pEvents.length == 0)) {
            return "No Events to Analyze\n---------------------\n";
        }
        // Each event is scored before toString runs, so every report line reflects the score just
        // computed.
        StringBuffer sb = new StringBuffer("Results\n---------\n");
        for (SecurityEvent element : pEvents) {
            element.scoreObjectSensitivity(pPatterns);
            sb.append("\t" + element.toString() + "\n");
        }
        return sb.toString();
    }

}
