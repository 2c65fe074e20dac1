/*
 * Produces nine-digit SSN-style strings from three shuffled pools: area numbers 1–770, group
 * numbers 1–99 and serial numbers 1–9999. The constructor either restores the pools, cursors,
 * cache and Random from a temp file, or builds them fresh from a seed derived from the ID. close()
 * writes the same items back in the same order, so the next run continues the sequence. Values are
 * drawn from a 1000-row cache of triples, which createCache refills in shuffled order once
 * generateNextStealthedValue has used every row.
 */
package com.lorlelin.raxa.obfuscation.obfuscator.stealth;

import com.lorlelin.raxa.common.util.CycleInt;
import com.lorlelin.raxa.common.util.StringUtil;
import com.lorlelin.raxa.obfuscation.record.ObfuscationBatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.w3c.dom.Element;

/**
 * StealthedSSN generates SSN-shaped values from shuffled area, group and serial numbers.
 * The generator state is kept in a temp file between runs.
 */
public final class StealthedSSN extends StealthDataProvider {

  /**
   * Number of triples built per cache fill; generateNextStealthedValue rebuilds the cache when pos
   * reaches this.
   */
  private static final int BLOCKS = 1000;
  private static final int PART1_RNG = 770;
  /**
   * Evaluates to 99, so group numbers run 1–99; PART3_RNG likewise gives serial numbers 1–9999.
   */
  private static final int PART2_RNG = (99 - 1 + 1);

  /**
   * Drives every shuffle, so it is saved with the state; restoring it lets later cache shuffles
   * continue the same random sequence instead of restarting it.
   */
  private Random shuffleSeed;

  private static final int PART3_RNG = (9999 - 1 + 1);

  private static final long serialVersionUID = 4297554988968762835L;

  /**
   * Only these serialized class names may be resolved when reading the state file: the int array,
   * the 2-D int array, CycleInt and Random. Any other class makes resolveClass throw, which sends
   * the constructor to the fresh-state path.
   */
  private static final List<String> STATE_CLASSES = Arrays.asList("[I", "[[I", CycleInt.class.getName(), Random.class.getName());

  private int[] mSSNAreaNumber = new int[PART1_RNG];
  private int[] mSSNGroupNumber = new int[PART2_RNG];
  private int[] mSSNSerialNumber = new int[PART3_RNG];

  /**
   * Index of the next unused cache row, from 0 up to BLOCKS.
   */
  int pos = 0;
  /**
   * Cursors whose next() values index the three pools in createCache; each is built with its own
   * pool's length.
   */
  CycleInt pos1 = new CycleInt(0, 0, PART1_RNG, 1);
  CycleInt pos2 = new CycleInt(0, 0, PART2_RNG, 1);
  CycleInt pos3 = new CycleInt(0, 0, PART3_RNG, 1);

  /**
   * One row per generated value, holding [area, group, serial].
   */
  private int[][] SSNCache = new int[BLOCKS][3];

  public StealthedSSN(String pID, Element pXMLConfig) throws Exception {
    this(pID, pXMLConfig, false, null);
  }

  public StealthedSSN(String pID, Element pXMLConfig, boolean pReset, String[] pDBConnection) throws Exception {
    super(pID, pXMLConfig, pReset, pDBConnection);

    // Only String or BigDecimal results are accepted, though generateNextStealthedValue itself
    // returns a String.
    if (getReturnedClass() != String.class && getReturnedClass() != BigDecimal.class)
      throw new Exception("CLASS attribute must be either " + String.class.getName() + " (Default) or " + BigDecimal.class.getName());

    boolean loadedPrevious = false;
    FileInputStream fileIn = null;
    try {
      ObjectInputStream in = new ObjectInputStream(fileIn = new FileInputStream(tempFile())) {
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          if (!STATE_CLASSES.contains(desc.getName()))
            throw new InvalidClassException(desc.getName(), "Unexpected class in generator state");
          return super.resolveClass(desc);
        }
      };

      // Reads must follow exactly the order that close() writes; a mismatch raises a
      // ClassCastException, which lands in the catch and leads to a fresh state.
      mSSNAreaNumber = (int[]) in.readObject();
      mSSNGroupNumber = (int[]) in.readObject();
      mSSNSerialNumber = (int[]) in.readObject();
      SSNCache = (int[][]) in.readObject();
      pos1 = (CycleInt) in.readObject();
      pos2 = (CycleInt) in.readObject();
      pos3 = (CycleInt) in.readObject();
      pos = in.readInt();
      shuffleSeed = (Random) in.readObject();
      in.close();

      loadedPrevious = true;

    } catch (Exception e) {
      if (fileIn != null) {
        try {
          fileIn.close();
        } catch (IOException ignored) {
        }
      }
    }

    if (!loadedPrevious) {
      // Seeding from the ID's hash makes a fresh start repeatable: the same ID value gives the
      // same shuffled pools and the same first cache.
      shuffleSeed = new Random(mID.hashCode());
      // Populate all numbers

      for (int i = 0; i < PART1_RNG; i++)
        mSSNAreaNumber[i] = i + 1;

      for (int i = 0; i < PART2_RNG; i++)
        mSSNGroupNumber[i] = i + 1;

      for (int i = 0; i < PART3_RNG; i++)
        mSSNSerialNumber[i] = i + 1;

      // Shuffle their order
      shuffle(mSSNAreaNumber, shuffleSeed);
      shuffle(mSSNGroupNumber, shuffleSeed);
      shuffle(mSSNSerialNumber, shuffleSeed);

      // Pre cache
      createCache();
    }

    setGenerationRetryLimit(250000);
  }

  /**
   * Fisher–Yates shuffle in place: each position, starting from the end, swaps with a random
   * position at or before it. For example, with length 3, i=2 picks j in 0..2, then i=1 picks j in
   * 0..1.
   */
  private static void shuffle(int[] values, Random rnd) {
    for (int i = values.length - 1; i > 0; i--) {
      int j = rnd.nextInt(i + 1);
      int tmp = values[i];
      values[i] = values[j];
      values[j] = tmp;
    }
  }

  @Override
  public void close() throws Exception {

    super.close();

    // Items are written in the order the constructor reads them back; changing either side
    // requires changing both.
    ObjectOutput out = new ObjectOutputStream(new FileOutputStream(tempFile()));
    out.writeObject(mSSNAreaNumber);
    out.writeObject(mSSNGroupNumber);
    out.writeObject(mSSNSerialNumber);
    out.writeObject(SSNCache);
    out.writeObject(pos1);
    out.writeObject(pos2);
    out.writeObject(pos3);
    out.writeInt(pos);
    out.writeObject(shuffleSeed);
    out.close();
  }

  /**
   * Resets pos and fills all 1000 rows by advancing each cursor once per row, so area, group and
   * serial move through their pools independently. The rows are then shuffled in place, because
   * Arrays.asList is backed by SSNCache.
   */
  private void createCache() {
    pos = 0;
    for (int i = 0; i < BLOCKS; i++) {
      SSNCache[i][0] = mSSNAreaNumber[pos1.next()];
      SSNCache[i][1] = mSSNGroupNumber[pos2.next()];
      SSNCache[i][2] = mSSNSerialNumber[pos3.next()];
    }
    // Shuffle their order
    Collections.shuffle(Arrays.asList(SSNCache), shuffleSeed);

  }

  @Override
  protected boolean defaultSupportForDuplicateTargetValues() {
    return false;
  }

  @Override
  protected Object generateNextStealthedValue(ObfuscationElement entry) throws Exception {
    // Refill once all 1000 rows are used; after a restored state, pos may already equal BLOCKS.
    if (pos == BLOCKS)
      createCache();

    // Each part is left-padded with zeros to 3, 2 and 4 digits, so row [7, 5, 42] gives 007050042.
    String res = StringUtil.lPad(Integer.toString(SSNCache[pos][0]), Character.valueOf('0'), 3) + StringUtil.lPad(Integer.toString(SSNCache[pos][1]), Character.valueOf('0'), 2) + StringUtil.lPad(Integer.toString(SSNCache[pos][2]), Character.valueOf('0'), 4);

    pos++;

    return res;
  }

  @Override
  public boolean postFormatSupported() {
    return true;
  }

  @Override
  protected void prepSingleValue(ObfuscationBatch.Entry pString) {

    // A null value stays null; any other non-string value is first converted with toString.
    if (pString.current() == null) return;

    if (!(pString.current() instanceof String)) pString.current(pString.current().toString());

    String tmp = (String) pString.current();

    // Spaces are stripped only when the value contains a hyphen, so "123 - 45 - 6789" becomes
    // "123-45-6789", while values without a hyphen keep their spaces.
    if (tmp.indexOf('-') > -1) tmp = tmp.replaceAll(" ", "");

    pString.current(tmp);
  }

  @Override
  public void reset() throws Exception {

    // Only the cursors return to their start; the shuffled pools, the cache and pos are left
    // unchanged.
    pos1 = new CycleInt(0, 0, PART1_RNG, 1);
    pos2 = new CycleInt(0, 0, PART2_RNG, 1);
    pos3 = new CycleInt(0, 0, PART3_RNG, 1);

    super.reset();
  }

  /**
   * Path of the temp file holding the generator state
   */
  protected final String tempFile() {
    String res = System.getProperty("java.io.tmpdir");
    // The file, in the temp dir, is named by the class name, ID and serialVersionUID joined together.
    // Changing serialVersionUID therefore starts from a new state file.
    return new File(res, getClass().getName() + getID() + serialVersionUID).getPath();
  }

}
