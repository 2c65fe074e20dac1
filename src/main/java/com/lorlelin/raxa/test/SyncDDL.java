/*
 * An empty transactional test. Its only effect is loading syncDDLContext.xml, so whatever that
 * context does at startup runs; the test itself asserts nothing.
 */
package com.lorlelin.raxa.test;

import org.springframework.test.jpa.AbstractJpaTests;
import org.springframework.transaction.annotation.Transactional;

public class SyncDDL
        extends AbstractJpaTests {

    /*
     *
     * @see org.springframework.test.AbstractSingleSpringContextTests#getConfigLocations()
     */
    protected String[] getConfigLocations() {
        return new String[]{"classpath:/META-INF/syncDDLContext.xml"};
    }

    @Transactional
    public void testSyncDDL() {

    }
}
