/*
 * Compiles a value pattern into an ordered list of parts. Plain characters outside braces become
 * FixedChar, and a backslash makes the next character an escaped FixedChar. Each {...} becomes a
 * Block whose [...] items become CharGenerators, and a leading <l> or <r> sets readLeft. compile
 * walks the pattern once, tracking whether it is inside a block and inside a generator so that
 * misplaced tags throw.
 */
package com.lorlelin.raxa.obfuscation.generator;

import java.util.ArrayList;

public class ValueGenerator {

  /**
   * When unescaped in a pattern, this character copies one input character through instead of
   * emitting itself.
   */
  final static char KEEP ='-';

  final static char CTRL_START = '<'; // <l> read from left <r> read from right
  final static char CTRL_READ_LEFT = 'l';
  final static char CTRL_READ_RIGHT = 'r';
  final static char CTRL_END = '>'; // <l>

  final static char BLOCK_START_MARKER = '{';
  final static char BLOCK_END_MARKER = '}';

  final static char ESCAPE = '\\';
  final static char GEN_START = '[';
  final static char GEN_END = ']';



  /**
   * Compiled parts in pattern order, both Blocks and FixedChars.
   */
  ArrayList results = new ArrayList();
  
  boolean readLeft = true;
  


  public static void main(String[] args) {
    // The sample keeps three input characters between literal brackets and replaces two bracketed
    // digit groups, of three and four places, with generated digits.
    String test = "<l>\\[---\\]\\-\\[{[0-9][0-9][0-9]}\\]\\-\\[{[0-9][0-9][0-9][0-9]}\\]";
    System.out.println("Test string:\t" + test);
    try {
      compile(test);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  private static ValueGenerator compile(String pPattern ) throws Exception {
    boolean inBlock = false;
    boolean inGen = false;
    int genStart = -1, genEnd = -1;
    Block currentBlock = null;
    char c;
    ValueGenerator res = new ValueGenerator();
    for (int i = 0; i < pPattern.length(); i++){
      c = pPattern.charAt(i);
      switch (c){
        case GEN_START:
          if (inGen) throw new Exception("Cannot have a start generation tag without a ending the previous generation tag");
          if (!inGen){
              if (!inBlock) throw new Exception("Cannot have a generation tag outside a generation block");
              inGen = true;
              genStart = i;
            }
           break;
         case GEN_END:
            if (!inGen) throw new Exception("Cannot have a generation tag without a start generation tag");
            genEnd = i;
            // The text between the brackets, without them, becomes the generator's pattern, and
            // the constructor adds the generator to currentBlock.
            new CharGenerator(currentBlock, pPattern.substring(genStart+1, genEnd));
            inGen = false;
           break;
         case BLOCK_START_MARKER:
            if (inBlock) throw new Exception("Cannot have a start block tag without a ending the previos block tag");
            if (!inBlock){
              inBlock = true;
              currentBlock = new Block();
              res.results.add(currentBlock);
            }
           break;
         case BLOCK_END_MARKER:
            if (!inBlock) throw new Exception("Cannot have a block tag without a start block tag");
            currentBlock = null;
            inBlock = false;
           break;
         // The character after a backslash is taken literally, even a tag character. A trailing
         // backslash adds nothing, and escaping inside a block throws.
         case ESCAPE:
          i++;
          if (i < pPattern.length()) {
            if (!inBlock) res.results.add(new FixedChar(pPattern.charAt(i), true));
            else throw new Exception("Cannot have non generator inside block");
          }
          break;
        case CTRL_START:
          // a control block is only recognised at the very start of the pattern
          if (i==0){
            // Scans forward to the closing '>' and applies any l or r seen on the way, leaving i
            // on '>' so the for loop steps past it; running off the end throws.
            while (i < pPattern.length()){
              c = pPattern.charAt(i);
                switch (c){
                  case CTRL_READ_LEFT: res.readLeft = true;
                    break;
                  case CTRL_READ_RIGHT: res.readLeft = false;
                    break;
                }
                if (c==CTRL_END) break;
                i++;
            }
            if (i==pPattern.length()) throw new Exception("Control block has no end");
          } else {
            if (!inBlock) res.results.add(new FixedChar(c));
          }
          break;
         // Inside a block, characters outside generator brackets are dropped without error;
         // characters inside brackets are dropped here too, since they are read only through the
         // substring taken at ']'.
         default:
            if (!inBlock) res.results.add(new FixedChar(c));
      } 
    }
    return res;
  }

}
