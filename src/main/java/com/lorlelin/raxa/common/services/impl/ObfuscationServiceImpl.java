package com.lorlelin.raxa.common.services.impl;

import com.lorlelin.raxa.common.license.LicenseManager;
import com.lorlelin.raxa.common.model.task.ProgressMonitor;
import com.lorlelin.raxa.common.model.task.dao.TaskDefinitionDao;
import com.lorlelin.raxa.common.services.ObfuscationService;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.XMLHelper;
import com.lorlelin.raxa.discovery.controller.MonitorDDL;
import com.lorlelin.raxa.discovery.controller.MonitorFactory;
import com.lorlelin.raxa.obfuscation.ObfuscationRuleService;
import com.lorlelin.raxa.obfuscation.communication.CommunicationServer;
import com.lorlelin.raxa.obfuscation.facade.ETLJobBuilder;
import com.lorlelin.raxa.obfuscation.facade.EngineInitializer;
import com.lorlelin.raxa.obfuscation.model.Job;
import com.lorlelin.raxa.obfuscation.model.JobExecutionInstance;
import com.lorlelin.raxa.obfuscation.model.JobItem;
import com.lorlelin.raxa.obfuscation.model.ObfuscationTaskDefinition;
import com.lorlelin.raxa.obfuscation.model.ReverseObfuscationBean;
import com.lorlelin.raxa.obfuscation.model.Rule;
import com.lorlelin.raxa.obfuscation.model.dao.JobDao;
import com.lorlelin.raxa.obfuscation.model.dao.JobExecutionInstanceDao;
import com.lorlelin.raxa.obfuscation.task.ObfuscationTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Obfuscation Service
 */
@Service(value = "obfuscationService")
public class ObfuscationServiceImpl implements ObfuscationService,
		ApplicationContextAware {

	/** The logger. */
	public static final Logger logger = LoggingService
			.getLogger(ObfuscationService.class);

	/** The application context. */
	private ApplicationContext applicationContext;

	/** The license manager. */
	@Resource(name = "licenseManager")
	private LicenseManager licenseManager;

	/** The job dao. */
	@Resource(name = "jobDao")
	private JobDao jobDao;

	/** The job exec dao. */
	@Resource(name = "jobExecutionInstanceDao")
	private JobExecutionInstanceDao jobExecDao;

	/** The task def dao. */
	@Resource(name = "taskDefinitionDao")
	private TaskDefinitionDao taskDefDao;

	/** The obfus rule service. */
	@Resource(name = "obfuscationRuleService")
	private ObfuscationRuleService obfusRuleSrvc;

	/** The Constant OBFUS_EXEC_ID. */
	private static final String OBFUS_EXEC_ID = "OBFUS_EXEC_ID";

	/** The Constant OBFUSCATE. */
	private static final String OBFUSCATE = "OBFUSCATE";

	/** The Constant SNEN. */
	private static final String SNEN = "SNEN";

	/** The Constant RECORD. */
	private static final String RECORD = "RECORD";

	/** The Constant MAX_WAIT_TIME. */
	private static final int MAX_WAIT_TIME = 60000; // 1 min

	/** The keep alive thread. */
	private KeepAlive keepAliveThread = null;

	/** The obfus service. */
	private CommunicationServer obfusService = null;

	/** The port nbr. */
	private int portNbr = -1;

	/** The running jobs. */
	private List<JobExecutionInstance> runningJobs = new ArrayList<JobExecutionInstance>();

	/** The auto start engine. */
	private boolean autoStartEngine = true;

	/** The engine type. */
	private String engineType;

	/** The keep alive ping time. */
	private int keepAlivePingTime = MAX_WAIT_TIME;

	/** The current keep alive ping time. */
	private int currentKeepAlivePingTime;

	/**
	 * Builds the obfuscation job XML.
	 *
	 * @param job the job
	 * @return the document
	 */
	private Document buildObfusJobXML(Job job) {
		try {
			if ((job != null) && (job.getJobItems() != null)) {
				MonitorDDL dbUtil = MonitorFactory.newInstance(
						applicationContext, job.getSrcUserAcct()
								.getDataSourceAccountMapping());
				Document doc = XMLHelper.newDOM();
				Element root = doc.createElement(SNEN);
				doc.appendChild(root);

				Element obfus = doc.createElement(OBFUSCATE);
				Element rec = doc.createElement(RECORD);

				root.appendChild(obfus); // add it now in case no actual obfus
											// rules are needed
				root.appendChild(rec);

				Boolean traceOn = true;

				// add each field in job
				for (JobItem field : job.getJobItems()) {
					// Fields lacking a target column or protection rule are left out of the record
					// entirely.
					if ((field.getTargetColumn() != null)
							&& (field.getProtectionRule() != null)) {

						// Each rule is written once per id; its CLASS comes from the source column
						// of the first field that uses it.
						if (!XMLHelper.childExists(obfus, String.valueOf(field
								.getProtectionRule().getId()))) {
							// add any new rules
							Element key = obfusRuleSrvc.buildRule(obfus, field
									.getProtectionRule(), false, traceOn, this);

							Class javaDataType = dbUtil
									.getColumnDataTypeAsClass(field
											.getSourceColumn());

							key.setAttribute("CLASS", javaDataType
									.getCanonicalName());
						}

						// add field
						JobItem.addJobItemXML(rec, field);
					}
				}
				dbUtil.close();
				return doc;
			} else {
				logger.warning("No items to print");
				return null;
			}
		} catch (Exception ex) {
			LoggingService.log(logger, Level.SEVERE,
					"Error generating the XML; Obfuscation job NOT submitted.",
					ex);
			// Callers treat a null document as NOT_SUBMITTED.
			return null;
		}
	}

	/**
	 * Builds the single rule XML.
	 *
	 * @param rvseRule the rvse rule
	 * @return the document
	 */
	private Document buildSingleRuleXML(Rule rvseRule) {

		try {
			Document doc = XMLHelper.newDOM();
			Element root = doc.createElement(SNEN);
			doc.appendChild(root);

			Element obfus = doc.createElement(OBFUSCATE);
			Element rec = doc.createElement(RECORD);

			root.appendChild(obfus); // add it now in case no actual obfus rules
										// are needed
			root.appendChild(rec);

			Boolean traceOn = true;

			// add any new rules
			obfusRuleSrvc.buildRule(obfus, rvseRule, false, traceOn, this);

			// The record holds a single field keyed to the rule id; no CLASS attribute is set
			// here.
			Element field = XMLHelper.addChildElement(rec, "FIELD");
			field.setAttribute("OBFUSCATE", "true");
			field.setAttribute("NAME", "OBFUSCATED_VALUE");
			field.setAttribute("KEY", String.valueOf(rvseRule.getId()));

			return doc;
		} catch (Exception ex) {
			LoggingService.log(logger, Level.SEVERE,
					"Error generating the XML; Obfuscation job NOT submitted.",
					ex);
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.lorlelin.raxa.common.services.ObfuscationService#end()
	 */
	@PreDestroy
	public void end() {
		stopCommunicationService();
	}

	/* (non-Javadoc)
	 * @see com.lorlelin.raxa.common.services.ObfuscationService#init()
	 */
	@PostConstruct
	public void init() {
		// Properties load first because autoStartEngine and engineType come from the file.
		loadProperties();

		if (autoStartEngine) {
			startCommunicationService();
		}
	}

	/**
	 * New job execution.
	 *
	 * @param job the job
	 * @param reverse the reverse
	 * @return the job execution instance
	 */
	private JobExecutionInstance newJobExecution(Job job, boolean reverse) {
		JobExecutionInstance exec = new JobExecutionInstance(job, new Date(),
				reverse, "submitted");
		// Committed right away so the generated id is available for the OBFUS_EXEC_ID attribute.
		jobExecDao.saveCommit(exec);

		return exec;
	}

	/**
	 * Process the status XML from the ketl.
	 *
	 * @param docIn the status XML document
	 */
	public void processStatus(String docIn) {
		if (docIn == null) {
			return;
		}

		try {
			logger.fine(docIn);
			Document dom = XMLHelper
					.readXMLFromStream(new ByteArrayInputStream(docIn.getBytes()));

			NodeList jobs = dom.getElementsByTagName("JOB");

			for (int i = 0; i < jobs.getLength(); i++) {
				Node j = jobs.item(i);
				String execId = XMLHelper.getAttributeAsString(j
						.getAttributes(), OBFUS_EXEC_ID, null);
				String status = XMLHelper.getAttributeAsString(j
						.getAttributes(), "STATUS", null);
				String statusDate = XMLHelper.getAttributeAsString(j
						.getAttributes(), "DATE", null);
				String logFile = XMLHelper.getAttributeAsString(j
						.getAttributes(), "LOGFILE", null);

				List<String> messages = new ArrayList<String>();
				List<String> errors = new ArrayList<String>();
				String details = "";

				NodeList children = j.getChildNodes();
				for (int x = 0; x < children.getLength(); x++) {
					Node child = children.item(x);

					String content = child.getTextContent();

					if (child.getNodeName().equals("MESSAGE")) {
						messages.add(content);
						details = details + "\n" + content;
					} else if (child.getNodeName().equals("ERROR")) {
						String errCode = XMLHelper.getAttributeAsString(child
								.getAttributes(), "CODE", "unknown");
						// The error code, "unknown" when absent, is appended so it shows up in the
						// details.
						content += " Error Code: " + errCode;
						errors.add(content);

						details = details + "\n" + content;
					}
				}

				// the end date is only set once the job has stopped
				Date sDate = null;
				if (status.equals("cancelled") || status.equals("error")
						|| status.equals("finished")) {
					// statusDate is read as epoch milliseconds, and only for terminal statuses. A
					// missing STATUS or DATE attribute throws, and the outer catch then skips all
					// remaining JOB elements.
					sDate = new Date(Long.valueOf(statusDate).longValue());
				}

				updateExecStatus(Integer.parseInt(execId), sDate, status,
						details, logFile);

			}
		} catch (Exception e) {
			LoggingService.log(logger, Level.SEVERE, e.getMessage(), e);
		}
	}

	/* (non-Javadoc)
	 * @see com.lorlelin.raxa.common.services.ObfuscationService#runObfuscation(com.lorlelin.raxa.obfuscation.task.ObfuscationTask, com.lorlelin.raxa.common.model.task.ProgressMonitor)
	 */
	@Transactional(readOnly = true)
	public void runObfuscation(ObfuscationTask obfusTask,
			ProgressMonitor progressMonitor) {
		if (!licenseManager.isModuleLicensed(LicenseManager.RaxaModule.OBFUSCATION)) {
			logger.info("None or invalid license for Raxa Obfuscation.");

			// Tasks that cannot run are cancelled rather than completed.
			obfusTask.cancel();
			return;
		}

		if (obfusService == null) {
			logger
					.info("The Obfuscation Service is not started. Please start this service.");

			obfusTask.cancel();
			return;
		}

		ObfuscationTaskDefinition obfusTaskDef = (ObfuscationTaskDefinition) obfusTask
				.getTaskDefinition();
		// A non-null id marks a manual submit; the definition is reloaded through the DAO.
		if (obfusTaskDef.getId() != null) {
			obfusTaskDef = (ObfuscationTaskDefinition) taskDefDao
					.findById(obfusTaskDef.getId());
		}

		// Branch order matters: a reverse bean wins over an exec action, and the job list runs
		// only when no reset rule is set.
		if (obfusTaskDef.getReverseBean() != null) {
			// this job is for reverse obfuscation
			submitObfuscationJob(null, obfusTaskDef.getReverseBean());
		} else if ((obfusTaskDef.getAction() != null)
				&& (obfusTaskDef.getJobExecId() > 0)) {
			submitJobExecAction(obfusTaskDef.getJobExecId(), obfusTaskDef
					.getAction());
		} else if (obfusTaskDef.getRuleToResetValues() == null)
		{
			List<Job> jobs = obfusTaskDef.getObfuscationJobs();

			for (Job j : jobs) {
				// Inactive jobs are skipped only on manual submit; scheduled runs reload every job
				// by id and submit it regardless.
				if (obfusTaskDef.getId() != null) {
					// manual submit
					if (!j.getActive()) {
						// job is marked as in-active, ignore
						continue;
					}
				}

				Job job = null;
				if (obfusTaskDef.getId() != null) {
					// manual submit
					job = j;
				} else {
					// submit by scheduler; need to refresh
					job = jobDao.findById(j.getId());
				}

				submitObfuscationJob(job, null);
			}
		} else
		// this job is to reset fields values for the selected rule
		{
			submitResetRule(obfusTaskDef.getRuleToResetValues());
		}

		// wait for all jobs to be complete before completing task
		waitForJobsToComplete();

		obfusTask.complete();
	}

	/* (non-Javadoc)
	 * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
	 */
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	/* (non-Javadoc)
	 * @see com.lorlelin.raxa.common.services.ObfuscationService#startCommunicationService()
	 */
	public void startCommunicationService() {
		String engineCmd = null;
		String engineDir = null;

		logger.info("Starting the Obfuscation Engine...");

		if (!licenseManager.isModuleLicensed(LicenseManager.RaxaModule.OBFUSCATION)) {
			logger.info("None or invalid license for Raxa Obfuscation.");
			return;
		}

		try {
			if (obfusService != null) {
				logger
						.info("The Obfusaction Engine is already running; start request ignored.");
				return;
			}

			if (engineType == null) {
				throw new Exception("Obfucation engine type must be set");
			}

			EngineInitializer engine = (EngineInitializer) applicationContext
					.getBean(engineType + "ObfuscationEngine");

			engine.doInitialize();
			engineCmd = engine.getEngineStartCmd();
			engineDir = engine.getEngineDir();

			if ((engineCmd == null) || (engineCmd.length() == 0)) {
				throw new Exception(
						"missing command to start the Obfuscation engine");
			}

			obfusService = new CommunicationServer();
			portNbr = obfusService.openConnection(engineCmd, engineDir);

			if (portNbr > 0) {
				keepAliveThread = new KeepAlive(obfusService);
				keepAliveThread.start();
			} else {
				obfusService = null;
			}
		} catch (Exception e) {
			LoggingService.logStackTrace(logger, e);
		}
	}

	/* (non-Javadoc)
	 * @see com.lorlelin.raxa.common.services.ObfuscationService#stopCommunicationService()
	 */
	public void stopCommunicationService() {
		try {
			if (obfusService != null) {
				if (keepAliveThread != null) {
					// Interrupting ends the keep-alive loop through the InterruptedException
					// thrown from its sleep.
					keepAliveThread.interrupt();
				}

				obfusService.closeConnection();
			}
		} catch (Exception e) {
			LoggingService.log(logger, Level.SEVERE, e.getMessage(), e);
		}

		// Cleared even when closing throws, so a later start can open a fresh connection.
		obfusService = null;
	}

	/**
	 * Submit job exec action.
	 *
	 * @param execId the exec id
	 * @param action the action
	 */
	private void submitJobExecAction(int execId, String action) {
		try {
			// Produces e.g. <REQUEST ACTION='status' OBFUS_EXEC_ID='5'/>; a non-positive execId
			// leaves out the id attribute.
			String request = "<REQUEST ACTION='" + action;
			if (execId > 0) {
				request += "' OBFUS_EXEC_ID='" + execId;
			}

			request += "'/>";
			String response = obfusService.submitRequest(request);

			processStatus(response);
		} catch (Exception e) {
			LoggingService.log(logger, Level.SEVERE, e.getMessage(), e);
			// A job whose status cannot be asked for ends as an error, or waitForJobsToComplete
			// would poll it for ever.
			if (action.equals("status")) {
				updateExecStatus(execId, new Date(), "error", e.toString(), null);
			}
		}
	}

	/**
	 * Submit obfuscation job.
	 *
	 * @param obfusJob
	 *            the obfuscation job
	 * @param rvseBean
	 *            the reverse obfuscation bean
	 */
	private void submitObfuscationJob(Job obfusJob,
			ReverseObfuscationBean rvseBean) {
		Job job;
		JobExecutionInstance exec;

		if (rvseBean != null) {
			job = rvseBean.getObfusJob();

			exec = newJobExecution(job, true);
		} else if (obfusJob != null) {
			// make sure no other instance of the same obfus job is already
			// running
			JobExecutionInstance currExec = jobExecDao.getRunningJobExec(obfusJob.getId());

			if (currExec != null) {
				// same job is already running; ignore
				return;
			}

			job = obfusJob;
			exec = newJobExecution(job, false);
		} else {
			throw new RuntimeException("ERROR: required parameter(s) missing");
		}
		runningJobs.add(exec);

		// The execution row is saved before any XML is built so its id can go into OBFUS_EXEC_ID.
		// Every later failure marks it NOT_SUBMITTED and drops it from runningJobs.
		int execId = exec.getId();
		Document jobXML;

		if (rvseBean != null) {
			if (rvseBean.getReverseType() == ReverseObfuscationBean.ReverseType.SINGLE) {
				jobXML = buildSingleRuleXML(rvseBean.getObfusRule());
			} else {
				jobXML = buildObfusJobXML(job);
			}
		} else {
			jobXML = buildObfusJobXML(job);
		}

		if (jobXML == null) {
			String details = "Error building the Obfuscation job definition.";
			logger.info(details);

			updateExecStatus(execId, new Date(),
					"NOT_SUBMITTED", details, null);
			removeJob(execId);
			return;
		}

		// build the ketl job xml

		Document ketlXML = null;
		ETLJobBuilder etljb = (ETLJobBuilder) applicationContext
				.getBean(engineType + "JobBuilder");

		Map attribs = new HashMap();
		attribs.put(OBFUS_EXEC_ID, String.valueOf(execId));

		ketlXML = etljb.buildObfuscationETL(job, jobXML, attribs, rvseBean);

		if (ketlXML == null) {
			String details = "Error building the KETL job definition.";
			logger.info(details);

			updateExecStatus(execId, new Date(),
					"NOT_SUBMITTED", details, null);
			removeJob(execId);
			return;
		}

		// submit the ketl job

		try {
			OutputStream out = new ByteArrayOutputStream();
			XMLHelper.serialize(ketlXML, out);

			String outStr = out.toString();
			outStr = outStr.replace("&#0;", "&#46;");

			logger.log(Level.INFO, outStr);

			String response = obfusService.submitRequest(outStr);

			processStatus(response);
		} catch (Exception e) {
			String details = "Error submitting the KETL job.";

			LoggingService.logStackTrace(logger, e);
			updateExecStatus(execId, new Date(),
					"NOT_SUBMITTED", details, null);
			removeJob(execId);
		}
	}

	/**
	 * Submit a job to reset fields values in the target system.
	 *
	 * @param rule the rule to use
	 */
	private void submitResetRule(Rule rule) {
		try {
			JobExecutionInstance exec = new JobExecutionInstance();
			exec.setStatus("submitted");
			exec.setDetails("reseting values for rule " + rule.getName());
			exec.setStartDateTime(new Date());
			// This execution is never added to runningJobs, so waitForJobsToComplete does not wait
			// for it.
			jobExecDao.saveCommit(exec);

			int execId = exec.getId();

			Document jobXML = XMLHelper.newDOM();
			Element root = jobXML.createElement(SNEN);
			jobXML.appendChild(root);

			Element obfus = jobXML.createElement(OBFUSCATE);
			obfusRuleSrvc.buildRule(obfus, rule, true, false, this);
			root.appendChild(obfus);

			Document reqXML = XMLHelper.newDOM();
			Element request = reqXML.createElement("REQUEST");
			request.setAttribute(OBFUS_EXEC_ID, String.valueOf(execId));
			request.setAttribute("ACTION", "resetValues");

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			XMLHelper.serialize(jobXML, out);

			// The rule document travels as escaped text inside REQUEST, not as child elements.
			request.setTextContent(out.toString());
			reqXML.appendChild(request);

			ByteArrayOutputStream out2 = new ByteArrayOutputStream();
			XMLHelper.serialize(reqXML, out2);

			logger.log(Level.FINE, out2.toString());
			String response = obfusService.submitRequest(out2.toString());

			processStatus(response);
		} catch (Exception e) {
			LoggingService.log(logger, Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Update exec status.
	 *
	 * @param execId the exec id
	 * @param pDate the date
	 * @param pStatus the status
	 * @param pDetails the details
	 * @param pLogPath the log path
	 */
	private void updateExecStatus(int execId, Date pDate, String pStatus,
			String pDetails, String pLogPath) {
		for (Object o : runningJobs) {
			if (((JobExecutionInstance) o).getId().intValue() == execId) {
				JobExecutionInstance exec = (JobExecutionInstance) o;

				if (exec == null) {
					// clean up, this job is not in our list
					runningJobs.remove(o);
					submitJobExecAction(execId, "clear");
					continue;
				}

				exec.setEndDateTime(pDate);
				exec.setStatus(pStatus);
				exec.setDetails(pDetails);
				exec.setLogPath(pLogPath);
				JobExecutionInstance newer = jobExecDao.updateCommit(exec);

				// Swap in the instance returned by updateCommit so later status reads see the
				// saved state.
				runningJobs.remove(o);
				runningJobs.add(newer);
				// The break is required: the list was just modified, so continuing the for-each
				// over it would throw ConcurrentModificationException.
				break;
			}
		}
	}

	/**
	 * Removes the job.
	 *
	 * @param execId the exec id
	 */
	private void removeJob(int execId) {
		// note: delete this job from list of running jobs

		for (Object o : runningJobs) {
			if (((JobExecutionInstance) o).getId().intValue() == execId) {
				runningJobs.remove(o);
				break;
			}
		}
	}

	/**
	 * Wait for jobs to complete.
	 */
	private void waitForJobsToComplete() {
		try {
			if (runningJobs.size() > 0) {
				boolean finished = false;
				while (!finished) {
					finished = true;

					// Iterate a snapshot, because each status request runs processStatus, which
					// removes and re-adds entries in runningJobs; iterating the live ArrayList
					// would throw ConcurrentModificationException.
					for (JobExecutionInstance exec : new CopyOnWriteArrayList<JobExecutionInstance>(
							runningJobs)) {

						// check if still running

						submitJobExecAction(exec.getId(), "status");

						String status = exec.getStatus();

						if (status.equals("finished")
								|| status
										.equals("cancelled")
								|| status
										.equals("error")) {
							// by id: updateExecStatus has put a newer instance in its place
							removeJob(exec.getId());

							submitJobExecAction(exec.getId(), "clear");
						} else {
							finished = false;
						}
					}

					// After the last job clears, this still sleeps once with the doubled interval
					// before the loop exits.
					wait(runningJobs.size() > 0);
				}
			}
		} catch (InterruptedException e) {
			LoggingService.log(logger, Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Wait before the next status check; the wait depends on whether jobs
	 * are still running.
	 *
	 * @param arg whether jobs are still running
	 * @throws InterruptedException the interrupted exception
	 */
	private void wait(boolean arg) throws InterruptedException {
		// This overloads Object.wait rather than calling it, so no monitor is held. While jobs
		// run, the pause is fixed at 2000 ms. Otherwise it doubles and is capped at MAX_WAIT_TIME,
		// e.g. 32000 becomes 64000 and is cut to 60000. A starting value of 0 stays 0.
		if (arg) // jobs are already running
		{
			// poll every 2 sec while jobs are running
			currentKeepAlivePingTime = 2000;
		} else {
			// no jobs running; double the wait time, capped at the max

			if (currentKeepAlivePingTime < MAX_WAIT_TIME) {
				currentKeepAlivePingTime *= 2;
			}

			if (currentKeepAlivePingTime > MAX_WAIT_TIME) {
				currentKeepAlivePingTime = MAX_WAIT_TIME;
			}
		}

		Thread.sleep(currentKeepAlivePingTime);
	}

	/* (non-Javadoc)
	 * @see com.lorlelin.raxa.common.services.ObfuscationService#loadProperties()
	 */
	public void loadProperties() {
		Properties properties = new Properties();

		try {
			properties.load(this.getClass().getResourceAsStream(
					"/obfuscation.properties"));

			// A missing autoStartEngine entry turns auto start off, replacing the default of true.
			autoStartEngine = enabled(properties
					.getProperty("autoStartEngine"));

			engineType = properties.getProperty("engineType");

			String tmp = properties.getProperty("keepAlivePingTime");
			if (tmp != null) {
				try {
					// An unparsable value is logged and the previous ping time, 60000 ms by
					// default, is kept.
					keepAlivePingTime = Integer.parseInt(tmp);
				} catch (Exception e) {
					LoggingService.log(logger, Level.SEVERE, e.getMessage(), e);
				}
			}

		} catch (IOException e) {
			logger.severe("Obfuscation properties file not found");
		}
	}

	/**
	 * Enabled.
	 *
	 * @param p the p
	 * @return true, if successful
	 */
	private boolean enabled(String p) {
		if (p == null) {
			return false;
		}

		// Only the exact text "1" enables; "true" or "yes" count as disabled.
		return p.equalsIgnoreCase("1");
	}

	/**
	 * Keep alive class.
	 *
	 */
	class KeepAlive extends Thread {

		/** The obfus service. */
		private CommunicationServer obfusService;

		/**
		 * Instantiates a new keep alive notifier.
		 *
		 * @param obfusService the obfus service
		 */
		public KeepAlive(CommunicationServer obfusService) {
			this.obfusService = obfusService;
		}

		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			try {
				this.setName("Obfuscation Keep Alive Notifier");
				// Any exception, including an interrupt or a failed request, ends this thread for
				// good; it is started again only by startCommunicationService.
				while (true) {
					String request = "<REQUEST ACTION='" + CommunicationServer.ACTION_KEEP_ALIVE + "'/>";
					String response = obfusService.submitRequest(request);

					logger.info("Response from KETL: " + response);
					// keepAlivePingTime is read from the enclosing service on every pass.
					Thread.sleep(keepAlivePingTime);
				}
			} catch (Exception e) {
				LoggingService.log(logger, Level.SEVERE, e.getMessage(), e);
			}
		}
	}
}
