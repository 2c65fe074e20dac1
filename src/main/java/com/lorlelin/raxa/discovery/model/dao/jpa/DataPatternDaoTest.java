/*
 * Exercises the DataPatternDao against the Spring context loaded from
 * META-INF/applicationContext.xml. It uses Spring's AbstractJpaTests base, which wraps each test
 * method in a transaction that is rolled back by default. The DAO arrives through the setter,
 * which the base class autowires by type. The pattern-collection DAO is instead pulled from the
 * context by bean name inside the one test that needs it. Three tests save a new DataPattern, read
 * its id back, and look it up again through the DAO.
 */
package com.lorlelin.raxa.discovery.model.dao.jpa;

import com.lorlelin.raxa.discovery.model.DataPattern;
import com.lorlelin.raxa.discovery.model.Pattern;
import com.lorlelin.raxa.discovery.model.dao.DataPatternDao;
import com.lorlelin.raxa.discovery.model.dao.PatternCollectionDao;

import java.util.Collection;
import java.util.Iterator;

import org.springframework.test.jpa.AbstractJpaTests;

public class DataPatternDaoTest extends AbstractJpaTests {

    private DataPatternDao dataPatternDao;

    
    private PatternCollectionDao patternCollectionDao;

    public void setDataPatternDao(DataPatternDao datasourceDao) {
        this.dataPatternDao = datasourceDao;
    }

    @Override
    protected String[] getConfigLocations() {
        return new String[] {"classpath:/META-INF/applicationContext.xml"};
    }

    public void testFindByIdWhereNotExists() {
        final DataPattern restaurant = dataPatternDao.findById(-10);
        assertNull(restaurant);
    }

    public void testGetByPatternCollection() {
        // Fetched by the bean name patternCollectionDao, which PatternCollectionDaoImpl declares
        // in its @Repository annotation.
        patternCollectionDao = (PatternCollectionDao) applicationContext.getBean("patternCollectionDao");
        Collection<DataPattern> patterns = dataPatternDao.findByPatternCollection(patternCollectionDao.findDefault());
        for (Iterator iterator = patterns.iterator(); iterator.hasNext();) {
            Pattern d = (DataPattern) iterator.next();
            System.out.println(d.getDescription() + ": " + d.getClass().getName());
        }
     }
    public void testSaveRestaurant() {
        DataPattern ds = new DataPattern();
        ds.setName("Test");
        dataPatternDao.save(ds);

        // The id is read from the instance right after save, so this relies on save having
        // assigned it.
        int id = ds.getId();
        ds = dataPatternDao.findById(id);
        assertNotNull(ds);

    }

    public void testGetAll() {

        for (DataPattern ds : dataPatternDao.getAll()) {
            System.out.println(ds.getDescription());
        }
    }

    public void testModifyRestaurant() {
        DataPattern ds = new DataPattern() ;
        ds.setName("dummy");
        dataPatternDao.save(ds);
        int id = ds.getId();
        ds = dataPatternDao.findById(id);
        ds.setName("dummy2");
        dataPatternDao.update(ds);
        ds = dataPatternDao.findById(id);
        // The name is set but getDescription is checked, so this passes only when the description
        // reflects the name.
        assertEquals("dummy2", ds.getDescription());

    }

    public void testDelete() {
        DataPattern ds = new DataPattern();
        ds.setName("dfdf");
        dataPatternDao.save(ds);
        int id = ds.getId();
        ds = dataPatternDao.findById(id);
        dataPatternDao.delete(ds);
        ds = dataPatternDao.findById(id);
        assertNull(ds);
    }
}
