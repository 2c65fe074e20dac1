/*
 * Pairs an input value with an optional hash value for use as a map key, comparing both parts with
 * null-aware equality.
 */
package com.lorlelin.raxa.obfuscation.record;

public class Key {

  private Object in;
  private Object hash;

  public Key(Object in, Object hash) {
    this.in = in;
    this.hash = hash;
  }

  public Object hash() {
    return hash;
  }

  @Override
  public int hashCode() {
    // in must be non-null. With a null hash, the in value's hash counts twice: in.hashCode() = 3
    // gives 31*3 + 3 = 96.
    return 31 * in.hashCode() + (hash == null ? in.hashCode() : hash.hashCode());
  }

  public Object in() {
    return in;
  }

  protected void in(Object value) {
    this.in = value;
  }

  protected void hash(Object value) {
    this.hash = value;
  }

  private boolean eq(Object a, Object b) {
    if (a == null && b == null)
      return true;

    if (a == null || !a.equals(b))
      return false;

    return true;
  }

  @Override
  public boolean equals(Object obj) {
    Key key = ((Key) obj);
    if (!eq(in, key.in) || !eq(hash, key.hash))
      return false;

    return true;
  }
}
