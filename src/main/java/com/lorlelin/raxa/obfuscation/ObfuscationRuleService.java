package com.lorlelin.raxa.obfuscation;

import com.lorlelin.raxa.common.model.schema.Repository;
import com.lorlelin.raxa.common.services.ObfuscationService;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.XMLHelper;
import com.lorlelin.raxa.obfuscation.model.Rule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Controller;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Controller(value = "obfuscationRuleService")
public class ObfuscationRuleService {
	public enum CipherDirection {
		ONE_WAY, TWO_WAY, EITHER
	}

	/**
	 * REQUIRED makes validateOptions demand or default the matching rule value. OPTIONAL and
	 * REQUIRED both let buildRule write that value, while NONE keeps buildRule from writing it.
	 */
	public enum Option {
		REQUIRED, OPTIONAL, NONE
	}

	/**
	 * HASH_ENCRYPT marks definitions whose written TECHNIQUE depends on the rule's cipher type, as
	 * buildRule shows.
	 */
	public enum Technique {
		HASH, ENCRYPT, HASH_ENCRYPT, RANDOMIZE, SHUFFLE, NONE
	}

	private static final Logger logger = LoggingService.getLogger(ObfuscationRuleService.class);

	/**
	 * Holds one parsed OBFUS_DEF entry; loadRuleDefinitions writes the fields directly, and each
	 * Option field is NONE when its attribute is missing or unrecognised.
	 */
	public class ObfuscationDefinition {
		private String maskType;
		private String name;
		private String info;
		private CipherDirection cipherType;
		private Option cipher;
		private Option repository;
		private Option randomizeFormat;
		private Option dateFormat;
		private Option inputFormat;
		private Option unique;
		private Option hashCombine;
		private Option range;
		private Option seedFile;
		private Option seedWeightFile;
		private Option seedAssocFile;
		private Option partBy1stField;
		private Technique technique;
		private String stealthClass;

		public String getMaskType() {
			return maskType;
		}

		public void setMaskType(String maskType) {
			this.maskType = maskType;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public CipherDirection getCipherType() {
			return cipherType;
		}

		public void setCipherType(CipherDirection cipherType) {
			this.cipherType = cipherType;
		}

		public Option getCipher() {
			return cipher;
		}

		public void setCipher(Option cipher) {
			this.cipher = cipher;
		}

		public Option getRepository() {
			return repository;
		}

		public void setRepository(Option repository) {
			this.repository = repository;
		}

		public Option getRandomizeFormat() {
			return randomizeFormat;
		}

		public void setRandomizeFormat(Option format) {
			this.randomizeFormat = format;
		}

		public Option getUnique() {
			return unique;
		}

		public void setUnique(Option unique) {
			this.unique = unique;
		}

		public Option getHashCombine() {
			return hashCombine;
		}

		public void setHashCombine(Option hashCombine) {
			this.hashCombine = hashCombine;
		}

		public Option getSeedFile() {
			return seedFile;
		}

		public void setSeedFile(Option seedFile) {
			this.seedFile = seedFile;
		}

		public Option getSeedWeightFile() {
			return seedWeightFile;
		}

		public void setSeedWeightFile(Option seedWeightFile) {
			this.seedWeightFile = seedWeightFile;
		}

		public Option getSeedAssocFile() {
			return seedAssocFile;
		}

		public void setSeedAssocFile(Option seedAssocFile) {
			this.seedAssocFile = seedAssocFile;
		}

		public Technique getTechnique() {
			return technique;
		}

		public void setTechnique(Technique technique) {
			this.technique = technique;
		}

		public String getStealthClass() {
			return stealthClass;
		}

		public void setStealthClass(String stealthClass) {
			this.stealthClass = stealthClass;
		}

		public Option getRange() {
			return range;
		}

		public void setRange(Option range) {
			this.range = range;
		}

		public Option getDateFormat() {
			return dateFormat;
		}

		public void setDateFormat(Option dateFormat) {
			this.dateFormat = dateFormat;
		}

		public Option getInputFormat() {
			return inputFormat;
		}

		public void setInputFormat(Option inputFormat) {
			this.inputFormat = inputFormat;
		}

		public Option getPartBy1stField() {
			return partBy1stField;
		}

		public void setPartBy1stField(Option partBy1stField) {
			this.partBy1stField = partBy1stField;
		}

	}

	private Map<String, ObfuscationDefinition> obfusDefinitions = new LinkedHashMap<String, ObfuscationDefinition>();

	/**
	 * Returns the live map itself, so a caller's changes are seen by every other method here.
	 */
	public Map getObfuscationDefinitions() {
		return obfusDefinitions;
	}

	/**
	 * Builds a new list on each call: the keys in load order with the placeholder at index 0, so
	 * keys A and B give [<please select>, A, B].
	 */
	public List getObfuscationOptions() {
		Set temp = obfusDefinitions.keySet();
		List temp2 = new ArrayList();
		temp2.addAll(temp);
		temp2.add(0, "<please select>");
		return temp2;
	}

	public ObfuscationDefinition getObfusDef(String obfusType) {
		return obfusDefinitions.get(obfusType);
	}

	/**
	 * Runs after the bean is built; the size check makes any later call a no-op.
	 */
	@PostConstruct
	private void loadRuleDefinitions() {
		int totalCnt = 0;
		int successCnt = 0;
		if (obfusDefinitions.size() > 0)
			return;
		try {
			logger.info("Loading Obfuscation rule definitions...");
			Document dom = XMLHelper.readXMLFromStream(getClass().getResourceAsStream(
					"/ObfuscationRuleDefinitions.xml"));

			NodeList nl = dom.getElementsByTagName("OBFUS_DEF");
			totalCnt = nl.getLength();
			for (int i = 0; i < totalCnt; i++) {
				Node n = nl.item(i);
				NamedNodeMap attributes = n.getAttributes();
				ObfuscationDefinition def = new ObfuscationDefinition();
				String maskType = XMLHelper.getAttributeAsString(attributes, "MASK_TYPE", null);
				def.maskType = maskType;
				def.name = XMLHelper.getAttributeAsString(attributes, "NAME", null);
				def.info = XMLHelper.getAttributeAsString(attributes, "INFO", null);
				def.cipherType = getCipherType(attributes, "CIPHER_TYPE");
				def.cipher = getOption(attributes, "CIPHER");
				def.repository = getOption(attributes, "REPOSITORY");
				def.unique = getOption(attributes, "UNIQUE");
				def.hashCombine = getOption(attributes, "HASH_COMBINE");
				def.randomizeFormat = getOption(attributes, "RANDOMFORMAT");
				def.dateFormat = getOption(attributes, "DATEFORMAT");
				def.inputFormat = getOption(attributes, "INPUTFORMAT");
				def.seedFile = getOption(attributes, "SEEDFILE");
				def.seedWeightFile = getOption(attributes, "SEEDWEIGHTFILE");
				def.seedAssocFile = getOption(attributes, "SEEDASSOCIATIONFILE");
				def.range = getOption(attributes, "RANGE");
				def.partBy1stField = getOption(attributes, "PARTITIONBYFIRSTFIELD");

				// getXMLDef returns null when an OBFUS_DEF has no XML_DEF child, so the next line
				// throws and loading stops through the catch below.
				Node xmlDef = getXMLDef(n);
				NamedNodeMap xmlAttribs = xmlDef.getAttributes();
				def.technique = getTechnique(xmlAttribs, "TECHNIQUE");
				def.stealthClass = XMLHelper.getAttributeAsString(xmlAttribs, "STEALTHCLASS", null);
				// successCnt counts every put, so with repeated mask types it can exceed the
				// number of distinct keys.
				obfusDefinitions.put(maskType, def);
				successCnt++;
			}
			String msg = new StringBuilder("Completed: ").append(successCnt).append(" out of ").append(totalCnt)
					.append(" Obfuscation rule definitions loaded.").toString();
			logger.info(msg);
		} catch (Exception e) {
			LoggingService.log(
					logger,
					Level.SEVERE,
					new StringBuilder("Loading Obfuscation rule definitions. ").append(successCnt).append(" out of ")
							.append(totalCnt).append("completed.").toString(), e);
			// Rethrowing unchecked fails the bean's initialization; entries stored before the
			// failure remain in the map.
			throw new RuntimeException(e);
		}

	}

	/**
	 * Matching ignores case, so "optional" gives OPTIONAL; a missing attribute (default "") or any
	 * other text gives NONE.
	 */
	private Option getOption(NamedNodeMap attributes, String atName) {
		String opt = XMLHelper.getAttributeAsString(attributes, atName, "");
		if (opt.toUpperCase().equals("REQUIRED"))
			return Option.REQUIRED;
		else if (opt.toUpperCase().equals("OPTIONAL"))
			return Option.OPTIONAL;
		else
			return Option.NONE;
	}

	/**
	 * Matching ignores case here too; anything other than ONE_WAY or TWO_WAY, including a missing
	 * attribute, maps to EITHER.
	 */
	private CipherDirection getCipherType(NamedNodeMap attributes, String atName) {
		String opt = XMLHelper.getAttributeAsString(attributes, atName, "");
		if (opt.toUpperCase().equals("ONE_WAY"))
			return CipherDirection.ONE_WAY;
		else if (opt.toUpperCase().equals("TWO_WAY"))
			return CipherDirection.TWO_WAY;
		else
			return CipherDirection.EITHER;
	}

	/**
	 * Scans the children in order and stops at the first XML_DEF. The check after the loop is
	 * needed because xmlDef still holds the last child when nothing matched. Returns null when
	 * there are no children or no match.
	 */
	private Node getXMLDef(Node node) {
		NodeList subNodes = node.getChildNodes();
		if ((subNodes == null) || (subNodes.getLength() == 0)) {
			return null;
		}
		Node xmlDef = null;
		for (int i = 0; i < subNodes.getLength(); i++) {
			xmlDef = subNodes.item(i);
			if (xmlDef.getNodeName().equals("XML_DEF")) {
				break;
			}
		}
		if ((xmlDef != null) && (xmlDef.getNodeName().equals("XML_DEF")))
			return xmlDef;
		return null;
	}

	/**
	 * Only the text HASH|ENCRYPT, in any case, gives HASH_ENCRYPT; an unknown or missing value
	 * gives NONE.
	 */
	private Technique getTechnique(NamedNodeMap attributes, String atName) {
		String opt = XMLHelper.getAttributeAsString(attributes, atName, "");
		if (opt.toUpperCase().equals("HASH"))
			return Technique.HASH;
		else if (opt.toUpperCase().equals("ENCRYPT"))
			return Technique.ENCRYPT;
		else if (opt.toUpperCase().equals("HASH|ENCRYPT"))
			return Technique.HASH_ENCRYPT;
		else if (opt.toUpperCase().equals("RANDOMIZE"))
			return Technique.RANDOMIZE;
		else if (opt.toUpperCase().equals("SHUFFLE"))
			return Technique.SHUFFLE;
		else
			return Technique.NONE;
	}

	/**
	 * Checks run in a fixed order and the first missing value decides the message; an empty string
	 * means the rule passed. Only REQUIRED options are checked, and an unknown or null type fails
	 * at once. For the three boolean options a null value is no error: it is set to false on the
	 * rule itself, so calling this changes the rule.
	 */
	public String validateOptions(Rule rule) {
		String key = rule.getObfuscationType();
		ObfuscationDefinition ruleDef = getObfusDef(key);
		if (ruleDef == null)
			return "An Obfuscation Type is required.";
		if (ruleDef.getDateFormat() == Option.REQUIRED) {
			String dateFormat = rule.getInputFormat();
			if (dateFormat == null || dateFormat.length() == 0)
				return "A Date Format is required.";
		}
		if (ruleDef.getInputFormat() == Option.REQUIRED) {
			String inFormat = rule.getInputFormat();
			if (inFormat == null || inFormat.length() == 0)
				return "An Input Format is required.";
		}
		if (ruleDef.getRandomizeFormat() == Option.REQUIRED) {
			String ranFormat = rule.getRandomizeFormat();
			if (ranFormat == null || ranFormat.length() == 0)
				return "A Randomization Format is required.";
		}
		if (ruleDef.getSeedFile() == Option.REQUIRED && rule.getBasicSeedFile() == null) {
			return "A Basic Seedfile is required.";
		}
		if (ruleDef.getSeedWeightFile() == Option.REQUIRED && rule.getWeightedSeedFile() == null) {
			return "A Weighted Seedfile is required.";
		}
		if (ruleDef.getSeedAssocFile() == Option.REQUIRED && rule.getSeedAssocFile() == null) {
			return "A Seed Association File is required.";
		}
		// A range of 0 counts as missing, just like null.
		if (ruleDef.getRange() == Option.REQUIRED && (rule.getRange() == null || rule.getRange() == 0)) {
			return "A Shuffle Range is required.";
		}
		if (ruleDef.getPartBy1stField() == Option.REQUIRED && rule.getPartBy1stField() == null) {
			rule.setPartBy1stField(false);
		}
		if (ruleDef.getCipher() == Option.REQUIRED && (rule.getCipher() == null || rule.getCipher().length() == 0)) {
			return "A Cipher is required.";
		}
		if (ruleDef.getRepository() == Option.REQUIRED && rule.getRepository() == null) {
			return "A Repository is required.";
		}
		if (ruleDef.getUnique() == Option.REQUIRED && rule.getUnique() == null) {
			rule.setUnique(false);
		}
		if (ruleDef.getHashCombine() == Option.REQUIRED && rule.getHashCombine() == null) {
			rule.setHashCombine(false);
		}
		return "";
	}

	/**
	 * Appends a KEY child to parent and fills it from the rule and its type's definition; a null
	 * rule adds nothing and returns null. traceOn and resetValues are unboxed, so a null flag
	 * throws NullPointerException. A type with no definition returns the KEY with only NAME, ID
	 * and the flags.
	 */
	public Element buildRule(final Element parent, final Rule rule, final Boolean resetValues, final Boolean traceOn,
			final Object caller) {
		Element e = null;

		if (rule == null)
			return null;
		e = XMLHelper.addChildElement(parent, "KEY");
		e.setAttribute("NAME", rule.getName());
		e.setAttribute("ID", String.valueOf(rule.getId()));
		if (traceOn)
			e.setAttribute("TRACE", "true");
		if (resetValues)
			e.setAttribute("RESETVALUES", "true");

		ObfuscationDefinition ruleDef = this.obfusDefinitions.get(rule.getObfuscationType());
		if (ruleDef == null)
			return e;
		// For HASH_ENCRYPT the rule's cipher type picks TECHNIQUE: ONE_WAY gives HASH, TWO_WAY
		// gives ENCRYPT, and any other value writes no TECHNIQUE. STEALTHCLASS is set in each
		// case. Other definitions use their mask type as TECHNIQUE.
		if (ruleDef.getTechnique() == Technique.HASH_ENCRYPT) {
			if (rule.getCipherType() == Rule.CipherType.ONE_WAY)
				e.setAttribute("TECHNIQUE", "HASH");
			else if (rule.getCipherType() == Rule.CipherType.TWO_WAY)
				e.setAttribute("TECHNIQUE", "ENCRYPT");
			e.setAttribute("STEALTHCLASS", ruleDef.getStealthClass());
		} else {
			e.setAttribute("TECHNIQUE", ruleDef.getMaskType());
		}

		if (ruleDef.getCipher() != Option.NONE) {
			if (rule.getCipherType() == Rule.CipherType.ONE_WAY) {
				e.setAttribute("CIPHER", rule.getCipher());
			} else if (rule.getCipherType() == Rule.CipherType.TWO_WAY) {
				e.setAttribute("CIPHER", rule.getCipher());
			}
			// Key material goes into the element's text: a non-empty SSL certificate takes
			// precedence, and otherwise the key value is written with KEYTYPE as an attribute.
			if (rule.getCipherType() != Rule.CipherType.NONE) {
				if ((rule.getSSLCert() != null) && (rule.getSSLCert().length() > 0)) {
					e.setTextContent(rule.getSSLCert());
				} else {
					XMLHelper.setNonNullAttrib(e, "KEYTYPE", rule.getKeyType());
					e.setTextContent(rule.getKeyValue());
				}
			}
		}

		if ((ruleDef.getRepository() != Option.NONE) && ((caller instanceof ObfuscationService))) {
			String storeId = buildRepositoryNode(parent, rule.getRepository());
			XMLHelper.setNonNullAttrib(e, "STORE", storeId);
		}
		// For any option other than NONE (OPTIONAL too), the attribute is written only when the
		// matching rule value is set.
		if (ruleDef.getUnique() != Option.NONE && rule.getAllowDups() != null)
			XMLHelper.setNonNullAttrib(e, "DUPLICATESALLOWED", rule.getAllowDups().toString());
		if (ruleDef.getHashCombine() != Option.NONE && rule.getHashCombine() != null)
			XMLHelper.setNonNullAttrib(e, "HASHCOMBINE", rule.getHashCombine().toString());
		// Reads the rule's input format as the date pattern and tags the value with CLASS
		// java.util.Date.
		if (ruleDef.getDateFormat() != Option.NONE) {
			String dateFormat = rule.getInputFormat();
			if ((dateFormat != null) && (dateFormat.length() > 0)) {
				e.setAttribute("READFORMAT", dateFormat);
				e.setAttribute("CLASS", "java.util.Date");
			}
		}

		if (ruleDef.getRandomizeFormat() != Option.NONE) {
			e.setAttribute("FORMAT", rule.getRandomizeFormat());
		}
		// Runs after the randomize step, so for STEALTH_SSN the FORMAT written here replaces the
		// one set above. READFORMAT may be rewritten too, with the same input-format value the
		// date step used.
		if (ruleDef.getInputFormat() != Option.NONE) {
			XMLHelper.setNonNullAttrib(e, "READFORMAT", rule.getInputFormat());
			if (rule.getObfuscationType().equals("STEALTH_SSN"))
				e.setAttribute("FORMAT", rule.getInputFormat());
		}
		if (ruleDef.getSeedFile() != Option.NONE && rule.getBasicSeedFile() != null) {
			XMLHelper.setNonNullAttrib(e, "SEEDFILE", rule.getBasicSeedFile().getFilename());
		}
		if (ruleDef.getRange() != Option.NONE && rule.getRange() != null) {
			XMLHelper.setNonNullAttrib(e, "RANGE", rule.getRange().toString());
		}
		if (ruleDef.getSeedWeightFile() != Option.NONE && rule.getWeightedSeedFile() != null) {
			XMLHelper.setNonNullAttrib(e, "SEEDWEIGHTFILE", rule.getWeightedSeedFile().getFilename());
		}

		if (ruleDef.getPartBy1stField() != Option.NONE && rule.getPartBy1stField() != null) {
			XMLHelper.setNonNullAttrib(e, "PARTITIONBYFIRSTFIELD", rule.getPartBy1stField().toString());
		}
		if (ruleDef.getSeedAssocFile() != Option.NONE && rule.getSeedAssocFile() != null) {
			XMLHelper.setNonNullAttrib(e, "SEEDASSOCIATIONFILE", rule.getSeedAssocFile().getFilename());
		}

		return e;
	}

	/**
	 * Looks for a STORES element under the parent's parent and creates one when absent, then
	 * reuses any STORE with the repository's ID. Rules that share repository 7 therefore produce
	 * one STORE with ID="7", and both KEYs carry STORE="7". A null repository adds nothing and
	 * returns null.
	 */
	private String buildRepositoryNode(final Element parent, final Repository db) {
		if (db == null) {
			return null;
		}
		Element eStores;
		Node root = parent.getParentNode();
		NodeList sTemp = ((Element) root).getElementsByTagName("STORES");
		if ((sTemp == null) || (sTemp.getLength() == 0)) {
			eStores = XMLHelper.addChildElement(parent.getParentNode(), "STORES");
			root.appendChild(eStores);
		} else {
			eStores = (Element) sTemp.item(0);
		}
		String dbId = db.getId().toString();
		Element eStore = null;
		NodeList stores = eStores.getChildNodes();
		for (int i = 0; i < stores.getLength(); i++) {
			Node store = stores.item(i);
			String id = XMLHelper.getAttributeAsString(store.getAttributes(), "ID", null);
			if (id.equals(dbId))
				eStore = (Element) store;
		}
		// A new STORE gets the repository's connection details as attributes, user name and
		// password included.
		if (eStore == null) {
			eStore = XMLHelper.addChildElement(eStores, "STORE");
			eStore.setAttribute("ID", String.valueOf(db.getId()));
			eStore.setAttribute("NAME", db.getName());
			eStore.setAttribute("URL", db.getURL());
			eStore.setAttribute("DRIVER", db.getDriver().getDescription());

			eStore.setAttribute("USER", db.getUserName());
			eStore.setAttribute("PASSWORD", db.getPassword());
		}

		return eStore.getAttribute("ID");
	}
}
