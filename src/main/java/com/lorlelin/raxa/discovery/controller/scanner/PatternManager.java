/*
 * Reads a discovery-definitions XML document into a persisted pattern collection, and writes a
 * collection back out as XML. Loading makes three passes in a fixed order: value patterns, then
 * field patterns, then categories. Each item is saved through the DAOs and kept in instance lists,
 * so later "connect" elements can find earlier patterns by name. Classifications are read once per
 * instance and cached. Export writes in the same order, so a written document can be read back
 * with its connections still resolving.
 */
package com.lorlelin.raxa.discovery.controller.scanner;

import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.XMLHelper;
import com.lorlelin.raxa.discovery.model.Category;
import com.lorlelin.raxa.discovery.model.CategoryWeightedRelationship;
import com.lorlelin.raxa.discovery.model.Classification;
import com.lorlelin.raxa.discovery.model.DataPattern;
import com.lorlelin.raxa.discovery.model.MetadataPattern;
import com.lorlelin.raxa.discovery.model.Pattern;
import com.lorlelin.raxa.discovery.model.PatternCollection;
import com.lorlelin.raxa.discovery.model.PatternWeightedRelationship;
import com.lorlelin.raxa.discovery.model.RelationshipNode;
import com.lorlelin.raxa.discovery.model.dao.CategoryDao;
import com.lorlelin.raxa.discovery.model.dao.ClassificationDao;

import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.xml.parsers.ParserConfigurationException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 1. Loads Patterns from XML documents
 * 2. Stores Patterns (immediately) in persistent storage
 * 3. Stores Categories (immediately) in persistent storage
 * 4. Converts a pattern collection back into an XML document
 */
@Service("patternBuilder")
@Scope("prototype")
public class PatternManager {

    private static Logger logger = LoggingService.getLogger(PatternManager.class);
    /**
     * Weight given to a connection whose connect element has no score attribute.
     */
    private static final int DEFAULT_SCORE = 50;

    /**
     * These lists are instance state and keep growing across calls on the same instance. Name
     * lookups during a load search everything built so far. The prototype scope gives each
     * injection point its own instance.
     */
    private final List<DataPattern> valuePatterns = new ArrayList<DataPattern>();
    private final List<MetadataPattern> fieldPatterns = new ArrayList<MetadataPattern>();
    private final List<Category> categories = new ArrayList<Category>();
    @Resource(name = "categoryDao")
    private CategoryDao categoryDao;
    @Resource(name = "classificationDao")
    private ClassificationDao classificationDao;
    @Resource(name = "genericDao")
    private GenericDao genericDao;
    /**
     * Filled lazily by the first getClassification call and keyed by classification name. After
     * that it is never reloaded for this instance.
     */
    private Map<String, Classification> classifications;
    /**
     * The classification with the smallest rank among all those loaded. It is the fallback for
     * missing or unknown names.
     */
    private Classification lowestClassification;

    /**
     * Only the first discovery_definitions element is read. If there is none, nothing is saved and
     * null is returned. Any exception inside the body is logged and swallowed. The collection is
     * then returned as far as it got, and it may already have been saved with only some of its
     * patterns.
     */
    @Transactional
    public PatternCollection addPatternsFromXML(Document pXmlDoc) {
        int valueCount = 0, fieldCount = 0, categoryCount = 0;
        PatternCollection patternCollection = null;
        try {



            NodeList nl = pXmlDoc.getElementsByTagName("discovery_definitions");
            if (nl.getLength() > 0) {

                Node pCol = nl.item(0);
                // The name defaults to "Generated " plus the current time. The name attribute
                // replaces it when present.
                patternCollection = new PatternCollection("Generated " + new Date().toString());
                patternCollection.setName(XMLHelper.getAttributeAsString(pCol.getAttributes(), "name", patternCollection.getName()));
                patternCollection.setUID(getUID(pCol));
                patternCollection.setDefault(XMLHelper.getAttributeAsBoolean(pCol.getAttributes(), "default", false));
                XMLHelper.findElementsByName(pCol, "patterns", null, null);

                // This searches the whole document, not just the element above, and only its first
                // "patterns" element is used. If there is none, item(0) is null and the exception
                // is caught below.
                NodeList patterns = pXmlDoc.getElementsByTagName("patterns");

                genericDao.save(patternCollection);

                // First Value patterns (so others can reference, and non-meta-data can be saved)
                NodeList nPatterns = patterns.item(0).getChildNodes();
                // Value patterns are saved and remembered for lookups, but they are not added to
                // the collection. Only field patterns are added directly.
                for (int i = 0; i < nPatterns.getLength(); i++) {
                    Node pat = nPatterns.item(i);
                    if (pat.getNodeName().equals("value_pattern")) {
                        DataPattern valuePat = buildValuePattern(pat);
                        if (valuePat != null) {
                            valuePatterns.add(valuePat);
                            genericDao.save(valuePat);
                            valueCount++;
                        }
                    }
                }
                // Then Field Patterns - requires connects to associate, may have order requirements
                for (int j = 0; j < nPatterns.getLength(); j++) {
                    Node pat = nPatterns.item(j);
                    // A field pattern joins fieldPatterns only after it is fully built. Its
                    // connect elements can therefore resolve only field patterns that appear
                    // earlier in the document, never itself or later ones.
                    if (pat.getNodeName().equals("field_pattern")) {
                        MetadataPattern fieldPat = buildFieldPattern(pat);
                        if (fieldPat != null) {
                            fieldPatterns.add(fieldPat);
                            patternCollection.addPattern(fieldPat);
                            genericDao.save(fieldPat);
                            fieldCount++;
                        }
                    }
                }


                // Lastly, Categories - requires connects to associate, may have order requirements
                NodeList categories = pXmlDoc.getElementsByTagName("categories");
                // Uses the first categories element anywhere in the document. Every child node is
                // passed to buildCategory, and only non-null results are counted and saved.
                NodeList nCategory = categories.item(0).getChildNodes();
                for (int k = 0; k < nCategory.getLength(); k++) {
                    Node cat = nCategory.item(k);
                    Category oCat = buildCategory(cat);
                    if (oCat != null) {
                        this.categories.add(oCat);

                        categoryCount++;
                        genericDao.save(oCat);
                    }
                }
                // Saved a second time because field patterns were added after the first save.
                genericDao.save(patternCollection);
            }
            if (logger.isLoggable(Level.INFO)) {
                logger.info("Patterns successfully added: " + valueCount + " value patterns, "
                        + fieldCount + " field patterns, and " + categoryCount + " categories.");
            }
        } catch (Exception e) {
            LoggingService.LogException(e);
        }
        return patternCollection;
    }

    /**
     * A missing uid attribute gives a fresh UID. A value that parses as a short is passed to
     * UID(short); for example "12" gives UID(12). A value like "70000" or "abc" throws
     * NumberFormatException, which is logged as severe and replaced with a fresh UID.
     */
    private UID getUID(Node node) {
        String uid = XMLHelper.getAttributeAsString(node.getAttributes(), "uid", null);
        if (uid == null) {
            return new UID();
        } else {
            try {
                return new UID(Short.parseShort(uid));
            } catch (NumberFormatException e) {
                logger.severe("Error parsing UID " + uid + ", default to new UID");
                return new UID();
            }
        }
    }

    /**
     * Returns null when the node has no name attribute or when building fails. Each value_type
     * child adds its flag to the running sum, so NUMERIC plus DATE gives 32 + 2 + 8 = 42. A
     * repeated value_type is added again: NUMERIC twice gives 36, the same sum as 32 + 4.
     */
    private DataPattern buildValuePattern(Node pNode) {
        // Value type flags: 2 numeric, 4 string, 8 date
        long bValueTypes = 32L;
        ArrayList<String> masks = new ArrayList<String>();
        DataPattern vPat = null;
        try {
            String name = XMLHelper.getAttributeAsString(pNode.getAttributes(), "name", null);
            String desc = XMLHelper.getAttributeAsString(pNode.getAttributes(), "desc", null);

            UID uid = getUID(pNode);

            if (name == null) {
                return vPat;
            }

            NodeList subNodes = pNode.getChildNodes();
            for (int i = 0; i < subNodes.getLength(); i++) {
                Node child = subNodes.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    // Child names are lowercased and value_type text is uppercased. This makes
                    // <VALUE_TYPE>numeric</VALUE_TYPE> match the same way as
                    // <value_type>NUMERIC</value_type>.
                    String nodeName = child.getNodeName().toLowerCase();
                    String nodeVal = child.getTextContent();

                    if (nodeVal != null) {
                        // Check - are all child nodes expected? value_type, mask...
                        if (nodeName.equals("value_type")) {
                            nodeVal = nodeVal.toUpperCase();
                            if (nodeVal.equals("NUMERIC")) {
                                bValueTypes += 2L;
                            } else if (nodeVal.equals("STRING")) {
                                bValueTypes += 4L;
                            } else if (nodeVal.equals("DATE")) {
                                bValueTypes += 8L;
                            } else {
                                if (logger.isLoggable(Level.INFO)) {
                                    logger.info("Unrecognized value_pattern value_type ignored: " + nodeVal);
                                }
                            }

                        } else if (nodeName.equals("mask")) {
                            masks.add(nodeVal);
                        } else {
                            if (logger.isLoggable(Level.INFO)) {
                                logger.info("Unrecognized value_pattern child node ignored: " + nodeName);
                            }
                        }

                    }
                }
            }
            // TODO: should I support multiple index patterns?  (There is no real "value pattern" field, also masks, etc. are not currently supported)
            vPat = new DataPattern(name, desc, "", bValueTypes, uid);

        } catch (Exception e) {
            LoggingService.LogException(e);
        }
        return vPat;
    }

    /**
     * Returns null when the name attribute is missing or building fails. The first pass over the
     * children collects field names and the value pattern. A second pass adds connections, because
     * connecting needs the finished pattern object.
     */
    private MetadataPattern buildFieldPattern(Node pNode) {
        ArrayList<String> fieldNames = new ArrayList<String>();
        MetadataPattern fPat = null;
        DataPattern valPat = null;
        try {
            String name = XMLHelper.getAttributeAsString(pNode.getAttributes(), "name", null);
            String desc = XMLHelper.getAttributeAsString(pNode.getAttributes(), "desc", null);

            UID uid = getUID(pNode);
            String classification = XMLHelper.getAttributeAsString(pNode.getAttributes(), "classification", null);

            if (name == null) {
                return fPat;
            }

            NodeList subNodes = pNode.getChildNodes();
            for (int i = 0; i < subNodes.getLength(); i++) {
                Node child = subNodes.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String nodeName = child.getNodeName().toLowerCase();
                    String nodeVal = child.getTextContent();

                    if (nodeVal != null) {
                        // Check - are all child nodes expected? value_type, connect...
                        if (nodeName.equals("field_name")) {
                            fieldNames.add(nodeVal);
                        } else if (nodeName.equals("value_pattern")) {
                            // TODO: This is temporary - assume 0 or 1 value pattern

                            valPat = (DataPattern) (Object) findPattern(valuePatterns, nodeVal);
                        } else if (!nodeName.equals("connect")) {
                            if (logger.isLoggable(Level.INFO)) {
                                logger.info("Unrecognized field_pattern child node ignored: " + nodeName);
                            }
                        }
                    }
                }
            }
            // TODO: support multiple patterns?
            String strNames = fieldNames.toString();
            // The list's toString is "[ssn, social]"; stripping the brackets and replacing ", "
            // gives "ssn|social". With no field names, "[]" becomes "".
            strNames = strNames.substring(1, strNames.length() - 1); // Strip brackets
            strNames = strNames.replaceAll(", ", "|");

            fPat = new MetadataPattern(name, desc, strNames, valPat, uid);
            // A missing or unknown classification attribute falls back to the lowest-ranked
            // classification.
            fPat.setClassification(getClassification(classification));

            for (int i = 0; i < subNodes.getLength(); i++) {
                Node child = subNodes.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase("connect")) {
                    fPat = (MetadataPattern) addConnection(fPat, child);
                }
            }

        } catch (Exception e) {
            LoggingService.LogException(e);
        }
        return fPat;
    }

    /**
     * On the first call, every classification is loaded and the one with the smallest rank is
     * remembered. For example, with ranks 3 and 1 the rank-1 entry becomes the fallback.
     */
    private Classification getClassification(String classification) {
        if (classifications == null) {
            classifications = new HashMap<String, Classification>();
            for (Classification cl : classificationDao.getAll()) {
                classifications.put(cl.getName(), cl);
                if (lowestClassification == null || cl.getRank() < lowestClassification.getRank()) {
                    lowestClassification = cl;
                }
            }
        }
        // A null name finds no entry unless one is keyed by null. It then returns the fallback
        // without logging a warning; only a non-null unknown name is logged.
        Classification cl = classifications.get(classification);
        if (classification != null && cl == null) {
            logger.warning("Classification " + classification + " not found, defaulting lowest ranked classification");
        }
        if (cl == null) {
            return lowestClassification;
        }
        return cl;
    }

    /**
     * Returns null if the node has no name attribute. An existing category with that name is
     * reused; otherwise a new one is created and saved at once. Each connect child then links it
     * to a field or value pattern built earlier.
     */
    private Category buildCategory(Node pNode) {
        Category cat = null;
        try {
            String name = XMLHelper.getAttributeAsString(pNode.getAttributes(), "name", null);
            if (name == null) {
                return cat;
            }
            cat = categoryDao.findByName(name);
            if (cat == null) {
                cat = new Category(name);
                categoryDao.save(cat);
            }


            NodeList subNodes = pNode.getChildNodes();
            for (int i = 0; i < subNodes.getLength(); i++) {
                Node child = subNodes.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase("connect")) {
                    cat = (Category) addConnection(cat, child);
                }
            }

        } catch (Exception e) {
            LoggingService.LogException(e);
        }
        return cat;
    }

    /**
     * The field_pattern attribute takes precedence; value_pattern is read only when field_pattern
     * is absent. A name that resolves to no pattern is logged and skipped. The same node that was
     * passed in is returned, so the callers' casts always get back their own type.
     */
    private RelationshipNode addConnection(RelationshipNode pPattern, Node pConnNode) {
        RelationshipNode linkToPat = null;
        try {
            int connScore = XMLHelper.getAttributeAsInt(pConnNode.getAttributes(), "score", DEFAULT_SCORE);
            String linkToName = XMLHelper.getAttributeAsString(pConnNode.getAttributes(), "field_pattern", null);
            if (linkToName != null) {
                linkToPat = findPattern(fieldPatterns, linkToName);
            } else {
                linkToName = XMLHelper.getAttributeAsString(pConnNode.getAttributes(), "value_pattern", null);
                if (linkToName != null) {
                    linkToPat = findPattern(valuePatterns, linkToName);
                } else if (logger.isLoggable(Level.INFO)) {
                    logger.info("Missing required attribute field_pattern or value_pattern; connection element ignored. ");
                }
            }
            if (linkToPat == null) {
                if (logger.isLoggable(Level.INFO)) {
                    logger.info("Pattern name not found for connection element, ignored: " + linkToName);
                }
            } else {
                pPattern.connect(linkToPat, connScore);
            }
        } catch (Exception e) {
            LoggingService.LogException(e);
        }
        return pPattern;
    }

    /**
     * Linear scan that returns the first pattern whose name equals the value exactly, case
     * included. Returns null when nothing matches.
     */
    private static Pattern findPattern(List pList, String pVal) {
        Pattern patFound = null;
        for (int i = 0; i < pList.size(); i++) {
            Pattern tmp = (Pattern) pList.get(i);
            if (tmp.getName().equals(pVal)) {
                patFound = tmp;
                break;
            }
        }

        return patFound;

    }

    /**
     * Produces kontego > discovery_definitions, holding a patterns list and a categories list,
     * with the collection's name as an attribute. The three passes follow the order the loader
     * needs.
     */
    public Document convertPatternsToXML(PatternCollection patCol) throws ParserConfigurationException {
        Document doc = XMLHelper.newDOM();
        Element root = doc.createElement("kontego");
        doc.appendChild(root);
        Element discRoot = doc.createElement("discovery_definitions");
        root.appendChild(discRoot);
        Element patternList = doc.createElement("patterns");

        Element categoryList = doc.createElement("categories");
        discRoot.appendChild(patternList);
        discRoot.appendChild(categoryList);
        discRoot.setAttribute("name", patCol.getName());

        List<Pattern> patterns = patCol.getPatterns();
        for (Pattern pat : patterns) {
            // Value patterns held directly in the collection are written first.
            if ((Object) pat instanceof DataPattern) {
                addValuePatternToXML(patternList, (DataPattern) (Object) pat);
            }
        }

        // Field patterns are written in list order. Any value pattern they reference is added to
        // the patterns list if it is not there yet.
        for (Pattern pat : patterns) {
            if (pat instanceof MetadataPattern) {
                addFieldPatternToXML(patternList, (MetadataPattern) pat);
            }
        }

        // Categories are gathered from the category links of each field pattern.
        for (Pattern pat : patterns) {
            if (pat instanceof MetadataPattern) {
                Set<CategoryWeightedRelationship> catLinks = pat.getAssociatedCategories();
                if (catLinks != null) {
                    addCategoriesToXML(categoryList, catLinks);
                }
            }
        }

        return doc;
    }

    /**
     * Does nothing if a value_pattern with this name is already present. Otherwise it writes one
     * value_type child per flag, always in NUMERIC, STRING, DATE order; a pattern built with flags
     * 32 + 2 + 8 gets NUMERIC and DATE.
     */
    private static void addValuePatternToXML(Element parent, DataPattern valuePat) {
        // TODO: if the value pattern already exists, then add needed attributes, value types, etc.
        Node n = XMLHelper.findChildNode(parent, "value_pattern", "name", valuePat.getName());
        if (n == null) {
            Element e = XMLHelper.addChildElement(parent, "value_pattern");
            e.setAttribute("name", valuePat.getName());
            e.setNodeValue("test");
            XMLHelper.setNonNullAttrib(e, "desc", valuePat.getDescription());
            if (valuePat.hasProperty(2L)) {
                Element e1 = XMLHelper.addChildElement(e, "value_type");
                e1.setTextContent("NUMERIC");
            }
            if (valuePat.hasProperty(4L)) {
                Element e1 = XMLHelper.addChildElement(e, "value_type");
                e1.setTextContent("STRING");
            }
            if (valuePat.hasProperty(8L)) {
                Element e1 = XMLHelper.addChildElement(e, "value_type");
                e1.setTextContent("DATE");
            }
        }

    }

    /**
     * Returns early if a field_pattern with this name was already written, so each name appears
     * once.
     */
    private static void addFieldPatternToXML(Element parent, MetadataPattern fieldPat) {
        Node n = XMLHelper.findChildNode(parent, "field_pattern", "name", fieldPat.getName());
        if (n != null) {
            return;
        }

        Element e = XMLHelper.addChildElement(parent, "field_pattern");
        e.setAttribute("name", fieldPat.getName());
        if (fieldPat.getClassification() != null) {
            e.setAttribute("classification", fieldPat.getClassification().getName());
        }
        XMLHelper.setNonNullAttrib(e, "desc", fieldPat.getDescription());

        // Reverses the "|" join done on load: "ssn|social" becomes two field_name elements.
        String[] fieldNames = fieldPat.getPattern().split("\\|");
        for (String field : fieldNames) {
            Element e1 = XMLHelper.addChildElement(e, "field_name");
            e1.setTextContent(field);
        }

        DataPattern vPat = fieldPat.getAssociatedDataPattern();
        if (vPat != null) {
            // The referenced value pattern is written into the shared patterns list, not inside
            // this element, before it is referenced by name.
            addValuePatternToXML(parent, vPat);
            Element e1 = XMLHelper.addChildElement(e, "value_pattern");
            e1.setTextContent(vPat.getName());
        }

        Set<PatternWeightedRelationship> fLinks = fieldPat.getAssociatedPatterns();
        MetadataPattern toField;
        // Each relationship stores two ends, and the end that is not this pattern is the
        // connection target.
        for (PatternWeightedRelationship link : fLinks) {
            MetadataPattern left = (MetadataPattern) link.getLeftNode();
            MetadataPattern right = (MetadataPattern) link.getRightNode();
            toField = null;
            if (left.getId() == fieldPat.getId()) {
                toField = right;
            } else {
                toField = left;
            }
            // Only create new connection elements if the pattern that holds it already exists
            Node temp = XMLHelper.findChildNode(parent, "field_pattern", "name", toField.getName());

            // Writing patterns A then B puts the A–B link only on B, because A's pass cannot yet
            // find B. The loader resolves only earlier field patterns, which matches this
            // placement.
            if (temp != null) {
                Element e1 = XMLHelper.addChildElement(e, "connect");
                e1.setAttribute("field_pattern", toField.getName());
                e1.setAttribute("score", String.valueOf(link.getWeight()));
            }
        }

    }

    /**
     * One category element is created per category name. Each link appends a connect child with
     * the pattern name and weight, so a category linked from several field patterns collects
     * several connects under one element.
     */
    private static void addCategoriesToXML(Element parent, Set<CategoryWeightedRelationship> catLinks) {
        Element e2;
        for (CategoryWeightedRelationship link : catLinks) {
            Node n = null;
            final Category cat = link.getCategory();
            n = XMLHelper.findChildNode(parent, "category", "name", cat.getName());
            if (n == null) {
                Element e = XMLHelper.addChildElement(parent, "category");
                e.setAttribute("name", cat.getName());
                n = e;
            }

            e2 = XMLHelper.addChildElement(n, "connect");
            e2.setAttribute("field_pattern", link.getPattern().getName());
            e2.setAttribute("score", String.valueOf(link.getWeight()));
        }

    }
}
