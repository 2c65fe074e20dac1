/*
 * Spring JPA tests, run against the beans in shortApplicationContext.xml, for pattern collections
 * and categories. The DAOs are injected into fields by the Spring annotations. Each test reads or
 * saves entities through them and then calls genericDao.flush() so pending writes reach the
 * database inside the test's transaction, which the base class rolls back by default.
 */
package com.lorlelin.raxa.test;

import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.discovery.model.Category;
import com.lorlelin.raxa.discovery.model.CategoryWeightedRelationship;
import com.lorlelin.raxa.discovery.model.Pattern;
import com.lorlelin.raxa.discovery.model.PatternCollection;
import com.lorlelin.raxa.discovery.model.WeightedRelationship;
import com.lorlelin.raxa.discovery.model.dao.CategoryDao;
import com.lorlelin.raxa.discovery.model.dao.PatternCollectionDao;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.jpa.AbstractJpaTests;
import org.springframework.transaction.annotation.Transactional;

public class CategoryChecks extends AbstractJpaTests {

    @Resource(name = "genericDao")
    private GenericDao genericDao;

    @Autowired
    private PatternCollectionDao patternCollectionDao;

    @Autowired
    private CategoryDao categoryDao;

    /*
     *
     * @see org.springframework.test.AbstractSingleSpringContextTests#getConfigLocations()
     */
    protected String[] getConfigLocations() {
        return new String[]{"classpath:/META-INF/shortApplicationContext.xml"};
    }

    @Transactional
    public void testGetDefaultPatternCollection() {
        assertNotNull(patternCollectionDao.findDefault());
    }

    @Transactional
    public void testCreateCategory() {
        Category cat = new Category("Test");
        categoryDao.save(cat);
        // Flushing forces the insert now, so any database error shows up in this test rather than
        // when the transaction ends.
        genericDao.flush();
    }

    @Transactional
    public void testCategoryAddPatterns() throws Exception {
        PatternCollection pc = patternCollectionDao.findDefault();
        Category cat = new Category("Test");
        categoryDao.save(cat);
        genericDao.flush();

        // Weights start at 10 and grow by one for each pattern: the first pattern is connected
        // with 10, the second with 11, and so on.
        int wt = 10;

        // Loops over a copy of the collection's patterns, so the loop is not disturbed if the live
        // collection changes while patterns are connected.
        for (Pattern p : new CopyOnWriteArrayList<Pattern>(pc.getPatterns())) {
            WeightedRelationship wr = cat.connect(p, wt++);
            genericDao.save(wr);
            genericDao.flush();
        }
        // Loops over a copy of the category's relationships, so the loop is not disturbed if
        // disconnecting or deleting changes the live list.
        for (CategoryWeightedRelationship wr : new CopyOnWriteArrayList<CategoryWeightedRelationship>(cat.getAssociatedPatterns())) {
            wr.disconnect();
            genericDao.delete(wr);
            genericDao.flush();
        }
    }

    @Transactional
    public void testKnownCategory() throws Exception {
        patternCollectionDao.findDefault();
        // Loads a fixed, already existing category by id, so this test depends on that row being
        // present; a null result would fail at the loop below.
        Category cat = categoryDao.findById(896382);

        for (CategoryWeightedRelationship wr : new CopyOnWriteArrayList<CategoryWeightedRelationship>(cat.getAssociatedPatterns())) {
            wr.disconnect();
            genericDao.flush();
            // Disconnect and delete are flushed separately, so the update is sent before the
            // removal.
            genericDao.delete(wr);
            genericDao.flush();
        }
    }
}
