/*
 * Checks, inside one transaction, that the seeded default pattern collection exports to an XML
 * document and imports back as a second collection with the same content. fieldPatterns reduces a
 * collection to its metadata patterns keyed by name, so the test can compare the count and the
 * name sets of the defaults and the copy. Before the import the root element is renamed, so the
 * copy is stored under its own name next to the defaults and can be found by that name.
 */
package com.lorlelin.raxa.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorlelin.raxa.common.RaxaServer;
import com.lorlelin.raxa.discovery.controller.scanner.PatternManager;
import com.lorlelin.raxa.discovery.model.CategoryWeightedRelationship;
import com.lorlelin.raxa.discovery.model.MetadataPattern;
import com.lorlelin.raxa.discovery.model.Pattern;
import com.lorlelin.raxa.discovery.model.PatternCollection;
import com.lorlelin.raxa.discovery.model.dao.ClassificationDao;
import com.lorlelin.raxa.discovery.model.dao.PatternCollectionDao;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The default patterns and classifications seeded at start, written to XML and stored back. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:" + RaxaServer.CONTEXT)
public class PatternManagerTest {

	@Resource
	private ApplicationContext applicationContext;
	@Resource
	private PatternCollectionDao patternCollectionDao;
	@Resource
	private ClassificationDao classificationDao;
	@Resource
	private PlatformTransactionManager txManager;

	/**
	 * Keeps only MetadataPattern entries, keyed by name. A later pattern with the same name
	 * replaces an earlier one, so the result counts distinct names, not patterns.
	 */
	private static Map<String, MetadataPattern> fieldPatterns(PatternCollection collection) {
		Map<String, MetadataPattern> patterns = new HashMap<String, MetadataPattern>();
		for (Pattern p : collection.getPatterns())
			if (p instanceof MetadataPattern)
				patterns.put(p.getName(), (MetadataPattern) p);
		return patterns;
	}

	@Test
	public void defaultCollectionRoundTripsThroughXML() {
		// Export, import and every lookup run in one transaction, so the saves made by the import
		// are visible to findByName and to the category count before anything commits.
		new TransactionTemplate(txManager).execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				// 4 classifications and 9 metadata patterns are the counts of the seeded defaults.
				// A change to the seed data has to change these numbers too.
				assertEquals(4, classificationDao.getAll().size());
				PatternCollection defaults = patternCollectionDao.findDefault();
				assertEquals(9, fieldPatterns(defaults).size());

				PatternManager patternBuilder = (PatternManager) applicationContext.getBean("patternBuilder");
				Document xml;
				try {
					// convertPatternsToXML declares a checked exception. It is wrapped because the
					// callback cannot throw checked exceptions, so an export failure still fails
					// the test.
					xml = patternBuilder.convertPatternsToXML(defaults);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				// each name written out is a whole expression of its own
				for (int i = 0; i < xml.getElementsByTagName("field_name").getLength(); i++)
					java.util.regex.Pattern.compile(xml.getElementsByTagName("field_name").item(i).getTextContent());
				// The collection's name is written as the name attribute of the
				// discovery_definitions root. Setting it to "Copy" gives the import a name other
				// than the default's, and the findByName lookup below depends on that.
				Element root = (Element) xml.getElementsByTagName("discovery_definitions").item(0);
				root.setAttribute("name", "Copy");

				// The patternBuilder bean is fetched again here. The import reads the edited DOM,
				// so the new name comes from the attribute and not from the defaults object.
				PatternCollection copy = ((PatternManager) applicationContext.getBean("patternBuilder")).addPatternsFromXML(xml);
				assertEquals("Copy", patternCollectionDao.findByName("Copy").getName());
				// The copy must not be flagged as default, even though every pattern in it came
				// from the default collection.
				assertFalse(copy.getDefault());
				assertEquals(fieldPatterns(defaults).keySet(), fieldPatterns(copy).keySet());
				for (MetadataPattern m : fieldPatterns(copy).values()) {
					// Only SSN is checked in depth: its expression, its classification, its
					// associated data pattern and its first category link with weight 100 must all
					// come back unchanged.
					if (m.getName().equals("SSN")) {
						assertEquals("ssn|social_?sec|tax_?id", m.getPattern());
						assertEquals("Restricted", m.getClassification().getName());
						assertEquals("SSN Value", m.getAssociatedDataPattern().getName());
						CategoryWeightedRelationship link = m.getAssociatedCategories().iterator().next();
						assertEquals("Personal Identity", link.getCategory().getName());
						assertEquals(100, link.getWeight());
					}
				}
				// categories are shared by name, not stored twice
				assertEquals(4, applicationContext.getBean(com.lorlelin.raxa.discovery.model.dao.CategoryDao.class).getAll().size());
			}
		});
	}
}
