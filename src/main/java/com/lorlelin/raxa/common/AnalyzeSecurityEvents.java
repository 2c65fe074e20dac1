/*
 * Builds a small weighted graph of personal-information patterns and scores security events
 * against it. summarizeChanges builds a fresh standard collection and passes it to analyzeChanges,
 * which scores every event. It then lists every event under a Changes header. getStandardPatterns
 * links metadata patterns to each other and to one category, then registers only the metadata
 * patterns in the caller's collection.
 */
package com.lorlelin.raxa.common;

public class AnalyzeSecurityEvents {
  /**
   * A null or empty array returns the No Changes header alone. Otherwise each event becomes one
   * tab-indented line built from its toString.
   */
  public static String summarizeChanges(
    SecurityEvent[] pEvents)
  throws Exception {
    if (pEvents == null || pEvents.length == 0) {
      return "No Changes\n------------\n";
    }
    // Called only so each event is scored before it is listed; the report string it returns is
    // dropped.
    analyzeChanges(pEvents,getStandardPatterns(new PatternCollection()));
    StringBuffer sb = new StringBuffer("Changes\n---------\n");
    for (int i =  0; i < pEvents.length; i++) {
      sb.append(new StringBuilder("\t").append(pEvents[i].toString()).append("\n").toString());      
    }
    return sb.toString();
  }

  /**
   * Events are scored and rendered in array order, so a null element stops the loop with a
   * NullPointerException.
   */
  public static String analyzeChanges(
    SecurityEvent[] pEvents,PatternCollection pPatterns) {
    if (pEvents == null || pEvents.length == 0) {
      return "No Events to Analyze\n---------------------\n";
    }
    StringBuffer sb = new StringBuffer("Results\n---------\n");
    for (int i =  0; i < pEvents.length; i++) {
      pEvents[i].scoreObjectSensitivity(pPatterns);
      sb.append(new StringBuilder("\t").append(pEvents[i].toString()).append("\n").toString());      
    }
    return sb.toString();
  }
  
  /**
   * Adds to and returns the same collection it was given, creating new pattern objects on each
   * call; connect is what can throw.
   */
  public static PatternCollection getStandardPatterns(PatternCollection pPatternCollection) 
    throws Exception {
    
    //These patterns are hierarchical. 
    
      //Category
      Category personalInfo 
        = new Category("Personal Information");

      //DataPattern SSN
      DataPattern ssnData = new DataPattern("SSN",
        "SSN data expression", "",
        Pattern.NUMERIC + Pattern.STRING + Pattern.DATA);


      //MetadataPattern SSN
      MetadataPattern ssnMD = new MetadataPattern("SSN",
        "SSN metadata search", 
        "SSN|Social Security Number", 
        Pattern.METADATA,
        ssnData);

      //DataPattern DOB
      DataPattern dobData = new DataPattern("DOB",
          "DOB data search",
          "",
          Pattern.DATA + Pattern.TIMESTAMP);

      //MetadataPattern DOB
      MetadataPattern dobMD = new MetadataPattern("DOB",
        "DOB metadata search", 
        "DOB|Date of Birth|Birth Date|BirthDate|Year of Birth|YOB", 
        Pattern.METADATA,
        dobData);
            
      //MetadataPattern First Name
      MetadataPattern firstNameMD = new MetadataPattern("First Name",
        "First name metadata search", 
        "FRST_NAME|NAME|FIRST_NAME|FIRSTNAME|FRST_NM", 
        Pattern.METADATA,
        null);
            
      //MetadataPattern Last Name
      MetadataPattern lastNameMD = new MetadataPattern("Last Name",
        "Last name metadata search", 
        "LST_NAME|LAST_NAME|LASTNAME|SURNAME|LST_NM", 
        Pattern.METADATA,
        null);
            
      //MetadataPattern Middle Name
      MetadataPattern middleNameMD = new MetadataPattern("Middle Name",
        "Middle name metadata search", 
        "MDL_NAME|MIDDLE_NAME|MIDDLE_INITIAL|MDL_INIT|MIDDLENAME|MDL_NM", 
        Pattern.METADATA,
        null);
            
      // Pattern-to-pattern links, each carrying a weight constant; the name patterns link among
      // themselves, and SSN links to last name and DOB to SSN.
      firstNameMD.connect(lastNameMD,Pattern.MEDIUM_SCORE);
      firstNameMD.connect(middleNameMD,Pattern.LOW_SCORE);
      middleNameMD.connect(lastNameMD,Pattern.LOW_SCORE);
      ssnMD.connect(lastNameMD,Pattern.HIGH_SCORE);
      dobMD.connect(ssnMD,Pattern.MEDIUM_SCORE);
      
      // Category.connect records the weighted link and then calls connect back on the pattern, so
      // every pattern here also gets a link to the category.
      personalInfo.connect(firstNameMD,Pattern.LOW_SCORE);
      personalInfo.connect(lastNameMD,Pattern.MEDIUM_SCORE);
      personalInfo.connect(middleNameMD,Pattern.LOW_SCORE);
      personalInfo.connect(ssnData,Pattern.HIGH_SCORE);
      personalInfo.connect(ssnMD,Pattern.HIGH_SCORE);
      personalInfo.connect(dobMD,Pattern.LOW_SCORE);
      personalInfo.connect(dobData,Pattern.LOW_SCORE);

      // Only the five metadata patterns go into the collection; the two data patterns are
      // reachable through their metadata pattern and the category.
      pPatternCollection.addPattern(ssnMD);
      pPatternCollection.addPattern(dobMD);
      pPatternCollection.addPattern(firstNameMD);
      pPatternCollection.addPattern(lastNameMD);
      pPatternCollection.addPattern(middleNameMD);
      return pPatternCollection;
  } 
}
