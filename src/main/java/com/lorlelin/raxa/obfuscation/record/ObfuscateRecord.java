package com.lorlelin.raxa.obfuscation.record;

import com.lorlelin.raxa.common.util.LockOwner;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.PooledHashUtil;
import com.lorlelin.raxa.common.util.ResourcePool;
import com.lorlelin.raxa.common.util.XMLHelper;
import com.lorlelin.raxa.obfuscation.obfuscator.stealth.StringFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ObfuscateRecord {

  /**
   * One configured column: it reads its FIELD element at construction and holds a hash utility
   * borrowed from ResourcePool. After initialize it knows its column index and any hash columns.
   */
  class ObfuscatorField implements LockOwner {

    /**
     * Stays -1 until initialize finds a column with this field's name.
     */
    int dataField = -1;
    private boolean keepData;

    /**
     * Column indexes whose values, joined with '|', form the per-row hash input; null when there
     * is no HASHCOLUMN attribute.
     */
    private Integer[] mHashColumns;
    private PooledHashUtil mHashUtil;
    private ObfuscationBatch batch;
    String name;
    Object rule;
    private StringBuilder sb = new StringBuilder();
    boolean trace = false;
    private StringFormat readInternalFormatter;
    private boolean obfuscate;

    private Node fieldNode;

    public void setDataField(int index) {
      this.dataField = index;
    }

    public ObfuscatorField(String name, Node fieldNode) throws Exception {
      this.name = name;
      this.fieldNode = fieldNode;

      // set the obfuscator object
      getObfuscator();

    }

    public void close() throws Exception {
      if (mHashUtil != null)
        ResourcePool.releaseObfuscator(mHashUtil, this);
    }

    /**
     * Visits rows 0 to len-1. With KEEPDATA false the column is nulled and nothing is queued; null
     * values are left as they are. Queued values carry their row index, so each result is written
     * back to its own row after the batch is processed.
     */
    public void processFields(Object[][] inputData, int len) throws Exception {

      if (!obfuscate)
        return;

      batch.clear();

      int i = 0;

      try {

        for (; i < len; i++) {
          // Check if we need to process this field
          if (mHashUtil != null) {
            if (!keepData) {
              inputData[i][dataField] = null;
            } else {

              // get the original value from the record
              Object fieldValue = inputData[i][dataField];

              if (fieldValue == null)
                continue;

              // With FORMAT set, the literal pattern characters are stripped first, so "123-45"
              // under "###-##" becomes "12345".
              if (readInternalFormatter != null)
                fieldValue = readInternalFormatter.parseObject(fieldValue.toString());

              if (mHashColumns != null) {
                // Hash column values are joined in sorted-name order with '|', so values "A" and 7
                // give "A|7"; a null column appends "null".
                sb.setLength(0);
                for (int col = 0; col < mHashColumns.length; col++) {
                  Object hashColVal = inputData[i][mHashColumns[col]];
                  if (col > 0)
                    sb.append('|');
                  sb.append(hashColVal);
                }

                batch.add(i, fieldValue, sb.toString());
              } else

                // queue the value for obfuscation
                batch.add(i, fieldValue);
            }
          }
        }

        // All queued rows are processed in one call, and each entry's out() then holds the
        // replacement.
        mHashUtil.getHashUtil().processBatch(batch);

        for (ObfuscationBatch.Entry entry : batch) {
          inputData[entry.index()][dataField] = entry.out();
        }

      } catch (NumberFormatException e) {
        throw new Exception("Failed to obfuscate field: " + name + ", could not convert to required datatype, obfuscation method invalid - " + e.getMessage(), e);
      } catch (Exception e) {

        logger.severe("Failed to obfuscate field: " + name + " - " + e.getMessage());

        throw new Exception("Failed to obfuscate field " + name, e);
      }
    }

    public void processField(Object[] inputData) throws Exception {
      // Wraps a single row as a one-row block.
      processFields(new Object[][] { inputData }, 1);
    }

    public void initialize() throws ObfuscationException {

      boolean cSensitive = isCaseSensitive(fieldNode);

      // If several columns match the name, the last match wins.
      for (int i = 0; i < recordFields.length; i++) {

        if (cSensitive && recordFields[i].equals(name) || (!cSensitive && recordFields[i].equalsIgnoreCase(name)))
          setDataField(i);
      }

      String hashColumn = XMLHelper.getAttributeAsString(fieldNode.getAttributes(), "HASHCOLUMN", null);

      if (hashColumn != null) {

        List<Integer> tmp = new ArrayList<Integer>();

        String[] cols = hashColumn.split(",");

        // Sorting makes the joined hash input independent of the order in which the names are
        // listed in the attribute.
        Arrays.sort(cols);

        for (String hCol : cols) {

          // Each name may match more than one column, and a name that matches none is rejected.
          int matchesBefore = tmp.size();

          for (int j = 0; j < recordFields.length; j++) {
            if (cSensitive && recordFields[j].equals(hCol) || (!cSensitive && recordFields[j].equalsIgnoreCase(hCol)))
              tmp.add(j);
          }

          if (tmp.size() == matchesBefore) {
            throw new ObfuscationException("Invalid hash column: " + hCol);
          }
        }

        mHashColumns = tmp.toArray(new Integer[tmp.size()]);
      }

      // A utility that has a hash key requires hash columns to be set.
      if (mHashUtil.getHashUtil().hasHashKey() && !hasHashColumns())
        throw new ObfuscationException("Hash Columns need to be specified for fields using, KEY/ID = : " + mHashUtil.getID());

    }

    public void getObfuscator() throws Exception {

      obfuscate = XMLHelper.getAttributeAsBoolean(fieldNode.getAttributes(), "OBFUSCATE", true);

      if (!obfuscate)
        return;

      // TRACE falls back to the parent element's TRACE, and then to false.
      trace = XMLHelper.getAttributeAsBoolean(fieldNode.getAttributes(), "TRACE", XMLHelper.getAttributeAsBoolean(fieldNode.getParentNode().getAttributes(), "TRACE", false));

      rule = fieldNode;

      String format = XMLHelper.getAttributeAsString(fieldNode.getAttributes(), "FORMAT", null);
      String keyID = XMLHelper.getAttributeAsString(fieldNode.getAttributes(), "KEY", null);

      keepData = XMLHelper.getAttributeAsBoolean(fieldNode.getAttributes(), "KEEPDATA", true);

      if (format != null)
        readInternalFormatter = new StringFormat(format);

      Node obfuscatorNode = null;

      if (keyID != null) {

        // The KEY ID must match exactly one KEY element anywhere in the document.
        NodeList nodeList = (NodeList) keyXPath.evaluate("//KEY[@ID='" + keyID + "']", mConfig, XPathConstants.NODESET);

        if (nodeList.getLength() == 1) {

          obfuscatorNode = nodeList.item(0);

          // If the pool returns null, mHashUtil and batch stay unset.
          PooledHashUtil obf = ResourcePool.getObfuscator((Element) obfuscatorNode, true, this);

          if (obf != null) {
            mHashUtil = obf;
            batch = mHashUtil.getHashUtil().newBatch();
          }

        } else if (nodeList.getLength() == 0) {

          throw new ObfuscationException("Obfuscation configuration references a non-declared key, KEY/ID = : " + keyID);

        } else if (nodeList.getLength() > 1) {

          throw new ObfuscationException("Obfuscation keys exist with the same ID: " + keyID);
        }
      } else {
        throw new ObfuscationException("KEY attribute is missing for " + name + " obfuscator");
      }
    }

    public boolean hasHashColumns() {
      if (mHashColumns != null && mHashColumns.length > 0)
        return true;

      return false;
    }

    @Override
    public String toString() {
      return "Obfuscate field " + name + " with " + (mHashUtil.getID() == null ? "NA" : mHashUtil.getID());
    }
  }

  private static final Logger logger = LoggingService.getLogger(ObfuscateRecord.class);

  private XPath keyXPath;

  private Document mConfig;

  /**
   * Counts processRecords calls for the log line, starting at 1.
   */
  private int recordCount = 1;

  private ObfuscatorField[] recordFieldNames;
  private String[] recordFields;

  private int recordLength;
  private String uniqueRowName = "";
  private int uniqueRowIdx = 0;

  public ObfuscateRecord(Document doc) throws Exception {

    mConfig = doc;
    keyXPath = XPathFactory.newInstance().newXPath();

    NodeList temp = doc.getElementsByTagName("UNIQUE_ROW");

    if (temp != null && temp.getLength() > 0) {
      uniqueRowIdx = XMLHelper.getAttributeAsInt(temp.item(0).getAttributes(), "INDEX", 0);
      uniqueRowName = XMLHelper.getAttributeAsString(temp.item(0).getAttributes(), "COLNAME", "");
    }
  }

  public void close() throws Exception {

    for (ObfuscateRecord.ObfuscatorField o : recordFieldNames) {
      o.close();
    }
  }

  private List<ObfuscatorField> pendingFields = new ArrayList<ObfuscateRecord.ObfuscatorField>();

  /**
   * Returns the first FIELD element whose NAME matches, with each element deciding its own case
   * sensitivity; returns null when none matches.
   */
  private Node getFieldNode(String name) {

    Node[] fieldNodes = XMLHelper.findElementsByName(mConfig, "FIELD", null, null);

    if (fieldNodes != null) {

      for (Node node : fieldNodes) {

        String fieldName = XMLHelper.getAttributeAsString(node.getAttributes(), "NAME", null);

        boolean cSensitive = isCaseSensitive(node);

        if (cSensitive && fieldName.equals(name) || (!cSensitive && fieldName.equalsIgnoreCase(name)))
          return node;
      }

      return null;
    }

    return null;
  }

  private boolean isCaseSensitive(Node node) {

    // CASESENSITIVE defaults to false.
    return XMLHelper.getAttributeAsBoolean(node.getAttributes(), "CASESENSITIVE", false);
  }

  /**
   * Fields without hash columns run first, so fields with hash columns build their hash input from
   * columns that earlier fields may already have replaced.
   */
  public void processRecords(Object[][] inputData, int len) throws Exception {

    logger.fine("Obfuscator Processing Record: " + recordCount++);

    // process non-hashed columns first
    for (ObfuscateRecord.ObfuscatorField o : recordFieldNames) {
      if (!o.hasHashColumns())
        o.processFields(inputData, len);
    }

    // process hash columns
    for (ObfuscateRecord.ObfuscatorField o : recordFieldNames) {
      if (o.hasHashColumns())
        o.processFields(inputData, len);
    }

  }

  /**
   * Returns false when the configuration has no FIELD for the name. A matched field is queued but
   * is not bound to a column until initialize.
   */
  public boolean addRecordField(String field) throws Exception {

    Node fieldNode = getFieldNode(field);

    if (fieldNode != null) {
      pendingFields.add(new ObfuscatorField(field, fieldNode));
      return true;
    } else {
      return false;
    }
  }

  /**
   * Must run after all addRecordField calls, because only the fields queued so far are initialized
   * and later processed.
   */
  public void initialize(String[] fields) throws ObfuscationException {

    recordFields = fields;

    recordFieldNames = pendingFields.toArray(new ObfuscatorField[pendingFields.size()]);

    for (ObfuscatorField fld : this.recordFieldNames) {
      fld.initialize();
    }
  }

  public Class getFieldDataType(String mstrName) {

    // Matches queued fields by exact, case-sensitive name and returns null if none matches.
    for (ObfuscatorField fld : pendingFields) {
      if (fld.name.equals(mstrName)) {
        return fld.mHashUtil.getHashUtil().getReturnedClass();
      }
    }

    return null;
  }
}
