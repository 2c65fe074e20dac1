/*
 * Spring JPA tests that make sure a user account named "test" exists and attach every
 * classification to it. The DAOs are injected into fields by the Spring annotations. Each test
 * runs in the transaction that the base class opens around it.
 */
package com.lorlelin.raxa.test;

import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.common.model.schema.dao.UserAccountDao;
import com.lorlelin.raxa.common.model.schema.security.UserAccount;
import com.lorlelin.raxa.discovery.model.Classification;
import com.lorlelin.raxa.discovery.model.dao.ClassificationDao;

import java.util.Date;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.jpa.AbstractJpaTests;
import org.springframework.transaction.annotation.Transactional;

public class UserAccountChecks extends AbstractJpaTests {

    @Resource(name = "genericDao")
    private GenericDao genericDao;

    @Autowired
    private UserAccountDao userAccountDao;

    @Autowired
    private ClassificationDao classificationDao;

    /*
     *
     * @see org.springframework.test.AbstractSingleSpringContextTests#getConfigLocations()
     */
    protected String[] getConfigLocations() {
        return new String[]{"classpath:/META-INF/shortApplicationContext.xml"};
    }

    @Transactional
    public void testAddUserAccount() {
        getTestUserAccount();
    }

    /**
     * Looks the account up by name and creates one stamped with the current date only when none is
     * found. It saves in both cases, so repeated calls reuse one account.
     */
    private UserAccount getTestUserAccount() {
        UserAccount test = userAccountDao.getUserAccountByName("test");
        if (test == null)
            test = new UserAccount("test", new Date());
        userAccountDao.save(test);
        return test;
    }

    @Transactional
    public void testAddCls() throws Exception {
        UserAccount test = getTestUserAccount();
        // Adds each classification that getAll returns to the same account, then pushes the
        // changed account through update.
        for (Classification cls : classificationDao.getAll()) {
            test.addClassification(cls);
        }
        userAccountDao.update(test);
    }
}
