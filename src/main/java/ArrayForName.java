/**
 * Prints the runtime name of the Byte array class, then loads the Character array class from its
 * descriptor string and prints its simple name.
 */
public class ArrayForName {
  public static void main(String[] args) throws ClassNotFoundException {
    Class cls = Byte[].class;
    System.out.println(cls.getName());
    Class cs = Class.forName("[Ljava.lang.Character;");
    System.out.println(cs.getSimpleName());
  }
}
