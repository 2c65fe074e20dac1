/*
 * Spring context tests for pattern collections and pattern import, using the beans in
 * testApplicationContext.xml. onSetUp opens a new transaction before each test and onTearDown
 * commits it afterwards. Because of that commit, whatever a test writes stays in the database.
 * Tests create a collection named "Default2", delete it again by name, import patterns from an XML
 * resource through patternManager, and print the patterns of the "Default" collection. The public
 * setters let the base class inject the DAOs and the transaction manager by type.
 */
package com.lorlelin.raxa.test;

import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.common.util.XMLHelper;
import com.lorlelin.raxa.discovery.controller.scanner.PatternManager;
import com.lorlelin.raxa.discovery.model.Pattern;
import com.lorlelin.raxa.discovery.model.PatternCollection;
import com.lorlelin.raxa.discovery.model.dao.CategoryDao;
import com.lorlelin.raxa.discovery.model.dao.PatternCollectionDao;

import javax.annotation.Resource;

import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.test.AbstractDependencyInjectionSpringContextTests;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class LoadPatterns
        extends AbstractDependencyInjectionSpringContextTests {
    /**
     * Must be set before onSetUp runs, because every test starts and commits its transaction
     * through it.
     */
    private JpaTransactionManager txManager;
    GenericDao genericDao;
    PatternCollectionDao patternCollectionDao;
    @Resource(name = "categoryDao")
    private CategoryDao categoryDao;
    /**
     * Built once on the first setup and reused by every later test in this instance.
     */
    private DefaultTransactionDefinition def;
    /**
     * Holds the status of the current test's transaction, from getTransaction in onSetUp until the
     * commit in onTearDown.
     */
    private TransactionStatus utx;
    @Resource(name = "patternBuilder")
    private PatternManager patternManager;

    /**
     * @return the txManager
     */
    public JpaTransactionManager getTxManager() {
        return txManager;
    }

    /**
     * @param txManager the txManager to set
     */
    public void setTxManager(JpaTransactionManager txManager) {
        this.txManager = txManager;
    }

    /*
     *
     * @see org.springframework.test.AbstractSingleSpringContextTests#getConfigLocations()
     */
    protected String[] getConfigLocations() {
        return new String[]{"classpath:/META-INF/testApplicationContext.xml"};
    }

    public void testCreatePatternCollection() throws Exception {
        patternCollectionDao.save(new PatternCollection("Default2"));
    }

    public void testDeletePatternCollection() throws Exception {
        // Only works after testCreatePatternCollection has committed "Default2", so this test
        // depends on test order and on the earlier commit.
        patternCollectionDao.delete(patternCollectionDao.findByName("Default2"));
    }

    public void testImportFromXML() throws Exception {
        // Reads /snen.cfg.xml from the classpath and hands the parsed document to patternManager,
        // which adds the patterns it contains.
        patternManager.addPatternsFromXML(XMLHelper.readXMLFromFile(this.getClass().getResource("/snen.cfg.xml")));
    }

    public void testLoadFromDB() throws Exception {
        PatternCollection p = patternCollectionDao.findByName("Default");
        p = patternCollectionDao.update(p);
        for (Pattern pa : p.getPatterns()) {
            System.out.println(pa);
        }
    }

    /**
     * @return the categoryDao
     */
    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    /**
     * @param categoryDao the categoryDao to set
     */
    public void setCategoryDao(CategoryDao categoryDao) {
        this.categoryDao = categoryDao;
    }

    /**
     * @return the patternCollectionDao
     */
    public PatternCollectionDao getPatternCollectionDao() {
        return patternCollectionDao;
    }

    /**
     * @param patternCollectionDao the patternCollectionDao to set
     */
    public void setPatternCollectionDao(
            PatternCollectionDao patternCollectionDao) {
        this.patternCollectionDao = patternCollectionDao;
    }

    @Override
    protected void onSetUp() throws Exception {
        super.onSetUp();
        if (def == null) {
            def = new DefaultTransactionDefinition();
            def.setName(getClass().getName());
            // REQUIRES_NEW makes every test run in a fresh transaction, even if another one is
            // already active.
            def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        }
        utx = txManager.getTransaction(def);
    }

    @Override
    protected void onTearDown() throws Exception {
        // Commits instead of rolling back, so data written by the test persists.
        txManager.commit(utx);
        super.onTearDown();
    }

    /**
     * @return the genericDao
     */
    public GenericDao getGenericDao() {
        return genericDao;
    }

    /**
     * @param genericDao the genericDao to set
     */
    public void setGenericDao(GenericDao genericDao) {
        this.genericDao = genericDao;
    }
}
