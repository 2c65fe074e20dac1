/*
 * Exercises the DataSourceTypeDao on the Spring context from META-INF/applicationContext.xml
 * through AbstractJpaTests, whose per-test transactions are rolled back by default. The saving
 * tests create a JDBCDataSourceType with the fixed id -10 instead of a generated one, look it up
 * by that same id, and cast the result back to JDBCDataSourceType. The not-exists test expects -10
 * to have no row, which holds only because the other tests' saves are rolled back.
 */
package com.lorlelin.raxa.discovery.model.dao.jpa;

import com.lorlelin.raxa.discovery.model.DataSourceType;
import com.lorlelin.raxa.discovery.model.JDBCDataSourceType;
import com.lorlelin.raxa.discovery.model.dao.DataSourceTypeDao;

import org.springframework.test.jpa.AbstractJpaTests;

public class DataSourceTypeDaoTest extends AbstractJpaTests {

    private DataSourceTypeDao dataSourceTypeDao;

    /**
     * Despite its name, this setter receives the DataSourceTypeDao, since the base class autowires
     * setters by type.
     */
    public void setRestaurantDao(DataSourceTypeDao datasourceDao) {
        this.dataSourceTypeDao = datasourceDao;
    }

    @Override
    protected String[] getConfigLocations() {
        return new String[] {"classpath:/META-INF/applicationContext.xml"};
    }

    public void testFindByIdWhereNotExists() {
        final DataSourceType restaurant = dataSourceTypeDao.findById(-10);
        assertNull(restaurant);
    }

    public void testSaveRestaurant() {
        JDBCDataSourceType ds = new JDBCDataSourceType();
        ds.setId(-10);
        ds.setDriverClass("org.dummy");
        dataSourceTypeDao.save(ds);

        ds = (JDBCDataSourceType) dataSourceTypeDao.findById(-10);
        assertNotNull(ds);

    }

    public void testGetAll() {

        for(DataSourceType ds:dataSourceTypeDao.getAll())
            System.out.println(ds.getDescription());
    }

    public void testModifyRestaurant() {
        JDBCDataSourceType ds = new JDBCDataSourceType() ;
        ds.setId(-10);
        ds.setDriverClass("org.dummy");
        dataSourceTypeDao.save(ds);

        ds = (JDBCDataSourceType) dataSourceTypeDao.findById(-10);
        ds.setDriverClass("dumb");
        dataSourceTypeDao.update(ds);

        ds = (JDBCDataSourceType) dataSourceTypeDao.findById(-10);
        // Checks getDescription after changing the driver class, so it passes only when the
        // description reflects the driver class.
        assertEquals("dumb", ds.getDescription());

    }

    public void testDeleteRestaurantAlsoDeletesAddress() {
        JDBCDataSourceType ds = new JDBCDataSourceType() ;
        ds.setId(-10);
        ds.setDriverClass("org.dummy");
        dataSourceTypeDao.save(ds);

        ds = (JDBCDataSourceType) dataSourceTypeDao.findById(-10);
        dataSourceTypeDao.delete(ds);

        ds = (JDBCDataSourceType) dataSourceTypeDao.findById(-10);
        assertNull(ds);

    }

}
