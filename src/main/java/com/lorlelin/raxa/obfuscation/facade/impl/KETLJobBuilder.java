package com.lorlelin.raxa.obfuscation.facade.impl;

import com.lorlelin.raxa.common.model.schema.DataObject;
import com.lorlelin.raxa.common.model.schema.DataSource;
import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.schema.UserAccountLink;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.XMLHelper;
import com.lorlelin.raxa.obfuscation.facade.ETLJobBuilder;
import com.lorlelin.raxa.obfuscation.model.Job;
import com.lorlelin.raxa.obfuscation.model.ReverseObfuscationBean;
import com.lorlelin.raxa.obfuscation.model.JobItem;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Class KETLJobBuilder. Takes a Job and builds it into a KETL job XML.
 * 
 */
@Service("KETLJobBuilder")
public class KETLJobBuilder implements ETLJobBuilder {

    /** The logger. */
    private static final Logger logger = LoggingService.getLogger(KETLJobBuilder.class);
    // KETL key words

    /** The Constant classReader. */
    public final static String classReader = "com.lorlelin.etl.ketl.reader.raxa.JDBCReader";

    /** The Constant classWriter. */
    public final static String classWriter = "com.lorlelin.etl.ketl.writer.JDBCWriter";

    /** The Constant KETL_JOB_ID. */
    private static final String KETL_JOB_ID = "ID";

    /** The Constant OBFUS_CONFIG. */
    private static final String OBFUS_CONFIG = "RAXACONFIG";

    /** The Constant ACTION. */
    private static final String ACTION = "ACTION";

    /** The Constant CLASS. */
    private static final String CLASS = "CLASS";

    /** The Constant DESTINATION_D_B. */
    private static final String DESTINATION_D_B = "DestinationDB";

    /** The Constant DRIVER. */
    private static final String DRIVER = "DRIVER";

    /** The Constant DUMMY. */
    private static final String DUMMY = "dummy";

    /** The Constant GENERIC_ETL. */
    private static final String GENERIC_ETL = "GENERIC_ETL";

    /** The Constant IN. */
    private static final String IN = "IN";

    /** The Constant INFERRED. */
    private static final String INFERRED = "INFERRED";

    /** The Constant JOB. */
    private static final String JOB = "JOB";

    /** The Constant KETL. */
    private static final String KETL = "KETL";

    /** The Constant OUT. */
    private static final String OUT = "OUT";

    /** The Constant OUTSYNTAX. */
    private static final String OUTSYNTAX = "OUTSYNTAX";

    /** The Constant PARAMETER_LIST. */
    private static final String PARAMETER_LIST = "PARAMETER_LIST";

    /** The Constant PASSWORD. */
    private static final String PASSWORD = "PASSWORD";

    /** The Constant PROJECT. */
    private static final String PROJECT = "PROJECT";

    /** The Constant SOURCE_D_B. */
    private static final String SOURCE_D_B = "SourceDB";

    /** The Constant STEP. */
    private static final String STEP = "STEP";

    /** The Constant STEP1. */
    private static final String STEP1 = "step1";

    /** The Constant STEP2. */
    private static final String STEP2 = "step2";

    /** The Constant TABLE. */
    private static final String TABLE = "TABLE";

    /** The Constant TEST. */
    private static final String TEST = "TEST";

    /** The Constant TYPE. */
    private static final String TYPE = "TYPE";

    /** The Constant URL. */
    private static final String URL = "URL";

    /** The Constant USER. */
    private static final String USER = "USER";

    /** The Constant NAME. */
    private static final String NAME = "NAME";

    /** The Constant PARAMETER. */
    private static final String PARAMETER = "PARAMETER";

    /** The Constant SCHEMA. */
    private static final String SCHEMA = "SCHEMA";

    /** The Constant TYPE_APPEND. */

    private static final String TYPE_APPEND = "BULK";

    /** The Constant TYPE_TRUNCATE. */
    private static final String TYPE_TRUNCATE = "ROLL";

    /** The Constant TYPE_MERGE. */
    private static final String TYPE_MERGE = "UPSERT";

    /** The Constant TYPE_REPLACE. */
    private static final String TYPE_REPLACE = "UPSERT";

    /** The Constant REPLACEROWS. */
    private static final String REPLACEROWS = "REPLACEROWS";

    /** The Constant SOURCE_KEY. */
    private static final String SOURCE_KEY = "SK";

    /**
     * Create a parameter with a given name and a text value.
     * 
     * @param doc the doc
     * @param name the name
     * @param value the value
     * 
     * @return the element
     */
    public Element createParameter(Document doc, String name, String value) {
        // setTextContent stores the value as text, so markup characters in it are escaped on
        // serialization rather than parsed.
        final Element param = doc.createElement(PARAMETER);
        param.setAttribute(NAME, name);
        param.setTextContent(value);
        return param;
    }

    /**
     * Collects current Data-Source information ( the Table and UserAccountLink).
     * 
     * @param name the name
     * @param doc the doc
     * @param dsTable the ds table
     * @param userAccountLink the user account link
     * 
     * @return the element
     */
    public Element newDSParamList(String name, Document doc, DataObject dsTable, UserAccountLink userAccountLink) {
        // The table must sit under a DataSource. Its account mapping supplies URL and driver,
        // while the credentials come from the given link.
        final DataSource ds = (DataSource) dsTable.getParent(DataSource.class);
        final DataSourceAccountMapping acctMap = ds.getAccountMapping();

        final Element paramList = doc.createElement(PARAMETER_LIST);
        // A STEP's PARAMETER_LIST attribute refers to this NAME, so it must match the SourceDB or
        // DestinationDB used by the steps below.
        paramList.setAttribute(NAME, name);

        paramList.appendChild(createParameter(doc, USER, userAccountLink.getName()));
        paramList.appendChild(createParameter(doc, PASSWORD, userAccountLink.getPassword()));

        paramList.appendChild(createParameter(doc, URL, acctMap.getURL()));
        // The driver is passed as its description text.
        paramList.appendChild(createParameter(doc, DRIVER, acctMap.getDriver().getDescription()));

        return paramList;
    }

    /**
     * Builds the KETL XML.
     * 
     * @param job The job based on an SourceTable
     * @param jobXML The Job model mapping source and target fields.
     * @param customAtts the additional attributes set on the job element
     * 
     * @return the document
     */

    @Override
    public Document buildObfuscationETL(Job job, Document jobXML, Map customAtts, ReverseObfuscationBean reverseBean) {
        try {
            // Define the KETL job format.
            final Document doc = XMLHelper.newDOM();
            doc.createProcessingInstruction("xml-stylesheet",
                    "type='text/xsl' href='F:\\Development\\XML\\obLoader\\job_parameter_values.xsl");

            final Element etl = doc.createElement("ETL");
            etl.setAttribute("VERSION", "1.0"); //$NON-NLS-1$
            etl.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$
            etl.setAttribute("xsi:noNamespaceSchemaLocation", "F:\\Development\\XML\\ketl.xsd");

            doc.appendChild(etl);

            // job parent = source table
            final DataObject sourceTable = job.getSourceTable();

            // Set the Source Table as one of the parameters
            final Element srcDbParams = newDSParamList(SOURCE_D_B, doc, sourceTable, job.getSrcUserAcct());
            // The reader selects every column. With a full name of "HR.EMP" the query is "SELECT *
            // FROM HR.EMP".
            final String sql = new StringBuilder().append("SELECT * FROM ").append(sourceTable.getFullname()).toString(); //$NON-NLS-1$

            srcDbParams.appendChild(createParameter(doc, "SQL", sql));

            // Pass Out the XML with as a parameter within the SourceDB
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            XMLHelper.serialize(jobXML, out);
            // The serialized job model is carried inside the SourceDB list as CDATA under
            // RAXACONFIG, so its markup is not escaped.
            srcDbParams.appendChild(createCDATA(doc, OBFUS_CONFIG, out.toString()));
            etl.appendChild(srcDbParams);

            final DataObject targetTable = job.getTargetTable();

            // Set the Target Table as one of the parameters
            final Element tgtDbParams = newDSParamList(DESTINATION_D_B, doc, targetTable, job.getTgtUserAcct());
            etl.appendChild(tgtDbParams);

            // Create the Job element
            final Element eJob = doc.createElement(JOB);
            // These are defaults that the customAtts loop below may override. customAtts must not
            // be null.
            eJob.setAttribute(KETL_JOB_ID, "RAXA_OBFUS");
            eJob.setAttribute(NAME, GENERIC_ETL);
            eJob.setAttribute(PROJECT, TEST);
            eJob.setAttribute(TYPE, KETL);

            // Add the custom Attributes for originator/ Name and Project.
            for (Object key : customAtts.keySet()) {
                // Custom attributes are set after the defaults, so a key such as NAME or PROJECT
                // replaces them. Keys and values must be Strings or the cast throws, and an empty
                // map keeps the defaults.
                String attName = (String) key;
                String attValue = (String) customAtts.get(key);
                eJob.setAttribute(attName, attValue);
            }
            final Element eAction = doc.createElement(ACTION);

            // ******** STEP 1 **************
            // Read
            // <STEP NAME="step1" CLASS="com.lorlelin.etl.ketl.reader.raxa.JDBCReader" OUTSYNTAX="INFERRED"
            // PARAMETER_LIST="SourceDB">

            Element eStep1 = doc.createElement(STEP);
            eStep1.setAttribute(NAME, STEP1);
            eStep1.setAttribute(CLASS, classReader);
            // Step1 declares only a placeholder OUT. Its outputs are INFERRED, and step2 refers to
            // them by source column name.
            eStep1.setAttribute(OUTSYNTAX, INFERRED);
            eStep1.setAttribute(PARAMETER_LIST, SOURCE_D_B);
            // <OUT NAME="dummy" />
            final Element eOut = doc.createElement(OUT);
            eOut.setAttribute(NAME, DUMMY);
            eStep1.appendChild(eOut);
            eAction.appendChild(eStep1);

            // Add 2 ---- WRITE
            // <STEP NAME="step2" CLASS="com.lorlelin.etl.ketl.writer.JDBCWriter" SCHEMA="dl_testing_dest" TABLE="t_dest"
            // TYPE="BULK" PARAMETER_LIST="DestinationDB">
            // <IN NAME="prop1">step1.prop1</IN>
            // <IN NAME="prop2">step1.prop2</IN>
            // <IN NAME="prop3">step1.prop3</IN>
            // </STEP>

            final Element eStep2 = doc.createElement(STEP);
            // The step is appended before its attributes are set. DOM nodes stay live, so the
            // later setAttribute calls still apply. The order in ACTION is step1, then step2.
            eAction.appendChild(eStep2);

            eStep2.setAttribute(NAME, STEP2);
            eStep2.setAttribute(CLASS, classWriter);

            // SCHEMA is the name of the target table's parent object.
            eStep2.setAttribute(SCHEMA, targetTable.getParent().getName());
            eStep2.setAttribute(TABLE, targetTable.getName());
            eStep2.setAttribute(PARAMETER_LIST, DESTINATION_D_B);

            // Set the Write strategy
            // BULK = Append
            // ROLL = Replace / truncate
            // UPSERT + Replacerows=TRUE = Replace records with matching Source Keys
            // UPSERT = Merge (insert and update where source Keys match)
            boolean needSK = false;
            // Options other than these four leave TYPE unset.
            if (job.getDataWriteOption() == Job.DataWriteOption.APPEND) {
                eStep2.setAttribute(TYPE, TYPE_APPEND);
            } else if (job.getDataWriteOption() == Job.DataWriteOption.MERGE) {
                eStep2.setAttribute(TYPE, TYPE_MERGE);
                needSK = true;
            } else if (job.getDataWriteOption() == Job.DataWriteOption.TRUNCATE) {
                eStep2.setAttribute(TYPE, TYPE_TRUNCATE);
            } else if (job.getDataWriteOption() == Job.DataWriteOption.REPLACE) {
                // TYPE_REPLACE has the same value as TYPE_MERGE, so REPLACEROWS is the only
                // attribute that tells replace apart from merge.
                eStep2.setAttribute(TYPE, TYPE_REPLACE);
                eStep2.setAttribute(REPLACEROWS, "TRUE");
                needSK = true;
            }

            // Loop through Source/target Column mapping and attach them to Step2
            final List<JobItem> cols = job.getJobItems();
            for (JobItem col : cols) {
                // Items lacking either a source or a target column are skipped.
                if (col.getSourceColumn() != null && col.getTargetColumn() != null) {
                    final Element eIn = doc.createElement(IN);
                    // A source column EMP_ID mapped to target ID gives <IN
                    // NAME="ID">step1.EMP_ID</IN>.
                    eIn.setTextContent(new StringBuilder().append(STEP1).append(".") //$NON-NLS-1$
                            .append(col.getSourceColumn().getName()).toString());
                    eIn.setAttribute(NAME, col.getTargetColumn().getName());

                    // Source-key flags are written only for MERGE and REPLACE, and only on
                    // natural-key columns.
                    if (needSK) {
                        if (col.getIsNaturalKey())
                            eIn.setAttribute(SOURCE_KEY, "TRUE");
                    }
                    eStep2.appendChild(eIn);
                }
            }
            eJob.appendChild(eAction);
            etl.appendChild(eJob);
            return doc;
        } catch (Exception e) {
            LoggingService.logStackTrace(logger, e);
            // Any failure returns null rather than an exception, so callers must check the result.
            return null;
        }
    }

    public Element createCDATA(Document doc, String name, String value) {
        // Unlike createParameter, the value goes into a CDATA section, which keeps embedded XML
        // unescaped.
        final Element param = doc.createElement(PARAMETER);
        param.setAttribute(NAME, name);
        param.appendChild(doc.createCDATASection(value));
        return param;
    }
}
